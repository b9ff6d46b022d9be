/*
 * Draws a round-capped ring segment cut from an image, with an optional layered ring background,
 * and offers helpers that turn an angle into a point around the view centre. onDraw recomputes the
 * start and sweep from the value and angle ranges on every frame. It rebuilds the cached masked
 * bitmap only while isReMakeImg is raised by a change through the range or value setters. getX and
 * getY read center, which onDraw sets to half the canvas width, so their results depend on a draw
 * having happened.
 */
package com.priterel.cubebox.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Cap;
import android.graphics.Paint.Join;
import android.graphics.Paint.Style;
import android.graphics.PorterDuff.Mode;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

import com.priterel.cubebox.R;

public class MainCenterGraph extends View {
	private final String TAG = "MainGraph";

	/**
	 * computeAngle overwrites both at the start of every onDraw, so values stored by setAngle or
	 * set are replaced by ones derived from val.
	 */
	private float valueStartAngle = 0f;
	private float valueSweepAngle = 0f;
	public int radius = 90;
	int savedradus = 0;
	private boolean isReMakeImg = true;
	private Bitmap maskImg;
	public float center;
	private Bitmap srcImg;
	Context mContext;
	float minAngle = 0f;
	float maxAngle = 360f;

	// 그래프 값 범위
	float minVal = 0f;
	float maxVal = 360f;
	/**
	 * The default of 0 gives a zero sweep until setValue is called.
	 */
	float val = 0f;
	boolean isDrawBg = false;


	public MainCenterGraph(Context context) {
		super(context);
		this.mContext = context;
	}

	public MainCenterGraph(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
	}

	/* 각도 설정 */
	public void setAngleRange(float minAngle, float maxAngle, boolean isInvalidate) {
		// Exact float comparison decides whether the cached mask is rebuilt.
		if (this.minAngle != minAngle || this.maxAngle != maxAngle) {
			isReMakeImg = true;
		}
		this.minAngle = minAngle;
		this.maxAngle = maxAngle;
		if (isInvalidate == true) {
			invalidate();
		}
	}

	/* 범위 설정 */
	public void setValueRange(float minValue, float maxValue, boolean isInvalidate) {
		if (this.minVal != minValue || this.maxVal != maxValue) {
			isReMakeImg = true;
		}
		this.minVal = minValue;
		this.maxVal = maxValue;
		if (isInvalidate == true) {
			invalidate();
		}
	}

	/* 값 설정 */
	public void setValue(float value, boolean isInvalidate) {
		if (this.val != value) {
			isReMakeImg = true;
		}
		this.val = value;
		if (isInvalidate == true) {
			invalidate();
		}
	}

	/**
	 * Does not raise isReMakeImg, and computeAngle replaces both angles on the next draw.
	 */
	public void setAngle(float startAngle, float sweepAngle, boolean isInvalidate) {
		this.valueStartAngle = startAngle;
		this.valueSweepAngle = sweepAngle;
		if (isInvalidate == true) {
			invalidate();
		}
	}

	/**
	 * Stores the sweep only and always invalidates; the draw that follows recomputes it from val.
	 */
	public void set(float sweepAngle) {
		this.valueSweepAngle = sweepAngle;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// Integer half of the canvas width, read by getX and getY.
		center = canvas.getWidth() / 2;
		// Runs every frame, unlike the mask rebuild, so the angles reflect val by the time
		// makeMaskImage needs them.
		computeAngle();
		Paint valuePaint = new Paint();
		Rect clipRect = new Rect(canvas.getClipBounds());

		/* 최대길이 배경 */
		if (isDrawBg) {
			// Three full circles, each painted over the middle of the previous one: 60 px and 30
			// px strokes on a 12 dp inset, then 12 px on a 10 dp inset; the stroke widths are raw
			// pixels and only the insets are in dp.
			RectF valueRectF2 = new RectF(convertDpToPixel(12), convertDpToPixel(12), getWidth() - convertDpToPixel(12),
					getHeight() - convertDpToPixel(12));
			valuePaint.setStrokeWidth(60);
			valuePaint.setColor(getResources().getColor(R.color.shadows));
			valuePaint.setStyle(Style.STROKE);
			valuePaint.setAntiAlias(true);
			canvas.drawArc(valueRectF2, 0, 360, false, valuePaint);
			valueRectF2 = new RectF(convertDpToPixel(12), convertDpToPixel(12), getWidth() - convertDpToPixel(12),
					getHeight() - convertDpToPixel(12));
			valuePaint.setStrokeWidth(30);
			valuePaint.setColor(getResources().getColor(R.color.shadows2));
			valuePaint.setStyle(Style.STROKE);
			valuePaint.setStrokeJoin(Join.ROUND);
			valuePaint.setStrokeCap(Cap.ROUND);
			valuePaint.setAntiAlias(true);
			canvas.drawArc(valueRectF2, 0, 360, false, valuePaint);
			valueRectF2 = new RectF(convertDpToPixel(10), convertDpToPixel(10), getWidth() - convertDpToPixel(10),
					getHeight() - convertDpToPixel(10));
			valuePaint.setStrokeWidth(12);
			valuePaint.setColor(getResources().getColor(R.color.main_1));
			valuePaint.setStyle(Style.STROKE);
			valuePaint.setAntiAlias(true);
			canvas.drawArc(valueRectF2, 0, 360, false, valuePaint);
		}
		/* 이미지 */
		if (srcImg == null) {
			// Without an image only the background rings appear.
			return;
		}

		/* 만들기 */
		if (isReMakeImg == true) {
			makeMaskImage(clipRect);
			isReMakeImg = false;
		}

		/* 마스크 */
		if (maskImg == null) {
			return;
		}
		// The mask is stretched to the clip bounds, so a resize without a value change reuses the
		// older bitmap scaled.
		canvas.drawBitmap(maskImg, null, clipRect, null);
		center = canvas.getWidth() / 2;
	}

