/*
 * Draws a ring progress indicator. A light grey full circle sits under a blue arc that covers
 * progress out of max (100), and the progress number is drawn in the centre. incrementProgressBy
 * raises progress, capped at max, and redraws; isFinished reports when the ring is full.
 */
package com.fenriro.dailyenglish.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 圆形进度条，中间显示进度数字
 */
public class NumberCircleProgressBar extends View {
	private int max = 100;
	private int progress = 0;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private RectF oval = new RectF();

	public NumberCircleProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void incrementProgressBy(int by) {
		// progress never goes past max; for example, 95 + 10 gives 100.
		progress = Math.min(max, progress + by);
		invalidate();
	}

	public boolean isFinished() {
		return progress >= max;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The stroke is a tenth of the width, and the oval is inset by that amount on every side.
		// For example, a 100-pixel square gives a 10-pixel stroke on an oval from 10 to 90.
		float stroke = getWidth() / 10f;
		oval.set(stroke, stroke, getWidth() - stroke, getHeight() - stroke);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(stroke);
		paint.setColor(Color.LTGRAY);
		canvas.drawArc(oval, 0, 360, false, paint);
		paint.setColor(Color.rgb(66, 145, 241));
		// A start angle of -90 begins the arc at twelve o'clock. The sweep is 360 × progress /
		// max, so 25 of 100 sweeps 90 degrees clockwise.
		canvas.drawArc(oval, -90, 360f * progress / max, false, paint);
		paint.setStyle(Paint.Style.FILL);
		paint.setTextSize(getHeight() / 4f);
		paint.setTextAlign(Paint.Align.CENTER);
		// ascent is negative, so (height − ascent − descent) / 2 places the baseline where the
		// glyphs' vertical middle meets the view's centre.
		canvas.drawText(String.valueOf(progress), getWidth() / 2f,
				(getHeight() - paint.ascent() - paint.descent()) / 2f, paint);
	}
}
