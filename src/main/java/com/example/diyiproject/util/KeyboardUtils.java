/*
 * Hides the soft keyboard for the window that holds the given EditText.
 */
package com.example.diyiproject.util;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * 软键盘
 */
public class KeyboardUtils {

	public static void hideKeyboard(Context context, EditText editText) {
		// a page whose view is gone has no keyboard to hide
		if (editText == null) {
			return;
		}
		InputMethodManager imm = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// The EditText only supplies the window token; flag 0 asks for no special hide behaviour.
		imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
	}
}
