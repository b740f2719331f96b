/*
 * Subject-three panel: it shows the chosen exam site and sends each entry button to its screen.
 * The four practice entries go through open(), which sends a user who is not logged in to login,
 * and a user with no site to site selection, before reaching DrivingSubjectThreeActivity. The
 * video and 3D test buttons open their screens directly. The static handler and the static current
 * field let SelectExamPlaceActivity refresh the site name of whichever instance has a live view;
 * onResume refreshes it as well.
 */
package com.selronex.activity.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selronex.R;
import com.selronex.activity.DrivingSubjectThreeActivity;
import com.selronex.activity.LoginActivity;
import com.selronex.activity.SelectExamPlaceActivity;
import com.selronex.activity.VideoListActivity;
import com.selronex.activity.WebViewActivity;
import com.selronex.common.ApplicationCache;
import com.selronex.common.Parameter;

/**
 * 科目三：当前考场，灯光操作、单项操作、模拟考试、学车记录四个页面的入口，以及教学视频和3D模拟考试。
 * 考场变化时 SelectExamPlaceActivity 给 handler 发 what=1。
 */
public class DrivingSubjectThree extends Fragment implements View.OnClickListener {
	/** 各页面的名字和各自的H5页面，DrivingSubjectThreeActivity 按名字取；模拟考试页没有H5页面 */
	static final String ALL_TAG = "LightOperationFrgment&light.html?SingleOperationFragment&single.html"
			+ "?PracticeRecordsFragment&record.html";

	/**
	 * Set in onCreateView, and cleared in onDestroyView only while it still points at this
	 * instance, so an older instance's teardown cannot drop a newer one.
	 */
	private static DrivingSubjectThree current;

	/** 考场变化（what=1）时刷新考场名 */
	public static Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1 && current != null) current.showSite();
		}
	};

	private TextView tv_site_name;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_driving_subject_three, container, false);
		tv_site_name = (TextView) view.findViewById(R.id.tv_site_name);
		int[] ids = {R.id.tv_change_site, R.id.tv_light_operation, R.id.tv_single_operation,
				R.id.tv_simulate_driving, R.id.tv_practice_records, R.id.tv_video_list, R.id.tv_3d_test};
		// Every id in this list must exist in the layout; otherwise findViewById returns null and
		// this loop throws.
		for (int id : ids) view.findViewById(id).setOnClickListener(this);
		current = this;
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		showSite();
	}

	@Override
	public void onDestroyView() {
		if (current == this) current = null;
		super.onDestroyView();
	}

	private void showSite() {
		String site = Parameter.GetInstance().getValue("SiteName", "");
		// An empty stored name, including one that was never saved, shows the not-selected text.
		tv_site_name.setText("".equals(site) ? "考场：未选择" : "考场：" + site);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_change_site:
			startActivity(new Intent(getActivity(), SelectExamPlaceActivity.class));
			break;
		case R.id.tv_light_operation:
			open(0);
			break;
		case R.id.tv_single_operation:
			open(1);
			break;
		case R.id.tv_simulate_driving:
			open(2);
			break;
		case R.id.tv_practice_records:
			open(3);
			break;
		case R.id.tv_video_list:
			startActivity(new Intent(getActivity(), VideoListActivity.class));
			break;
		case R.id.tv_3d_test:
			Intent intent = new Intent(getActivity(), WebViewActivity.class);
			intent.putExtra("url", ApplicationCache.D3_SIMULATION_TEST);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	/** 打开科目三的第 index 页：未登录先登录，未选考场先选考场 */
	private void open(int index) {
		Intent intent;
		// An empty or absent UGUID in the userInfo preferences counts as not logged in. The login
		// screen gets jumpPage and also the AllTag and Title extras, because this branch falls
		// through to the putExtra calls below.
		if ("".equals(getActivity().getSharedPreferences("userInfo", Context.MODE_PRIVATE).getString("UGUID", ""))) {
			intent = new Intent(getActivity(), LoginActivity.class);
			intent.putExtra("jumpPage", "DrivingSubjectThreeActivity");
		} else if ("".equals(Parameter.GetInstance().getValue("SiteId", ""))) {
			startActivity(new Intent(getActivity(), SelectExamPlaceActivity.class));
			return;
		} else {
			intent = new Intent(getActivity(), DrivingSubjectThreeActivity.class);
		}
		intent.putExtra("AllTag", ALL_TAG);
		// The index travels as a string; for example, tapping single operation sends Title "1".
		intent.putExtra("Title", String.valueOf(index));
		startActivity(intent);
	}
}
