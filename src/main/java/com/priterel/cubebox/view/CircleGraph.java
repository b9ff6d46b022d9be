/*
 * Draws a circular gauge by cutting an image down to a pie or ring segment whose size follows a
 * value. Setters store the value range, angle range, style and images; the range, value and angle
 * setters raise isReMakeImg when something changes and can call invalidate. onDraw paints the
 * optional background bitmap and guide circle. Then, only while isReMakeImg is raised, it runs
 * computeAngle followed by makeMaskImage and clears the flag, so later frames redraw the cached
 * maskImg without rebuilding it. Nothing past the backgrounds is drawn until setValueImageResource
 * supplies an image.
 */
package com.priterel.cubebox.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.PorterDuff.Mode;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

public class CircleGraph extends View {

	private final String TAG = "CircleGraph";

	// 최초 생성시 true
	private boolean isReMakeImg = true;
	
	// 그래프 각도
	float startAngle = 0f;
	/**
	 * Both are overwritten by computeAngle whenever the mask is rebuilt.
	 */
	float sweepAngle = 240f;

	// 그래프 각도 범위
	float minAngle = 0f;
	float maxAngle = 360f;

	// 그래프 값 범위
	float minVal = 0f;
	float maxVal = 360f;
	/**
	 * With the defaults (value 300 in 0..360, angles 0..360) computeAngle derives a 300 degree
	 * sweep.
	 */
	float val = 300f;

	// 그래프 스타일
	Style paintStyle = Style.FILL;
	/**
	 * Held in pixels, already converted from dp by setStyle.
	 */
	float strokeWidthPixel = 0f;
	boolean useCenter = true;
	boolean isRound = false;
	float paddingPixel = 0f;
	boolean isDrawBg = false;

	// 이미지
	private Bitmap maskImg;
	private Bitmap srcImg;
	private Bitmap bgImg;

	public CircleGraph(Context context) {
		super(context);
		init();
	}

