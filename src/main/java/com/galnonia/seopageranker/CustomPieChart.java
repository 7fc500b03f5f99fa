package com.galnonia.seopageranker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Pie of the site grader score, with the score in its middle. A full score is 180 steps of two
 * degrees each; every step comes from a background thread through incrementProgress().
 */
public class CustomPieChart extends View {
	static final int FULL_SCORE_STEPS = 180;
	volatile int progress;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF bounds = new RectF();

	public CustomPieChart(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void incrementProgress() {
		progress++;
		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		bounds.set(0, 0, getWidth(), getHeight());
		paint.setColor(Color.LTGRAY);
		canvas.drawOval(bounds, paint);
		paint.setColor(Color.rgb(46, 125, 50));
		canvas.drawArc(bounds, -90, progress * 360f / FULL_SCORE_STEPS, true, paint);
		paint.setColor(Color.WHITE);
		canvas.drawCircle(bounds.centerX(), bounds.centerY(), getHeight() * 0.3f, paint);
		paint.setColor(Color.BLACK);
		paint.setTextSize(getHeight() / 5f);
		paint.setTextAlign(Paint.Align.CENTER);
		canvas.drawText(Math.round(progress * 100f / FULL_SCORE_STEPS) + "", bounds.centerX(), bounds.centerY() + getHeight() / 15f, paint);
	}
}
