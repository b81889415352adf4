/*
 * A ProgressBar whose drawing is turned half a circle about its center, so the filled part grows
 * from the opposite end.
 */
package com.dorrirel.cloudmoney.sql;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * 自定義progress bar，繪製時旋轉180度以反向顯示
 */
public class CustomInverseSeekBar extends ProgressBar {

	public CustomInverseSeekBar(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);
	}

	public CustomInverseSeekBar(final Context context, final AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomInverseSeekBar(final Context context) {
		super(context);
	}

	@Override
	protected synchronized void onDraw(final Canvas canvas) {
		// save and restore bracket the rotation, so later drawing on this canvas is not rotated.
		canvas.save();
		// Pivoting at the center keeps the flipped bar inside its own bounds; a 200 by 40 view
		// turns about (100, 20).
		final float py = getHeight() / 2.0F;
		final float px = getWidth() / 2.0F;
		canvas.rotate(180, px, py);
		super.onDraw(canvas);
		canvas.restore();
	}
}
