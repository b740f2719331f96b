/*
 * Shows four pages in a ViewPager, under a row of tab labels in a horizontal scroll view, with an
 * image indicator that slides beneath the selected tab. onCreate reads the "AllTag" and "Title"
 * extras. initView then sizes each tab at a quarter of the screen width left after the back
 * button, builds the tabs, attaches the adapter and opens the page whose index is "Title". The
 * adapter gives each new fragment a "Url" argument parsed from AllTag. The page-change listener
 * recolours the labels, moves the indicator with zero-length translate animations, and tells the
 * light and single-operation fragments whether they are shown. The indicator state fields carry
 * positions between the listener's callbacks.
 */
package com.selronex.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selronex.R;
import com.selronex.activity.fragment.LightOperationFrgment;
import com.selronex.activity.fragment.PracticeRecordsFragment;
import com.selronex.activity.fragment.SimulateDrivingFragment;
import com.selronex.activity.fragment.SingleOperationFragment;
import com.selronex.activity.unitl.StatusBarManager;
import com.selronex.unitl.player.SoundEngineDown;

import java.util.ArrayList;
import java.util.List;

public class DrivingSubjectThreeActivity extends FragmentActivity implements
		View.OnClickListener {
	private ViewPager pager;
	private ArrayList<Fragment> fragments;
	private HorizontalScrollView mHorizontalScrollView;
	private LinearLayout mLinearLayout;
	private ImageView mImageView;
	/**
	 * Index of the last page reported by onPageSelected; the scroll callbacks measure the drag
	 * from this page.
	 */
	private int currentFragmentIndex;
	/**
	 * Width in pixels of one tab, computed once in initView and used for every indicator position.
	 */
	private int item_width;
	/**
	 * X offset where the next indicator animation starts; each scroll step sets it to the previous
	 * end so consecutive steps chain.
	 */
	private int beginPosition;
	private int endPosition;
	/**
	 * False while the user drags and true once the pager settles; onPageScrolled moves the
	 * indicator only while it is false.
	 */
	private boolean isEnd;
	private List<TextView> tabListView;
	private MyFragmentPagerAdapter mPagerAdapter;
	private RelativeLayout backBtn;// 返回按钮
	private int mScreenWidth;// 屏幕宽度
	/**
	 * Measured width of the back button, subtracted from the screen width before it is split into
	 * four tabs.
	 */
	private float backBtnWight;

	private SingleOperationFragment mSingleOperationFragment;// 单项操作
	private LightOperationFrgment mLightOperationFrgment;// 灯光操作

	/**
	 * Half the indicator's measured width, subtracted from a tab's centre so the image is centred
	 * under the tab.
	 */
	int imageWight = 0;

	/**
	 * Must hold a non-null string before the adapter builds any page, because getUrlDataForName
	 * splits it without a check.
	 */
	private String Alltag;
	/**
	 * Parsed as an integer page index, so it must be a numeric string from 0 to 3.
	 */
	private String startPage;
	private StatusBarManager mStatusBarManager = new StatusBarManager();

	/**
	 * Order must match the adapter positions 0 to 3, and the array length sets how many tabs
	 * addTab creates.
	 */
	private String[] title = { "灯光操作", "单项操作", "模拟考试", "学车记录" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 无标题
		setContentView(R.layout.driving_subject_three_home);
		initData();
		initView();
		SoundEngineDown _SoundEngineDown = new SoundEngineDown(this);
		_SoundEngineDown.CheckDown();// 查看声音是否下载完毕
		mStatusBarManager.dedectBuildVersion(this);// 修改系统状态栏颜色
	}

	private void initData() {
		Alltag = getIntent().getStringExtra("AllTag");
		startPage = getIntent().getStringExtra("Title");
	}

	/**
	 * 根据名字获取对应的Fragment数据
	 * 
	 * @param name
	 *            Fragment名字
	 */
	private Bundle getUrlDataForName(String name) {
		String[] temp = Alltag.split("[?]");
		for (String string : temp) {
			if (string.indexOf("&") != -1) {
				String[] temp2 = string.split("[&]");
				String FgName = temp2[0];
				String url = "//file:///android_asset/H5/S3/" + temp2[1];
				// 使用bundle传递数据
				Bundle data = new Bundle();
				data.putString("Url", url);
				if (name.equals(FgName)) {
					return data;
				}
			}
		}
		return null;

	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		// 获取屏幕宽度
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		mScreenWidth = dm.widthPixels;

		backBtn = (RelativeLayout) findViewById(R.id.back_btn);
		backBtn.setOnClickListener(this);
		// Measuring with unspecified specs gives the natural width while layout has not yet run in
		// onCreate.
		backBtn.measure(0, 0);
		backBtnWight = backBtn.getMeasuredWidth();

		mHorizontalScrollView = (HorizontalScrollView) this
				.findViewById(R.id.hsv_view);
		mLinearLayout = (LinearLayout) findViewById(R.id.hsv_content);

		mImageView = (ImageView) findViewById(R.id.img1);

		// Example: a 1080 px screen with a 120 px back button gives (1080 - 120) / 4 = 240 px per
		// tab.
		item_width = (int) ((mScreenWidth - backBtnWight) / 4);
		mImageView.measure(0, 0);
		imageWight = mImageView.getMeasuredWidth() / 2;
		ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) mImageView
				.getLayoutParams();
		// Zero margins leave the translate animations as the only source of the indicator's
		// horizontal position.
		p.setMargins(0, 0, 0, 0);
		mImageView.requestLayout();

		pager = (ViewPager) findViewById(R.id.pager);
		addTab();

		mPagerAdapter = new MyFragmentPagerAdapter(getSupportFragmentManager());
		pager.setAdapter(mPagerAdapter);
		pager.setOnPageChangeListener(new MyTabOnPageChangeListener());
		// 设置当前值
		pager.setCurrentItem(Integer.parseInt(startPage));
		tabListView.get(Integer.parseInt(startPage)).setTextColor(
				getResources().getColor(R.color.yello_color));

	}

	/**
	 * 给itemTab添加四个值 RelativeLayout布局
	 */
	private void addTab() {
		tabListView = new ArrayList<TextView>();
		for (int i = 0; i < title.length; i++) {
			// 设置每个Tab
			RelativeLayout layout = new RelativeLayout(this);
			TextView view = new TextView(this);
			view.setText(title[i]);
			view.setPadding(10, 20, 10, 20);// 设置内边距
			view.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					getResources().getDimension(R.dimen.driving_subject_three_title));
			view.setTextColor(getResources().getColor(R.color.blue));
			tabListView.add(view);
			// 添加到RelativeLayout
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.CENTER_IN_PARENT);
			layout.addView(view, params);
			// Each tab wrapper gets the same quarter width as item_width, so tab edges match the
			// indicator arithmetic.
			mLinearLayout.addView(layout, (int) ((mScreenWidth - backBtnWight) / 4), ViewGroup.LayoutParams.WRAP_CONTENT);
			// 设置内部监听事件
			layout.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					pager.setCurrentItem((Integer) v.getTag());
					for (TextView tabTV : tabListView) {
						if ((Integer) tabTV.getTag() == (Integer) v.getTag()) {
							tabTV.setTextColor(getResources().getColor(
									R.color.yello_color));// 点击事件 设置字体为黄色
						} else {
							tabTV.setTextColor(getResources().getColor(
									R.color.blue));
						}
					}
				}
			});
			// Both the wrapper and its label carry index i; the click handler and onPageSelected
			// match on these tags.
			layout.setTag(i);
			view.setTag(i);
		}
	}

	// 返回按钮监听，销毁本页面
	@Override
	public void onClick(View v) {
		if (v == backBtn) {
			finish();
		}
	}

	// 导航按钮ViewPagerAdapter
	private class MyFragmentPagerAdapter extends FragmentStatePagerAdapter {
		private FragmentManager fm;

		public MyFragmentPagerAdapter(FragmentManager fm) {
			super(fm);
			this.fm = fm;
		}

		@Override
		public int getCount() {
			// Fixed at four pages, one per title.
			return 4;
		}

		@Override
		public Fragment getItem(int postion) {
			Fragment fragment = null;
			Bundle data = null;
			if (postion == 0) {
				data = getUrlDataForName("LightOperationFrgment");
				// Keeps the newest instance so onPageSelected can call FragmentShow on it; it is
				// replaced whenever the adapter creates this page again.
				mLightOperationFrgment = new LightOperationFrgment();
				fragment = mLightOperationFrgment;
			} else if (postion == 1) {
				data = getUrlDataForName("SingleOperationFragment");
				mSingleOperationFragment = new SingleOperationFragment();
				fragment = mSingleOperationFragment;
			} else if (postion == 2) {
				data = getUrlDataForName("SimulateDrivingFragment");
				fragment = new SimulateDrivingFragment();
			} else if (postion == 3) {
				data = getUrlDataForName("PracticeRecordsFragment");
				fragment = new PracticeRecordsFragment();
			}
			// data is null when AllTag has no entry for the page, so the fragment then gets no
			// arguments.
			fragment.setArguments(data);
			return fragment;
		}

		@Override
		public int getItemPosition(Object object) {
			// Makes the pager drop and rebuild every page whenever the adapter's data set is
			// reported changed.
			return POSITION_NONE;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			return super.instantiateItem(container, position);
		}
	}

	// 实现滑动监听
	public class MyTabOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageSelected(int position) {
			// 调用Fragment
			if (mLightOperationFrgment != null) {
				mLightOperationFrgment.FragmentShow(position == 0);
				mSingleOperationFragment.FragmentShow(position == 1);
			}

			Animation animation = null;
			ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) mImageView
					.getLayoutParams();
			p.setMargins(0, 0, 0, 0);
			mImageView.requestLayout();

			for (TextView tabTV : tabListView) {
				if ((Integer) tabTV.getTag() == position) {
					tabTV.setTextColor(getResources().getColor(
							R.color.yello_color));
				} else {
					tabTV.setTextColor(getResources().getColor(R.color.blue));
				}
			}
			// 平滑移动底部背景
			animation = new TranslateAnimation(endPosition, item_width * position + item_width / 2 - imageWight, 0, 0);
			beginPosition = item_width * position + item_width / 2 - imageWight;
			currentFragmentIndex = position;

			if (animation != null) {
				animation.setFillAfter(true);
				// Zero duration with fillAfter makes the indicator jump and stay at the target.
				animation.setDuration(0);
				mImageView.startAnimation(animation);
				// Scrolls the strip so the tab before the selected one sits at the left edge; for
				// page 0 the target is negative and the scroll stops at the left end.
				mHorizontalScrollView.smoothScrollTo((currentFragmentIndex - 1)* item_width, 0);
			}
		}

		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {
			if (!isEnd) {
				if (currentFragmentIndex == position) {
					// Dragging toward the next page, for example current 1, width 240, offset 0.5:
					// 240 + 120 + 120 = 480.
					endPosition = item_width * currentFragmentIndex
							+ (int) (positionOffset * item_width) + item_width
							/ 2;
				}
				// When dragging back, position is one less than the current page and the offset
				// falls from 1 toward 0, so the target moves left.
				if (currentFragmentIndex == position + 1) {// 向左
					endPosition = item_width * currentFragmentIndex
							- (int) ((1 - positionOffset) * item_width)
							+ item_width / 2;
				}
				Animation mAnimation = new TranslateAnimation(beginPosition,
						endPosition, 0, 0);
				mAnimation.setFillAfter(true);
				mAnimation.setDuration(0);
				mImageView.startAnimation(mAnimation);
				mHorizontalScrollView.invalidate();
				// The next scroll step animates from this point.
				beginPosition = endPosition;
			}
		}

		public void onPageScrollStateChanged(int state) {
			if (state == ViewPager.SCROLL_STATE_DRAGGING) {
				isEnd = false;
			} else if (state == ViewPager.SCROLL_STATE_SETTLING) {
				isEnd = true;
				beginPosition = currentFragmentIndex * item_width + item_width
						/ 2 - imageWight;
				// If the pager settles back on the same page, no page-selected callback follows,
				// so the indicator is snapped back to that tab here.
				if (pager.getCurrentItem() == currentFragmentIndex) {
					mImageView.clearAnimation();
					Animation animation = new TranslateAnimation(endPosition,
							currentFragmentIndex * item_width + item_width / 2
									- imageWight, 0, 0);
					animation.setFillAfter(true);
					animation.setDuration(1);
					mImageView.startAnimation(animation);
					mHorizontalScrollView.invalidate();
					endPosition = currentFragmentIndex * item_width + item_width
							/ 2 - imageWight;
				}
			}
		}

	}
}
