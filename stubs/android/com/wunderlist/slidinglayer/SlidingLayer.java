/*
 * Stand-in for the sliding-layer library's SlidingLayer (not served): a FrameLayout that slides in
 * from the side it sticks to and out again, with the members the app calls. Closed, it sits off
 * screen (less its offset distance, or its preview offset when that is 0 or more); opening and
 * closing report to the OnInteractListener, and each step of the slide reports how far the layer
 * is in to the OnScrollListener.
 */
package com.wunderlist.slidinglayer;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class SlidingLayer extends FrameLayout {
	public static final int STICK_TO_AUTO = 0;
	public static final int STICK_TO_RIGHT = -1;
	public static final int STICK_TO_LEFT = -2;
	public static final int STICK_TO_TOP = -3;
	public static final int STICK_TO_BOTTOM = -4;

	public interface OnInteractListener {
		void onOpen();

		void onShowPreview();

		void onClose();

		void onOpened();

		void onPreviewShowed();

		void onClosed();
	}

	public interface OnScrollListener {
		void onScroll(int absoluteScroll);
	}

	private static final int DURATION = 300;

	private OnInteractListener interactListener;
	private OnScrollListener scrollListener;
	private int stickTo = STICK_TO_RIGHT;
	private int offsetDistance;
	private int previewOffsetDistance = -1;
	private int shadowSize;
	private Drawable shadowDrawable;
	private boolean opened;
	private ValueAnimator animator;

	public SlidingLayer(Context context) {
		super(context);
		setWillNotDraw(false);
	}

	public SlidingLayer(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWillNotDraw(false);
	}

	public void setOnInteractListener(OnInteractListener listener) {
		interactListener = listener;
	}

	public void setOnScrollListener(OnScrollListener listener) {
		scrollListener = listener;
	}

	public void setStickTo(int stickTo) {
		this.stickTo = stickTo;
		place(opened ? 0 : closedDistance());
	}

	public void setShadowSizeRes(int resId) {
		setShadowSize(getResources().getDimensionPixelSize(resId));
	}

	public void setShadowSize(int size) {
		shadowSize = size;
		invalidate();
	}

	public void setShadowDrawable(int resId) {
		setShadowDrawable(getResources().getDrawable(resId));
	}

	public void setShadowDrawable(Drawable drawable) {
		shadowDrawable = drawable;
		invalidate();
	}

	public void setOffsetDistance(int distance) {
		offsetDistance = distance;
		if (!opened) place(closedDistance());
	}

	public void setPreviewOffsetDistance(int distance) {
		previewOffsetDistance = distance;
		if (!opened) place(closedDistance());
	}

	public boolean isOpened() {
		return opened;
	}

	public void openLayer(boolean smoothAnimation) {
		if (opened) return;
		opened = true;
		if (interactListener != null) interactListener.onOpen();
		slide(0, smoothAnimation);
	}

	public void closeLayer(boolean smoothAnimation) {
		if (!opened) return;
		opened = false;
		if (interactListener != null) interactListener.onClose();
		slide(closedDistance(), smoothAnimation);
	}

	/** The shadow lies along the edge that faces the content */
	@Override
	protected void dispatchDraw(android.graphics.Canvas canvas) {
		super.dispatchDraw(canvas);
		if (shadowDrawable == null || shadowSize <= 0) return;
		int w = getWidth();
		int h = getHeight();
		switch (stickTo) {
		case STICK_TO_LEFT: shadowDrawable.setBounds(w - shadowSize, 0, w, h); break;
		case STICK_TO_TOP: shadowDrawable.setBounds(0, h - shadowSize, w, h); break;
		case STICK_TO_BOTTOM: shadowDrawable.setBounds(0, 0, w, shadowSize); break;
		default: shadowDrawable.setBounds(0, 0, shadowSize, h); break;
		}
		shadowDrawable.draw(canvas);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (animator == null) place(opened ? 0 : closedDistance());
	}

	/** How far the closed layer is moved out, towards its side */
	private int closedDistance() {
		int size = vertical() ? getHeight() : getWidth();
		int visible = previewOffsetDistance >= 0 ? previewOffsetDistance : offsetDistance;
		return Math.max(0, size - visible);
	}

	private boolean vertical() {
		return stickTo == STICK_TO_TOP || stickTo == STICK_TO_BOTTOM;
	}

	private void slide(final int target, boolean smooth) {
		if (animator != null) animator.cancel();
		final boolean opening = opened;
		if (!smooth) {
			place(target);
			finished(opening);
			return;
		}
		animator = ValueAnimator.ofInt(currentDistance(), target);
		animator.setDuration(DURATION);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				place((Integer) animation.getAnimatedValue());
				if (animation.getAnimatedFraction() >= 1f) {
					animator = null;
					finished(opening);
				}
			}
		});
		animator.start();
	}

	private void finished(boolean opening) {
		if (interactListener == null) return;
		if (opening) interactListener.onOpened();
		else interactListener.onClosed();
	}

	private int currentDistance() {
		return (int) Math.abs(vertical() ? getTranslationY() : getTranslationX());
	}

	private void place(int distance) {
		int sign = stickTo == STICK_TO_LEFT || stickTo == STICK_TO_TOP ? -1 : 1;
		// The other axis is cleared, as the side can change after a first placement
		if (vertical()) { setTranslationX(0); setTranslationY(sign * distance); }
		else { setTranslationY(0); setTranslationX(sign * distance); }
		if (scrollListener != null) {
			int size = vertical() ? getHeight() : getWidth();
			scrollListener.onScroll(Math.max(0, size - distance));
		}
	}
}
