/*
 * Home tab that only inflates the discovery layout; it passes false for attaching because the
 * fragment manager adds the view itself.
 */
package com.selronex.activity.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.selronex.R;

/**
 * 首页“发现”
 */
public class DiscoveryFragment extends Fragment {
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_discovery, container, false);
	}
}
