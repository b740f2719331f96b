/*
 * A WebView that decides, touch by touch, whether its parent may intercept the gesture, so a drag
 * starting near the left edge can go to the parent while other drags stay with the page.
 * dispatchTouchEvent sends every event straight to onTouchEvent. That method keeps the down
 * position and, on each move, allows or blocks interception before passing the event to the
 * WebView's own touch handling.
 */
package com.selronex.activity.view;

import android.content.Context;
import android.graphics.PointF;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebView;

public class MyCustomWebview extends WebView {

	private int mScreenWidth;
	/**
	 * Position of the last ACTION_DOWN in view pixels; later moves in the same gesture are judged
	 * against it.
	 */
	PointF downP = new PointF();
	PointF curP = new PointF();
	private ChildViewPager pager = null;
	private Boolean closePager = false;
	public MyCustomWebview(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	Context context;
	public MyCustomWebview(Context context) {
		super(context);
		this.context = context;
	}
	public void setScreenWidth(int width) {
		mScreenWidth = width;
	}

	public void setpager(ChildViewPager mpager){
	}
	public void closePagerTouch(){
		closePager = true;
		pager.requestDisallowInterceptTouchEvent(true);
		mHandler.sendEmptyMessageDelayed(1, 500);
	}

	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			closePager = false;
			pager.requestDisallowInterceptTouchEvent(false);
		}
	};

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev){
		return false;
	}
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {

		// Each event first blocks parent interception, and a move in onTouchEvent may lift the
		// block again; calling onTouchEvent directly skips the default View dispatch.
		getParent().requestDisallowInterceptTouchEvent(true);
		return onTouchEvent(event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if(pager != null){
			if (!closePager && pager.onTouchEvent(event)) {
				if (event.getAction()==MotionEvent.ACTION_DOWN){
					downP.x = event.getX();
					downP.y = event.getY();
					pager.requestDisallowInterceptTouchEvent(true);
				}
				if (event.getAction() == MotionEvent.ACTION_MOVE) {
					curP.x = event.getX();
					curP.y = event.getY();
					if (downP.x>=30) {
						double deltax = curP.x - downP.x;
						double deltay = curP.y - downP.y;
						if (Math.abs(deltay)>20) {
							getParent().requestDisallowInterceptTouchEvent(true);
						}
						else if (Math.abs(deltax)>mScreenWidth/5) {
							getParent().requestDisallowInterceptTouchEvent(false);
						} else {
							getParent().requestDisallowInterceptTouchEvent(true);
						}
					} else {
						getParent().requestDisallowInterceptTouchEvent(false);
					}
				}
			}
		}else {
			if (event.getAction()==MotionEvent.ACTION_DOWN){
				downP.x = event.getX();
			}
			if (event.getAction() == MotionEvent.ACTION_MOVE) {
				// Example: a drag that began at x 12 is inside the 30-pixel edge band, so the
				// parent may take it, while one that began at x 200 stays with the page.
				if (downP.x>=30) {
					getParent().requestDisallowInterceptTouchEvent(true);
				} else {
					getParent().requestDisallowInterceptTouchEvent(false);
				}
			}
		}
		return super .onTouchEvent(event);
	}
}
