/*
 * Runs a simulated road driving exam: it loads the selected route, starts and stops an exam
 * session through the shared Interaction controller, and keeps a score that starts at 100 and
 * drops with each deduction. onCreate loads data off the UI thread, then builds the views and
 * calls StartExam. The exam only becomes active when the spoken start announcement finishes, in
 * OnPlayCompleteListener. Progress and signal callbacks are posted as Messages to Handlers created
 * with the activity on the main thread; these update ExamResult, the route list adapter and the
 * distance display. StopExam runs from the stop button or at the end of a pull-over project. It
 * stores the result through ExamDAL and reads out a pass or a fail, with 80 points as the
 * threshold.
 */
package com.selronex.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.selronex.R;
import com.selronex.activity.unitl.StatusBarManager;
import com.selronex.activity.unitl.Tools;
import com.selronex.activity.view.CustomDialog;
import com.selronex.activity.view.CustomFloatingLayerView;
import com.selronex.activity.view.MyListView;
import com.selronex.common.AppApplication;
import com.selronex.common.ApplicationCache;
import com.selronex.common.ApplicationData;
import com.selronex.common.HttpDataCache;
import com.selronex.common.MyTimer;
import com.selronex.common.Parameter;
import com.selronex.common.StringHelper;
import com.selronex.controller.Interaction;
import com.selronex.dao.ExamDAL;
import com.selronex.dao.LineInfoDAL;
import com.selronex.entity.ExamDetail;
import com.selronex.entity.ExamProject;
import com.selronex.entity.ExamResult;
import com.selronex.entity.Line;
import com.selronex.entity.LineInfo;
import com.selronex.entity.Point;
import com.selronex.entity.http.HttpDeduct;
import com.selronex.entity.http.HttpSingle;
import com.selronex.enums.DAYPART_MODE;
import com.selronex.enums.LIGHT_MODE;
import com.selronex.enums.OPERATION_STATUS;
import com.selronex.enums.OPERATION_TYPE;
import com.selronex.eventargs.ProgressReportEventArgs;
import com.selronex.eventargs.SignalEventArgs;
import com.selronex.listener.IProgressReportListener;
import com.selronex.listener.ISignalEventListener;
import com.selronex.unitl.player.IFlyTTS;
import com.selronex.unitl.player.IPlayer;
import com.wunderlist.slidinglayer.SlidingLayer;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;

/**
 * 模拟考试
 */
public class SimulationExamActivity extends Activity implements View.OnClickListener, ISignalEventListener, IProgressReportListener, AdapterView.OnItemClickListener, CustomFloatingLayerView.OnLayerView
{

	/**
	 * tvPoint shows the running score, tvDistance the distance in km and tvTimes the elapsed
	 * minutes and seconds. StopExam parses tvPoint back as the final score, so its text must stay
	 * a plain integer.
	 */
	private TextView tvPoint, tvDistance, tvTimes;

	private GridView mPointGridView;
	private ProgressBar mProgressBar;
	private SlidingLayer mSlidingLayer;
	private AlertDialog alertDialog;
	/**
	 * Phrases waiting to be spoken in order. Each time a phrase finishes, OnPlayCompleteListener
	 * polls one more, so filling the queue and then playing a first phrase reads out the whole
	 * queue.
	 */
	private Queue<String> _playSoundList = null;
	private listViewPointsAdapter ListPointsAdapter;
	private boolean isOpenTempExam = false;// 是否打开临时考试,false:未打开,true:打开
	private ListView PointlistView;
	private LinearLayout layoutback, lin_exam_point;
	private RelativeLayout rl_temp_subject;
	private IPlayer _TTSPlayer;
	/**
	 * True only from the end of the "开始考试" announcement until StopExam or ExitStopExam. While it
	 * is false, progress reports are ignored and manual judging is refused.
	 */
	private boolean testStatus = false;
	/**
	 * Maps each OPERATION_TYPE to an icon resource id. It is built in InitData and read by both
	 * the route list and the temporary-project grid.
	 */
	private Map<Object, Integer> OPdrawMap;
	/**
	 * Set only after InitView has found the views. Signals can arrive earlier, because InitData
	 * registers for them first, and SingalHandler ignores them until this is true.
	 */
	private boolean IspreFinish = false;
	/**
	 * Becomes true once a VEHICLE_START project has started. StartSingleHandler refuses temporary
	 * projects until then, and each new start resets it.
	 */
	private boolean IsFinishStart = false;
	public ImageView imageview_finish_exam;
	private Gson gson = ApplicationData.initGson("yyyy-MM-dd HH:mm:ss");
	/**
	 * Projects offered in the sliding grid as temporary projects, taken from HttpDataCache in
	 * InitData.
	 */
	private List<HttpSingle> HttpSingleList;
	/**
	 * Start flags of temporary projects that have been inserted but not yet reported as started.
	 * An entry is dropped when its SINGLE_OPERATION_START arrives.
	 */
	private List<String> pendingTempList = new ArrayList<String>();
	private int tempCount = 0;// 临时项目计数
	private int ActiveCount = 0;// 选中项

	/**
	 * Created and started in InitView. StartExam sets Enabled, and StopExam clears it and resets
	 * useTime.
	 */
	private MyTimer mytimer;// 考试计时