	public CircleGraph(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	/* 스타일 설정 */
	public void setStyle(Style style, int strokeWidthPixel, boolean useCenter, boolean isRound) {
		// makeMaskImage is the only reader of these settings, and setting them does not raise
		// isReMakeImg, so they show up at the next rebuild caused by a range, value or angle
		// change.
		this.paintStyle = style;
		this.strokeWidthPixel = convertDpToPixel(strokeWidthPixel);
		this.useCenter = useCenter;
		this.isRound = isRound;
	}
	
	/* padding 설정 */
	public void setPadding(int paddingPixel) {
		// Converted from dp and applied on every side of the arc bounds in makeMaskImage; like the
		// style, it takes effect at the next rebuild.
		this.paddingPixel = convertDpToPixel(paddingPixel);
	}
	
	/* 배경 표시 설정 - 전체 */
	public void setDrawBg() {
		// Turns on the guide circle that onDraw paints before the image; it appears at the next
		// invalidate.
		isDrawBg = true;
	}	
	/* 각도 설정 */
	public void setAngleRange(float minAngle, float maxAngle, boolean isInvalidate) {
		// Exact float comparison: passing the same range again keeps the cached mask.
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

	/* 각도 설정 */
	public void setAngle(float startAngle, float sweepAngle, boolean isInvalidate) {
		// A changed pair forces a rebuild, but computeAngle then resets startAngle to minAngle and
		// derives sweepAngle from the value, so the arc is drawn with those derived angles.
		if (this.startAngle != startAngle || this.sweepAngle != sweepAngle) {
			isReMakeImg = true;
		}
		this.startAngle = startAngle;
		this.sweepAngle = sweepAngle;
		if (isInvalidate == true) {
			invalidate();
		}
	}

	/* 배경 설정 */
	public void setBgResource(int imgResId) {
		// Drawn stretched over the clip bounds on every frame, outside the mask cache.
		this.bgImg = BitmapFactory.decodeResource(getResources(), imgResId);
	}

	/* 이미지 설정 */
	public void setValueImageResource(int imgResId) {
		// Does not raise isReMakeImg, so a mask already built keeps the previous image until
		// another change forces a rebuild.
		this.srcImg = BitmapFactory.decodeResource(getResources(), imgResId);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The copied clip bounds size the mask and are the target rectangle of every bitmap draw.
		Rect clipRect = new Rect(canvas.getClipBounds());
		
		/* 최대길이 배경 */
		if (bgImg != null) {
			canvas.drawBitmap(bgImg, null, clipRect, null);
		}
		
		/* 배경 표시 - 전체 */
		if (isDrawBg == true) {
			Paint bgPaint = new Paint();
			bgPaint.setAntiAlias(true);
			bgPaint.setColor(Color.parseColor("#ffee64"));
			bgPaint.setStyle(Paint.Style.STROKE);
			bgPaint.setStrokeWidth(convertDpToPixel(4));
			float padding = convertDpToPixel(4);
			// Centre and radius come from integer halves; e.g. a 201 px wide clip gives centre x
			// 100 and, at 2x density, radius 100 - 8 = 92 px, so the 8 px stroke stays inside the
			// view.
			float radius = clipRect.width() / 2;
			canvas.drawCircle(radius, clipRect.height() / 2, radius - padding, bgPaint);
		}

		/* 이미지 */
		if (srcImg == null) {
			// Without a source image only the backgrounds are drawn and the cache is left
			// untouched.
			return;
		}

		/* 만들기 */
		if (isReMakeImg == true) {
			// computeAngle has to run first because makeMaskImage draws the arc with the angles it
			// sets.
			computeAngle();
			makeMaskImage(clipRect);
			isReMakeImg = false;
		}

		/* 마스크 */
		if (maskImg == null) {
			return;
		}
		// The cached mask is stretched to the current clip bounds, so a size change alone reuses
		// the old bitmap scaled.
		canvas.drawBitmap(maskImg, null, clipRect, null);
	}

	private void init() {
		
	}

	/* 각도 계산 */
	private void computeAngle() {
		startAngle = minAngle;

		// An empty value range falls back to maxAngle itself, not the span maxAngle - minAngle;
		// e.g. angles 90..360 then give a 360 degree sweep.
		if (maxVal == minVal) {
			sweepAngle = maxAngle;
		} else {
			// Example: range 0..100, val 50, angles 0..360 gives a sweep of 180.
			sweepAngle = (maxAngle - minAngle) * ((val - minVal) / (maxVal - minVal));
		}
	}

	/* PorterDuff */
	private void makeMaskImage(Rect clipRect) {
		// The bitmap is reallocated only when the clip size differs; otherwise the source image is
		// drawn over the old contents.
		if (maskImg == null || maskImg.getWidth() != clipRect.width() || maskImg.getHeight() != clipRect.height()) {
			maskImg = Bitmap.createBitmap(clipRect.width(), clipRect.height(), Bitmap.Config.ARGB_8888);
		}
		Canvas maskCanvas = new Canvas(maskImg);
		maskCanvas.drawBitmap(srcImg, null, clipRect, null);
		// A fresh transparent bitmap each time, so only the new arc is opaque; only its alpha
		// matters to DST_IN, and the red never shows.
		Bitmap arcMask = Bitmap.createBitmap(clipRect.width(), clipRect.height(), Bitmap.Config.ARGB_8888);
		Canvas arcCanvas = new Canvas(arcMask);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setColor(Color.RED);
		paint.setStyle(paintStyle);
		paint.setStrokeWidth(strokeWidthPixel);
		if (isRound == true) {
			paint.setDither(true);
			paint.setStrokeCap(Paint.Cap.ROUND);
		}
		// Insets the arc by paddingPixel on each side; a 200 px square clip at the origin with 10
		// px padding gives bounds 10..190.
		RectF arcRectF = new RectF(clipRect.left + paddingPixel, clipRect.top + paddingPixel,
				clipRect.width() - paddingPixel, clipRect.height() - paddingPixel);
		arcCanvas.drawArc(arcRectF, startAngle, sweepAngle, useCenter, paint);
		// DST_IN keeps the image already on maskCanvas only where the arc mask is opaque, cutting
		// it to the arc shape.
		paint.setXfermode(new PorterDuffXfermode(Mode.DST_IN));
		maskCanvas.drawBitmap(arcMask, null, clipRect, paint);
	}

	/* 픽셀 변환 */
	public float convertDpToPixel(float dp) {
		Resources resources = Resources.getSystem();
		DisplayMetrics metrics = resources.getDisplayMetrics();
		// Multiplies by densityDpi / 160 and rounds to whole pixels, so 4 dp at 480 dpi becomes 12
		// px; it reads the system display metrics, not this view's resources.
		return Math.round(dp * ((float) metrics.densityDpi / DisplayMetrics.DENSITY_DEFAULT));
	}
}
