/*
 * Runs a timed, scored simulated driving exam over a chosen route. onCreate loads data on a
 * background task (event subscriptions, speech player, route points, name and image maps), then
 * builds the views on the UI thread and calls StartExam. StartExam resets the result and speaks
 * the start prompt; the exam itself begins only when the play-completed listener sees that prompt
 * finish. Progress and signal events are posted to Handlers, which add project rows, record
 * deductions and update the score and distance. A pull-over end or the stop button calls StopExam,
 * which saves a copy of the result and speaks the outcome; onDestroy calls ExitStopExam to release
 * everything.
 */
package com.selronex.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.selronex.R;
import com.selronex.activity.unitl.Tools;
import com.selronex.activity.view.CustomDialog;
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

public class SimulationExam3Activity extends Activity implements
		View.OnClickListener, ISignalEventListener, IProgressReportListener {

	/**
	 * The manual deduction picker. ShowManualDeductHandler dismisses the old one before building a
	 * new one, so at most one is open; tapping a picker row also dismisses it.
	 */
	private AlertDialog alertDialog;
	private TextView tvPoint, tvDistance, tvTimes;
	private ListView lv_manual_deduct, PointlistView;
	private TextView tv_curpoint_name, tv_cancel;
	public ImageView imageview_finish_exam;
	private SlidingLayer mSlidingLayer;// 滑动侧边栏
	private GridView mPointGridView;// 项目显示列表
	private MyTimer mytimer;// 计时器
	/**
	 * True from when the start prompt finishes playing and beginPractice is called until StopExam
	 * or ExitStopExam. It gates progress handling, manual judging and the exit confirmation.
	 */
	private boolean testStatus = false;// 考试状态
	private LinearLayout layoutback;
	/**
	 * Set in onCreate only after InitView, so SingalHandler does not write to tvDistance before it
	 * has been found.
	 */
	private boolean IspreFinish = false;
	/**
	 * Reset by each StartExam and set once a VEHICLE_START project starts. Until then, temporary
	 * projects from the grid are refused.
	 */
	private boolean IsFinishStart = false;
	private List<HttpSingle> HttpSingleList;
	/**
	 * Texts waiting to be spoken. The play-completed listener speaks one per finished utterance,
	 * so the queue plays in order, each item started by the end of the one before.
	 */
	private Queue<String> _playSoundList = null;
	private ProgressBar mProgressBar;
	private SingleGridAdapter singleGridAdapter;
	private ExamResult ExamResult;
	private listViewPointsAdapter ListPointsAdapter;
	private Map<String, String> OPnameMap;
	private Map<String, Integer> OPdrawMap;
	/**
	 * Suffix for temporary project start flags. The first insert gets "temp0", the next "temp1";
	 * the count is reset by each StartExam. Rows use the "temp" prefix to add the
	 * temporary-project label.
	 */
	private int tempCount = 0;
	/**
	 * Seconds shown on the clock. The timer handler adds one per tick and StopExam sets it back to
	 * 0.
	 */
	private int useTime = 0;
	/**
	 * Zero means no baseline yet. The first mileage reading after loading becomes the baseline, so
	 * the distance shown starts at 0km.
	 */
	private long StartMileage = 0;
	private IPlayer _TTSPlayer;
	private Line _line;
	/**
	 * Used both to parse the route JSON in InitData and to deep-copy ExamResult in StopExam.
	 */
	private Gson gson = ApplicationData.initGson("yyyy-MM-dd HH:mm:ss");
	@SuppressLint("SimpleDateFormat")
	private SimpleDateFormat df = new SimpleDateFormat("HH:mm");
	@SuppressLint("SimpleDateFormat")
	private SimpleDateFormat datedf = new SimpleDateFormat("yyyy-MM-dd");

	// 语音播放完毕监听回调事件
	private IPlayer.OnPlayCompleted OnPlayCompleteListener = new IPlayer.OnPlayCompleted() {
		// 播放完毕回调
		public void PlayCompleted(OPERATION_TYPE type, String Content) {
			try {
				// Practice begins only for the start prompt, and only while no exam is running.
				// The listener then unregisters itself; StopExam registers it again so that result
				// announcements can chain.
				if (!testStatus && Content.equals("开始考试")) {

					testStatus = true;
					Interaction.getInstantiation().beginPractice(
							DAYPART_MODE.ROAD_DAY, ApplicationData.LightMode,
							ApplicationData.TeachMode, _line);
					_TTSPlayer.removeOnPlayCompleted(OnPlayCompleteListener); // 播放完毕后取消监听事件
					// StartExam's task sets this to false, and only this line sets it back to
					// true. A second tap while the prompt is still playing therefore starts
					// nothing.
					StartFinish = true;

				} else {
					// When the "IsPlayDeduct" parameter is off (it defaults to on), queued texts
					// are left unspoken.
					if (Parameter.GetInstance().getValue("IsPlayDeduct", true)) {
						if (_playSoundList != null) {
							if (_playSoundList.size() > 0) {
								// 语音播报
								_TTSPlayer.doPlay(OPERATION_TYPE.NONE,
										_playSoundList.poll());
							} else {
								if (testStatus) {
								} else {

									if (_playSoundList.size() > 0) {
									} else {
									}
								}
							}
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	/**
	 * Runs a grid tap on the UI thread. msg.obj is the OPERATION_TYPE constant name that
	 * SingleGridAdapter stored as the image tag. A Point is built from it and started as a single
	 * practice.
	 */
	private Handler StartSingleHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				if (!IsFinishStart) {
					Toast.makeText(SimulationExam3Activity.this, "起步未完成前不能插入临时项目", Toast.LENGTH_LONG).show();
				} else {
					Point newPoint = null;
					String project = (String) msg.obj;// 插入项目对应项目名
					// An unknown name makes Enum.valueOf throw IllegalArgumentException, which the
					// catch below reports as a failed start.
					OPERATION_TYPE ResulType = Enum.valueOf(
							OPERATION_TYPE.class, project);
					// The random light simulation needs no template. Every other project reads its
					// point data from the template's Content JSON. If the template is missing,
					// reading Content throws and the toast below is shown.
					if (ResulType == OPERATION_TYPE.SIMULATED_LIGHT_RANDOM)// 随机模拟灯光
					{
						newPoint = new Point();
						newPoint.Project = ResulType;
					} else {
						String detail = HttpDataCache.GetInstance()
								.GetTemplateMap().get(project).Content;
						newPoint = new Gson().fromJson(detail, Point.class);// 获取该项目的详细数据
					}

					// Whatever position, direction and index the template held are replaced with
					// these fixed values.
					newPoint.Latitude = 124.4536;
					newPoint.Longitude = 103.9874;
					newPoint.GpsDirection = 100.0;
					newPoint.Index = 0;
					newPoint.startFlag = "temp" + tempCount;
					newPoint.Name = new Tools().GetNameByProject(newPoint.Project)
							+ "(临时项目)";
					tempCount++;
					// Interaction handles the point, and its progress reports arrive back through
					// ProgressReportHandler under this startFlag.
					Interaction.getInstantiation().StartSinglePractice(newPoint);// 模拟启动插入项目
				}
			} catch (Exception e) {
				// Any failure above, including an unknown name or a missing template, ends here
				// with no point started.
				Toast.makeText(SimulationExam3Activity.this, "未找到有效模板，启动失败",
						Toast.LENGTH_LONG).show();
			}
		}
	};
	/**
	 * Opens the deduction picker for one project row. msg.obj is {startFlag, OPERATION_TYPE name,
	 * shown row name}, as built in listViewPointsAdapter.
	 */
	private Handler ShowManualDeductHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			synchronized (msg) {
				if (!testStatus) {
					Toast.makeText(SimulationExam3Activity.this, "未开始考试前不能进行手动评判",
							Toast.LENGTH_LONG).show();
				} else {
					if (alertDialog != null && alertDialog.isShowing()) {
						alertDialog.dismiss();
					}
					String[] re = (String[]) msg.obj;
					HttpDeduct.ProjectItem deductPro = HttpDataCache
							.GetInstance().GetProDeductMap().get(re[1]);
					// If the project has no deduction list, nothing is shown and no message is
					// given.
					if (deductPro != null && deductPro.Items != null) {

						alertDialog = new AlertDialog.Builder(
								SimulationExam3Activity.this).create();
						// The dialog is shown first, so its window exists before the content view
						// is replaced with the manual_deduct layout.
						alertDialog.show();
						Window window = alertDialog.getWindow();
						// 设置窗口里的内容
						window.setContentView(R.layout.manual_deduct);

						tv_curpoint_name = (TextView) window
								.findViewById(R.id.tv_curpoint_name);
						lv_manual_deduct = (ListView) window
								.findViewById(R.id.lv_manual_deduct);
						tv_cancel = (TextView) window
								.findViewById(R.id.tv_cancel);
						// The adapter receives the start flag and project name so a tapped row can
						// name the project the deduction belongs to.
						ManualDeductAdapter adpter = new ManualDeductAdapter(
								deductPro.Items, re[0], re[1]);
						lv_manual_deduct.setAdapter(adpter);
						alertDialog.show();
						alertDialog.setCanceledOnTouchOutside(true);
						alertDialog.setCancelable(true);

						tv_curpoint_name.setText(re[2]);
						tv_cancel.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								alertDialog.dismiss();
							}
						});

					}
				}

			}
		}
	};
	/**
	 * Confirmation step for a manual deduction picked in ManualDeductAdapter. Confirming adds the
	 * detail to the project with the same StartFlag and lowers the total score.
	 */
	private Handler ManualJudgeHandler = new Handler() {
		public void handleMessage(Message msg) {
			final flagDeduct deflag = (flagDeduct) msg.obj;
			@SuppressWarnings("unused")

			CustomDialog dialog = new CustomDialog(
					SimulationExam3Activity.this);
			CustomDialog.Builder builer = new CustomDialog.Builder(
					SimulationExam3Activity.this);
			builer.setTitle("确认扣分?");
			builer.setMessage(deflag.deduct.Title + "(" + deflag.deduct.Score
					+ "分)");
			builer.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			builer.setPositiveButton("确认", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					try {
						// If no project has this StartFlag, nothing is deducted, but the dialog
						// still closes.
						ExamProject project = GetExamProject(deflag.StartFlag);
						if (deflag.deduct != null && project != null) {
							// 增加扣分明细
							ExamDetail detail = new ExamDetail();
							detail.ProjectItem = deflag.Project;
							// A Score that is not a number throws NumberFormatException. The catch
							// prints it, dismiss is skipped and the dialog stays open.
							detail.Score = Integer.parseInt(deflag.deduct.Score);
							detail.DeductItem = deflag.deduct.Title;
							project.Details.add(detail);
							// Project scores add up deducted points, while the total counts down
							// from 100. Example: a 10-point deduction on a clean project gives
							// project 10 and total 100 to 90. A non-zero project score later keeps
							// the pass mark off in setStopItem.
							project.Score += detail.Score;
							ListPointsAdapter.setDeductItem();
							// 更新分数
							ExamResult.Score -= detail.Score;
							tvPoint.setText(ExamResult.Score + ""); // 当前得分
						}
						dialog.dismiss();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			builer.create().show();
		}
	};

	/**
	 * Carries one picked deduction, the project's start flag and its OPERATION_TYPE name from a
	 * picker row to ManualJudgeHandler.
	 */
	public class flagDeduct {
		public String StartFlag;
		public HttpDeduct.Deduct deduct;
		public String Project;
	}

	/**
	 * Lists the deductions allowed for one project. Tapping a row closes the picker and hands the
	 * choice to ManualJudgeHandler for confirmation.
	 */
	public class ManualDeductAdapter extends BaseAdapter {
		private String StartFlag;
		private String Project;
		private List<HttpDeduct.Deduct> listDeduct;

		public ManualDeductAdapter(List<HttpDeduct.Deduct> _listDeduct, String startFLag,
				String OPeration) {

			this.listDeduct = _listDeduct;
			StartFlag = startFLag;
			Project = OPeration;
		}

		@Override
		public int getCount() {
			return listDeduct.size();
		}

		@Override
		public Object getItem(int position) {

			return listDeduct.get(position);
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
				convertView = LayoutInflater.from(
						SimulationExam3Activity.this).inflate(
						R.layout.listview_item_manual_deduct, parent, false);
				view.tv_manual_deduct = (TextView) convertView
						.findViewById(R.id.tv_manual_deduct);
				convertView.setTag(view);
			} else {
				view = (ViewHolder) convertView.getTag();
			}
			// Rows are numbered from 1: position 0 shows "1、Title(Score分)".
			int index = position + 1;
			view.tv_manual_deduct.setText(index + "、"
					+ listDeduct.get(position).Title + "("
					+ listDeduct.get(position).Score + "分)");
			view._deduct = listDeduct.get(position);
			// The click listener is set again on every bind and reads holder._deduct when tapped.
			// A recycled row therefore sends the deduction it was last bound to.
			final ViewHolder holder = view;
			view.tv_manual_deduct.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Message msg = new Message();
					flagDeduct deduct = new flagDeduct();
					deduct.deduct = holder._deduct;
					deduct.StartFlag = ManualDeductAdapter.this.StartFlag;
					deduct.Project = Project;
					msg.obj = deduct;
					ManualJudgeHandler.sendMessage(msg);
					// The picker closes at once; the confirmation dialog opens when the queued
					// message is handled.
					alertDialog.dismiss();
				}
			});
			return convertView;
		}

		private class ViewHolder {
			public TextView tv_manual_deduct;
			public HttpDeduct.Deduct _deduct;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.simulate_driving_exam_main2);
		AppApplication.getInstance().addActivity(this);
		// The database query and subscriptions in InitData run off the UI thread. onPostExecute
		// runs on the UI thread, and InitView must come before StartExam, whose task uses mytimer,
		// ListPointsAdapter and tvPoint.
		AsyncTask<Void, Void, Void> myTask = new AsyncTask<Void, Void, Void>() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();

			}

			@Override
			protected Void doInBackground(Void... params) {
				InitData();
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				// Left while loading: what InitData registered is released and no exam starts.
				if (isFinishing()) {
					ExitStopExam();
					return;
				}
				InitView();
				// Set only after InitView, so mileage updates find tvDistance.
				IspreFinish = true;
				StartExam();
				this.cancel(false);
			}
		};
		myTask.execute();
	}

	@Override
	protected void onDestroy() {
		// Stops the timer, ends practice if an exam is running, and unsubscribes from Interaction
		// before the activity goes away.
		ExitStopExam();
		super.onDestroy();
	}

	// 进度报告监听接口
	@Override
	public void ProgressReport(ProgressReportEventArgs args) {
		// The report is posted to a Handler created with the activity, so ExamResult and the views
		// are only touched from that Handler's thread.
		Message msg = new Message();
		msg.obj = args;
		ProgressReportHandler.sendMessage(msg);
	}

	/**
	 * Handles the three report states (project start, deduction while running, project end) and
	 * ignores all reports while no exam is running.
	 */
	private Handler ProgressReportHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			synchronized (msg) {
				try {
					if (testStatus) {
						ProgressReportEventArgs e = (ProgressReportEventArgs) msg.obj;
						String startflag = e.getStartFlag();
						// 判断是否是启动开始
						if (e.getOperationStatus() == OPERATION_STATUS.SINGLE_OPERATION_START) {
							// Each startFlag gets one row. Comprehensive evaluation never gets a
							// row of its own.
							if (!IsContainPro(startflag)
									&& e.getOperationType() != OPERATION_TYPE.COMPREHENSIVE_EVALUATION)// 不是综合评判的情况下进行考试的主界面添加
							{
								ExamProject project = new ExamProject();
								project.BeginDT = df.format(new Date());
								project.StartFlag = startflag;
								project.Project = e.getOperationType() + "";
								project.Details = new ArrayList<ExamDetail>();
								ExamResult.Projects.add(project);
							}
							if (e.getOperationType() != OPERATION_TYPE.COMPREHENSIVE_EVALUATION)// 不是综合评判的情况下
																									// 设置主界面为开始状态
							{
								ListPointsAdapter.setStartItem(startflag);// 设置开始状态
								ListPointsAdapter.setSelectedItem();
							}

							// Once the vehicle-start project has begun, StartSingleHandler accepts
							// temporary projects.
							if (e.getOperationType() == OPERATION_TYPE.VEHICLE_START)// 起步已结束
							{
								IsFinishStart = true;
							}
						}
						// 判断是否是单个项目的扣分
						else if (e.getOperationStatus() == OPERATION_STATUS.OPERATION_DOING) {
							ExamProject project = null;
							// A comprehensive-evaluation deduction is charged to the most recently
							// added project. With no project yet, GetLastProject returns null and
							// the deduction is dropped.
							if (e.getOperationType() == OPERATION_TYPE.COMPREHENSIVE_EVALUATION)// 综合评判类型的预计添加到上一个项目
							{
								project = GetLastProject();
							} else {
								project = GetExamProject(startflag);// 查找开始标识获取添加的项目
							}

							HttpDeduct.Deduct Item = e.getMarkingProjects();
							if (Item != null && project != null) {
								// 增加扣分明细
								ExamDetail detail = new ExamDetail();
								detail.ProjectItem = e.getOperationType() + "";
								// The same accounting as a manual deduction: the project total
								// rises and ExamResult.Score falls by the parsed Score.
								detail.Score = Integer.parseInt(Item.Score);
								detail.DeductItem = Item.Title;
								project.Details.add(detail);
								project.Score += Integer.parseInt(Item.Score);

								ListPointsAdapter.setDeductItem();// 扣分成功 重新设置主页View
								// 更新分数
								ExamResult.Score -= Integer.parseInt(Item.Score);
								tvPoint.setText(ExamResult.Score + ""); // 当前得分
							}
						}// 单个项目结束
						else if (e.getOperationStatus() == OPERATION_STATUS.SINGLE_OPERATION_END) {
							// Only projects that have a row get an end time. The row gets a pass
							// mark when the project's accumulated deduction is still 0.
							if (IsContainPro(startflag)) {
								ExamProject project = GetExamProject(startflag);
								if (project != null) {
									project.EndDT = df.format(new Date());
								}
								if (e.getOperationType() != OPERATION_TYPE.COMPREHENSIVE_EVALUATION) {
									ListPointsAdapter.setStopItem(startflag,
											project.Score == 0);
								}

							}
							// Ending the pull-over project ends the exam, whether or not it had a
							// row.
							if (e.getOperationType() == OPERATION_TYPE.PULL_OVER) {

								StopExam(); // 靠边停车结束后停止考试
							}
						}
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}
	};

	// 实时信号监听事件
	@Override
	public void RTSignalEvent(SignalEventArgs arg) {
		// Forwarded like progress reports, so mileage is handled by SingalHandler.
		Message msg = new Message();
		msg.obj = arg;
		SingalHandler.sendMessage(msg);
	}

	@SuppressLint("HandlerLeak")
	private Handler SingalHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			SignalEventArgs e = (SignalEventArgs) msg.obj;
			if (e.RTSingal != null) {
				if (IspreFinish) {
					if (StartMileage == 0) {
						StartMileage = e.RTSingal.Mileage;
					}
					long Mileage = e.RTSingal.Mileage - StartMileage;
					// 刷新车辆行驶距离
					tvDistance.setText(new DecimalFormat("#.###")
							.format(Mileage / 100000.0) + "km");
				}
			}
		};
	};

	// 监听回退事件
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Outside an exam, back closes the screen at once. During an exam it asks first; finishing
		// leads to onDestroy, which stops practice.
		if (keyCode == KeyEvent.KEYCODE_BACK)// 点击返回
		{
			if (!testStatus) {
				finish();
			} else {

				CustomDialog dialog = new CustomDialog(
						SimulationExam3Activity.this);
				CustomDialog.Builder builer = new CustomDialog.Builder(
						SimulationExam3Activity.this);
				builer.setTitle("确认退出?");
				builer.setMessage("退出将结束考试");
				builer.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				builer.setPositiveButton("确认", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

						finish();
					}
				});
				builer.create().show();
			}
		}
		// False is returned for every key, whichever branch ran above.
		return false;
	}

	@Override
	public void onClick(View v) {
		// 退出考试界面
		if (v == layoutback) {
			if (!testStatus) {
				finish();
			} else {
				CustomDialog dialog = new CustomDialog(
						SimulationExam3Activity.this);
				CustomDialog.Builder builer = new CustomDialog.Builder(
						SimulationExam3Activity.this);
				builer.setTitle("确认退出?");
				builer.setMessage("退出将中断考试");
				builer.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				builer.setPositiveButton("确认", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				});
				builer.create().show();
			}

		} else if (v == imageview_finish_exam) {
			StartExam();
		}
	}

	/**
	 * StartFinish blocks a second start while the start prompt is pending. StopFinish blocks
	 * re-entry into StopExam.
	 */
	private boolean StartFinish = true;
	private boolean StopFinish = true;

	/**
	 * Acts as a toggle: while an exam runs it stops it; otherwise it resets the result and plays
	 * the start prompt, and practice begins in the play-completed listener.
	 */
	protected void StartExam() {
		if (testStatus) {
			StopExam();
		} else {
			if (StartFinish) {
				AsyncTask<Void, Void, Void> myTask = new AsyncTask<Void, Void, Void>() {
					@Override
					protected void onPreExecute() {
						StartFinish = false;
						super.onPreExecute();
					}

					@Override
					protected Void doInBackground(Void... params) {
						// A new queue drops any unspoken announcements, and doStop cuts off the
						// one in progress.
						_playSoundList = new LinkedList<String>();
						// 首先停止当前的播放
						_TTSPlayer.doStop();
						ExamResult = new ExamResult();
						ExamResult.BeginDT = df.format(new Date());
						ExamResult.Line = ApplicationData.SelectLine;
						ExamResult.Subject = "科目三";
						ExamResult.Projects = new ArrayList<ExamProject>();
						// Scores count down from 100 as deductions are subtracted.
						ExamResult.Score = 100;
						tempCount = 0;
						mytimer.Enabled = true;
						IsFinishStart = false;
						return null;
					}

					@Override
					protected void onPostExecute(Void result) {
						// Fresh lists clear the start and pass marks from the last exam. Rows come
						// from the new, empty ExamResult.Projects.
						ListPointsAdapter.StartItemList = new ArrayList<String>();
						ListPointsAdapter.ReachList = new ArrayList<String>();
						ListPointsAdapter.notifyDataSetChanged();
						// The exam is not running yet: the listener starts it when this prompt
						// finishes playing.
						_TTSPlayer.doPlay(OPERATION_TYPE.NONE, "开始考试");
						imageview_finish_exam
								.setImageResource(R.drawable.stop_exam);
						tvPoint.setText("100");
						this.cancel(false);
					}

				};
				myTask.execute();
			}
		}
	}

	/**
	 * Teardown for leaving the screen. The timer and player are checked for null because InitView
	 * and InitData may not have run; practice is stopped only if an exam is running.
	 */
	protected void ExitStopExam() {
		if (mytimer != null)
		{
			mytimer.Stop();
			mytimer = null;
		}

		if (testStatus) {

			Interaction.getInstantiation().stopPractice();
		}

		// Unset when the screen is left before InitData has run.
		if (_TTSPlayer != null) {
			_TTSPlayer.doStop();
			_TTSPlayer.removeOnPlayCompleted(OnPlayCompleteListener);
		}
		// 取消订阅
		Interaction.getInstantiation().removeSignalEvent(this);
		Interaction.getInstantiation().removeTestResaultEvent(this);
		testStatus = false;
	}

	/**
	 * Stamps end time and date, saves a converted copy, stops the clock, ends practice and speaks
	 * the result.
	 */
	protected void StopExam() {
		try {
			// Guards against re-entry. The result is inserted once per stop.
			if (StopFinish) {
				StopFinish = false;
				Date dt = new Date();
				ExamResult.EndDT = df.format(dt);
				ExamResult.Date = datedf.format(dt);
				// A copy is stored with display names; the list on screen keeps the enum names its
				// maps are keyed by.
				ExamResult saved = gson.fromJson(gson.toJson(ExamResult), ExamResult.class);
				for (ExamProject p : saved.Projects) {
					// Stored names change from enum constant names to display text.
					p.Project = OPERATION_TYPE.forString(OPERATION_TYPE
							.valueOf(p.Project));// 操作类型转中文
					if (p.Details != null && p.Details.size() > 0) {
						for (ExamDetail d : p.Details) {
							d.ProjectItem = OPERATION_TYPE.forString(OPERATION_TYPE
									.valueOf(d.ProjectItem));// 扣分项转中文
						}
					}
					// A project that never reported its end gets the stop time as its end.
					if (p.EndDT == null || p.EndDT.length() == 0) {
						p.EndDT = df.format(dt);
					}
				}
				ExamDAL.getSingleton(this).Insert(saved);
				// 停止计时器
				mytimer.Enabled = false;
				useTime = 0;
				imageview_finish_exam.setImageResource(R.drawable.start_exam);
				// Registered again so that the end of each announcement starts the next item in
				// _playSoundList.
				_TTSPlayer.setOnPlayCompleted(OnPlayCompleteListener);
				testStatus = false;
				Interaction.getInstantiation().stopPractice();

				// The score is read back from tvPoint, which every deduction path updates along
				// with ExamResult.Score. Below 80 fails: 75 fails and 85 passes.
				int point = Integer.parseInt(tvPoint.getText().toString());
				if (point < 80) {
					if (Parameter.GetInstance().getValue("IsPlayDeduct", true)) {
						_playSoundList = new LinkedList<String>();
						if (ExamResult != null && ExamResult.Projects != null) {
							for (ExamProject pro : ExamResult.Projects) {
								if (pro.Details != null) {
									for (ExamDetail detal : pro.Details) {
										// Each deduction is queued as two utterances, its title
										// and then "扣N分". The fail message is queued last, and the
										// lead-in played below starts the chain.
										_playSoundList.offer(detal.DeductItem);
										_playSoundList.offer("扣" + detal.Score + "分");
									}
								}
							}
						}
						_playSoundList.offer(Parameter.GetInstance().getValue(
								"DisqueliSound", "考试不及格"));
						_TTSPlayer.doPlay(OPERATION_TYPE.NONE, "您的扣分项目是");
					} else {
						// With deduction playback off, only the fail message is spoken.
						_TTSPlayer.doPlay(OPERATION_TYPE.NONE, Parameter
								.GetInstance().getValue("DisqueliSound",
										"考试不及格"));
					}
				} else {
					_TTSPlayer.doPlay(OPERATION_TYPE.NONE, Parameter.GetInstance()
							.getValue("QueliSound", "考试及格，下车时请注意后方来车"));
				}

				StopFinish = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Binds the views and adapters and starts the one-second clock. It must run on the UI thread,
	 * after InitData has filled the maps and lists the adapters read.
	 */
	protected void InitView() {
		tvPoint = (TextView) findViewById(R.id.tv_point);
		tvDistance = (TextView) findViewById(R.id.tv_distance);
		tvTimes = (TextView) findViewById(R.id.tv_times);

		mSlidingLayer = (SlidingLayer) findViewById(R.id.slidingLayer);

		imageview_finish_exam = (ImageView) findViewById(R.id.imageview_finish_exam);
		imageview_finish_exam.setOnClickListener(this);
		layoutback = (LinearLayout) findViewById(R.id.layout_back);
		layoutback.setOnClickListener(this);
		PointlistView = (ListView) findViewById(R.id.list_point_listView);
		ListPointsAdapter = new listViewPointsAdapter();
		PointlistView.setAdapter(ListPointsAdapter);
		ListPointsAdapter.notifyDataSetChanged();

		mPointGridView = (GridView) findViewById(R.id.flv_shine_gv_point);
		singleGridAdapter = new SingleGridAdapter();
		mPointGridView.setAdapter(singleGridAdapter);

		mytimer = new MyTimer(1000, new Handler() {
			public void handleMessage(android.os.Message msg) {
				// Shown as mm:ss: 125 seconds gives "02:05".
				useTime += 1;
				tvTimes.setText(StringHelper.PadLeft(useTime / 60 + "", 2, '0')
						+ ":"
						+ StringHelper.PadLeft(useTime % 60 + "", 2, '0'));
			}
		});
		mytimer.start();
	}

	// 获取数据，后台线程进行
	protected void InitData() {
		// 训练中订阅监听事件
		Interaction.getInstantiation().addSignalEvent(this);
		Interaction.getInstantiation().addTestResaultEvent(this);

		// 初始化语音播放对象
		_TTSPlayer = IFlyTTS.getInstance(ApplicationCache.Context);
		_TTSPlayer.setOnPlayCompleted(this.OnPlayCompleteListener);
		LineInfo lineinfo = LineInfoDAL.getSingleton(SimulationExam3Activity.this).queryLineInfoByName(ApplicationData.SelectLine);
		_line = gson.fromJson(lineinfo.Content, Line.class);
		if (_line != null && _line.Points != null) {
			int Count = 0;
			for (Point point : _line.Points) {
				point.startFlag = "point" + Count;
				Count++;
			}
		}
		// 判断是否包含路灯项目，有的话 增加光线模拟项目
		if (ApplicationData.LightMode == LIGHT_MODE.ROAD_LIGHT) {
			Point point = new Point();
			point.Project = OPERATION_TYPE.SIMULATED_LIGHT_RANDOM;
			point.Name = "灯光模拟";
			point.startFlag = "Simula";
			_line.Points.add(1, point);
		}

		Tools tool = new Tools();
		// Both maps are keyed by OPERATION_TYPE names. Rows use them for project names and images,
		// and the grid uses them for images.
		OPdrawMap = tool.getDrawMapByEnumStr();
		OPnameMap = tool.getNameMapByEnumStr();
		HttpSingleList = HttpDataCache.GetInstance().GetHttpSingle();

	}

	// 判断该startflag的项目是否已经添加
	private boolean IsContainPro(String startflag) {
		boolean isConformity = false;
		for (ExamProject pro : ExamResult.Projects) {
			if (pro.StartFlag == startflag) {
				isConformity = true;
				break;
			}
		}
		return isConformity;
	}

	// 通过startflag 获取项目实体
	private ExamProject GetExamProject(String startflag) {
		ExamProject project = null;
		for (ExamProject pro : ExamResult.Projects) {
			if (pro.StartFlag == startflag) {
				project = pro;
				break;
			}
		}
		return project;
	}

	// 获取最后一个项目
	public ExamProject GetLastProject() {
		ExamProject project = null;
		try {
			int Count = ExamResult.Projects.size();
			project = ExamResult.Projects.get(Count - 1);
		} catch (Exception e) {

		}
		return project;
	}

	/**
	 * 考试项目列表及扣分详情
	 */
	public class listViewPointsAdapter extends BaseAdapter {

		public List<String> StartItemList = new ArrayList<String>();
		public List<String> ReachList = new ArrayList<String>();

		@Override
		public int getCount() {
			// Before the first StartExam there is no result, so the list is empty.
			return ExamResult != null && ExamResult.Projects != null ? ExamResult.Projects.size() : 0;

		}

		@Override
		public Object getItem(int position) {

			return ExamResult.Projects.get(position);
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
				convertView = LayoutInflater.from(
						SimulationExam3Activity.this).inflate(
						R.layout.item_exam_project, parent, false);
				view.image = (ImageView) convertView
						.findViewById(R.id.point_image);

				view.img_pass_exam = (ImageView) convertView
						.findViewById(R.id.img_pass_exam);

				view.pointName = (TextView) convertView
						.findViewById(R.id.point_name_tv);
				view.logoimage = (ImageView) convertView
						.findViewById(R.id.logo_image);
				view.imageView_operation = (ImageView) convertView
						.findViewById(R.id.imageView_operation);
				// 添加扣分详情
				view.mPointDeductAdapter = new PointDeductAdapter();
				view.listView_deduct_detail = (MyListView) convertView
						.findViewById(R.id.listView_deduct_detail);
				view.listView_deduct_detail
						.setAdapter(view.mPointDeductAdapter);

				convertView.setTag(view);
			} else {
				view = (ViewHolder) convertView.getTag();
			}
			view.StartFlag = ExamResult.Projects.get(position).StartFlag;
			view.operation = ExamResult.Projects.get(position).Project;

			// 设置是否设置为开始
			if (StartItemList.contains(ExamResult.Projects.get(position).StartFlag)) {
				view.pointName.setTextColor(SimulationExam3Activity.this.getResources().getColor(R.color.yello_color));
				view.logoimage.setImageResource(R.drawable.arrows_src_yello);
			} else {

				view.pointName.setTextColor(SimulationExam3Activity.this.getResources().getColor(R.color.blue));
				view.logoimage.setImageResource(R.drawable.arrows_src);
			}
			// 设置是否通过
			if (ReachList.contains(view.StartFlag)) {
				view.img_pass_exam.setVisibility(View.VISIBLE);
			} else {
				view.img_pass_exam.setVisibility(View.INVISIBLE);
			}
			// An empty list is set first so a recycled row never keeps the previous row's
			// deductions when no project matches.
			List<ExamDetail> listDetai = new ArrayList<ExamDetail>();
			view.mPointDeductAdapter.SetData(listDetai);
			if (ExamResult != null && ExamResult.Projects != null)
				for (ExamProject project : ExamResult.Projects) {
					if (project.StartFlag == view.StartFlag) {
						// 设置该项目所有的扣分明细
						view.mPointDeductAdapter.SetData(project.Details);
						break;
					}
				}
			String pname = "";
			if (view.StartFlag.indexOf("temp") >= 0) {
				pname = OPnameMap.get(ExamResult.Projects.get(position).Project)
						+ "(临时项目)";
			} else {
				pname = OPnameMap.get(ExamResult.Projects.get(position).Project);
			}
			view.pointName.setText(pname); // 项目名称
			view.image.setImageResource(OPdrawMap.get(ExamResult.Projects.get(position).Project)); // 项目封面
			// 手动评判按钮点击事件监听
			final ViewHolder holder = view;
			// Sends {startFlag, OPERATION_TYPE name, shown name} to ShowManualDeductHandler to
			// open the picker for this row.
			view.imageView_operation.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Message msg = new Message();
					// 扣分操作传递的参数 startflag、项目类型和项目名称
					String[] re = { holder.StartFlag, holder.operation,
							holder.pointName.getText() + "" };
					msg.obj = re;
					ShowManualDeductHandler.sendMessage(msg);
				}
			});

			// The nested deduction list sits inside a list row, so its height is set from its
			// items rather than left to the nested list.
			SetHeight(view);
			return convertView;
		}

		/**
		 * Measures every deduction item with unspecified size and adds the dividers between them.
		 * Example: 3 items of 40px with a 2px divider give 40*3 + 2*2 = 124px.
		 */
		public void SetHeight(ViewHolder view) {
			// 设置扣分列表显示高度
			int h = 0;
			int cnt = view.mPointDeductAdapter.getCount();
			for (int i = 0; i < cnt; i++) {
				View item = view.mPointDeductAdapter.getView(i, null,
						view.listView_deduct_detail);
				item.measure(0, 0);
				h += item.getMeasuredHeight();
			}
			ViewGroup.LayoutParams lp = view.listView_deduct_detail
					.getLayoutParams();
			lp.height = h
					+ (view.listView_deduct_detail.getDividerHeight() * (cnt - 1));
			view.listView_deduct_detail.setLayoutParams(lp);
		}

		// 添加开始项目
		public void setStartItem(String Startflag) {
			if (!StartItemList.contains(Startflag)) {
				StartItemList.add(Startflag);
				ListPointsAdapter.notifyDataSetChanged();
			}
		}

		// 关闭开始项目
		public void setStopItem(String Startflag, boolean IsPass) {
			if (StartItemList.contains(Startflag)) {
				StartItemList.remove(Startflag);
				if (IsPass) {
					if (!ReachList.contains(Startflag)) {
						ReachList.add(Startflag);
					}
				}
				if (!IsPass) {
					if (ReachList.contains(Startflag)) {
						ReachList.remove(Startflag);
					}
				}
				ListPointsAdapter.notifyDataSetChanged();
			}

		}

		/**
		 * Refreshes the rows after a deduction and scrolls to the newest one.
		 */
		public void setDeductItem() {
			ListPointsAdapter.notifyDataSetChanged();
			ListPointsAdapter.setSelectedItem();
		}

		public void setSelectedItem() {
			// Brings the last row, the most recently started project, to the top.
			PointlistView.smoothScrollToPositionFromTop(
					PointlistView.getCount() - 1, 0);
		}

		private class ViewHolder {
			public TextView pointName;
			public ImageView image;
			public ImageView imageView_operation;
			public String StartFlag = "";
			public String operation;

			public PointDeductAdapter mPointDeductAdapter;
			public MyListView listView_deduct_detail;
			public ImageView img_pass_exam;

			public ImageView logoimage;
		}
	}

	/**
	 * 项目扣分加载
	 */
	public class PointDeductAdapter extends BaseAdapter {
		private List<ExamDetail> ExamDetailList = new ArrayList<ExamDetail>();

		@Override
		public int getCount() {
			return ExamDetailList.size();
		}

		@Override
		public Object getItem(int position) {

			return ExamDetailList.get(position);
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
				convertView = LayoutInflater.from(
						SimulationExam3Activity.this).inflate(
						R.layout.deduct_item_examtwo, parent, false);
				view.tv_deduct = (TextView) convertView
						.findViewById(R.id.tv_manual_deduct);
				convertView.setTag(view);
			} else {
				view = (ViewHolder) convertView.getTag();
			}
			view.tv_deduct.setText("* " + ExamDetailList.get(position).DeductItem
					+ "(" + ExamDetailList.get(position).Score + "分)");
			return convertView;
		}

		public void SetData(List<ExamDetail> _ExamDetailList) {
			this.ExamDetailList = _ExamDetailList;
			notifyDataSetChanged();
		}

		private class ViewHolder {
			public TextView tv_deduct;
		}
	}

	/**
	 * 点击项目弹出初始化网格列表适配
	 */
	public class SingleGridAdapter extends BaseAdapter {
		private int selectItem = -1;

		public void setSelectItem(int selectItem) {
			this.selectItem = selectItem;
			this.notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return HttpSingleList.size();
		}

		@Override
		public Object getItem(int position) {
			return HttpSingleList.get(position);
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
				convertView = LayoutInflater.from(
						SimulationExam3Activity.this).inflate(
						R.layout.light_gridview_item, parent, false);
				view.image = (ImageView) convertView.findViewById(R.id.image);
				view.tv = (TextView) convertView.findViewById(R.id.tv);
				convertView.setTag(view);
			} else {
				view = (ViewHolder) convertView.getTag();
			}
			view.image.setImageResource(OPdrawMap.get(HttpSingleList.get(
					position).Project));
			view.image.setTag(HttpSingleList.get(position).Project);// 设置标签就是点击项目的类型
			view.image.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Message msg = new Message();
					msg.obj = v.getTag();
					StartSingleHandler.sendMessage(msg);
					// The sliding layer closes right after a tap; the insert happens when the
					// posted message is handled.
					mSlidingLayer.closeLayer(true);
				}
			});
			view.tv.setText(HttpSingleList.get(position).ProjectName);
			return convertView;
		}

		public class ViewHolder {
			public ImageView image;
			public TextView tv;
		}
	}
}
