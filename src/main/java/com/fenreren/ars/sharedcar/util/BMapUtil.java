/*
 * Renders a view that is not on screen into a new bitmap at its natural size.
 */
package com.fenreren.ars.sharedcar.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

/**
 * 地图用的工具
 */
public class BMapUtil {

	/**
	 * 把没有加到界面上的View画成Bitmap，用作地图上的弹出框
	 */
	public static Bitmap getBitmapFromView(View view) {
		// UNSPECIFIED lets the view choose its own size from its content.
		int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		view.measure(spec, spec);
		// Kept at least 1 because createBitmap rejects a zero width or height.
		int width = Math.max(view.getMeasuredWidth(), 1);
		int height = Math.max(view.getMeasuredHeight(), 1);
		view.layout(0, 0, width, height);
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap;
	}
}
