/*
 * Draws a filled pie slice of an image whose angle follows a value, and reports each computed
 * sweep to an optional listener. The range, angle and value setters raise isReMakeImg on change
 * and can invalidate. onDraw records half the canvas width in center and paints the optional
 * background bitmap. Only when an image is set and the flag is raised does it run computeAngle,
 * then makeMaskImage, then clear the flag. The listener therefore fires during drawing and only on
 * rebuilds, never from the setters themselves.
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

public class CircleHabitGraph extends View {

	private final String TAG = "CircleGraph";

	// 최초 생성시 true
	private boolean isReMakeImg = true;
	
	// 그래프 각도
	float startAngle = 0f;
	float sweepAngle = 240f;

	// 그래프 각도 범위
	float minAngle = 0f;
	float maxAngle = 360f;

	// 그래프 값 범위
	float minVal = 0f;
	float maxVal = 360f;
	float val = 300f;

	// 이미지
	private Bitmap maskImg;
	private Bitmap srcImg;
	private Bitmap bgImg;
	
	/**
	 * Refreshed at the start of each onDraw even when no image is set, and 0 before the first
	 * draw; integer division makes a 301 px canvas give 150.
	 */
	public float center;

	public CircleHabitGraph(Context context) {
		super(context);
		init();
	}

	public CircleHabitGraph(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	/* 각도 설정 */
	public void setAngleRange(float minAngle, float maxAngle, boolean isInvalidate) {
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
		// Exact comparison means sending the same value again neither rebuilds the mask nor
		// notifies the listener.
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
		// The rebuild this triggers replaces both angles through computeAngle, so the listener
		// receives the derived sweep, not the one passed here.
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
		this.bgImg = BitmapFactory.decodeResource(getResources(), imgResId);
	}

	/* 이미지 설정 */
	public void setValueImageResource(int imgResId) {
		// Does not raise isReMakeImg; a mask already built keeps the old image until another
		// change forces a rebuild.
		this.srcImg = BitmapFactory.decodeResource(getResources(), imgResId);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Rect clipRect = new Rect(canvas.getClipBounds());
		center = canvas.getWidth()/2;
		/* 최대길이 배경 */
		if (bgImg != null) {
			canvas.drawBitmap(bgImg, null, clipRect, null);
		}

		/* 이미지 */
		if (srcImg == null) {
			return;
		}

		/* 만들기 */
		if (isReMakeImg == true) {
			// Order matters: computeAngle sets the angles and fires the callback before the arc
			// mask is drawn with them.
			computeAngle();
			makeMaskImage(clipRect);
			isReMakeImg = false;
		}

		/* 마스크 */
		if (maskImg == null) {
			return;
		}
		// The cached cut-out is scaled to the current clip bounds.
		canvas.drawBitmap(maskImg, null, clipRect, null);

	}

	private void init() {
		
	}

	/* 각도 계산 */
	private void computeAngle() {
		startAngle = minAngle;
		// There is no guard for maxVal == minVal, so the division yields Infinity or NaN.
		sweepAngle = (maxAngle - minAngle) * ((val - minVal) / (maxVal - minVal));
		// The callback runs inside onDraw, before the mask for this sweep has been rebuilt.
		if(listener!=null){
			listener.onSweepAngleSet(sweepAngle);
		}

	}
	
	/**
	 * Holds one listener; setListener replaces any earlier one, and null turns the callback off.
	 */
	OnSweepAngleListener listener;
	
	public interface OnSweepAngleListener{
		void onSweepAngleSet(float sweepAngle);	
	}
	
	public void setListener(OnSweepAngleListener listener) {
		this.listener = listener ;
	}

	/* PorterDuff */
	private void makeMaskImage(Rect clipRect) {
		// The bitmap is reallocated only when the clip size differs from the cached one.
		if (maskImg == null || maskImg.getWidth() != clipRect.width() || maskImg.getHeight() != clipRect.height()) {
			maskImg = Bitmap.createBitmap(clipRect.width(), clipRect.height(), Bitmap.Config.ARGB_8888);
		}
		Canvas maskCanvas = new Canvas(maskImg);
		Bitmap arcMask = Bitmap.createBitmap(clipRect.width(), clipRect.height(), Bitmap.Config.ARGB_8888);
		Canvas arcCanvas = new Canvas(arcMask);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setAntiAlias(true);
		paint.setStyle(Style.FILL);
		paint.setColor(Color.RED);
		RectF arcRectF = new RectF(clipRect);
		// useCenter true gives a filled wedge from the centre of the full clip rectangle, with no
		// padding.
		arcCanvas.drawArc(arcRectF, startAngle, sweepAngle, true, paint);
		// The image goes onto the mask after the wedge is ready and before the DST_IN pass, which
		// keeps it only under the wedge.
		maskCanvas.drawBitmap(srcImg, null, clipRect, null);
		paint.setXfermode(new PorterDuffXfermode(Mode.DST_IN));
		maskCanvas.drawBitmap(arcMask, null, clipRect, paint);
	}

	/* 픽셀 변환 */
	public static float convertDpToPixel(float dp) {
		Resources resources = Resources.getSystem();
		DisplayMetrics metrics = resources.getDisplayMetrics();
		// 10 dp at 240 dpi gives 10 * 1.5 = 15 px.
		return Math.round(dp * ((float) metrics.densityDpi / DisplayMetrics.DENSITY_DEFAULT));
	}
}
