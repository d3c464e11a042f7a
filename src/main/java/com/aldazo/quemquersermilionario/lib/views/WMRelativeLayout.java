/*
 * Positions the layout at a fraction of its own size. setXFraction and setYFraction store the
 * fraction and set X or Y to the width or height times it. While that size is still zero, each
 * registers a one-shot pre-draw listener that reapplies the stored fraction before the next draw.
 */
package com.aldazo.quemquersermilionario.lib.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

public class WMRelativeLayout extends RelativeLayout {

	private float xFraction = 0.0f;
	private float yFraction = 0.0f;
	private ViewTreeObserver.OnPreDrawListener preDrawListenerY = null;
	private ViewTreeObserver.OnPreDrawListener preDrawListenerX = null;

	public WMRelativeLayout(Context context) {
		super(context);
	}

	public WMRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public WMRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@SuppressLint("NewApi")
    public WMRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
	    super(context, attrs, defStyleAttr, defStyleRes);
    }

	public float getXFraction() {
		return this.xFraction;
	}

	/**
	 * With a width of 400 and a fraction of -0.5, setX(-200) moves the view's left edge 200 pixels
	 * left of the parent's origin.
	 */
	public void setXFraction(float xFraction) {
		this.xFraction = xFraction;
		if (this.getWidth() == 0) {
			// Only one listener is pending at a time; later calls just update xFraction, which the
			// listener reads when it fires.
			if (preDrawListenerX == null) {
				preDrawListenerX = new ViewTreeObserver.OnPreDrawListener() {
					@Override
					public boolean onPreDraw() {
						// It is removed and nulled before the retry so that it fires once; if the
						// width is still zero, the retry registers a fresh listener, and returning
						// true lets the draw go ahead.
						getViewTreeObserver().removeOnPreDrawListener(
								preDrawListenerX);
						preDrawListenerX = null;
						setXFraction(WMRelativeLayout.this.xFraction);
						return true;
					}
				};
				getViewTreeObserver().addOnPreDrawListener(preDrawListenerX);
			}
		} else {
			float translationX = this.getWidth() * xFraction;
			setX(translationX);
		}
	}

	public float getYFraction() {
		return this.yFraction;
	}

	/**
	 * Mirrors setXFraction on the vertical axis: a height of 600 and a fraction of 0.25 give
	 * setY(150).
	 */
	public void setYFraction(float yFraction) {
		this.yFraction = yFraction;
		if (this.getHeight() == 0) {
			if (preDrawListenerY == null) {
				preDrawListenerY = new ViewTreeObserver.OnPreDrawListener() {
					@Override
					public boolean onPreDraw() {
						getViewTreeObserver().removeOnPreDrawListener(
								preDrawListenerY);
						preDrawListenerY = null;
						setYFraction(WMRelativeLayout.this.yFraction);
						return true;
					}
				};
				getViewTreeObserver().addOnPreDrawListener(preDrawListenerY);
			}
		} else {
			float translationY = this.getHeight() * yFraction;
			setY(translationY);
		}
	}
}
