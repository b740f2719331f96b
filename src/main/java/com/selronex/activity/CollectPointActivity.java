/*
 * Hosts the screen for collecting points along a driving line: a grid of operation items, a
 * swappable list/map area, and a floating layer over the grid. A real-time signal listener feeds
 * GPS state and coordinates into fields and the title bar through a handler. Tapping an item while
 * GPS is valid builds a Point from a template, stamps it with the latest coordinates, and posts it
 * to the list fragment. All talk with that fragment goes through the Handler it supplies in
 * CallBack: what=1 carries a new point, what=2 asks for a save, and what=3 reports the equipment
 * mode.
 */
package com.selronex.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.selronex.R;
import com.selronex.activity.fragment.ListOfPointFragment;
import com.selronex.activity.fragment.MapFragment;
import com.selronex.activity.unitl.StatusBarManager;
import com.selronex.activity.unitl.Tools;
import com.selronex.activity.view.FloatingLayerView;
import com.selronex.common.AppApplication;
import com.selronex.common.ApplicationCache;
import com.selronex.common.ApplicationData;
import com.selronex.common.HttpDataCache;
import com.selronex.controller.Interaction;
import com.selronex.entity.ExamInfo;
import com.selronex.entity.Line;
import com.selronex.entity.LineInfo;
import com.selronex.entity.Point;
import com.selronex.enums.EQUIPMENT_MODE;
import com.selronex.enums.OPERATION_TYPE;
import com.selronex.eventargs.SignalEventArgs;
import com.selronex.listener.ISignalEventListener;
import com.selronex.unitl.player.IFlyTTS;
import com.selronex.unitl.player.IPlayer;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own click, grid-item, signal and layer listener, and as the LineHolder the map
 * fragment reads the current line from.
 */
public class CollectPointActivity extends FragmentActivity   implements View.OnClickListener,AdapterView.OnItemClickListener,ListOfPointFragment.ListOfPointCallListener,ISignalEventListener,FloatingLayerView.OnLayerView,MapFragment.LineHolder {
	/**
	 * 集合Handler对象
	 */
	private Handler listHandler;
	/**
	 * listFragment对象
	 */
	private ListOfPointFragment mListOfPointFragment;
    /**
     * fragment管理器
     */
	private FragmentManager fgManager;
    /**
     * 点操作的GridView
     */
	private GridView mPointGridView;
	/**
	 * Toggles the floating layer when tapped; its image is switched in OnLayerViewCallBack to
	 * match the layer's position.
	 */
	public ImageView topImage;
	/**
	 * Holds the most recently built point; it is replaced only when the template parses
	 * successfully.
	 */
	private Point _curPoint = new Point();
	/**
     * 点操作的对象集合
     */
	private List<String> points = new ArrayList<String>();
	/**
	 * Image resource ids read by the same grid position as points.
	 */
	private List<Integer> drawables = new ArrayList<Integer>();
	private Tools tools = new Tools();
	/**
	 * Parses the point templates, using this date pattern for date fields.
	 */
	private Gson gson = ApplicationData.initGson("yyyy-MM-dd HH:mm:ss");
	/**
     * 添加点操作的数据集合
     */
	private Line line = new Line();
	/**
	 * Read from the launching intent and passed on to the list fragment as arguments.
	 */
	private String lineInfoName;
	private String subPro;
	/**
	 * 操作的GridView的Adapter
	 */
	private GridAdapter mGridAdapter = new GridAdapter();
    /**
     * 标示是否选中点项
     */
	private boolean isClickedPointItem;
	/**
	 * True while the map fragment is shown; initView leaves it false because the list is shown
	 * first.
	 */
	private boolean isMap = true;
	private TextView gpsTitle,operationTV,tv_hand,sava;
	/**
	 * Covers the grid; its isDownUp flag records whether it is lowered, and the topImage click
	 * reads that flag.
	 */
	private FloatingLayerView mFloatingLayerView;
	private LinearLayout layoutback;
	/**
	 * Set together with gpsState in SingalHandler, so whenever gpsState is true these strings hold
	 * parseable numbers.
	 */
	private String GPSLatitude, GPSLongitude, GPSDirection;
	private IPlayer _TTSPlayer;
	/**
	 * 标示gps状态，默认无效
	 */
	private boolean gpsState = false;
	private StatusBarManager mStatusBarManager = new StatusBarManager();
    /**
     *标示，首次获得焦点时的浮层动画是否已执行
     */
	public boolean isFirst = false;

