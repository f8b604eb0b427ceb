package com.evromex.sdk.ui.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

/**
 * Loading animation: a box that turns while the view is shown.
 */
public class BoxLoaderView extends View {
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public BoxLoaderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setColor(Color.parseColor("#f39c12"));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The side is half the shorter edge; a 200x100 view draws a 50x50 box in the middle.
		float size = Math.min(getWidth(), getHeight()) / 2f;
		canvas.save();
		// One degree per 5 ms, a full turn every 1800 ms, read from the clock so dropped frames
		// don't slow the turn.
		canvas.rotate((SystemClock.uptimeMillis() / 5) % 360, getWidth() / 2f, getHeight() / 2f);
		canvas.drawRect(getWidth() / 2f - size / 2, getHeight() / 2f - size / 2,
				getWidth() / 2f + size / 2, getHeight() / 2f + size / 2, paint);
		// Undoes the rotation so later drawing on this canvas is not turned.
		canvas.restore();
		// About 60 frames a second while VISIBLE; once the view draws while hidden, the loop
		// stops.
		if (getVisibility() == VISIBLE) {
			postInvalidateDelayed(16);
		}
	}
}
