package com.priterel.cubebox.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class ReverseAbleRelativeLayout extends RelativeLayout {
	
	private boolean isReverse = false;
	public boolean isReverse() {
		return isReverse;
	}
	public void setReverse(boolean isReverse) {
		this.isReverse = isReverse;
	}

	public ReverseAbleRelativeLayout(Context context) {
		super(context);
	}
	public ReverseAbleRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public ReverseAbleRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}
	@Override
	protected void dispatchDraw(Canvas canvas) {
		// mirror the children horizontally around the canvas center
		if (isReverse) {
			Matrix matrix = canvas.getMatrix();
			matrix.setScale(-1.0f, 1.0f, canvas.getWidth() / 2, canvas.getHeight() / 2);
			canvas.setMatrix(matrix);
		}
		super.dispatchDraw(canvas);
	}
}
