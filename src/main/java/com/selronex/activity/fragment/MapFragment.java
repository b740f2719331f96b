/*
 * Map tab that draws a line's points and the live GPS position on a PointMapView. Points come
 * first from the host activity if it implements LineHolder, otherwise from the database by the
 * CurrentLineNameStr extra; they are reloaded when the view is created and on each resume. Between
 * onResume and onPause the fragment listens for realtime signals. Each signal is packed into a
 * message for positionHandler, which moves the position marker and reloads the points when their
 * count has changed.
 */
package com.selronex.activity.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.selronex.R;
import com.selronex.activity.view.PointMapView;
import com.selronex.controller.Interaction;
import com.selronex.dao.LineInfoDAL;
import com.selronex.entity.Line;
import com.selronex.entity.Point;
import com.selronex.entity.signal.RealtimeSignal;
import com.selronex.eventargs.SignalEventArgs;
import com.selronex.listener.ISignalEventListener;

import java.util.List;

/**
 * 点位采集的地图页：画出当前线路已采集的点位（按序号连线）和实时GPS位置。
 * 点位取自宿主（实现LineHolder的采集界面）正在编辑的线路，所以刚采集、未保存的点也会显示；
 * 其它宿主则按意图参数CurrentLineNameStr从数据库读取线路。
 */
public class MapFragment extends Fragment implements ISignalEventListener {

	/** 宿主提供正在编辑的线路 */
	public interface LineHolder {
		Line getCurrentLine();
	}

	private PointMapView mPointMapView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.map_fragment, container, false);
		mPointMapView = (PointMapView) view.findViewById(R.id.point_map_view);
		refreshPoints();
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		refreshPoints();
		Interaction.getInstantiation().addSignalEvent(this);
	}

	@Override
	public void onPause() {
		// Unregistering here stops signal messages while the fragment is paused; onResume
		// registers again and reloads the points.
		Interaction.getInstantiation().removeSignalEvent(this);
		super.onPause();
	}

	/** 重新读取线路点位 */
	private void refreshPoints() {
		if (mPointMapView != null) {
			mPointMapView.setPoints(loadPoints());
		}
	}

	private List<Point> loadPoints() {
		if (getActivity() instanceof LineHolder) {
			Line line = ((LineHolder) getActivity()).getCurrentLine();
			// A LineHolder with no current line falls through to the database lookup below.
			if (line != null) {
				return line.Points;
			}
		}
		try {
			if (getActivity() != null && getActivity().getIntent().getExtras() != null) {
				String lineName = getActivity().getIntent().getExtras().getString("CurrentLineNameStr");
				if (lineName != null) {
					return LineInfoDAL.getSingleton(getActivity()).queryLineByName(lineName).Points;
				}
			}
		} catch (Exception e) {
			// Any exception from the extras or the database lookup is caught, and the method then
			// returns null.
			e.printStackTrace();
		}
		return null;
	}

	@Override
	public void RTSignalEvent(SignalEventArgs arg) {
		// 信号来自采集线程，取出所需的值后交给界面线程
		if (arg == null || arg.RTSingal == null) {
			return;
		}
		RealtimeSignal signal = arg.RTSingal;
		Message msg = new Message();
		// Packed as latitude, longitude, GPS direction and GPS state, with the boolean stored as 1
		// or 0 so that everything fits one double array.
		msg.obj = new double[] { signal.Latitude, signal.Longitude, signal.GpsDirection, signal.GpsState ? 1 : 0 };
		positionHandler.sendMessage(msg);
	}

	@SuppressLint("HandlerLeak")
	private Handler positionHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// A message can still arrive after the view is gone or the fragment has been detached,
			// so it is dropped in that case.
			if (mPointMapView == null || !isAdded()) {
				return;
			}
			double[] position = (double[]) msg.obj;
			// 采集页在地图上新采的点也进列表，随位置一起刷新
			List<Point> points = loadPoints();
			// Only a change in the number of points triggers a reload here, so an edit that keeps
			// the count the same is not pushed by this path.
			if (points != null && points.size() != mPointMapView.getPointCount()) {
				mPointMapView.setPoints(points);
			}
			mPointMapView.setPosition(position[0], position[1], position[2], position[3] == 1);
		}
	};
}
