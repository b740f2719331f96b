/*
 * Home tab that inflates the driving-exam layout and places a DrivingSubjectThree panel in its
 * subject_three_container.
 */
package com.selronex.activity.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.selronex.R;

/**
 * 首页“驾培通”：显示科目三页面
 */
public class DrivingExamFragment extends Fragment {
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_drivingexam, container, false);
		// Only on a fresh creation. After recreation the child fragment manager restores the
		// existing panel, and replacing it again would throw that restored instance away.
		if (savedInstanceState == null) {
			getChildFragmentManager().beginTransaction()
					.replace(R.id.subject_three_container, new DrivingSubjectThree()).commit();
		}
		return view;
	}
}