	private ListView lv_manual_deduct;
	private ListView CompreJudgeListView;
	private CompreJudgeAdapter compreJudgeAdapter;
	private SingleGridAdapter singleGridAdapter;
	private TextView tv_curpoint_name;
	private TextView tv_cancel;
	private CustomFloatingLayerView mFloatingLayerView;
	private SimpleDateFormat df = new SimpleDateFormat("HH:mm");
	private SimpleDateFormat datedf = new SimpleDateFormat("yyyy-MM-dd");
	/**
	 * Seconds elapsed, one per timer tick, shown as minutes:seconds in tvTimes.
	 */
	private int useTime = 0; // 消耗的时间
	/**
	 * Record of the current exam. A new one is made on every start, the Handlers fill it, and
	 * StopExam inserts it through ExamDAL.
	 */
	private ExamResult ExamResult;
	private TextView tv_comprefensive_score;
	/**
	 * First non-zero raw mileage reading. Every later reading is measured from it.
	 */
	private long StartMileage = 0;
	// The on-screen distance: from the last reading, and when the running exam started
	private long Mileage = 0;
	private long ExamStartMileage = 0;
	private boolean IsCompreSpan = false;
	private boolean StartFinish = true;// 开始未完成前不能再次开始
	private boolean StopFinish = true;// 停止未完成前不能再次停止
	public ImageView imageView_comprehensice_operation;
	/**
	 * Route being driven: its points come from the stored line JSON, with start flags assigned in
	 * ReFreshLine. Temporary points are inserted into the same list, which listViewPointsAdapter
	 * reads directly.
	 */
	private Line _line;
	/**
	 * Used with StopFinish so that a second StopExam call made while one is running returns
	 * without storing the result again.
	 */
	private Object stopLock = new Object();
	public ImageView topImage;
	private StatusBarManager mStatusBarManager = new StatusBarManager();

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// 隐藏系统标题
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.simulate_driving_exam_main);

		AppApplication.getInstance().addActivity(this);
		mStatusBarManager.dedectBuildVersion(this);

		mProgressBar = (ProgressBar) findViewById(R.id.progressBarone);
		// InitData runs in the background because it reads the route through LineInfoDAL and
		// parses JSON. The views are only looked up afterwards, in onPostExecute on the UI thread.
		new AsyncTask<Void, Void, Void>()
		{
			@Override
			protected void onPreExecute()
			{
				mProgressBar.setVisibility(View.VISIBLE);
				super.onPreExecute();
			}

			@Override
			protected Void doInBackground(Void... params)
			{
				InitData();
				return null;
			}

			protected void onPostExecute(Void result)
			{
				// Left while loading: what InitData registered is released and no exam starts.
				if (isFinishing())
				{
					ExitStopExam();
					return;
				}
				// Order matters: InitView creates the adapters and the timer that StartExam uses,
				// and IspreFinish is only set afterwards, so signal updates cannot reach
				// tvDistance before it exists.
				InitView();
				initState();
				IspreFinish = true;
				mProgressBar.setVisibility(View.GONE);
				// Loading ends by starting an exam automatically. The start/stop button later
				// calls the same method.
				StartExam();
				cancel(false);
			}
		}.execute();
	}

	@Override
	protected void onDestroy()
	{
		// Releases the listeners and the timer and stops any running practice before the activity
		// goes away.
		ExitStopExam();
		super.onDestroy();
	}

	@Override
	public void ProgressReport(ProgressReportEventArgs args)
	{
		// Posting the event to a Handler made on the main thread makes every exam update run
		// there, in arrival order, whichever thread reports it. RTSignalEvent below does the same.
		Message msg = new Message();
		msg.obj = args;
		this.ProgressReportHandler.sendMessage(msg);
	}

	@Override
	public void RTSignalEvent(SignalEventArgs arg)
	{
		Message msg = new Message();
		msg.obj = arg;
		this.SingalHandler.sendMessage(msg);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			// Back first closes an open temporary-project layer. Only when the layer is closed
			// does it leave, and during an exam it asks for confirmation first.
			if (isOpenTempExam)
			{
				mSlidingLayer.closeLayer(true);
				isOpenTempExam = false;
			}
			else
			{
				if (!testStatus)
				{
					finish();
				}
				else
				{
					new CustomDialog(this);
					CustomDialog.Builder builer = new CustomDialog.Builder(this);
					builer.setTitle("确认退出?").setMessage("退出将结束考试").setNegativeButton("取消", new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int which)
						{
							dialog.dismiss();
						}
					}).setPositiveButton("确认", new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							finish();
						}
					}).create().show();

				}
			}
		}
		return false;
	}

	@Override
	public void onClick(View v)
	{
		// The back bar follows the same rule as the back key. Finishing leads to onDestroy, which
		// stops the running exam through ExitStopExam.
		if (v == layoutback)
		{
			if (!testStatus)
			{
				finish();
			}
			else
			{
				new CustomDialog(this);
				CustomDialog.Builder builer = new CustomDialog.Builder(this);
				builer.setTitle("确认退出?").setMessage("退出将中断考试").setNegativeButton("取消", new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						dialog.dismiss();
					}
				}).setPositiveButton("确认", new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						finish();
					}
				}).create().show();
			}
		}
		else if (v == topImage)
		{
			// Toggles the floating layer. Sliding to the top also scrolls the comprehensive list
			// to its first row, which CompreJudgeAdapter fills with the newest deduction.
			if (!mFloatingLayerView.isDownUp)
			{
				mFloatingLayerView.slideToBottom();
			}
			else
			{
				mFloatingLayerView.slideToTop();
				CompreJudgeListView.smoothScrollToPositionFromTop(0, 0);
			}
		}
		else if (v == rl_temp_subject)
		{
			// isOpenTempExam mirrors the layer's state so that the back key can close it first.
			if (!isOpenTempExam)
			{
				mSlidingLayer.openLayer(true);
				isOpenTempExam = true;
			}
			else
			{
				mSlidingLayer.closeLayer(true);
				isOpenTempExam = false;
			}
		}
		else if (v == imageview_finish_exam)
		{
			// One button both starts and stops: StartExam chooses by testStatus.
			StartExam();
		}
		else if (v == imageView_comprehensice_operation)
		{
			Message msg = new Message();
			// The "Compre" flag routes confirmed manual deductions to the comprehensive list in
			// ManualJudgeHandler.
			String[] re = { "Compre", OPERATION_TYPE.COMPREHENSIVE_EVALUATION + "",
					"综合评判" };
			msg.obj = re;
			ShowManualDeductHandler.sendMessage(msg);
			// Pushes the point list down to leave room for the comprehensive judgement list.
			SetComreSpan(true);
		}
	}

	@Override
	public void OnLayerViewCallBack(boolean isTop)
	{
		// Swaps the arrow icon to match the floating layer's position after it slides.
		if (isTop)
		{
			topImage.setImageResource(R.drawable.xxxdowm);
		}
		else
		{
			topImage.setImageResource(R.drawable.xxx);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id)
	{

	}

	/**
	 * 开始或停止考试
	 */
	protected void StartExam()
	{
		// While an exam runs, this stops it. Otherwise it starts one, unless an earlier start is
		// still waiting for its announcement: StartFinish stays false from onPreExecute until
		// PlayCompleted hears "开始考试".
		if (testStatus)
		{
			StopExam();
		}
		else if (StartFinish)
		{
			new AsyncTask<Void, Void, Void>()
			{
				@Override
				protected void onPreExecute()
				{
					StartFinish = false;
					super.onPreExecute();
				}

				@Override
				protected Void doInBackground(Void... params)
				{
					// Resets the exam state in the background. Stopping the player cuts off any
					// result readout that is still playing, and the score starts again at 100.
					_playSoundList = new LinkedList<String>();
					_TTSPlayer.doStop();
					ExamResult = new ExamResult();
					ExamResult.BeginDT = df.format(new Date());
					ExamResult.Line = ApplicationData.SelectLine;
					ExamResult.Subject = "科目三";
					ExamResult.Projects = new ArrayList<ExamProject>();
					ExamResult.Score = 100;
					// Reloading the route drops the temporary points of the previous exam and
					// restarts the flags at point0, which matches resetting tempCount and
					// ActiveCount.
					ReFreshLine();
					tempCount = 0;
					ActiveCount = 0;
					mytimer.Enabled = true;
					IsFinishStart = false;
					return null;
				}

				protected void onPostExecute(Void result)
				{
					// The adapters' lists are replaced on the UI thread, so the route list and the
					// comprehensive list show no progress or deductions from the previous exam.
					rl_temp_subject.setVisibility(View.VISIBLE);
					ListPointsAdapter.StartItemList = new ArrayList<String>();
					ListPointsAdapter.ReachList = new ArrayList<String>();
					ListPointsAdapter.notifyDataSetChanged();
					compreJudgeAdapter.ExamDetailList = new ArrayList<ExamDetail>();
					compreJudgeAdapter.notifyDataSetChanged();
					// The completion listener registered in InitData or StopExam matches this
					// exact text to switch the exam on, so changing the phrase here needs the same
					// change in PlayCompleted.
					_TTSPlayer.doPlay(OPERATION_TYPE.NONE, "开始考试");
					imageview_finish_exam.setImageResource(R.drawable.stop_exam);
					tvPoint.setText("100");
					tv_comprefensive_score.setText("");
					SetComreSpan(false);
					cancel(false);
				}
			}.execute();
		}

	}

	/**
	 * 综合评判Span
	 */
	private void SetComreSpan(boolean span)
	{
		// Returns when the layout is already in the requested state. Otherwise it sets
		// lin_exam_point's top margin from one of two dimensions and records the new state in
		// IsCompreSpan.
		if ((span && IsCompreSpan) || (!span && !IsCompreSpan))
		{
			return;
		}
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		if (span)
		{
			float margin_top = getResources().getDimension(
					R.dimen.cur_exam_listview_margin_top);
			lp.setMargins(0, (int) margin_top, 0, 0);
			IsCompreSpan = true;
		}
		else
		{
			float margin_top = getResources().getDimension(
					R.dimen.cur_exam_listview_margin_top_back);
			lp.setMargins(0, (int) margin_top, 0, 0);
			IsCompreSpan = false;
		}
		lin_exam_point.setLayoutParams(lp);
	}

	/**
	 * 退出时停止计时和考试并移除监听
	 */
	protected void ExitStopExam()
	{
		// This can run from onPostExecute before InitView has run, in which case mytimer is still
		// null.
		if (mytimer != null)
		{
			// The timer loop is stopped and cleared, so nothing touches it after exit.
			mytimer.Stop();
			mytimer = null;
		}
		// The practice is stopped in the controller only when an exam is actually running.
		if (testStatus)
		{
			Interaction.getInstantiation().stopPractice();
		}
		// Unset when the screen is left before InitData has run.
		if (_TTSPlayer != null)
		{
			_TTSPlayer.doStop();
			_TTSPlayer.removeOnPlayCompleted(OnPlayCompleteListener);
		}
		// Unregisters from the controller. Clearing testStatus makes any messages still queued in
		// the Handlers be ignored.
		Interaction.getInstantiation().removeSignalEvent(this);
		Interaction.getInstantiation().removeTestResaultEvent(this);
		testStatus = false;
	}

	protected void StopExam()
	{
		synchronized (stopLock)
			{
			try
			{
				if(!StopFinish)
					return;
				
				StopFinish=false;
				// Hides the comprehensive judgement button until a later exam reports that project
				// again.
				imageView_comprehensice_operation.setVisibility(View.INVISIBLE);
				Date dt = new Date();
				ExamResult.EndDT = df.format(dt);
				ExamResult.Date = datedf.format(dt);
				// While the exam runs, projects and items hold OPERATION_TYPE constant names. This
				// loop replaces them through OPERATION_TYPE.forString just before the record is
				// stored.
				for (ExamProject p : ExamResult.Projects)
				{
					p.Project = OPERATION_TYPE.forString(OPERATION_TYPE
							.valueOf(p.Project));
					if (p.Details != null && p.Details.size() > 0)
					{
						for (ExamDetail d : p.Details)
						{
							d.ProjectItem = OPERATION_TYPE
									.forString(OPERATION_TYPE
											.valueOf(d.ProjectItem));
						}
					}
					// Projects that never reported an end get the stop time as their end time.
					if (p.EndDT == null || p.EndDT.length() == 0)
					{
						p.EndDT = df.format(dt);
					}
				}
				ExamDAL.getSingleton(this).Insert(ExamResult);
				if (isOpenTempExam)
				{
					mSlidingLayer.closeLayer(true);
					isOpenTempExam = false;
				}
				rl_temp_subject.setVisibility(View.GONE);
				mytimer.Enabled = false;
				useTime = 0;
				imageview_finish_exam.setImageResource(R.drawable.start_exam);
				// Re-registers the listener that was removed when the start announcement finished,
				// so the readout below moves from phrase to phrase and the next "开始考试" can start
				// an exam.
				_TTSPlayer
						.setOnPlayCompleted(OnPlayCompleteListener);
				testStatus = false;
				Interaction.getInstantiation().stopPractice();
				// Pass or fail is decided from the displayed score. For example, 100 minus
				// deductions of 10 and 20 leaves 70, which is below 80, so the fail branch runs.
				if (Integer
						.parseInt(tvPoint.getText().toString()) < 80)
				{
					// With IsPlayDeduct on, each deduction adds its title and "扣N分" to the queue,
					// and the fail phrase goes last. Only the intro is played directly. For one
					// 20-point deduction the order is: intro, title, "扣20分", fail phrase.
					if (Parameter.GetInstance().getValue("IsPlayDeduct", true))
					{
						_playSoundList = new LinkedList<String>();
						if (ExamResult != null && ExamResult.Projects != null)
						{
							for (ExamProject pro : ExamResult.Projects)
							{
								if (pro.Details != null)
								{
									for (ExamDetail detal : pro.Details)
									{
										_playSoundList.offer(detal.DeductItem);
										_playSoundList.offer("扣" + detal.Score
												+ "分");
									}
								}
							}
						}
						_playSoundList.offer(Parameter.GetInstance().getValue(
								"DisqueliSound", "考试不及格"));
						_TTSPlayer.doPlay(OPERATION_TYPE.NONE, "您的扣分项目是");
					}
					else
					{
						_TTSPlayer.doPlay(OPERATION_TYPE.NONE, Parameter
								.GetInstance().getValue("DisqueliSound", "考试不及格"));
					}
				}
				else
				{
					_TTSPlayer.doPlay(
							OPERATION_TYPE.NONE,
							Parameter.GetInstance().getValue("QueliSound",
									"考试及格，下车时请注意后方来车"));
				}
				StopFinish=true;
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	/**
	 * 初始化主界面
	 */
	protected void InitView()
	{
		lin_exam_point = (LinearLayout) findViewById(R.id.lin_exam_point);
		tv_comprefensive_score = (TextView) findViewById(R.id.tv_comprefensive_score);
		imageView_comprehensice_operation = (ImageView) findViewById(R.id.imageView_comprehensice_operation);
		imageView_comprehensice_operation.setOnClickListener(this);
		imageView_comprehensice_operation.setVisibility(View.INVISIBLE);
		tvPoint = (TextView) findViewById(R.id.tv_point);
		tvDistance = (TextView) findViewById(R.id.tv_distance);
		tvTimes = (TextView) findViewById(R.id.tv_times);
		mSlidingLayer = (SlidingLayer) findViewById(R.id.slidingLayer);
		rl_temp_subject = (RelativeLayout) findViewById(R.id.rl_temp_subject);
		rl_temp_subject.setOnClickListener(this);
		rl_temp_subject.setVisibility(View.GONE);
		topImage = (ImageView) findViewById(R.id.imageViewIcon);
		topImage.setOnClickListener(this);
		mFloatingLayerView = (CustomFloatingLayerView) findViewById(R.id.flv_shine_gv_cover);
		imageview_finish_exam = (ImageView) findViewById(R.id.imageview_finish_exam);
		imageview_finish_exam.setOnClickListener(this);
		layoutback = (LinearLayout) findViewById(R.id.layout_back);
		layoutback.setOnClickListener(this);
		CompreJudgeListView = (ListView) findViewById(R.id.lv_comprehensive_judge);
		compreJudgeAdapter = new CompreJudgeAdapter(
				new ArrayList<ExamDetail>());
		CompreJudgeListView.setAdapter(compreJudgeAdapter);
		WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
		int width = wm.getDefaultDisplay().getWidth();
		ViewGroup.LayoutParams layoutParams = CompreJudgeListView.getLayoutParams();
		// The comprehensive list's height follows the screen width. For example, a 1080 px wide
		// screen gives 1080/1.5 − 20 = 700 px.
		layoutParams.height = (int) (width / 1.5) - 20;
		CompreJudgeListView.setLayoutParams(layoutParams);
		PointlistView = (ListView) findViewById(R.id.list_point_listView);
		PointlistView.setOnItemClickListener(this);
		ListPointsAdapter = new listViewPointsAdapter();
		PointlistView.setAdapter(ListPointsAdapter);
		PointlistView.setOnScrollListener(scrollListener);
		ListPointsAdapter.notifyDataSetChanged();
		mPointGridView = (GridView) findViewById(R.id.flv_shine_gv_point);
		mPointGridView.setOnItemClickListener(this);
		mPointGridView.setOnScrollListener(scrollListener);
		singleGridAdapter = new SingleGridAdapter();
		mPointGridView.setAdapter(singleGridAdapter);
		// Each tick adds one second. For example, 125 seconds gives minutes 2 and seconds 5, each
		// passed to PadLeft with width 2 and '0', and joined by a colon.
		mytimer = new MyTimer(1000, new Handler()
		{
			@Override
			public void handleMessage(android.os.Message msg)
			{
				useTime++;
				tvTimes.setText(StringHelper.PadLeft(useTime / 60 + "", 2, '0')
						+ ":"
						+ StringHelper.PadLeft(useTime % 60 + "", 2, '0'));
			}
		});
		mytimer.start();
	}

	/**
	 * 初始化数据
	 */
	protected void InitData()
	{
		// Registers with the controller before the views exist. That is why SingalHandler checks
		// IspreFinish and ProgressReportHandler checks testStatus.
		Interaction.getInstantiation().addSignalEvent(this);
		Interaction.getInstantiation().addTestResaultEvent(this);
		_TTSPlayer = IFlyTTS.getInstance(ApplicationCache.Context);
		// Registered here so that the first "开始考试" completion switches the exam on.
		_TTSPlayer
				.setOnPlayCompleted(OnPlayCompleteListener);
		// The route is loaded once here so the list can be built, and again on every start.
		ReFreshLine();
		Tools tool = new Tools();
		OPdrawMap = tool.getPointMapByEnum();
		HttpSingleList = HttpDataCache.GetInstance().GetHttpSingle();
	}

	/**
	 * 初始化状态
	 */
	private void initState()
	{
		// Reads three layer options from the default preferences; each is off unless it has been
		// saved as true.
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(this);
		RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) mSlidingLayer
				.getLayoutParams();
		Drawable d;
		d = getResources().getDrawable(R.drawable.container_rocket_left);
		mSlidingLayer.setStickTo(SlidingLayer.STICK_TO_BOTTOM);
		d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		mSlidingLayer.setLayoutParams(rlp);
		setupShadow(prefs.getBoolean("layer_has_shadow", false));
		setupLayerOffset(prefs.getBoolean("layer_has_offset", false));
		setupPreviewMode(prefs.getBoolean("preview_mode_enabled", false));
	}

	/**
	 * 设置是否显示阴影
	 */
	private void setupShadow(boolean enabled)
	{
		if (enabled)
		{
			mSlidingLayer.setShadowSizeRes(R.dimen.shadow_size);
			mSlidingLayer.setShadowDrawable(R.drawable.sidebar_shadow);
		}
		else
		{
			mSlidingLayer.setShadowSize(0);
			mSlidingLayer.setShadowDrawable(null);
		}
	}

	/**
	 * 设置是否显示偏移量
	 */
	private void setupLayerOffset(boolean enabled)
	{
		// The offset is the offset_distance dimension when enabled, otherwise 0.
		int i = enabled ? getResources().getDimensionPixelOffset(
				R.dimen.offset_distance) : 0;
		mSlidingLayer.setOffsetDistance(i);
	}

	/**
	 * 设置是否显示预览模式
	 */
	private void setupPreviewMode(boolean enabled)
	{
		// The preview offset is the preview_offset_distance dimension when enabled, otherwise −1.
		int i = enabled ? getResources().getDimensionPixelOffset(
				R.dimen.preview_offset_distance) : -1;
		mSlidingLayer.setPreviewOffsetDistance(i);
	}

	/**
	 * 加载线路
	 */
	private void ReFreshLine()
	{
		// Loads the stored line named by ApplicationData.SelectLine and parses its JSON into
		// _line. Points get flags by position, so three points become point0, point1 and point2.
		LineInfo lineinfo = LineInfoDAL.getSingleton(this).queryLineInfoByName(
				ApplicationData.SelectLine);
		_line = gson.fromJson(lineinfo.Content, Line.class);
		if (_line != null && _line.Points != null)
		{
			int Count = 0;
			for (Point point : _line.Points)
			{
				point.startFlag = "point" + Count;
				Count++;
			}
		}
		// The light simulation point is inserted at index 1 after numbering, so it takes no
		// number. Three points become point0, Simula, point1, point2.
		if (ApplicationData.LightMode == LIGHT_MODE.ROAD_LIGHT)
		{
			Point point = new Point();
			point.Project = OPERATION_TYPE.SIMULATED_LIGHT_RANDOM;
			point.Name = "灯光模拟";
			point.startFlag = "Simula";
			_line.Points.add(1, point);
		}
	}

	/**
	 * 判断项目List是否包含指定项目
	 * 
	 * @param startflag
	 *            项目
	 */
	private boolean IsContainPro(String startflag)
	{
		// Linear search over the current exam's projects for the given start flag.
		for (ExamProject pro : ExamResult.Projects)
		{
			if (pro.StartFlag == startflag)
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * 项目List中指定项目
	 * 
	 * @param startflag
	 *            项目
	 */
	private ExamProject GetExamProject(String startflag)
	{
		// Returns the first project with this flag, or null. Every caller in this class checks for
		// null before using it.
		for (ExamProject pro : ExamResult.Projects)
		{
			if (pro.StartFlag == startflag)
			{
				return pro;
			}
		}
		return null;
	}

	/**
	 * 获取最后一个项目
	 */
	public ExamProject GetLastProject()
	{
		// Throws IndexOutOfBoundsException when the current exam has no project yet.
		int Count = ExamResult.Projects.size();
		return ExamResult.Projects.get(Count - 1);
	}

	/**
	 * 考试进度及扣分Handler
	 */
	private Handler ProgressReportHandler = new Handler()
	{
		@Override
		public void handleMessage(android.os.Message msg)
		{
			synchronized (msg)
				{
				try
				{
					// Reports are dropped unless an exam is running, which covers reports arriving
					// before the start announcement ends or after a stop.
					if (testStatus)
					{
						ProgressReportEventArgs e = (ProgressReportEventArgs) msg.obj;
						String startflag = e.getStartFlag();
						// A project is created only the first time its flag starts, so a repeated
						// start report does not record it twice.
						if (e.getOperationStatus() == OPERATION_STATUS.SINGLE_OPERATION_START)
						{
							if (!IsContainPro(startflag))
							{
								ExamProject project = new ExamProject();
								project.BeginDT = df.format(new Date());
								project.StartFlag = startflag;
								project.Project = e.getOperationType() + "";
								project.Details = new ArrayList<ExamDetail>();
								ExamResult.Projects.add(project);// 添加项目
							}
							if (pendingTempList.contains(startflag))
							{
								pendingTempList.remove(startflag);
								ListPointsAdapter.notifyDataSetChanged();
							}
							// The comprehensive evaluation is not a point in the route list. It
							// only reveals its own button, and its deductions go to
							// compreJudgeAdapter.
							if (e.getOperationType() != OPERATION_TYPE.COMPREHENSIVE_EVALUATION)
							{
								ListPointsAdapter.setStartItem(startflag);
								ListPointsAdapter.setSelectedItem(startflag);//设置滑动到该项
							}
							else
							{
								imageView_comprehensice_operation
										.setVisibility(View.VISIBLE);
							}
							// From here on, StartSingleHandler accepts temporary projects.
							if (e.getOperationType() == OPERATION_TYPE.VEHICLE_START)
							{
								IsFinishStart = true;
							}
						}
						else if (e.getOperationStatus() == OPERATION_STATUS.OPERATION_DOING)
						{
							// A deduction is added to the project's Score, which holds points
							// lost, and subtracted from the exam score. For example, an item worth
							// "10" on a score of 100 leaves 90 on screen.
							ExamProject project = GetExamProject(startflag);
							HttpDeduct.Deduct Item = e.getMarkingProjects();
							if (Item != null && project != null)
							{
								ExamDetail detail = new ExamDetail();
								detail.ProjectItem = e.getOperationType() + "";
								// A non-numeric Score throws before the detail is added, and the
								// catch below drops that deduction.
								detail.Score = Integer.parseInt(Item.Score);
								detail.DeductItem = Item.Title;
								project.Details.add(detail);
								project.Score += Integer.parseInt(Item.Score);
								if (e.getOperationType() == OPERATION_TYPE.COMPREHENSIVE_EVALUATION)
								{
									compreJudgeAdapter
											.SetDeduct(project.Details);
									tv_comprefensive_score.setText("(扣"
											+ project.Score + "分)");
									SetComreSpan(true);
								}
								else
								{
									ListPointsAdapter.setDeductItem(startflag,project.Details);
								}
								ExamResult.Score -= Integer
										.parseInt(Item.Score);
								tvPoint.setText(String.valueOf(ExamResult.Score));
							}
						}
						else if (e.getOperationStatus() == OPERATION_STATUS.SINGLE_OPERATION_END)
						{
							// A project counts as passed when it ends with no points lost, that
							// is, when project.Score is 0.
							if (IsContainPro(startflag))
							{
								ExamProject project = GetExamProject(startflag);
								if (project != null)
									project.EndDT = df.format(new Date());
								if (e.getOperationType() != OPERATION_TYPE.COMPREHENSIVE_EVALUATION)
								{
									ListPointsAdapter.setStopItem(startflag,project.Score == 0);
								}
							}
							// Ending a pull-over project ends the whole exam and stores the
							// result.
							if (e.getOperationType() == OPERATION_TYPE.PULL_OVER)
								StopExam();
						}
					}
				}
				catch (Exception ex)
				{
					ex.printStackTrace();
				}
			}
		}
	};

	/**
	 * 手动评判选中的扣分项
	 */
	public class flagDeduct
	{
		public String StartFlag;
		public String Project;
		public HttpDeduct.Deduct deduct;
	}

	private Handler ManualJudgeHandler = new Handler()
	{
		public void handleMessage(android.os.Message msg)
		{
			// Asks for confirmation. On confirm, the deduction is recorded the same way as an
			// automatic one.
			final flagDeduct deflag = (flagDeduct) msg.obj;
			new CustomDialog(SimulationExamActivity.this);
			CustomDialog.Builder builer = new CustomDialog.Builder(
					SimulationExamActivity.this);
			builer.setTitle("确认扣分?").setMessage("" + deflag.deduct.Title + "" + "(" + deflag.deduct.Score + "分" + ")").setNegativeButton("取消", new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int which)
				{
					dialog.dismiss();
				}
			}).setPositiveButton("确认", new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					try
					{
						ExamProject project = GetExamProject(deflag.StartFlag);
						// If no project with this flag has started yet, the confirmed deduction is
						// not recorded at all.
						if (deflag.deduct != null && project != null)
						{
							ExamDetail detail = new ExamDetail();
							detail.ProjectItem = deflag.Project;
							detail.Score = Integer
									.parseInt(deflag.deduct.Score);
							detail.DeductItem = deflag.deduct.Title;
							project.Details.add(detail);
							project.Score += detail.Score;
							if (deflag.StartFlag == "Compre")
							{
								compreJudgeAdapter.SetDeduct(project.Details);
								tv_comprefensive_score.setText("(扣" + project.Score
										+ "分)");
							}
							else
							{
								ListPointsAdapter.setDeductItem(deflag.StartFlag,project.Details);
							}
							ExamResult.Score -= detail.Score;
							tvPoint.setText(String.valueOf(ExamResult.Score));
						}
						dialog.dismiss();
					} catch (Exception e)
					{
						e.printStackTrace();
					}
				}
			}).create().show();
		}
	};

	/**
	 * Rows for the route points. StartItemList holds the flags of projects in progress, and
	 * ReachList holds the flags of projects that ended with no deduction.
	 */
	public class listViewPointsAdapter extends BaseAdapter
	{
		public List<String> StartItemList = new ArrayList<String>();
		public List<String> ReachList = new ArrayList<String>();

		@Override
		public int getCount()
		{
			// Shows no rows until a route has been loaded.
			return _line!=null&&_line.Points!=null?_line.Points.size():0;
		}

		@Override
		public Object getItem(int position)
		{
			return _line.Points.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@SuppressWarnings("deprecation")
		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			ViewHolder view = null;
			if (convertView == null)
			{
				view = new ViewHolder();
				convertView = LayoutInflater.from(SimulationExamActivity.this)
						.inflate(R.layout.listview_point_item, parent, false);
				view.image = (ImageView) convertView
						.findViewById(R.id.point_image);
				view.pointName = (TextView) convertView
						.findViewById(R.id.point_name_tv);
				view.logoimage = (ImageView) convertView
						.findViewById(R.id.logo_image);
				view.imageView_operation = (ImageView) convertView
						.findViewById(R.id.imageView_operation);
				view.pointScore = (TextView) convertView
						.findViewById(R.id.point_Score_tv);
				view.rl_pass_exam = (RelativeLayout) convertView
						.findViewById(R.id.rl_pass_exam);
				view.imageView_operation.setVisibility(View.INVISIBLE);
				view.mPointDeductAdapter = new PointDeductAdapter();
				view.listView_deduct_detail = (MyListView) convertView
						.findViewById(R.id.listView_deduct_detail);
				view.listView_deduct_detail
						.setAdapter(view.mPointDeductAdapter);
				convertView.setTag(view);
			}
			else
			{
				view = (ViewHolder) convertView.getTag();
			}
			view.StartFlag = _line.Points.get(position).startFlag;
			view.operation = _line.Points.get(position).Project;
			// A project in progress is shown in yellow, and only such rows show the manual
			// deduction button.
			if (StartItemList.contains(_line.Points.get(position).startFlag))
			{
				view.pointName.setTextColor(getResources().getColor(
						R.color.yello_color));
				view.logoimage.setImageResource(R.drawable.arrows_src_yello);
				view.imageView_operation.setVisibility(View.VISIBLE);
			}
			else
			{
				view.imageView_operation.setVisibility(View.INVISIBLE);
				view.pointName.setTextColor(getResources().getColor(
						R.color.blue));
				view.logoimage.setImageResource(R.drawable.arrows_src);
			}
			// Passed projects show the pass banner instead of their deduction list.
			if (ReachList.contains(view.StartFlag))
			{
				view.listView_deduct_detail.setVisibility(View.GONE);
				view.rl_pass_exam.setVisibility(View.VISIBLE);
			}
			else
			{
				view.listView_deduct_detail.setVisibility(View.VISIBLE);
				view.rl_pass_exam.setVisibility(View.GONE);
			}
			// A recycled row is cleared first so it cannot show another point's deductions or
			// score.
			List<ExamDetail> listDetai = new ArrayList<ExamDetail>();
			view.mPointDeductAdapter.SetData(listDetai); 
			view.pointScore.setText("");
			if (ExamResult != null && ExamResult.Projects != null)
			{
				for (ExamProject project : ExamResult.Projects)
				{
					if (project.StartFlag == view.StartFlag)
					{
						// Binds the project's own Details list, so later deductions appear as soon
						// as the list is refreshed.
						view.mPointDeductAdapter.SetData(project.Details);
						if (project.Score > 0)
						{
							view.pointScore.setText("(扣:" + project.Score + "分)");
						}
						break;
					}
				}
			}
			view.pointName.setText(_line.Points.get(position).Name);
			// Every point's project type needs an entry in OPdrawMap, because a missing icon
			// cannot be unboxed to an int.
			view.image.setImageResource(OPdrawMap.get(_line.Points.get(position).Project));
			final ViewHolder holder = view;
			view.imageView_operation
					.setOnClickListener(new View.OnClickListener()
					{
						public void onClick(View v)
						{
							Message msg = new Message();
							// Sends the flag, the operation type name and the displayed name that
							// ShowManualDeductHandler reads as re[0], re[1] and re[2].
							String[] re = { holder.StartFlag,
									holder.operation + "",
									holder.pointName.getText() + "" };
							msg.obj = re;
							ShowManualDeductHandler.sendMessage(msg);
						}
					});
			SetHeight(view);
			return convertView;
		}

		/**
		 * The inner deduction list is sized to fit all its rows. For example, three 40 px rows
		 * with a 2 px divider give 120 + 2 × 2 = 124 px.
		 */
		public void SetHeight(ViewHolder view)
		{
			int totalHeight = 0;
			int cnt = view.mPointDeductAdapter.getCount();
			for (int i = 0; i < cnt; i++)
			{
				View item = view.mPointDeductAdapter.getView(i, null,
						view.listView_deduct_detail);
				item.measure(0, 0); // 计算子项View 的宽高
				totalHeight += item.getMeasuredHeight(); // 统计所有子项的总高度
			}
			ViewGroup.LayoutParams lp = view.listView_deduct_detail.getLayoutParams();
			lp.height = totalHeight
					+ (view.listView_deduct_detail.getDividerHeight() * (cnt - 1));
			view.listView_deduct_detail.setLayoutParams(lp);
		}

		/**
		 * A flag already in progress is ignored, so the list is refreshed only on a real change.
		 */
		public void setStartItem(String Startflag)
		{
			if (!StartItemList.contains(Startflag))
			{
				StartItemList.add(Startflag);
				ListPointsAdapter.notifyDataSetChanged();
			}
		}

		// 项目结束，更新该项目的通过状态
		public void setStopItem(String Startflag, boolean IsPass)
		{
			if (StartItemList.contains(Startflag))
			{
				StartItemList.remove(Startflag);
				if (IsPass && !ReachList.contains(Startflag))
				{
					ReachList.add(Startflag);
				}
				if (!IsPass && ReachList.contains(Startflag))
				{
					ReachList.remove(Startflag);
				}
				ListPointsAdapter.notifyDataSetChanged();
			}
		}

		public void setDeductItem(String Startflag,List<ExamDetail> listDetail)
		{
			// The deduction lists are already bound by reference in getView, so a refresh is
			// enough to show the new detail.
			ListPointsAdapter.notifyDataSetChanged();
		}

		// 滚动到指定index
		public void setSelectedItem(String Startflag)
		{
			// Stores the index in ActiveCount, so a temporary project is inserted after this
			// point. It then scrolls so the row before it is at the top; for example, a flag at
			// index 4 sets ActiveCount to 4 and puts row 3 at the top.
			for (int i = 0; i < _line.Points.size(); i++)
			{
				if (_line.Points.get(i).startFlag == Startflag)
				{
					ActiveCount = i;
					PointlistView.smoothScrollToPositionFromTop(i-1, 0);
					break;
				}
			}
		}

		private class ViewHolder
		{
			public TextView pointName;
			public ImageView image;
			public ImageView logoimage;
			public ImageView imageView_operation;
			public TextView pointScore;
			public MyListView listView_deduct_detail;
			public PointDeductAdapter mPointDeductAdapter;
			public RelativeLayout rl_pass_exam;
			public boolean isOpenDeductListview = false;
			public String StartFlag = "";
			public OPERATION_TYPE operation;
		}
	}

	/**
	 * Numbered deduction lines for one point, such as "1、title(10分)". SetData keeps the list it is
	 * given and does not copy it.
	 */
	public class PointDeductAdapter extends BaseAdapter
	{
		private List<ExamDetail> ExamDetailList = new ArrayList<ExamDetail>();

		@Override
		public int getCount()
		{
			return ExamDetailList.size();
		}

		@Override
		public Object getItem(int position)
		{
			return ExamDetailList.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			ViewHolder view = null;
			if (convertView == null)
			{
				view = new ViewHolder();
				convertView = LayoutInflater.from(SimulationExamActivity.this)
						.inflate(R.layout.listview_item_manual_deduct, parent,
								false);
				view.tv_deduct = (TextView) convertView
						.findViewById(R.id.tv_manual_deduct);
				convertView.setTag(view);
			}
			else
			{
				view = (ViewHolder) convertView.getTag();
			}
			view.tv_deduct.setText((position + 1) + "、"
					+ ExamDetailList.get(position).DeductItem + "("
					+ ExamDetailList.get(position).Score + "分" + ")");
			return convertView;
		}
		public void SetData(List<ExamDetail> _ExamDetailList)
		{
			ExamDetailList = _ExamDetailList;
			notifyDataSetChanged();
		}

		private class ViewHolder
		{
			public TextView tv_deduct;
		}
	}

	/**
	 * 临时项目集合Adapter
	 */
	public class SingleGridAdapter extends BaseAdapter
	{
		private int selectItem = -1;

		@Override
		public int getCount()
		{
			// HttpSingleList is filled in InitData, before InitView sets this adapter on the grid.
			return HttpSingleList.size();
		}

		@Override
		public Object getItem(int position)
		{
			return HttpSingleList.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			ViewHolder view = null;
			if (convertView == null)
			{
				view = new ViewHolder();
				convertView = LayoutInflater.from(SimulationExamActivity.this)
						.inflate(R.layout.light_gridview_item, parent, false);
				view.image = (ImageView) convertView.findViewById(R.id.image);
				view.tv = (TextView) convertView.findViewById(R.id.tv);
				convertView.setTag(view);
			}
			else
			{
				view = (ViewHolder) convertView.getTag();
			}
			// Each Project string must be an OPERATION_TYPE constant name, because Enum.valueOf
			// throws otherwise.
			view.image.setImageResource(OPdrawMap.get(
					Enum.valueOf(OPERATION_TYPE.class,
							HttpSingleList.get(position).Project)).intValue());
			view.image.setTag(HttpSingleList.get(position).Project);
			// The image's tag holds the project name, which StartSingleHandler converts back to a
			// type. Tapping also closes the layer.
			view.image.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					Message msg = new Message();
					msg.obj = v.getTag();
					StartSingleHandler.sendMessage(msg);
					mSlidingLayer.closeLayer(true);
					isOpenTempExam = false;
				}
			});
			view.tv.setText(HttpSingleList.get(position).ProjectName);
			return convertView;
		}

		public void setSelectItem(int selectItem)
		{
			this.selectItem = selectItem;
			notifyDataSetChanged();
		}

		public class ViewHolder
		{
			public ImageView image;
			public TextView tv;
		}
	}

	
	public class CompreJudgeAdapter extends BaseAdapter
	{
		private List<ExamDetail> ExamDetailList;

		public CompreJudgeAdapter(List<ExamDetail> _ExamDetailList)
		{
			this.ExamDetailList = _ExamDetailList;
		}

		@Override
		public int getCount()
		{
			return ExamDetailList.size();
		}

		@Override
		public Object getItem(int position)
		{
			return ExamDetailList.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			ViewHolder view = null;
			if (convertView == null)
			{
				view = new ViewHolder();
				convertView = LayoutInflater.from(SimulationExamActivity.this).inflate(R.layout.listview_item_manual_deduct, parent, false);
				view.tv_manual_deduct = (TextView) convertView.findViewById(R.id.tv_manual_deduct);
				convertView.setTag(view);
			} else
			{
				view = (ViewHolder) convertView.getTag();
			}
			// 倒序显示，最新的扣分在最上面
			final int Count = ExamDetailList.size();
			view.tv_manual_deduct.setText(
					Count - position + "、"
							+ ExamDetailList.get(Count - position - 1).DeductItem + "("
							+ ExamDetailList.get(Count - position - 1).Score + "分" + ")");
			return convertView;
		}

		/**
		 * Takes the comprehensive project's Details list itself, then selects row 0 so the newest
		 * deduction is visible.
		 */
		public void SetDeduct(List<ExamDetail> _ExamDetailList)
		{
			ExamDetailList = _ExamDetailList;
			notifyDataSetChanged();
			CompreJudgeListView.setSelection(0);
		}

		private class ViewHolder
		{
			public TextView tv_manual_deduct;
		}
	}

	/**
	 * 手动评判Adapter
	 */
	public class ManualDeductAdapter extends BaseAdapter
	{
		private List<HttpDeduct.Deduct> listDeduct;
		private String StartFlag;
		private String Project;

		public ManualDeductAdapter(List<HttpDeduct.Deduct> _listDeduct, String startFLag, String OPeration)
		{
			listDeduct = _listDeduct;
			StartFlag = startFLag;
			Project = OPeration;
		}

		@Override
		public int getCount()
		{
			return listDeduct.size();
		}

		@Override
		public Object getItem(int position)
		{
			return listDeduct.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			ViewHolder view = null;
			if (convertView == null)
			{
				view = new ViewHolder();
				convertView = LayoutInflater.from(SimulationExamActivity.this).inflate(R.layout.listview_item_manual_deduct, parent, false);
				view.tv_manual_deduct = (TextView) convertView.findViewById(R.id.tv_manual_deduct);
				convertView.setTag(view);
			} else
			{
				view = (ViewHolder) convertView.getTag();
			}
			view.tv_manual_deduct.setText((position + 1) + "、" + listDeduct.get(position).Title + "("
					+ listDeduct.get(position).Score + "分" + ")");
			view._deduct = listDeduct.get(position);
			final ViewHolder holder = view;
			// The listener is set on every bind because a recycled row may now stand for a
			// different deduction.
			view.tv_manual_deduct.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					Message msg = new Message();
					flagDeduct deduct = new flagDeduct();
					deduct.deduct = holder._deduct;
					deduct.StartFlag = StartFlag;
					deduct.Project = Project;
					msg.obj = deduct;
					ManualJudgeHandler.sendMessage(msg);
					// The choice still has to be confirmed in ManualJudgeHandler's dialog; this
					// only closes the picker.
					alertDialog.dismiss();
				}
			});
			return convertView;
		}

		private class ViewHolder
		{
			public TextView tv_manual_deduct;
			public HttpDeduct.Deduct _deduct;
		}
	}
	
	/**
	 * 展示手动评判
	 */
	private Handler ShowManualDeductHandler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			synchronized (msg)
				{
				// Manual deductions are refused before an exam is running.
				if (!testStatus)
				{
					Toast.makeText(SimulationExamActivity.this, "未开始考试前不能进行手动评判", Toast.LENGTH_LONG).show();
					return;
				}
				// Only one picker is shown at a time; an open one is closed first.
				if (alertDialog != null && alertDialog.isShowing())
				{
					alertDialog.dismiss();
				}
				final String[] re = (String[]) msg.obj;
				Log.d("sim", "re:" + re);
				// Deduction items are looked up by operation type name. If there are none, no
				// dialog is shown.
				HttpDeduct.ProjectItem deductPro = HttpDataCache.GetInstance().GetProDeductMap().get(re[1]);
				if (deductPro == null || deductPro.Items == null)
				{
					return;
				}
				// The dialog is shown first because AlertDialog installs its default content when
				// it is created. setContentView afterwards replaces that content with
				// manual_deduct.
				alertDialog = new AlertDialog.Builder(SimulationExamActivity.this).create();
				alertDialog.show();
				Window window = alertDialog.getWindow();
				// 设置窗口的内容页面
				window.setContentView(R.layout.manual_deduct);
				tv_curpoint_name = (TextView) window.findViewById(R.id.tv_curpoint_name);
				lv_manual_deduct = (ListView) window.findViewById(R.id.lv_manual_deduct);
				tv_cancel = (TextView) window.findViewById(R.id.tv_cancel);
				ManualDeductAdapter adpter = new ManualDeductAdapter(deductPro.Items, re[0],re[1]);
				lv_manual_deduct.setAdapter(adpter);
				alertDialog.show();
				alertDialog.setCanceledOnTouchOutside(true); // 外部点击取消
				alertDialog.setCancelable(true);
				tv_curpoint_name.setText(re[2]);
				tv_cancel.setOnClickListener(new View.OnClickListener()
				{
					public void onClick(View v)
					{
						alertDialog.dismiss();
					}
				});
			}
		}
	};

	/**
	 * 插入临时项目Handler
	 */
	private Handler StartSingleHandler = new Handler()
	{
		public void handleMessage(android.os.Message msg)
		{
			try
			{

				// Refused until VEHICLE_START has begun in this exam.
				if (!IsFinishStart)
				{
					Toast.makeText(SimulationExamActivity.this, "起步未完成前不能插入临时项目", Toast.LENGTH_LONG).show();
				} else
				{
					OPERATION_TYPE ResulType = Enum.valueOf(
							OPERATION_TYPE.class, (String) msg.obj);
					Point newPoint;
					// The light simulation has no template; every other type is built from its
					// template JSON in HttpDataCache.
					if (ResulType == OPERATION_TYPE.SIMULATED_LIGHT_RANDOM)
					{
						newPoint = new Point();
						newPoint.Project = ResulType;
					} else
					{
						newPoint = new Gson().fromJson(HttpDataCache
								.GetInstance().GetTemplateMap()
								.get((String) msg.obj).Content, Point.class);
					}
					newPoint.Latitude = 124.4536;
					newPoint.Longitude = 103.9874;
					newPoint.GpsDirection = 100;
					newPoint.Index = 0;
					// Flags temp0, temp1 and so on keep temporary points apart from route points
					// and from each other within one exam.
					newPoint.startFlag = "temp" + tempCount;
					newPoint.Name = new Tools()
							.GetNameByProject(newPoint.Project) + "(临时项目)";
					tempCount++;
					// Starts the project in the controller, then inserts the point after the
					// active row. For example, with ActiveCount 2 the point goes in at index 3.
					Interaction.getInstantiation().StartSinglePractice(newPoint);
					_line.Points.add(ActiveCount + 1, newPoint);//插入到当前项之后
					ListPointsAdapter.notifyDataSetChanged();
					if (!pendingTempList.contains(newPoint.startFlag))
					{
						pendingTempList.add(newPoint.startFlag);// 记录临时项目
					}
				}
			} catch (Exception e)
			{
				// Any failure, such as no template for the project, ends with this message and no
				// point is inserted.
				Toast.makeText(SimulationExamActivity.this, "未找到有效模板，启动失败", Toast.LENGTH_LONG).show();
			}
		}
	};

	/**
	 * 播放结束事件
	 */
	private IPlayer.OnPlayCompleted OnPlayCompleteListener = new IPlayer.OnPlayCompleted()
	{
		@Override
		public void PlayCompleted(OPERATION_TYPE type, String Content)
		{
			try
			{
				// Serves two purposes. The end of "开始考试" switches the exam on; any other
				// completion plays the next queued phrase.
				if (!testStatus && Content.equals("开始考试"))
				{
					// Records the distance so far, so that the exam's own mileage is counted from
					// here.
					ExamStartMileage = Mileage;
					testStatus = true;
					Interaction
							.getInstantiation()
							.beginPractice(
									DAYPART_MODE.ROAD_DAY,
									ApplicationData.LightMode,
									ApplicationData.TeachMode, _line);
					// The listener is removed so that phrases spoken during the exam do not drain
					// the queue. StopExam registers it again.
					_TTSPlayer
							.removeOnPlayCompleted(OnPlayCompleteListener);// 移除播放完成事件监听
					StartFinish = true;
				} else
				{
					if (Parameter.GetInstance().getValue("IsPlayDeduct", true))
					{
						if (_playSoundList != null)
						{
							if (_playSoundList.size() > 0)
							{
								_TTSPlayer.doPlay(OPERATION_TYPE.NONE,
										_playSoundList.poll());
							}
						}
					}
				}
			} catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	};

	/**
	 * 列表滑动事件
	 */
	private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener()
	{
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState)
		{

		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount)
		{

		}
	};

	/**
	 * 里程信号Handler
	 */
	@SuppressLint("HandlerLeak")
	private Handler SingalHandler = new Handler()
	{
		public void handleMessage(android.os.Message msg)
		{
			SignalEventArgs e = (SignalEventArgs) msg.obj;
			// Signals without a reading, or arriving before the views exist, are ignored.
			if (e.RTSingal != null)
			{
				if (IspreFinish)
				{
					// 对里程浮点数进行四舍五入运算
					if (StartMileage == 0)
					{
						StartMileage = e.RTSingal.Mileage;
					}
					Mileage = e.RTSingal.Mileage - StartMileage;
					if (testStatus) ExamResult.Mileage = (int) ((Mileage - ExamStartMileage) / 100);// this exam's, in metres
					tvDistance.setText(new DecimalFormat("#.###")
							.format(Mileage / 100000.0) + "km");
				}
			}
		}
	};
}