	/** 
     * 标示，线的gps状态是否已发送
     */
	private boolean isSetLineGPSState = false;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// initData runs before initView because initView needs lineInfoName and the fragment
		// instance. Signal registration comes last, so SingalHandler only writes to gpsTitle after
		// it has been found.
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, or Android throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉标题栏
		setContentView(R.layout.collect_point_main);
		AppApplication.getInstance().addActivity(this);
		mStatusBarManager.dedectBuildVersion(this);
		initData();
		initView();
		Interaction.getInstantiation().addSignalEvent(CollectPointActivity.this);

	}

	private void initData() {
		_TTSPlayer = IFlyTTS.getInstance(ApplicationCache.Context);

		// points and drawables are filtered separately, one by name and one by image, and are read
		// by the same grid position in getView and onItemClick, so both filters must drop the same
		// two items to keep names and images lined up.
		for (ExamInfo item : tools.GenerateConfigItem()) {
			if (!(item.Name.equals("上车准备") || item.Name.equals("起步"))) {
				points.add(item.Name);
			}
		}
		for (ExamInfo item : tools.GenerateConfigItem()) {
			if (!(item.ExamImage == R.drawable.preparation || item.ExamImage == R.drawable.vehicle_start)) {
				drawables.add(item.ExamImage);
			}
		}
		mListOfPointFragment = new ListOfPointFragment();
		// The launching intent must carry extras; getExtras() returning null here would throw.
		lineInfoName = this.getIntent().getExtras().getString("CurrentLineNameStr");
		subPro = this.getIntent().getExtras().getString("subPro");

	}


	@SuppressLint("Recycle")
	private void initView() {
		topImage = (ImageView)findViewById(R.id.imageViewIcon);
		topImage.setOnClickListener(this);
		tv_hand = (TextView)findViewById(R.id.tv_hand);
		tv_hand.setOnClickListener(this);
		mFloatingLayerView = (FloatingLayerView) findViewById(R.id.flv_shine_gv_cover);
		mPointGridView = (GridView) findViewById(R.id.flv_shine_gv_point);
		mPointGridView.setAdapter(mGridAdapter);
		mPointGridView.setOnScrollListener(scrollListener);
		mPointGridView.setOnItemClickListener(this);
		layoutback = (LinearLayout) findViewById(R.id.layout_back);
		layoutback.setOnClickListener(this);
		sava = (TextView)findViewById(R.id.sava);
		sava.setOnClickListener(this);
		gpsTitle = (TextView) findViewById(R.id.gps_title_textView);
		operationTV = (TextView) findViewById(R.id.operation_textView);
		operationTV.setOnClickListener(this);
		fgManager = getSupportFragmentManager();
		fgManager.beginTransaction();
		Bundle bundle=new Bundle();
		bundle.putString("lineInfoName", lineInfoName);
		bundle.putString("subPro", subPro);
		// Arguments are set before the commit in changeFragment attaches the fragment.
		mListOfPointFragment.setArguments(bundle);
	   	changeFragment(mListOfPointFragment);
		isMap = false;
	}
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
	   super.onWindowFocusChanged(hasFocus);
	    // Focus can return many times; isFirst limits this placement to the first time, when the
	    // layer has been laid out and getTop and getHeight hold real values.
	    if(hasFocus && !isFirst){
	        isFirst = true;
	    	WindowManager wm = (WindowManager) this
	    	        .getSystemService(Context.WINDOW_SERVICE);
	    	float width = wm.getDefaultDisplay().getWidth();
	    	float height = wm.getDefaultDisplay().getHeight();
			// The layer moves from its top to its height minus a quarter of the screen width; with
			// a 720 px wide screen and a 1200 px tall layer it ends shifted down by 1200 - 180 =
			// 1020 px.
			float[] size = new float[]{mFloatingLayerView.getTop(),mFloatingLayerView.getHeight() - width/4};
	    	AnimatorSet as = new AnimatorSet();
	        ObjectAnimator anim = ObjectAnimator.ofFloat(mFloatingLayerView,"translationY",size);
	        // A 1 ms duration makes the move effectively instant.
	        anim.setDuration(1);
	        as.playTogether(anim);
	        as.start();
	        // Marks the layer as lowered, so the next topImage tap calls half2All.
	        mFloatingLayerView.isDownUp=true;
	        anim.addListener(new Animator.AnimatorListener() {
				
				@Override
				public void onAnimationStart(Animator animation) {
					
				}
				
				@Override
				public void onAnimationRepeat(Animator animation) {
					
				}
				
				@Override
				public void onAnimationEnd(Animator animation) {
					// After the move, the layer fades in from half to full opacity over three
					// seconds.
					mFloatingLayerView.setVisibility(View.VISIBLE);
					ObjectAnimator b=ObjectAnimator.ofFloat(mFloatingLayerView, "alpha", 0.5F,1F);
				    b.setDuration(3000);//设置动画运行的时长  
				    b.setInterpolator(new DecelerateInterpolator());
				    b.start();
				}
				
				@Override
				public void onAnimationCancel(Animator animation) {
					
				}
			});
	    }
	   }
	/**
	 * 切换Fragment界面
	 */
	private void changeFragment(Fragment targetFragment) {
		// Replaces whatever fragment occupies context_layout. The list fragment is one reused
		// instance, so its line survives switches, while each switch to the map creates a new
		// MapFragment.
		getSupportFragmentManager().beginTransaction().replace(R.id.context_layout, targetFragment, "fragment").setTransitionStyle(FragmentTransaction.TRANSIT_FRAGMENT_FADE).commit();
	}

	/**
	 * 正在编辑的线路（列表中的点位，含尚未保存的），供地图显示
	 */
	@Override
	public Line getCurrentLine() {
		// The field is read from the kept list fragment instance, so the map sees the same points
		// even while the list is not attached.
		return mListOfPointFragment._line;
	}


	/**
	 * 点击item项处理
	 * @param pointName 点操作名称
	 * @param drawableID 点操作图片资源id
	 */
	public void sendMessageToListHandlerAndBundleToFrgment(String pointName, int drawableID) {
		// The flag is set before the GPS check and is sent in the bundle on every successful
		// dispatch.
		isClickedPointItem = true;
		// With GPS invalid, only a toast is shown and nothing is sent to the list.
		if (!gpsState) {
			Toast.makeText(this, "当前GPS无效,请检查GPS设置！", Toast.LENGTH_SHORT).show();
		} else {
		OPERATION_TYPE type = null;
		try {
			// Takes the operation type of the first config item whose name matches the tapped
			// name.
			for (ExamInfo item : tools.GenerateConfigItem()) {
				if (item.Name.equals(pointName)) {
						type = item.Type;
					break;
				}
			}
			
			_TTSPlayer.doPlay(type, OPERATION_TYPE.forString(type));
			HttpDataCache httpDataCache = new HttpDataCache();
			// The template is looked up by the type's string form, and its Content is the point
			// JSON that is parsed below.
			String pointStr = httpDataCache.GetTemplateMap().get(type.toString()).Content;
			_curPoint = gson.fromJson(pointStr, Point.class);
			// The coordinates overwrite the template's values with the latest signal, which is
			// already rounded to six decimals.
			_curPoint.Latitude = Double.parseDouble(GPSLatitude);
			_curPoint.Longitude = Double.parseDouble(GPSLongitude);
			_curPoint.GpsDirection = Double.parseDouble(GPSDirection);
			_curPoint.Name = pointName;
			line.Points.add(_curPoint);
		} catch (Exception e) {
			e.printStackTrace();
		} 
		Message message = new Message();
		Bundle bundler = new Bundle();
		bundler.putSerializable("curPoint", _curPoint);
		bundler.putBoolean("isClickedPointItem", isClickedPointItem);
		message.obj = bundler;
		// what=1 tells the list handler that a new point arrived. listHandler is only assigned in
		// CallBack, so the fragment must have called it first.
		message.what = 1;
		listHandler.sendMessage(message); 
		}

	}

	/**
	 * Binds each grid cell to the name and image at the same position in the two lists.
	 */
	public class GridAdapter extends BaseAdapter {
		/**
		 * -1 means no cell is highlighted.
		 */
		private int selectItem = -1;

		@Override
		public int getCount() {

			return points.size();
		}

		@Override
		public Object getItem(int position) {

			return points.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder view;
			if (convertView == null) {
				view = new ViewHolder();
				convertView = LayoutInflater.from(CollectPointActivity.this)
						.inflate(R.layout.light_gridview_item, parent, false);
				view.image = (ImageView) convertView.findViewById(R.id.image);
				view.tv = (TextView) convertView.findViewById(R.id.tv);
				convertView.setTag(view);
			} else {
				view = (ViewHolder) convertView.getTag();
			}

				if (points.get(position).equals("起步") || points.get(position).equals("上车准备")) {

				} else {
					// Recycled cells keep their old colour, so both branches set it. The selected
					// cell is yellow and every other cell is blue.
					if (position == selectItem) {
						view.tv.setTextColor(getResources().getColor(R.color.yello_color));

					} else {
						view.tv.setTextColor(getResources().getColor(R.color.blue));
					}
					view.image.setImageResource(drawables.get(position));
					view.tv.setText(points.get(position));

				}

			return convertView;
		}

		/**
		 * notifyDataSetChanged rebinds the visible cells, so the highlight moves to the new
		 * position.
		 */
		public void setSelectItem(int selectItem) {
			this.selectItem = selectItem;
			notifyDataSetChanged();
		}

		/**
		 * Stored in the cell's tag so recycled cells skip findViewById.
		 */
		public class ViewHolder {
			public TextView tv;
			public ImageView image;
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Highlights the cell before dispatching; the same position indexes both points and
		// drawables.
		mGridAdapter.setSelectItem(position);
		sendMessageToListHandlerAndBundleToFrgment(
				(String) mGridAdapter.getItem(position),
				drawables.get(position));
		
	}

	@Override
	public void onClick(View v) {
		// The label names the view the next tap leads to. Switching to the list sets it to 地图
		// (map), and switching to the map sets it to 列表 (list).
		if (v == operationTV) {
			if (isMap) {
				operationTV.setText("地图");
				changeFragment(mListOfPointFragment);
				isMap = false;

			} else {
				operationTV.setText("列表");
				changeFragment(new MapFragment());
				isMap = true;

			}
		} else if (v == layoutback) {
			saveLine();			
		}else if(v == sava){
			// Save sends what=2 but, unlike saveLine, keeps the activity open.
			Message message = new Message();
			message.what = 2;
			listHandler.sendMessage(message);
		}else if(v == topImage){
			if(!mFloatingLayerView.isDownUp){
				mFloatingLayerView.all2Half();
			}else{
				mFloatingLayerView.half2All();
			}
		}
		
	}

	@Override
	public void CallBack(Handler handler) {
		// Stores the list fragment's handler; every message sent to the fragment goes through it.
		listHandler = handler;
	}

	@Override
	protected void onDestroy() {
		// Unregisters so the Interaction singleton stops delivering signals to a destroyed
		// activity.
		Interaction.getInstantiation().removeSignalEvent(this);
		super.onDestroy();
		}

	@Override
	public void lineCallBack(LineInfo lineInfo) {

	}

	@Override
	public void RTSignalEvent(SignalEventArgs arg) {
		// Forwards the event to SingalHandler, which was created on the UI thread, so view updates
		// run there.
		Message msg = new Message();
		msg.obj = arg;
		SingalHandler.sendMessage(msg);
		
	}
	@SuppressLint("HandlerLeak")
	private Handler SingalHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			SignalEventArgs e = (SignalEventArgs) msg.obj;
			// Events without a real-time signal are ignored.
			if (e.RTSingal != null) {
				// Only the first signal reports the mode, as true when the equipment mode is CB;
				// the flag stops later signals from resending it.
				if (!isSetLineGPSState) {
					Message message = new Message();
					message.what = 3;
					message.obj = e.RTSingal.Type == EQUIPMENT_MODE.CB;
					listHandler.sendMessage(message);
					isSetLineGPSState = true;

				}
				gpsState = e.RTSingal.GpsState;
				// Rounds to six decimals, e.g. 31.2345678 × 1e6 = 31234567.8, rounded to 31234568,
				// divided back to 31.234568.
				GPSLatitude = String.valueOf(Math.round(e.RTSingal.Latitude * 1000000) / 1000000.0);
				GPSLongitude = String.valueOf(Math.round(e.RTSingal.Longitude * 1000000) / 1000000.0);
				GPSDirection = String.valueOf(Math.round(e.RTSingal.GpsDirection * 1000000) / 1000000.0);
				gpsTitle.setText(String.format("%s  Lat:%s  Log:%s  Dir:%s", gpsState ? "有"
					: "无", GPSLatitude, GPSLongitude, GPSDirection));
				// The title is yellow when GPS is valid and gray when it is not.
				gpsTitle.setTextColor(gpsState ? getResources().getColor(
						R.color.yello_color) : getResources().getColor(
						R.color.gray));
			}
		}
	};
	@Override
	public void OnLayerViewCallBack(boolean isTop) {
		// Swaps the arrow image to match whether the layer reports it is at the top.
		if(isTop){
			topImage.setImageResource(R.drawable.xxxdowm);
		}else{
			topImage.setImageResource(R.drawable.xxx);
		}		
	}
    private AbsListView.OnScrollListener scrollListener= new AbsListView.OnScrollListener() {
		
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
		
		}
		
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
				int totalItemCount) {
			// The layer may be hidden only while the grid is scrolled to its first row.
			if (firstVisibleItem == 0) {
				mFloatingLayerView.setCanHide(true);
			} else {
				mFloatingLayerView.setCanHide(false);
			}
			
		}
	};
	
	/**
	 * 按键监听
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed, so it saves and finishes instead of running the default back handling.
		if(keyCode==KeyEvent.KEYCODE_BACK){
			saveLine();
			return true;
		}else{
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * 保存当前线信息并退出当前activity
	 * */
	private void saveLine() {
		// Sends the same what=2 save request as the save button, then finishes the activity.
		Message message = new Message();
		message.what = 2;
		listHandler.sendMessage(message);
		finish();
	}

	


}
