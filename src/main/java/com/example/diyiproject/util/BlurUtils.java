/*
 * Returns a new ARGB_8888 bitmap blurred by two box passes over a copy of the pixels, rows into
 * temp and then columns back into pixels; the input bitmap is only read.
 */
package com.example.diyiproject.util;

import android.graphics.Bitmap;

/**
 * 图片模糊：横向、纵向各做一次半径为radius的均值模糊
 */
public class BlurUtils {

	public static Bitmap blurBitmap(Bitmap bitmap, int radius) {
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		int[] pixels = new int[w * h];
		bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
		int[] temp = new int[w * h];
		boxBlur(pixels, temp, w, h, radius, 1, w);
		// Swapping length with lines and step with lineStep turns the row pass into a column pass.
		boxBlur(temp, pixels, h, w, radius, w, 1);
		Bitmap blurred = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		blurred.setPixels(pixels, 0, w, 0, 0, w, h);
		return blurred;
	}

	/**
	 * 沿一个方向模糊：每行length个像素，相邻像素下标差step，行与行下标差lineStep
	 */
	private static void boxBlur(int[] in, int[] out, int length, int lines, int radius, int step, int lineStep) {
		for (int line = 0; line < lines; line++) {
			int start = line * lineStep;
			for (int i = 0; i < length; i++) {
				int a = 0, r = 0, g = 0, b = 0, n = 0;
				// Near the edges the window is cut off, so fewer pixels are averaged: with radius
				// 2, pixel 0 averages pixels 0 to 2 and n is 3.
				for (int k = Math.max(0, i - radius); k <= Math.min(length - 1, i + radius); k++) {
					int p = in[start + k * step];
					a += p >>> 24;
					r += (p >> 16) & 0xff;
					g += (p >> 8) & 0xff;
					b += p & 0xff;
					n++;
				}
				// Each channel is averaged with integer division, rounding down.
				out[start + i * step] = (a / n) << 24 | (r / n) << 16 | (g / n) << 8 | (b / n);
			}
		}
	}
}