	public void setValueImageResource(int imgResId) {
		this.srcImg = BitmapFactory.decodeResource(getResources(), imgResId);
	}

	/* PorterDuff */
	private void makeMaskImage(Rect clipRect) {
		if (maskImg == null || maskImg.getWidth() != clipRect.width() || maskImg.getHeight() != clipRect.height()) {
			maskImg = Bitmap.createBitmap(clipRect.width(), clipRect.height(), Bitmap.Config.ARGB_8888);
		}
		Canvas maskCanvas = new Canvas(maskImg);
		Bitmap arcMask = Bitmap.createBitmap(clipRect.width(), clipRect.height(), Bitmap.Config.ARGB_8888);
		Canvas arcCanvas = new Canvas(arcMask);
		Paint paint = new Paint();
		// A 15 dp stroke centred on an 8 dp inset: at 2x density the 30 px stroke covers 1 to 31
		// px in from the edge.
		paint.setStrokeWidth(convertDpToPixel(15));
		paint.setColor(Color.RED);
		paint.setStyle(Style.STROKE);
		paint.setStrokeJoin(Join.ROUND);
		paint.setStrokeCap(Cap.ROUND);
		paint.setAntiAlias(true);

		// The bounds come from getWidth and getHeight rather than clipRect.
		RectF arcRectF = new RectF(convertDpToPixel(8), convertDpToPixel(8), getWidth() - convertDpToPixel(8),
				getHeight() - convertDpToPixel(8));
		// useCenter false gives an open arc; only its alpha matters to the DST_IN pass below.
		arcCanvas.drawArc(arcRectF, valueStartAngle, valueSweepAngle, false, paint);
		maskCanvas.drawBitmap(srcImg, null, clipRect, null);
		paint.setXfermode(new PorterDuffXfermode(Mode.DST_IN));
		// DST_IN keeps the image drawn just before only where the stroked arc is opaque.
		maskCanvas.drawBitmap(arcMask, null, clipRect, paint);

	}

	/**
	 * Maps an angle, counted clockwise from 12 o'clock, to an x coordinate on a circle of radius
	 * width about center; every branch reduces to center + width * sin(angle). For example, 90
	 * degrees with width 100 and center 150 gives 250.
	 */
	public float getX(float angle, float width) {
		float x = 0;
		if (angle >= 90 && angle < 180)
			x = (float) (Math.cos(Math.toRadians(angle - 90.0f)) * width);
		else if (angle >= 180 && angle < 270)
			x = (float) -(Math.cos(Math.toRadians(90.0f - (angle - 180.0f))) * width);
		else if (angle >= 270 && angle < 360)
			x = (float) -(Math.cos(Math.toRadians(angle - 270.0f)) * width);
		else
			x = (float) (Math.cos(Math.toRadians(90.0f - angle)) * width);
		return center + x;
	}

	/**
	 * Companion to getX that computes center - height * cos(angle), with screen y growing
	 * downward: with height 100 and center 150, 0 degrees gives 50 and 180 gives 250. Its centre
	 * is also half the width, so the points circle the middle only on a square view.
	 */
	public float getY(float angle, float height) {
		float y = 0;
		if (angle >= 90 && angle < 180)
			y = (float) Math.sin(Math.toRadians(angle - 90.0f)) * height;
		else if (angle >= 180 && angle < 270)
			y = (float) Math.sin(Math.toRadians(90.0f - (angle - 180.0f))) * height;
		else if (angle >= 270 && angle < 360)
			y = (float) -Math.sin(Math.toRadians(angle - 270.0f)) * height;
		else
			y = (float) -Math.sin(Math.toRadians(90.0f - angle)) * height;
		return center + y;
	}

	/* 각도 계산 */
	private void computeAngle() {
		valueStartAngle = minAngle;
		// Example: value 90 in 0..360 over angles 0..360 gives a 90 degree sweep from minAngle,
		// which drawArc counts from 3 o'clock, unlike getX and getY.
		valueSweepAngle = (maxAngle - minAngle) * ((val - minVal) / (maxVal - minVal));
	}

	public static float convertDpToPixel(float dp) {
		Resources resources = Resources.getSystem();
		DisplayMetrics metrics = resources.getDisplayMetrics();
		// 12 dp at 320 dpi is 12 * 2 = 24 px.
		return Math.round(dp * ((float) metrics.densityDpi / DisplayMetrics.DENSITY_DEFAULT));
	}
}
