/*
 * Layout that slides down from the top. When collapsed, it is shifted up by its height minus the
 * last child's height, leaving that child visible; when expanded, its translation is zero.
 * slideToBottom and slideToTop set isDownUp, animate translationY and notify the OnLayerView
 * listener taken from the Context. onLayout re-applies the resting offset whenever no animation is
 * running, and the end of each animation requests a layout to snap to it.
 */
package com.selronex.activity.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.view.ViewHelper;

/**
 * 从顶部拉下的浮层：收起时(在顶部)只露出最后一个子控件(把手栏)，展开时整个浮层向下滑出。
 * 宿主Activity须实现OnLayerView，浮层从Context取得监听，与FloatingLayerView相同。
 */
public class CustomFloatingLayerView extends LinearLayout {
	public boolean isDownUp = false;// false:收起在顶部，true:已向下展开
	private OnLayerView mOnLayerView;
	private ObjectAnimator mAnimator;
	private static final int DURATION = 300;

	public CustomFloatingLayerView(Context context) {
		super(context);
		init(context);
	}

	public CustomFloatingLayerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		// 设置监听
		if (context instanceof OnLayerView) {
			mOnLayerView = (OnLayerView) context;
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// 高度变化后，按当前状态重新放好位置(动画进行中不打扰)
		if (mAnimator == null || !mAnimator.isRunning()) {
			ViewHelper.setTranslationY(this, isDownUp ? 0 : -collapsedOffset());
		}
	}

	/** 收起时向上移出的距离：整个浮层减去把手栏的高度 */
	private float collapsedOffset() {
		int count = getChildCount();
		if (count == 0) {
			return 0;
		}
		View handle = getChildAt(count - 1);
		// Example: a 400 px layer whose last child is 60 px tall moves up 340 px, leaving the 60
		// px strip showing. max keeps the offset from going negative if the child is taller than
		// the layer.
		return Math.max(0, getHeight() - handle.getHeight());
	}

	/** 往下展开 */
	public void slideToBottom() {
		isDownUp = true;
		startAnimation(0);
		if (mOnLayerView != null) {
			// The argument is true when the layer ends up at the top, so expanding reports false.
			mOnLayerView.OnLayerViewCallBack(false);
		}
	}

	/** 往上收起 */
	public void slideToTop() {
		isDownUp = false;
		startAnimation(-collapsedOffset());
		if (mOnLayerView != null) {
			mOnLayerView.OnLayerViewCallBack(true);
		}
	}

	private void startAnimation(float target) {
		if (mAnimator != null) {
			// Cancelling first lets the new slide start from the current translation, which may be
			// part-way, instead of two animators setting translationY together.
			mAnimator.cancel();
		}
		mAnimator = ObjectAnimator.ofFloat(this, "translationY", ViewHelper.getTranslationY(this), target);
		mAnimator.setDuration(DURATION);
		mAnimator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				// 动画期间可能发生过布局，结束时按最终状态放准
				requestLayout();
			}
		});
		mAnimator.start();
	}

	public interface OnLayerView {
		public void OnLayerViewCallBack(boolean isTop);
	}
}
