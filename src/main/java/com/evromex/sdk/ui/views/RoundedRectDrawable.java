package com.evromex.sdk.ui.views;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

public class RoundedRectDrawable extends Drawable {

	final private Paint paint;
	final private Paint strokePaint;
	private RectF rectf;
	final private float radius;
	
	public RoundedRectDrawable(int strokeColor, int fillColor, float radius) {
		paint = new Paint();
		paint.setColor(Color.WHITE);
		paint.setAntiAlias(true);
		
		strokePaint = new Paint();
		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setStrokeWidth(2);
		strokePaint.setAntiAlias(true);
		
		rectf = new RectF();
		
		paint.setColor(fillColor);
		strokePaint.setColor(strokeColor);
		this.radius = radius;
	}
	
	@Override
	protected void onBoundsChange(Rect bounds) {
		super.onBoundsChange(bounds);
		rectf = new RectF(bounds);
	}
	
	@Override
	public void draw(Canvas canvas) {
		canvas.drawRoundRect(rectf, radius, radius, paint);
		canvas.drawRoundRect(rectf, radius, radius, strokePaint);
	}
	
	@Override
	public int getOpacity() {
		return PixelFormat.TRANSLUCENT;
	}

	@Override
	public void setAlpha(int alpha) {
	}

	@Override
	public void setColorFilter(ColorFilter cf) {
	}

}
