/*
 * Draws one anti-aliased filled circle centred in the view; setCircleColor changes the shared
 * paint and redraws.
 */
package com.example.singecolor.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 实心圆，直径取视图宽高中较小的一边，居中绘制
 */
public class CircleView extends View {

	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public CircleView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 设置圆的颜色
	 * @param color 颜色值，如 Color.WHITE
	 */
	public void setCircleColor(int color) {
		paint.setColor(color);
		// invalidate schedules a redraw, so the new colour shows without waiting for a layout
		// change.
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Half the shorter side; a 100x60 view gets radius 30 centred at (50, 30).
		float radius = Math.min(getWidth(), getHeight()) / 2f;
		canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius, paint);
	}
}
