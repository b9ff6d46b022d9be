/*
 * Lays out children like a normal RelativeLayout, but when the reverse flag is set it draws them
 * mirrored left to right. It does this by flipping the canvas around the layout's center before
 * the children are drawn.
 */
package com.priterel.cubebox.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class ReverseAbleRelativeLayout extends RelativeLayout {
	
	private boolean isReverse = false;
	public boolean isReverse() {
		return isReverse;
	}
	/**
	 * Only stores the flag and requests no redraw, so a change shows up at the next draw pass.
	 */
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
		// mirror the children horizontally around the layout's center
		if (isReverse) {
			canvas.save();
			canvas.scale(-1.0f, 1.0f, getWidth() / 2f, getHeight() / 2f);
		}
		super.dispatchDraw(canvas);
		if (isReverse) canvas.restore();
	}
}
