/*
 * Draws a thin progress ring: a full background circle and, over it, a round-capped arc whose
 * sweep follows a value within a range. Every onDraw first runs computeAngle, which sets the start
 * to minAngle and derives the sweep from val, minVal, maxVal and the angle range. It then paints
 * both arcs in the same 5 dp inset rectangle with 6 px strokes. No bitmap is cached, so each
 * setter needs only an invalidate to show its effect.
 */
package com.priterel.cubebox.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Cap;
import android.graphics.Paint.Join;
import android.graphics.Paint.Style;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

public class PointMiniGraph extends View {
	private float valueStartAngle = 270f;
	private float valueSweepAngle = 50f;
	public int radius = 95;
	public float center;
	Context mContext;
	float minAngle = 0f;
	float maxAngle = 360f;

	// 그래프 값 범위
	float minVal = 0f;
	float maxVal = 360f;
	float val = 300f;

	public PointMiniGraph(Context context) {
		super(context);
		this.mContext = context;
	}

	public PointMiniGraph(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;

	}

	/**
	 * The sweep stored here is recomputed by computeAngle at the start of the draw this triggers.
	 */
	public void set(float sweepAngle) {
		this.valueSweepAngle = sweepAngle;
		invalidate();
	}

	@SuppressLint("DrawAllocation")
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		computeAngle();

		RectF valueRectF = new RectF(convertDpToPixel(12), convertDpToPixel(12), getWidth() - convertDpToPixel(12),
				getHeight() - convertDpToPixel(12));
		Paint valuePaint = new Paint();
		// Both rings share this 5 dp inset, and half of each 6 px stroke, 3 px, lies outside it.
		valueRectF = new RectF(convertDpToPixel(5), convertDpToPixel(5), getWidth() - convertDpToPixel(5),
				getHeight() - convertDpToPixel(5));

		valuePaint = new Paint();

		valuePaint.setStrokeWidth(6);
		valuePaint.setColor(Color.parseColor("#efefef"));
		valuePaint.setStyle(Style.STROKE);
		valuePaint.setAntiAlias(true);
		canvas.drawArc(valueRectF, 0, 360, false, valuePaint);

		valuePaint = new Paint();
		valuePaint.setStrokeWidth(6);
		valuePaint.setColor(Color.parseColor("#f03e00"));
		valuePaint.setStyle(Style.STROKE);
		valuePaint.setStrokeJoin(Join.ROUND);
		valuePaint.setStrokeCap(Cap.ROUND);
		valuePaint.setAntiAlias(true);
		// Drawn after the background ring so the value arc sits on top of it.
		canvas.drawArc(valueRectF, valueStartAngle, valueSweepAngle, false, valuePaint);
	}

	/* 각도 설정 */
	public void setAngleRange(float minAngle, float maxAngle, boolean isInvalidate) {
		this.minAngle = minAngle;
		this.maxAngle = maxAngle;
		if (isInvalidate == true) {
			invalidate();
		}
	}

	/* 범위 설정 */
	public void setValueRange(float minValue, float maxValue, boolean isInvalidate) {
		this.minVal = minValue;
		this.maxVal = maxValue;
		if (isInvalidate == true) {
			invalidate();
		}
	}

	/* 값 설정 */
	public void setValue(float value, boolean isInvalidate) {
		this.val = value;
		if (isInvalidate == true) {
			invalidate();
		}
	}

	/* 각도 설정 */
	public void setAngle(float startAngle, float sweepAngle, boolean isInvalidate) {
		// computeAngle overwrites both values on the next draw.
		this.valueStartAngle = startAngle;
		this.valueSweepAngle = sweepAngle;
		if (isInvalidate == true) {
			invalidate();
		}
	}

	/* 각도 계산 */
	private void computeAngle() {
		valueStartAngle = minAngle;
		// The default value 300 in 0..360 over 0..360 draws a 300 degree arc clockwise from 3
		// o'clock.
		valueSweepAngle = (maxAngle - minAngle) * ((val - minVal) / (maxVal - minVal));
	}

	public static float convertDpToPixel(float dp) {
		Resources resources = Resources.getSystem();
		DisplayMetrics metrics = resources.getDisplayMetrics();
		// At 160 dpi the factor is 1, so 10 dp stays 10 px.
		return Math.round(dp * ((float) metrics.densityDpi / DisplayMetrics.DENSITY_DEFAULT));
	}
}
