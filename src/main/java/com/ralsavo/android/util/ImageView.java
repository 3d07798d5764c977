package com.ralsavo.android.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;

/**
 * 获得焦点时绘制圆角描边的ImageView扩展。
 */
public class ImageView extends android.widget.ImageView {

	private Paint mPaint;
	private RectF mRectF;

	private float mCornerRadius;
	private float mRelativeCornerRadiusFactor;
	private float mStrokeWidthDp;
	private boolean mUseRelativeCornerRadius;

	public ImageView(Context context) {
		super(context);
		init();
	}

	public ImageView(Context context, AttributeSet attr) {
		super(context, attr);
		init();
	}

	public ImageView(Context context, AttributeSet attr, int defStyle) {
		super(context, attr, defStyle);
		init();
	}

	private void init() {
		mPaint = new Paint();
		mPaint.setColor(Color.parseColor("#006400"));
		mPaint.setStyle(Paint.Style.STROKE);
		mRectF = new RectF();
		mCornerRadius = 20f;
		mUseRelativeCornerRadius = false;
		mRelativeCornerRadiusFactor = 0.05f;
		mStrokeWidthDp = 2;
		// This must follow the creation of mPaint, because setStrokeWidth writes into it.
		setStrokeWidth(mStrokeWidthDp);

		// Allow the view to take focus, also in touch mode
		setFocusable(true);
		setFocusableInTouchMode(true);
	}

	/**
	 * Set the corner radius in pixels
	 * @param px The radius in pixels
	 */
	public void setCornerRadius(float px) {
		mCornerRadius = px;
		// An absolute radius switches relative mode off until setRelativeCornerRadiusFactor is
		// called again.
		mUseRelativeCornerRadius = false;
		invalidate();
	}

	/**
	 * The factor to use when determining the corner radius. It depends on the size
	 * (width/height) of the view
	 * @param factor The factor applied to the smaller side
	 */
	public void setRelativeCornerRadiusFactor(float factor) {
		mRelativeCornerRadiusFactor = factor;
		mUseRelativeCornerRadius = true;
		// A view that is already laid out gets no onSizeChanged, so the radius is updated here.
		mCornerRadius = Math.min(getWidth(), getHeight()) * factor;
		invalidate();
	}

	/**
	 * Set the width of the stroke (the highlighted outline drawn when focused)
	 * @param dp The width in dp;
	 */
	public void setStrokeWidth(float dp) {
		mStrokeWidthDp = dp;
		// Converts dp to pixels using the display density. For example, 2dp at density 2.0 gives a
		// 4px stroke.
		mPaint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,  getResources().getDisplayMetrics()));
		invalidate();
	}

	@Override
	public void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
		super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);

		// Redraw the image to show or hide the focus
		invalidate();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);

		// Bounds of the focus outline, inset by 2 pixels
		mRectF.set(2, 2, w - 2, h - 2);

		if (mUseRelativeCornerRadius) {
			// Update the corner radius from the view size
			mCornerRadius = Math.min(w, h) * mRelativeCornerRadiusFactor;
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {

		super.onDraw(canvas);

		// The outline is drawn over the image, and only while the view has focus.
		if (isFocused()) {
			canvas.drawRoundRect(mRectF, mCornerRadius, mCornerRadius, mPaint);
		}
	}

	@Override
	public boolean performClick() {

		super.performClick();
		// Always reports the click as handled, whatever super returned.
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// Returning true on ACTION_DOWN is required to receive the ACTION_UP that follows.
				return true;
			// The click fires only when the finger is lifted inside the view. The view takes the
			// focus too, so the outline shows in touch mode.
			case MotionEvent.ACTION_UP:
				if (event.getX() >= 0 && event.getX() < getWidth() && event.getY() >= 0 && event.getY() < getHeight()) {
					requestFocus();
					this.performClick();
				}
				return true;
		}
		return false;
	}
}
