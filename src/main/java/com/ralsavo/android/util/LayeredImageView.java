package com.ralsavo.android.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import java.util.ArrayList;
import java.util.List;

/**
 * An image view that draws extra drawables (layers) over its picture, each at its own bounds. A
 * layer gets this view as its callback, so an AnimationDrawable layer keeps animating.
 */
public class LayeredImageView extends android.widget.ImageView {

	private final List<Drawable> layers = new ArrayList<>();

	public LayeredImageView(Context context) {
		super(context);
	}

	public LayeredImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public LayeredImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Puts the layer at the given position in the drawing order (later layers draw on top).
	 */
	public void addLayer(int index, Drawable layer) {
		layers.add(Math.max(0, Math.min(index, layers.size())), layer);
		layer.setCallback(this);
		invalidate();
	}

	public void removeAllLayers() {
		for (Drawable layer : layers) {
			layer.setCallback(null);
		}
		layers.clear();
		invalidate();
	}

	@Override
	protected boolean verifyDrawable(Drawable who) {
		return layers.contains(who) || super.verifyDrawable(who);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		for (Drawable layer : layers) {
			layer.draw(canvas);
		}
	}
}
