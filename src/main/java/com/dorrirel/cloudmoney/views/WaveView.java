/*
 * Draws a circle border and, when showWave is on, a sine wave filled up to waterLevelRatio of the
 * diameter and clipped to the circle. The wave moves by shifting its phase each frame and posting
 * another redraw 50 ms later, so frames continue while onDraw keeps running. The setters only
 * store values and invalidate.
 */
package com.dorrirel.cloudmoney.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * 圓形水位圖：外框之內以波浪填到指定比例
 */
public class WaveView extends View {
	private static final long FRAME_DELAY = 50;

	private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint wavePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Path clip = new Path();
	private final Path wave = new Path();
	private boolean showWave;
	private float waterLevelRatio;
	private float shift;

	public WaveView(Context context) {
		this(context, null);
	}

	public WaveView(Context context, AttributeSet attrs) {
		super(context, attrs);
		borderPaint.setStyle(Paint.Style.STROKE);
		wavePaint.setColor(Color.parseColor("#8840C4FF"));
	}

	public void setBorder(int width, int color) {
		borderPaint.setStrokeWidth(width);
		borderPaint.setColor(color);
		invalidate();
	}

	public void setShowWave(boolean showWave) {
		this.showWave = showWave;
		invalidate();
	}

	/**
	 * 比例限制在0到1之間，非數字視為0
	 */
	public void setWaterLevelRatio(float ratio) {
		// E.g. 1.5 becomes 1 and -0.2 becomes 0.
		waterLevelRatio = Float.isNaN(ratio) ? 0 : Math.max(0, Math.min(1, ratio));
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float w = getWidth(), h = getHeight();
		// Half the stroke width is subtracted so the border fits inside the view; a too small view
		// gives a non-positive radius and draws nothing.
		float radius = Math.min(w, h) / 2 - borderPaint.getStrokeWidth() / 2;
		if (radius <= 0) {
			return;
		}
		if (showWave) {
			// The level runs from the circle's bottom at ratio 0 to its top at 1; e.g. h 200,
			// radius 90 and ratio 0.25 give 100 + 90 - 45 = 145.
			float level = h / 2 + radius - 2 * radius * waterLevelRatio;
			float amplitude = radius / 20;
			wave.reset();
			wave.moveTo(0, h);
			// Samples every 4 px; the phase (x + shift) / w * 4π puts two full waves across the
			// width.
			for (float x = 0; x <= w; x += 4) {
				wave.lineTo(x, level + amplitude * (float) Math.sin((x + shift) / w * 4 * Math.PI));
			}
			// Closing the path down to the bottom corners fills everything below the wave line,
			// and the circle clip trims it to the disc.
			wave.lineTo(w, h);
			wave.close();
			clip.reset();
			clip.addCircle(w / 2, h / 2, radius, Path.Direction.CW);
			canvas.save();
			canvas.clipPath(clip);
			canvas.drawPath(wave, wavePaint);
			canvas.restore();
			// Moves the phase 8 px per frame, wrapping at w; a shift of w equals two full periods,
			// so the wrap does not jump.
			shift = (shift + 8) % w;
			postInvalidateDelayed(FRAME_DELAY);
		}
		// The border is drawn last so it sits over the wave.
		canvas.drawCircle(w / 2, h / 2, radius, borderPaint);
	}
}
