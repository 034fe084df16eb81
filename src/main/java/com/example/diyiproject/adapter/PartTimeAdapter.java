/*
 * Renders one row per PartTimerBean in one of two layouts chosen by mode: mode 1 gives an hours
 * input field, and mode 0 gives a full-attendance checkbox. Edits are written straight into the
 * beans list through setAdd, so the caller reads the entered hours from the same list it passed
 * in. selectedPosition is shared between getView and the field listeners: a row index marks the
 * field to refocus, -1 makes the text watchers clear any input, and -2 makes getView blank every
 * row's added hours. Call setEditable and then refresh the list to switch rows between read-only
 * and editable.
 */
package com.example.diyiproject.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.example.diyiproject.R;
import com.example.diyiproject.bean.PartTimerBean;
import com.example.diyiproject.view.dialog.ExtendedEditText;

import java.util.ArrayList;

/**
 * 人员全职/兼职列表适配器
 */
public class PartTimeAdapter extends GenericListAdapter<PartTimerBean>{

	private Context context8;
	private boolean editable;
	/**
	 * These view fields are overwritten on every getView call, so they only ever hold the last row
	 * that was built.
	 */
	private View itemView;
	private TextView nameView;  // 人名
	private TextView timeView;	// 工时显示
	private ExtendedEditText hoursEdit;  //兼职时间输入
	private CheckBox checkBox;    //确认全勤
	private int mode; //列表模式:0-全职,1-兼职
	private ArrayList<PartTimerBean> beans;
	/**
	 * Values used: a row index for the field being edited, -1 to clear typed input, and -2 to wipe
	 * all added hours on the next redraw.
	 */
	public int selectedPosition = 0; //正在编辑的兼职下标
	/**
	 * Text of the field just before the latest change, kept so an input over 12 can be rolled
	 * back.
	 */
	private String lastText;
	public PartTimeAdapter(Context context, ArrayList<PartTimerBean> beans, int mode) {
		super(context, beans);
		this.context8 = context;
    	this.beans = beans;
    	this.mode = mode;
	}

	/**
	 * 给ExtendedEditText绑定事件
	 */
	private void bindEditText(final ExtendedEditText et,final int position){
		//监听输入框焦点
		et.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// The field's text is saved into the bean when focus is gained and again when it
				// is lost. The size check guards against a list that has shrunk since the row was
				// bound.
				if(hasFocus) {
					//如果当前输入框获得焦点，记录当前下标
                    selectedPosition = position;
                }

                //保存输入到beans中
                if(position < beans.size()){
                    beans.get(position).setAdd(et.getText().toString());
                }
            }
        });

        //监听输入内容
        et.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // With -1 every edit is wiped after it lands, which blocks typing into this field.
                if (selectedPosition == -1) {
                    et.getText().clear();
                }

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
                lastText = s.toString();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                //判断输入的兼职时间是否大于12小时，大于就进行提示
                String inputKey = s.toString();
                // A lone "." becomes "0." so that Float.parseFloat reads it as 0.0 instead of
                // rejecting it.
                if(".".equals(inputKey)){
                    inputKey="0"+inputKey;
                }

                // Empty or at most 12 is accepted: "12" is stored, while "12.5" is rejected and
                // rolled back.
                if("".equals(inputKey) || !(Float.parseFloat(inputKey) > 12)){


					//保存输入到beans中
					if(position < beans.size()){
						// The raw text is stored, not inputKey, so a lone "." is saved as ".".
						beans.get(position).setAdd(s.toString());
					}

					if(selectedPosition == -1){
						et.getText().clear();
					}
				}else {
					// Restoring the old text runs this watcher again with that text, and the
					// cursor is then moved to its end.
					et.setText(lastText);
					et.setSelection(et.getText().length());
					Toast.makeText(context8, "兼职时间不能大于12小时", Toast.LENGTH_SHORT).show();

				}
			}
		});
	}

	public void setEditable(boolean editable) {
		this.editable = editable;
	}

	@Override
	public int getCount() {
		return beans.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the index itself, not the bean.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		//兼职列表
		if (mode == 1) {
			final PartTimerBean bean = beans.get(position);
			// A fresh row is inflated on every call and convertView is ignored, so listeners are
			// never carried over from another row.
			itemView = LayoutInflater.from(context8).inflate(R.layout.item_listview_part_time, null);
			nameView = (TextView) itemView.findViewById(R.id.tv_part_timer_name);
			timeView = (TextView) itemView.findViewById(R.id.tv_part_time_show);
			hoursEdit = (ExtendedEditText) itemView.findViewById(R.id.et_part_time);

			nameView.setText(beans.get(position).getName());
			timeView.setText(beans.get(position).getHour() + "小时");
			hoursEdit.setText(beans.get(position).getAdd());

			//如果点击保存将所有新增工时置空
			if (selectedPosition == -2) {
				// The bean is cleared as well as the field, so the wipe persists in the data.
				beans.get(position).setAdd("");
				hoursEdit.setText("");
			}

			//如果点击编辑，编辑框可用，否则不可用
			if (editable) {
				hoursEdit.setEnabled(true);
				hoursEdit.setCursorVisible(true);
				if(selectedPosition == position){
					hoursEdit.requestFocus();
				}
			} else {
				hoursEdit.setEnabled(false);
			}
			//清空重复添加的监听事件
			hoursEdit.clearWatchers();
			//绑定ExtendedEditText
			bindEditText(hoursEdit,position);
		}else if(mode == 0){
			final PartTimerBean bean = beans.get(position);
			itemView = LayoutInflater.from(context8).inflate(R.layout.item_listview_full_time, null);
			nameView = (TextView) itemView.findViewById(R.id.tv_part_timer_name);
			timeView = (TextView) itemView.findViewById(R.id.tv_part_time_show);
			checkBox = (CheckBox)itemView.findViewById(R.id.check_time_sub);

			nameView.setText(beans.get(position).getName());

			//如果点击编辑，编辑框可用，否则不可用
			if (editable) {
				checkBox.setEnabled(true);
				checkBox.setChecked(false);
				checkBox.setVisibility(View.VISIBLE);
			} else {
				checkBox.setEnabled(false);
				checkBox.setVisibility(View.INVISIBLE);
			}

			//checkbox监听
			checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if (isChecked){
						beans.get(position).setAdd("8");
					}else {
						beans.get(position).setAdd("0");
					}
				}
			});
			// Only an hour of exactly "8" shows as clocked in. Any other value, e.g. "7.5",
			// shows as not clocked in and the box follows the stored choice.
			if (beans.get(position).getHour().equals("8")) {
				timeView.setText("已打卡");
				checkBox.setChecked(true);
			} else {
				timeView.setText("未打卡");
				checkBox.setChecked("8".equals(beans.get(position).getAdd()));
			}
		}
		return itemView;
	}
}
