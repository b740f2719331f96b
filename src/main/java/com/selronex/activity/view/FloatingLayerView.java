/*
 * A layout that slides vertically between its full position and a lowered position where only a
 * strip stays visible, then tells the hosting context which state it is in. onInterceptTouchEvent
 * watches each gesture over the children and takes it when the vertical move passes 30 px and
 * outweighs the horizontal move, but only when isCanHide (downward) or isDownUp (upward) allows.
 * onTouch then runs at most one slide per DOWN, using the down point saved during interception.
 * all2Half and half2All animate translationY, update isDownUp and call OnLayerViewCallBack.
 */
package com.selronex.activity.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;

public class FloatingLayerView extends LinearLayout implements
		View.OnTouchListener {
	/**
	 * True after all2Half lowers the layer, false after half2All raises it; upward swipes are
	 * intercepted only while it is true.
	 */
	public boolean isDownUp = false;// 默认显示全屏信息
	private int width, height;// 当前屏幕的宽和高
	/**
	 * Captured when the window gains focus, after layout has given the view its size.
	 */
	private int floating_width, floating_height;// 浮层显示的宽和高

	// onInterceptTouchEvent()拦截事件变量
	private float interceptTouch_X, interceptTouch_Y;// 拦截事件--down事件的x和y的坐标
	private float interceptMove_X, interceptMove_Y;// 拦截事件--move事件的x和y的坐标
	private float interceptTouch_Move_X, interceptTouch_Move_Y;// 拦截事件--计算down和move事件的x方向和y方向的差值

	// onTouch()使用的变量
	private boolean isCanHide = false, isCanAnimation = false;
	private float down_X, down_Y;
	private float move_X, move_Y;
	private float down_move_X, down_move_Y;// 计算down和move事件的x方向和y方向的差值
	/**
	 * Minimum vertical travel in pixels before a swipe counts.
	 */
	private int moveLength = 30;// move事件的距离
	public OnLayerView mOnLayerView;

	public FloatingLayerView(Context context) {
		super(context);
	}

	/**
	 * Inflating from XML requires a context that implements OnLayerView, or the cast throws. The
	 * one-argument constructor leaves the listener null, so the slides need it assigned before
	 * they run.
	 */
	public FloatingLayerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// 设置监听
		mOnLayerView = (OnLayerView) context;

		// 获得当前屏幕大小
		WindowManager mWindowManager = (WindowManager) getContext()
				.getSystemService(Context.WINDOW_SERVICE);
		width = mWindowManager.getDefaultDisplay().getWidth();
		height = mWindowManager.getDefaultDisplay().getHeight();
		this.setOnTouchListener(this);
	}

	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus) {
		if (hasWindowFocus == true) {
			floating_width = this.getWidth();
			floating_height = this.getHeight();
		}
		super.onWindowFocusChanged(hasWindowFocus);

	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// DOWN arms the one-per-gesture animation and records the start point; it is never
			// intercepted, so children still receive it.
			interceptTouch_X = ev.getX();
			interceptTouch_Y = ev.getY();
			isCanAnimation = true;
			break;
		case MotionEvent.ACTION_MOVE:
			interceptMove_X = ev.getX();
			interceptMove_Y = ev.getY();
			// 计算move和down的差值
			interceptTouch_Move_X = Math.abs(interceptTouch_X - interceptMove_X);
			interceptTouch_Move_Y = Math.abs(interceptTouch_Y - interceptMove_Y);

			/**
			 * 滑动的距离>设置的距离 && 滑动的距离>X轴滑动的内容
			 */
			// Y轴向下滑动
			if (interceptMove_Y > interceptTouch_Y
					&& interceptTouch_Move_Y > moveLength
					&& interceptTouch_Move_Y > interceptTouch_Move_X) {
				return isDounTransferOnTouch();
			}
			// Y轴往上滑动
			else if (interceptTouch_Y > interceptMove_Y
					&& interceptTouch_Move_Y > moveLength
					&& interceptTouch_Move_Y > interceptTouch_Move_X) {
				return isUpTransferOnTouch();
			}

			break;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_MOVE:
			// The start point comes from onInterceptTouchEvent, because after a mid-gesture
			// interception this listener sees only the later moves.
			down_X = interceptTouch_X;
			down_Y = interceptTouch_Y;
			move_X = event.getX();
			move_Y = event.getY();
			// 计算move和down的差值
			down_move_X = Math.abs(down_X - move_X);
			down_move_Y = Math.abs(down_Y - move_Y);
			/**
			 * 滑动的距离>设置的距离
			 */
			// 向下滑动，执行动画
			if (move_Y > down_Y && down_move_Y > moveLength
					&& getCanAnimation()) {
				all2Half();
			}
			// 向上滑动，执行动画
			if (down_Y > move_Y && down_move_Y > moveLength
					&& getCanAnimation()) {
				half2All();
			}
			// 有一次DOWN事件， ACTION_MOVE只执行一次
			setCanAnimation(false);
			break;
		}
		// Consuming every event, DOWN included, keeps the following MOVEs coming to this listener.
		return true;
	}

	/**
	 * 获得动画状态
	 */
	private boolean getCanAnimation() {
		return this.isCanAnimation;
	}

	/**
	 * 设置动画状态
	 */
	private void setCanAnimation(boolean canAnimation) {
		this.isCanAnimation = canAnimation;
	}

	// Y轴往下滑动时是否拦截，由isCanHide决定
	private boolean isDounTransferOnTouch() {
		return isCanHide;
	}

	// Y轴往上滑动时是否拦截，由isDownUp决定
	private boolean isUpTransferOnTouch() {
		return isDownUp;
	}

	/** 往下移动 */
	public void all2Half() {
		// 动画
		float[] currentValues = { 0, getHeight() - width / 4 };
		startAnimation(currentValues);
		this.isDownUp = true;
		mOnLayerView.OnLayerViewCallBack(false);
	}

	/** 往上移动 */
	public void half2All() {
		// 动画
		float[] currentValues = { getHeight() - width / 4, 0 };
		startAnimation(currentValues);
		this.isDownUp = false;
		mOnLayerView.OnLayerViewCallBack(true);
	}

	/**
	 * 开始动画
	 **/
	public void initView() {
		// Slides the layer by its full height below its position without changing isDownUp.
		float[] currentValues = { 0, getHeight() };
		startAnimation(currentValues);
	}

	private void startAnimation(float[] currentValues) {
		// Each call builds a new 500 ms animation starting from the first value; an animation
		// already running is not cancelled.
		AnimatorSet mAnimatorSet = new AnimatorSet();
		// translationY (正下滑)
		ObjectAnimator mObjectAnimator = ObjectAnimator.ofFloat(this,
				"translationY", currentValues);
		mObjectAnimator.setDuration(500);
		mAnimatorSet.playTogether(mObjectAnimator);
		mAnimatorSet.start();
	}

	/**
	 * 设置向下滑动时是否拦截触摸事件
	 */
	public void setCanHide(boolean isCanHide) {
		this.isCanHide = isCanHide;
	}

	public interface OnLayerView {
		/**
		 * Called with false after the layer is lowered and with true after it is raised.
		 */
		public void OnLayerViewCallBack(boolean boo);
	}
}
