/*
 * Shows QuestionBean names in the product row layout, with black text and the divider line hidden.
 * Rows are recycled through a tag holder. The same list is also handed to GenericListAdapter.
 */
package com.example.diyiproject.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.diyiproject.R;
import com.example.diyiproject.bean.QuestionBean;

import java.util.ArrayList;

public class ProductNameAdapter extends GenericListAdapter<QuestionBean> {
	private Context context;
	private ArrayList<QuestionBean> questions;
	public ProductNameAdapter(Context context, ArrayList<QuestionBean> questions) {
		super(context, questions);
		this.context = context;
		this.questions = questions;
	}
	public static class ProductNameHolder{
		TextView nameView;
		TextView lineView;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ProductNameHolder holder;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_listview_product, null);
			holder = new ProductNameHolder();
			holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
			holder.lineView = (TextView) convertView.findViewById(R.id.tv_line);
			convertView.setTag(holder);
		}else{
			holder = (ProductNameHolder) convertView.getTag();
		}
		// The colour is set on every bind because the shared product layout may style the text
		// differently.
		holder.nameView.setTextColor(Color.parseColor("#000000"));
		holder.nameView.setText(questions.get(position).getName());

		// Hides the divider that the product layout draws under each name.
		holder.lineView.setVisibility(View.GONE);
		return convertView;
	}
}
