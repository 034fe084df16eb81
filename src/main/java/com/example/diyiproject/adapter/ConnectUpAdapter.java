/*
 * Shows one editable row per ExpressItem, with company name, total and two number fields for added
 * and removed counts. Each field writes its text back into its item on every text change and on
 * focus change, so the list keeps what was typed even though rows are rebuilt. getView inflates a
 * fresh row on each call, rebinds listeners, and gives focus and the cursor back to the field last
 * focused, as tracked by focusedPosition and focusOnAdd. setEditable switches the fields between
 * shown and enabled, and hidden and disabled; the change appears on the next getView.
 */
package com.example.diyiproject.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.example.diyiproject.R;
import com.example.diyiproject.model.ExpressItem;
import com.example.diyiproject.view.dialog.ExtendedEditText;

import java.util.ArrayList;

public class ConnectUpAdapter extends GenericListAdapter<ExpressItem> {
    private Context context4;
    private boolean editable = false;
    private ArrayList<ExpressItem> items3;
    public int focusedPosition = 0; // 当前的编辑项目位置
    /**
     * Integer value of the most recently edited add field, with empty text counted as 0. One value
     * is shared by all rows, and the remove-field check subtracts it.
     */
    private int lastValue;
    /**
     * Together with focusedPosition, says which of the two fields in the focused row gets focus
     * back when rows are rebuilt.
     */
    private boolean focusOnAdd = true;

    public ConnectUpAdapter(Context context, ArrayList<ExpressItem> items) {
        super(context, items);
        context4 = context;
        items3 = items;
    }

    /**
     * Binds an add field to the item at position. The size checks skip the write-back when
     * position is past the end of the list.
     */
    private void bindAddField(final EditText editText, final int position) {
        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    focusedPosition = position;
                    focusOnAdd = true;
                }

                if (position < items3.size()){
                    items3.get(position).setAddValue(editText.getText().toString());
                }

            }
        });

        editText.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (position < items3.size()) {
                    items3.get(position).setAddValue(s.toString());
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void afterTextChanged(Editable s) {
                // Empty text counts as 0; any other text is parsed as a whole number and kept for
                // the remove check.
                if("".equals(s.toString())) lastValue = 0;
                else lastValue = Integer.valueOf(s.toString());
            }

        });
    }

    private void bindRemoveField(final EditText editText, final int position) {
        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    focusedPosition = position;
                    focusOnAdd = false;
                }

                if (position < items3.size()) {
                    items3.get(position).setRemoveValue(editText.getText().toString());
                }
            }
        });

        editText.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (position < items3.size()) {
                    items3.get(position).setRemoveValue(s.toString());
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The remove value minus the last add value is compared with the item's total.
                // Example: total 10, last add 3 and remove 14 give 14 - 3 = 11 > 10, so the toast
                // shows; remove 13 gives 10 and no toast. Empty remove text returns before the
                // check.
                int preValue = Integer.valueOf(items3.get(position).getTotal());
                if(!"".equals(s.toString())) {

                } else {
                    return;
                }
                if((Integer.valueOf(s.toString()) - lastValue) > preValue) {
                    Toast.makeText(context4, "你输入的数据有问题，请核对后输入", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }


    public void setEditable(boolean editable) {
        this.editable = editable;
    }


    public View getView(int position, View convertView, ViewGroup parent) {
        if (position < items3.size()) {
            ExpressItem item = items3.get(position);

            // A new row is inflated on every call instead of reusing convertView, so each row gets
            // its own fields and listeners.
            convertView = LayoutInflater.from(context4).inflate(R.layout.connectup_listview_item, null);
            ExtendedEditText addEdit = (ExtendedEditText) convertView.findViewById(R.id.edit_add);
            ExtendedEditText removeEdit = (ExtendedEditText) convertView.findViewById(R.id.edit_remove);
            TextView companyText = (TextView) convertView.findViewById(R.id.tv_company);
            TextView totalText = (TextView) convertView.findViewById(R.id.tv_total);

            companyText.setText(item.getCompanyName());
            totalText.setText(item.getTotal());
            addEdit.setText(item.getAddValue());
            removeEdit.setText(item.getRemoveValue());

            if (editable) {

                removeEdit.setVisibility(View.VISIBLE);
                addEdit.setVisibility(View.VISIBLE);
                addEdit.setEnabled(true);
                addEdit.setCursorVisible(true);
                removeEdit.setEnabled(true);
                removeEdit.setCursorVisible(true);

                // Only the row that last had focus asks for it again, and its cursor moves to the
                // end of the existing text.
                if (focusedPosition == position) {
                    if (focusOnAdd) {
                        addEdit.requestFocus();
                        if(!item.getAddValue().equals("") && item.getAddValue().length() > 0) {
                            addEdit.setSelection(item.getAddValue().length());
                        }
                    }
                    else {
                        removeEdit.requestFocus();
                        if(!item.getRemoveValue().equals("") && item.getRemoveValue().length() > 0) {
                            removeEdit.setSelection(item.getRemoveValue().length());
                        }
                    }
                }

            } else {
                removeEdit.setVisibility(View.INVISIBLE);
                addEdit.setVisibility(View.INVISIBLE);
                addEdit.setEnabled(false);
                removeEdit.setEnabled(false);
            }

            // Listeners are bound after setText, so filling the fields from the item does not run
            // the write-back or the range check.
            addEdit.clearWatchers();
            removeEdit.clearWatchers();
            bindAddField(addEdit, position);
            bindRemoveField(removeEdit, position);
        }
        // For a position past the end of the list, convertView is returned as it was passed in.
        return convertView;
    }
}
