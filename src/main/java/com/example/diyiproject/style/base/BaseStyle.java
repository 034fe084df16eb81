package com.example.diyiproject.style.base;

import android.graphics.Color;

/**
 * Shared base for styles with fixed defaults. Only enabled can be changed, since the other private
 * fields have getters but no setters.
 */
public abstract class BaseStyle {
	private boolean enabled = true;
	private long duration = 600;
	/**
	 * Translucent white: alpha 90 of 255.
	 */
	private int overlayColor = Color.argb(90, 255, 255, 255);
	private float textSize = 36;
	/**
	 * White with alpha 125 of 255, more opaque than the overlay colour.
	 */
	private int tintColor = Color.argb(125, 255, 255, 255);

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public long getDuration() {
		return duration;
	}

	public int getOverlayColor() {
		return overlayColor;
	}

	public int getTintColor() {
		return tintColor;
	}

	public float getTextSize() {
		return textSize;
	}
}
