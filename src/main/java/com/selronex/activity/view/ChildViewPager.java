/*
 * A ViewPager meant to sit inside another ViewPager that decides during each drag whether the
 * parent may take the gesture. It never intercepts its children's touches. In onTouchEvent it
 * blocks the parent on DOWN and then, on MOVE, gives right swipes that start at the left edge or
 * happen on page 0 back to the parent, otherwise paging itself on mainly horizontal moves.
 */
package com.selronex.activity.view;

import android.content.Context;
import android.graphics.PointF;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class ChildViewPager extends ViewPager {

	/**
	 * Set by the caller; 0 marks the first page, where right swipes go to the parent.
	 */
	private int position;

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	private int mScreenWidth;

	PointF downP = new PointF();
	PointF moveP = new PointF();
	PointF curP = new PointF();
	PointF mlastP = new PointF();

	public ChildViewPager(Context context) {
		super(context);
	}

	public ChildViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent arg0) {
		// Returning false lets child views always receive touches first; paging happens only
		// through onTouchEvent.
		return false;
	}

	public void setScreenWidth(int screenWidth) {
		mScreenWidth = screenWidth;
	}

	public boolean onTouchEvent(MotionEvent event) {
		boolean b = false;
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downP.x = event.getX();
			downP.y = event.getY();
			getParent().requestDisallowInterceptTouchEvent(true);// 通知父viewPager不要拦截
			break;
		case MotionEvent.ACTION_MOVE:
			double dxMove = event.getX() - downP.x;
			double dyMove = event.getY() - downP.y;
			// For example, a right drag that starts at x=20 goes to the parent. With a screen
			// width of 1080, a drag starting between x=1020 and x=1080 is handled by super
			// unchanged.
			if (downP.x < 30 && (dxMove > 0)) {
				getParent().requestDisallowInterceptTouchEvent(false);// 如果从屏幕最左边开始右滑动，则通知父viewPager，交给父viewpager处理
			} else if ((dxMove > 0) && getPosition() == 0) {
				getParent().requestDisallowInterceptTouchEvent(false);// 如果是第一个，而且手势是右滑动，则通知父viewPager，交给父ViewPager处理
			} else if (downP.x > mScreenWidth - 60 && downP.x <= mScreenWidth) {
				// 从屏幕最右边滑动时，直接交给super处理
				return super.onTouchEvent(event);
			} else {
				getParent().requestDisallowInterceptTouchEvent(true);// 其余情况，拦截事件，不交给其父viewPager处理
				// 横向滑动交给本ViewPager翻页
				if (Math.abs(dxMove) > Math.abs(dyMove)) {
					b = super.onTouchEvent(event);
				}
				return b;
			}
			break;
		}
		// DOWN and other actions, and MOVEs given back to the parent, fall through to the normal
		// ViewPager handling.
		if (!b) {
			b = super.onTouchEvent(event);
		}
		return b;
	}

}
