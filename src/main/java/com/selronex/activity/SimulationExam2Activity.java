/*
 * Shows a simulated driving exam screen with a grid of exam projects and a list of exam points.
 * onCreate takes the project list from the HttpDataCache singleton and an icon map from Tools,
 * then attaches TempProjectAdapter to the grid and ExamItemAdapter to the list. The list adapter
 * wraps mPoints, so addExamPoint changes the list by appending to mPoints and notifying. Each
 * exam-point row holds its own nested ListView driven by an ExamLineAdapter. That adapter's
 * addJudge stretches the nested list to the full height of all its lines.
 */
package com.selronex.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.selronex.R;
import com.selronex.activity.unitl.Tools;
import com.selronex.common.HttpDataCache;
import com.selronex.entity.ExamDetail;
import com.selronex.entity.Point;
import com.selronex.entity.http.HttpSingle;
import com.selronex.enums.OPERATION_TYPE;
import com.selronex.eventargs.ProgressReportEventArgs;
import com.selronex.eventargs.SignalEventArgs;
import com.selronex.listener.IProgressReportListener;
import com.selronex.listener.ISignalEventListener;
import com.wunderlist.slidinglayer.SlidingLayer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SimulationExam2Activity extends Activity implements
		OnClickListener, ISignalEventListener, IProgressReportListener,
		OnItemClickListener {
	private static final String TAG = "SimulationExam2Activity";
	private SlidingLayer mSlidingLayer;
	private ListView mListView;
	private ExamItemAdapter mExamItemAdapter;
	/**
	 * The same list instance is handed to ExamItemAdapter, so appending here and notifying is how
	 * rows appear; assigning a new list would leave the adapter on the old one.
	 */
	private List<String> mPoints;
	private GridView mTempProjectGridView;
	private TempProjectAdapter mTempProjectAdapter;
	/**
	 * Maps OPERATION_TYPE constants to drawable resource ids; the grid's getView looks icons up
	 * here with an enum key.
	 */
	private Map<Object, Integer> OPdrawMap;
	/**
	 * The grid adapter reads this list directly on every call, so its size is the grid's cell
	 * count.
	 */
	private List<HttpSingle> mHttpSingleList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.simulate_driving_exam_main2);
		// Both mHttpSingleList and OPdrawMap are filled before the grid adapter is attached,
		// because the adapter's getCount and getView dereference them.
		mHttpSingleList = HttpDataCache.GetInstance().GetHttpSingle();
		Tools tool = new Tools();
		OPdrawMap = tool.getPointMapByEnum();
		mSlidingLayer = (SlidingLayer) findViewById(R.id.slidingLayer);
		mListView = (ListView) findViewById(R.id.list_point_listView);
		mPoints = new ArrayList<String>();
		mExamItemAdapter = new ExamItemAdapter(this, mPoints);
		mListView.setAdapter(mExamItemAdapter);

		mTempProjectGridView = (GridView) findViewById(R.id.flv_shine_gv_point);
		mTempProjectAdapter = new TempProjectAdapter(this);
		mTempProjectGridView.setAdapter(mTempProjectAdapter);
		// Each call adds one row even when the text repeats, so these two calls give two rows.
		addExamPoint("12");
		addExamPoint("12");
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
	}

	/**
	 * Appends one point, then notifies so the ListView requeries getCount and draws the new row.
	 */
	private void addExamPoint(String p) {
		mPoints.add(p);
		mExamItemAdapter.notifyDataSetChanged();
	}

	private void addExamJudge(Point p, ExamDetail d) {

	}

	@Override
	public void ProgressReport(ProgressReportEventArgs args) {

	}

	@Override
	public void RTSignalEvent(final SignalEventArgs arg) {

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

	}

	/**
	 * Grid adapter with one cell per HttpSingle: an icon chosen by the entry's Project and a label
	 * from its ProjectName.
	 */
	public class TempProjectAdapter extends BaseAdapter {
		private Context ctx;
		private int selectItem = -1;

		public TempProjectAdapter(Context ctx) {
			this.ctx = ctx;
		}

		@Override
		public int getCount() {
			Log.d(TAG, "TempProject Size:" + mHttpSingleList.size());
			return mHttpSingleList.size();
		}

		@Override
		public Object getItem(int position) {
			return mHttpSingleList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder view;
			// Inflates the cell only when no recycled view is offered and caches its child views
			// in the tag, so recycled cells skip findViewById.
			if (convertView == null) {
				view = new ViewHolder();
				convertView = LayoutInflater.from(ctx).inflate(
						R.layout.light_gridview_item, parent, false);
				view.image = (ImageView) convertView.findViewById(R.id.image);
				view.tv = (TextView) convertView.findViewById(R.id.tv);
				convertView.setTag(view);
			}
			else {
				view = (ViewHolder) convertView.getTag();
			}
			// Project must be the exact name of an OPERATION_TYPE constant, or Enum.valueOf throws
			// IllegalArgumentException. If the map has no entry for that constant, the null
			// Integer throws NullPointerException when unboxed for setImageResource.
			view.image.setImageResource(OPdrawMap
					.get(Enum.valueOf(OPERATION_TYPE.class, mHttpSingleList
							.get(position).Project)));
			// Keeps the project string on the image view, where a click handler can read it back
			// with getTag.
			view.image.setTag(mHttpSingleList.get(position).Project);
			view.image.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {

				}
			});
			view.tv.setText(mHttpSingleList.get(position).ProjectName);
			return convertView;
		}

		/**
		 * Stores the index and redraws every cell through notifyDataSetChanged.
		 */
		public void setSelectItem(int selectItem) {
			this.selectItem = selectItem;
			notifyDataSetChanged();
		}

		public class ViewHolder {
			public ImageView image;
			public TextView tv;
		}

	}

	/**
	 * List adapter with one row per string in data; each row contains a nested list of deduction
	 * lines.
	 */
	public class ExamItemAdapter extends BaseAdapter {
		List<String> data;
		Context ctx;
		private final LayoutInflater mLayoutInflater;

		public ExamItemAdapter(Context ctx, List<String> data) {
			this.data = data;
			this.ctx = ctx;
			mLayoutInflater = LayoutInflater.from(ctx);
		}

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * A single listener instance is shared by both images in every row.
		 */
		OnClickListener clickListener = new OnClickListener() {

			@Override
			public void onClick(View v) {
				v.getId();
			}
		};

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder;
			// The nested list and its lines are built only when a row is first inflated. A
			// recycled row keeps the lines it already has, and nothing in this method depends on
			// position.
			if (convertView == null) {
				holder = new Holder();
				convertView = mLayoutInflater.inflate(R.layout.item_exam_project,
						parent, false);
				holder.listView_deduct_detail = (ListView) convertView
						.findViewById(R.id.listView_deduct_detail);
				holder.point_name_tv = (TextView) convertView
						.findViewById(R.id.point_name_tv);
				holder.img_pass_exam = convertView.findViewById(R.id.img_pass_exam);
				holder.imageView_operation = convertView
						.findViewById(R.id.imageView_operation);

				holder.img_pass_exam.setOnClickListener(clickListener);
				holder.imageView_operation.setOnClickListener(clickListener);

				// The adapter must be set before addJudge, because setListViewHeight returns early
				// when the list has no adapter.
				holder.adapter = new ExamLineAdapter(ctx);
				holder.listView_deduct_detail.setAdapter(holder.adapter);
				// Each addJudge appends one line and re-measures the nested list. After these 11
				// calls its height is the sum of 11 measured rows plus 10 divider heights.
				holder.adapter.addJudge("sadfassadfsdafdsafsdafsdaf",
						holder.listView_deduct_detail);
				holder.adapter.addJudge("sadfas", holder.listView_deduct_detail);
				holder.adapter
						.addJudge(
								"扣分内容扣分内容扣分内容扣分内容扣分内容扣分内容扣分内容扣分内容扣分内容扣分内容扣分内容",
								holder.listView_deduct_detail);
				holder.adapter
						.addJudge("扣分内容扣分内容", holder.listView_deduct_detail);
				holder.adapter
						.addJudge(
								"扣分内容扣分内容扣分内容扣分内容扣分内容扣分内容扣分内容扣分内容",
								holder.listView_deduct_detail);
				holder.adapter.addJudge("sadfas", holder.listView_deduct_detail);
				holder.adapter
						.addJudge("扣分内容扣分内容扣分内容", holder.listView_deduct_detail);
				holder.adapter
						.addJudge("扣分内容扣分内容扣分内容", holder.listView_deduct_detail);
				holder.adapter.addJudge("sadfas", holder.listView_deduct_detail);
				holder.adapter.addJudge("sadfas", holder.listView_deduct_detail);
				holder.adapter
						.addJudge("扣分内容扣分内容扣分内容", holder.listView_deduct_detail);
				// Redraws the nested list once after all lines are in place.
				holder.adapter.notifyDataSetChanged();
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			return convertView;
		}

		class Holder {
			TextView point_name_tv;
			View imageView_operation;
			View img_pass_exam;
			ListView listView_deduct_detail;
			ExamLineAdapter adapter;
		}
	}

	/**
	 * Holds the text lines shown in one row's nested list. The list is owned by this adapter and
	 * only grows, through addJudge.
	 */
	public class ExamLineAdapter extends BaseAdapter {
		private List<String> data = new ArrayList<String>();
		private Context ctx;
		private final LayoutInflater mLayoutInflater;

		public ExamLineAdapter(Context ctx) {
			this.ctx = ctx;
			mLayoutInflater = LayoutInflater.from(ctx);
		}

		/**
		 * The line is added before measuring, so the height pass counts the new line as well.
		 */
		public void addJudge(String judge, ListView view) {
			data.add(judge);
			setListViewHeight(view);
			notifyDataSetChanged();
		}

		/**
		 * Sets the ListView to a fixed height that fits every item, so all lines show inside the
		 * parent row. Example: 3 items of 40 px with a 2 px divider give 120 + 2 × 2 = 124 px.
		 */
		public void setListViewHeight(ListView listView) {
			ListAdapter listAdapter = listView.getAdapter();
			if (listAdapter == null) {
				return;
			}
			int totalHeight = 0;
			for (int i = 0, len = listAdapter.getCount(); i < len; i++) {
				// A null convertView inflates a fresh view for each item. addJudge repeats this
				// whole pass on every add.
				View listItem = listAdapter.getView(i, null, listView);
				// Both arguments are 0, which as a MeasureSpec is UNSPECIFIED mode, so each item
				// reports its natural unconstrained height.
				listItem.measure(0, 0);
				totalHeight += listItem.getMeasuredHeight();
			}
			ViewGroup.LayoutParams params = listView.getLayoutParams();
			// There is one divider between each pair of items, hence count − 1. Through addJudge
			// the count is at least 1, so this term is never negative.
			params.height = totalHeight
					+ (listView.getDividerHeight() * (listAdapter.getCount() - 1));
			listView.setLayoutParams(params);
		}

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder;
			if (convertView == null) {
				holder = new Holder();
				convertView = mLayoutInflater.inflate(
						R.layout.listview_item_manual_deduct, parent, false);
				holder.tv_manual_deduct = (TextView) convertView
						.findViewById(R.id.tv_manual_deduct);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			// The text is set on every call, including for recycled views, so a reused view never
			// shows another position's line.
			holder.tv_manual_deduct.setText(data.get(position));
			return convertView;
		}

		class Holder {
			TextView tv_manual_deduct;
		}
	}
}
