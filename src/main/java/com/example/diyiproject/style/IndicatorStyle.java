/*
 * Extends BaseStyle with switches for icon, text and border, plus line drawing flags and two fixed
 * widths. Every flag starts false until its setter runs.
 */
package com.example.diyiproject.style;

import com.example.diyiproject.style.base.BaseStyle;

public class IndicatorStyle extends BaseStyle {
	private boolean showIcon = false;
	private boolean showText = false;
	private boolean showBorder = false;
	/**
	 * Fixed at 4 because it has a getter but no setter.
	 */
	private float borderWidth = 4;
	/**
	 * Line drawing switches for LineChart, read from its smoothLine, fillArea and gradientFill
	 * attributes. The line width stays 4, since there is no setter.
	 */
	private boolean smoothLine = false;
	private boolean fillArea = false;
	private boolean gradientFill = false;
	private float lineWidth = 4;

	/**
	 * All flags start false, and both widths are 4 until a subclass or setter changes a flag.
	 */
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

	public void setSmoothLine(boolean smoothLine) {
		this.smoothLine = smoothLine;
	}

	public boolean isSmoothLine() {
		return smoothLine;
	}

	public void setFillArea(boolean fillArea) {
		this.fillArea = fillArea;
	}

	public boolean isFillArea() {
		return fillArea;
	}

	public void setGradientFill(boolean gradientFill) {
		this.gradientFill = gradientFill;
	}

	public boolean isGradientFill() {
		return gradientFill;
	}

	public float getLineWidth() {
		return lineWidth;
	}
	
	
}
