/*
 * A video view that fills the size its parent offers instead of shrinking to the video's aspect
 * ratio; only the measuring step differs from the platform VideoView.
 */
package com.selronex.activity.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * 铺满所给区域的VideoView（系统VideoView按视频比例缩小自身）
 */
public class CustomerVideoView extends VideoView {

	public CustomerVideoView(Context context) {
		super(context);
	}

	public CustomerVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomerVideoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// getDefaultSize keeps the parent's size for EXACTLY and AT_MOST specs and uses the
		// suggested minimum only under UNSPECIFIED, so the video's own dimensions never enter the
		// result.
		int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
		int height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
		setMeasuredDimension(width, height);
	}
}
