package com.example.diyiproject.style;

import com.example.diyiproject.style.base.BaseStyle;

public class IndicatorStyle extends BaseStyle {
	/**
	 * All three flags start false, so nothing extra is shown until they are set.
	 */
	private boolean showIcon = false;
	private boolean showText = false;
	private boolean showBorder = false;
	/**
	 * Stays 4 for every instance, since there is no setter.
	 */
	private float borderWidth = 4;

	public IndicatorStyle() {
		super();
	}

	public void setShowIcon(boolean showIcon) {
		this.showIcon = showIcon;
	}

	public boolean isShowIcon() {
		return showIcon;
	}

	public void setShowText(boolean showText) {
		this.showText = showText;
	}

	public boolean isShowText() {
		return showText;
	}

	public void setShowBorder(boolean showBorder) {
		this.showBorder = showBorder;
	}

	public boolean isShowBorder() {
		return showBorder;
	}

	public float getBorderWidth() {
		return borderWidth;
	}
	
	
}
