/*
 * An ImageView that runs the normal measure and then forces its height to equal the measured
 * width.
 */
package com.fenreren.ars.sharedcar.ui;

import android.content.Context;
import android.widget.ImageView;

/**
 * 正方形的ImageView，高度等于宽度
 */
public class SquareCenterImageView extends ImageView {

	public SquareCenterImageView(Context context) {
		super(context);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int width = getMeasuredWidth();
		// The parent's height limit is not applied: a view 120px wide is always 120px tall.
		setMeasuredDimension(width, width);
	}
}
