/*
 * Concrete BaseStyle that keeps every inherited default and adds nothing.
 */
package com.example.diyiproject.style;

import com.example.diyiproject.style.base.BaseStyle;

public class DefaultStyle extends BaseStyle {

	public DefaultStyle() {
		super();
	}
}
