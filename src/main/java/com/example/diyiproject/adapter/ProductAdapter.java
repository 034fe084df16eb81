/*
 * Lists ProductBean names and highlights each row whose bean reports isSelect, recycling rows
 * through a ProductHolder tag. Selection is read from the beans at bind time. getSelectedIndex
 * returns the position of the last selected row getView drew.
 */
package com.example.diyiproject.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.diyiproject.R;
import com.example.diyiproject.bean.ProductBean;

import java.util.ArrayList;

public class ProductAdapter extends GenericListAdapter<ProductBean> {
	private Context context9;
	private ArrayList<ProductBean> products;
	/**
	 * Stays -1 until a selected row has been drawn. It is only set when a selected bean's row is
	 * bound and is never reset when a bean is deselected.
	 */
	public int selectedIndex = -1;
	public ProductAdapter(Context context, ArrayList<ProductBean> products) {
		super(context, products);
		this.context9 = context;
		this.products = products;
	}
	public int getSelectedIndex() {
		return selectedIndex;
	}

	public static class ProductHolder{
		TextView nameView;
		LinearLayout layout;
		TextView lineView;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ProductHolder holder;
		if (convertView == null){
			convertView = View.inflate(context9, R.layout.item_listview_product, null);
			holder = new ProductHolder();
			holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
			holder.layout = (LinearLayout) convertView.findViewById(R.id.ll);
			holder.lineView = (TextView) convertView.findViewById(R.id.tv_line);
			convertView.setTag(holder);
		}else{
			holder = (ProductHolder) convertView.getTag();
		}

		holder.nameView.setText(products.get(position).getName());

		// Both branches set all three styles, so a recycled view never keeps another row's
		// highlight.
		if (products.get(position).isSelect()){
			selectedIndex = position;
			holder.nameView.setTextColor(Color.parseColor("#4A90E2"));
			holder.layout.setBackgroundResource(R.drawable.product_bg);
			holder.lineView.setBackgroundColor(Color.parseColor("#ffffff"));
		}else{
			holder.nameView.setTextColor(Color.parseColor("#63686C"));
			holder.layout.setBackgroundResource(R.color.question_bg);
			holder.lineView.setBackgroundColor(Color.parseColor("#979797"));
		}
		return convertView;
	}
}
