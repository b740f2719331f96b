/*
 * A ListView for use inside another scrolling container: it measures itself tall enough for every
 * row, so the outer container does the scrolling.
 */
package com.selronex.activity.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 放在其他滚动控件（列表行、ScrollView）里的ListView：按全部行的高度测量，不再自己滚动。
 */
public class MyListView extends ListView {

	public MyListView(Context context) {
		super(context);
	}

	public MyListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// 以不受限的AT_MOST测量，ListView就会把所有行的高度加起来
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		// The size is Integer.MAX_VALUE >> 2 because a MeasureSpec keeps its mode in the top two
		// bits, and a larger size would spill into them. The width spec is passed through
		// unchanged.
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
