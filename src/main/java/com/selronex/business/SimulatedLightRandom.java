/*
 * Runs a simulated light test. A comma-separated list of light codes, taken from
 * ApplicationData.AssemAction or picked at random from the cached list, becomes a list of
 * SimulatedLightCell steps, and the player speaks each step's title. Once the title finishes, CB
 * signal updates are checked against the lights the step needs, and a one-second timer counts to
 * WAITING_TIME before it reports a deduction for a step still in error and moves on. Listeners
 * receive start, per-step progress, deductions and the end. Exit clears AssemAction and detaches
 * the timer and player listeners, and a later Run attaches them again.
 */
package com.selronex.business;

import android.util.Log;

import com.selronex.common.ApplicationCache;
import com.selronex.common.ApplicationData;
import com.selronex.common.HttpDataCache;
import com.selronex.entity.Point;
import com.selronex.entity.http.HttpDeduct;
import com.selronex.entity.http.HttpLight;
import com.selronex.entity.signal.RealtimeSignal;
import com.selronex.enums.DAYPART_MODE;
import com.selronex.enums.EQUIPMENT_MODE;
import com.selronex.enums.LIGHT_TYPE;
import com.selronex.enums.OPERATION_STATUS;
import com.selronex.enums.OPERATION_TYPE;
import com.selronex.enums.TEACH_MODE;
import com.selronex.eventargs.ProgressReportEventArgs;
import com.selronex.listener.IOnSecondListener;
import com.selronex.listener.IProgressReportListener;
import com.selronex.unitl.player.IFlyTTS;
import com.selronex.unitl.player.IPlayer;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 灯光操作
 */
public class SimulatedLightRandom implements ISingleOperation {
	final int WAITING_TIME = 5;// 错误允许时间为5秒
	private boolean _isMediaEnded = false;// 语音是否播放完毕
	private List<SimulatedLightCell> _lstLight = null;// 灯光练习列表
	/**
	 * -1 means no step has started; NextLightItem increments before use, so the first step is
	 * index 0 and an index equal to the list size means the sequence is over.
	 */
	private int _currentLightCell = -1;// 当前灯光数组下标索引
	/**
	 * A copy-on-write list lets removeProgressReportEvent remove entries while it iterates the
	 * same list, and lets a listener unregister itself inside ProgressReport.
	 */
	private List<IProgressReportListener> _progressReportListener = new CopyOnWriteArrayList<IProgressReportListener>();// 进度报告接口对象
	protected Point Point = null;// 当前操作点
	public OPERATION_TYPE OperationType;// 操作项目
	public OPERATION_STATUS OperationStatus;// 当前单项操作状态
	public DAYPART_MODE DaypartMode;// 所属时间段
	public TEACH_MODE TeachMode;// 所属授课模式
	private UnifiedTimers UnifiedTimer = null;// 计数时钟
	protected IPlayer _Player = null;// 播放类
	/**
	 * Recreated on every Run, so the once-only check in AddMarkingProjectOnce covers a single run.
	 */
	private List<String> TemptMarkingList;// 缓存扣分项实例

	/**
	 * Set by Exit: the timer, signal and playback callbacks then ignore input, and the next Run
	 * knows it must attach the listeners again.
	 */
	private boolean _exit = false;
	/**
	 * Guards against rebuilding the step list when Run is called again while a sequence is in
	 * progress.
	 */
	private boolean _running = false;

	/**
	 * 类构造函数
	 * 
	 * @param type
	 */
	public SimulatedLightRandom(OPERATION_TYPE type) {
		_lstLight = new ArrayList<SimulatedLightCell>();
		UnifiedTimer = new UnifiedTimers();
		// Timer and player listeners are attached here and detached only by Exit or Dispose; a Run
		// after Exit attaches them again.
		UnifiedTimer.addOnSecondEvent(oneSecondListener);
		// 语音播报
		_Player = IFlyTTS.getInstance(ApplicationCache.Context);
		_Player.setOnPlayCompleted(completeListener);
	}

	@Override
	public void Run(RealtimeSignal singal, DAYPART_MODE daypartMode,
			TEACH_MODE teachMode, Point point) throws Exception {
		TemptMarkingList = new ArrayList<String>();
		// 把与之有关的信息取出来
		OperationType = point.Project;
		DaypartMode = daypartMode;
		TeachMode = teachMode;
		Point = point;
		// Mileage at the start of this operation is stored on the shared point.
		Point.StartMileage = singal.Mileage;
		// 检测开始
		OperationStatus = OPERATION_STATUS.SINGLE_OPERATION_START;
		// START is reported to each listener, and the status then becomes DOING for the rest of
		// the run.
		if (_progressReportListener != null && _progressReportListener.size() > 0) {
			for (IProgressReportListener item : _progressReportListener) {
				ProgressReportEventArgs args = new ProgressReportEventArgs();
				args.setOperationType(OperationType);
				args.setOperationStatus(OperationStatus);
				args.setPointIndex(Point.Index);
				args.setStartFlag(Point.startFlag);
				args.setMarkingProjects(null);
				item.ProgressReport(args);
			}
		}
		OperationStatus = OPERATION_STATUS.OPERATION_DOING;
		// 创建一个灯光数组列表
		if (!_running) {
			// On a repeat Run during a sequence only the point, modes and status change; otherwise
			// the index and list reset so the first NextLightItem call lands on step 0.
			_currentLightCell = -1;
			_lstLight.clear();
			// A run after Exit attaches the listeners that Exit detached again
			if (_exit) {
				_exit = false;
				UnifiedTimer.addOnSecondEvent(oneSecondListener);
				_Player.setOnPlayCompleted(completeListener);
			}
			StartSimulatedLightTest();
			_running = true;
		}
	}

	@Override
	public void RefreshSingal(RealtimeSignal singal) {
		// 更新实时信号状态
		if (!_exit) {
			// Only CB signals are evaluated, and only after the step's title has finished playing,
			// so lights changed during the announcement are never checked.
			if (singal.Type == EQUIPMENT_MODE.CB) {
				if (_currentLightCell >= 0 && _currentLightCell < _lstLight.size()) {
					if (_isMediaEnded) {
						_lstLight.get(_currentLightCell).LightNeedUpdate(singal);
					}
				}
			}
		}
	}

	/**
	 * OverTime counts seconds only after the announcement ends. A step never ends early on
	 * success: it always waits the full WAITING_TIME and is then judged by its last signal check.
	 */
	private IOnSecondListener oneSecondListener = new IOnSecondListener() {

		@Override
		public void OneSecond() {
			// 如果出错计时加1
			if (!_exit) {
				if(_isMediaEnded){
					if (_currentLightCell >= 0 && _currentLightCell < _lstLight.size()) {
					_lstLight.get(_currentLightCell).OverTime++;
					// Example: the title finishes, ticks raise OverTime from 1 to 5, and on the
					// fifth tick the step ends; a deduction is reported only if the last
					// LightNeedUpdate left _isError true.
					if (_lstLight.get(_currentLightCell).OverTime >= WAITING_TIME) {
						Log.i("灯光模拟", "5秒时间到");
						if (_lstLight.get(_currentLightCell).getIsError()) {
							AddMarkingProject(_lstLight.get(_currentLightCell).ListLightModel.Deduct);
						}
						if (_isMediaEnded) {
							NextLightItem();
						}
					}
				}
			}
			}
		}
	};

	/**
	 * 开始模拟灯光检测
	 * 
	 * @Title: StartSimulatedLightTest
	 * @Description: 按灯光项目组合创建检测列表并开始第一项
	 * @return void 返回类型
	 */
	private void StartSimulatedLightTest() {

		// 拆组动作
		String action = GetAssem();
		// Each trimmed value is a key into the cached light item map; a value holding two codes
		// separated by a comma yields two cells, tested in that order.
		String[] valuelist = action.split(",");
		for (int i = 0; i < valuelist.length; i++) {
			String val = valuelist[i].trim().toString();
			_lstLight.add(new SimulatedLightCell(val));
		}
		NextLightItem();
	}

	/**
	 * 获得灯光项目组合
	 * 
	 * @Title: GetAssem
	 * @Description: 获得灯光项目组合
	 * @return String 返回类型
	 */
	private String GetAssem() {
		// 获得拆组动作
		String s;
		// A preset non-empty AssemAction takes priority, and Exit clears it, so a preset sequence
		// is used for one run only.
		if (ApplicationData.AssemAction != null && !ApplicationData.AssemAction.isEmpty()) {
			s = ApplicationData.AssemAction;
		} else {
			List<HttpLight.lightAssem> AssemList = HttpDataCache.GetInstance().GetLightAssemList();
			// The cached list must be non-empty, because Random.nextInt rejects a bound of zero.
			Random r = new Random(System.currentTimeMillis());
			int randIndex = r.nextInt(AssemList.size());
			s = AssemList.get(randIndex).Value;
		}
		return s;
	}

	/**
	 * Advances to the next step and reports its index before checking the bounds. With three
	 * cells, the fourth call reports index 3 and then ends the operation through Exit.
	 */
	private void NextLightItem() {
		_isMediaEnded = false;
		_currentLightCell++;
		OperationStatus = OPERATION_STATUS.OPERATION_DOING;
		if (_progressReportListener != null && _progressReportListener.size() > 0) {
			for (IProgressReportListener item : _progressReportListener) {
				ProgressReportEventArgs args = new ProgressReportEventArgs();
				args.setOperationType(OperationType);
				args.setOperationStatus(OperationStatus);
				args.setPointIndex(Point.Index);
				args.setStartFlag(Point.startFlag);
				args.setSimulaLightIndex(_currentLightCell);
				args.setMarkingProjects(null);
				item.ProgressReport(args);
			}
		}
		// Clearing _isMediaEnded above pauses the timer and the signal checks until the new title
		// has been spoken.
		if (_currentLightCell < _lstLight.size()) {
			StartLightCell(_currentLightCell);
		} else {
			this.Exit();
		}

	}

	/**
	 * 开始当前灯光项目，播报其标题
	 * 
	 * @param cellNum
	 */
	private void StartLightCell(int cellNum) {
		// Playback and the IsTesting flag both use _currentLightCell.
		_isMediaEnded = false;
		// 语音播报当前的内容
		PlayMedia(_lstLight.get(_currentLightCell).Test_Name);
		_lstLight.get(_currentLightCell).IsTesting = true;// 正在检测
	}

	/**
	 * True when every light that has just switched on is one the step needs; an empty change list
	 * passes.
	 */
	private static boolean CheckOtherLight(List<LIGHT_TYPE> needLightList,
			List<LIGHT_TYPE> closeToOpenLight) {
		boolean result = true;
		for (LIGHT_TYPE item : closeToOpenLight) {
			if (!needLightList.contains(item)) {
				result = false;
				break;
			}
		}
		return result;
	}

	/**
	 * True when any light that is currently on is not needed, which marks an extra light as an
	 * error.
	 */
	private static boolean CheckOtherLightIsOpen(List<LIGHT_TYPE> needLightList,
			List<LIGHT_TYPE> currOpenLights) {
		boolean result = false;
		for (LIGHT_TYPE item : currOpenLights) {
			if (!needLightList.contains(item)) {
				result = true;
				break;
			}
		}
		return result;
	}

	/**
	 * True when every needed light is on; an empty needed list passes.
	 */
	private static boolean CheckNeedLightIsOpen(List<LIGHT_TYPE> needLightList,
			List<LIGHT_TYPE> openLightList) {
		boolean result = true;
		for (LIGHT_TYPE item : needLightList) {
			if (!openLightList.contains(item)) {
				result = false;
				break;
			}
		}
		return result;
	}

	/**
	 * 检测模拟灯光内部类
	 * 
	 */
	public class SimulatedLightCell {
		/**
		 * Sub-steps of the light item, split on commas; _index selects the one being checked.
		 */
		public String[] ListActin;
		public HttpLight.lightItem ListLightModel;
		public String Test_Name;
		public String ListsAction;
		public boolean IsTesting;
		public boolean IsFarOrNear = false;
		public boolean IsNoOperation = false;
		/**
		 * Seconds counted by the outer timer since this cell's title finished playing.
		 */
		public int OverTime = 0;
		private boolean _isError = false;
		private int _index = 0;
		/**
		 * Rebuilt from the current sub-step's code on every signal update, then cleared once the
		 * check is done.
		 */
		List<LIGHT_TYPE> needLightList = new ArrayList<LIGHT_TYPE>();

		/**
		 * 类构造函数
		 * 
		 */
		public SimulatedLightCell(String action) {
			ListsAction = action;
			ListLightModel = GetInfo(ListsAction);
			Test_Name = ListLightModel.Title;
			ListActin = ListLightModel.Action.split(",");
			_index = 0;
			IsFarOrNear = false;
		}

		public boolean getIsError() {
			return _isError;
		}

		public void setIsError(boolean value) {
			_isError = value;
		}

		/**
		 * 通过code查询所有的灯光
		 * 
		 * @param code
		 * @return
		 */
		public HttpLight.lightItem GetInfo(String code) {
			return HttpDataCache.GetInstance().GetLightItemMap().get(code);
		}

		/**
		 * 更新实时信号状态
		 * 
		 * @param Singal
		 */
		public void LightNeedUpdate(RealtimeSignal Singal) {
			needLightList.clear();
			// Each digit of the sub-step code is read in turn. '1' discards the lights gathered so
			// far, '9' switches to the near-or-high-beam check, and '0' lets a mismatch pass.
			// Other digits are ignored. The '9' and '0' flags are never reset here, so they stay
			// set for this cell's later sub-steps.
			char[] chars = ListActin[_index].toCharArray();
			// 读取需要打开的灯光项目
			for (int j = 0; j < chars.length; j++) {
				switch (chars[j]) {
				case '1':
					needLightList.clear();
					break;
				case '2':
					needLightList.add(LIGHT_TYPE.WIDTH);
					break;
				case '3':
					needLightList.add(LIGHT_TYPE.NEAR);
					break;
				case '4':
					needLightList.add(LIGHT_TYPE.FAR);
					break;
				case '5':
					needLightList.add(LIGHT_TYPE.LEFT);
					break;
				case '6':
					needLightList.add(LIGHT_TYPE.RIGHT);
					break;
				case '7':
					needLightList.add(LIGHT_TYPE.FOG);
					break;
				case '9':
					IsFarOrNear = true;
					break;
				case '0': // 添加不做任何操作标志
					IsNoOperation = true;
					break;
				default:
					break;
				}
			}

			// Passes when the width light is on together with the near light or the high beam; the
			// other light lists are not consulted.
			if (this.IsFarOrNear)// 远近光
			{
				if (Singal.WidthLight && (Singal.NearLight || Singal.HighBeam)) {
					_isError = false;
				} else
					_isError = true;
			} else if (!CheckOtherLight(needLightList, Singal.ChangeOpenLightList)
					|| CheckOtherLightIsOpen(needLightList, Singal.OpenLightList)
					|| !CheckNeedLightIsOpen(needLightList, Singal.OpenLightList)) {
				// Example: code "23" needs WIDTH and NEAR. Open {WIDTH, NEAR} with changed {NEAR}
				// passes, while an extra FOG light that is on fails all but no-operation steps.
				if (IsNoOperation) {
					_isError = false;
				} else {
					_isError = true;
				}
				needLightList.clear();
			} else {
				_isError = false;
				needLightList.clear();
			}
			// Only a passing check advances the sub-step; the last one is kept, so later signals
			// keep re-checking it.
			if (!_isError) {
				// 判断是否是最后一个索引
				if (_index < ListActin.length - 1) {
					_index++;
				}
			}
		}
	}

	@Override
	public void Exit() {
		try {
			// 退出
			ApplicationData.AssemAction = "";
			// The completion listener is removed before doStop, so stopping playback cannot mark
			// the media as ended.
			_Player.removeOnPlayCompleted(completeListener);
			_Player.doStop();
			UnifiedTimer.removeOnSecondEvent(oneSecondListener);
			OperationStatus = OPERATION_STATUS.SINGLE_OPERATION_END;
			if (_progressReportListener != null && _progressReportListener.size() > 0) {
				for (IProgressReportListener item : _progressReportListener) {
					ProgressReportEventArgs args = new ProgressReportEventArgs();
					args.setOperationType(OperationType);
					args.setOperationStatus(OperationStatus);
					args.setPointIndex(Point.Index);
					args.setStartFlag(Point.startFlag);
					args.setMarkingProjects(null);
					item.ProgressReport(args);
				}
			}
			_exit = true;
			_running = false;
		} catch (Exception Ex) {
			Ex.printStackTrace();
		}
	}

	/**
	 * 播放完成事件监听，标记语音播放结束
	 */
	private IPlayer.OnPlayCompleted completeListener = new IPlayer.OnPlayCompleted() {
		// Completions tagged with another operation type are ignored, as are any that arrive after
		// Exit.
		@Override
		public void PlayCompleted(OPERATION_TYPE type, String Content) {
			if (type == OPERATION_TYPE.SIMULATED_LIGHT_RANDOM && !_exit) {
				_isMediaEnded = true;
			}
		}
	};

	/**
	 * 返回当前播放内容是否结束
	 * 
	 * @Title: IsPlayEnd
	 * @Description: 重写每个操作类中的播放进度是否结束
	 * @return boolean 返回类型
	 */
	public boolean IsPlayEnd() {
		return _Player.isCompleted();
	}

	/**
	 * 获取当前播放语音的内容
	 * 
	 * @Title: GetPlayContent
	 * @Description: 重写每个操作类中获取播放语音的内容
	 * @return String 返回类型
	 */
	public String GetPlayContent() {
		return _Player.getContent();
	}

	/**
	 * 语音播报（文字转语音）
	 * 
	 * @Title: PlayMedia
	 * @Description: 重写每个操作类中语音播报文字转语音方法
	 * @param Content
	 *            要播报的内容
	 * @return void 返回类型
	 */
	public void PlayMedia(String Content) {
		// Clearing the flag here pauses OverTime counting and signal checks until this content has
		// been played.
		_isMediaEnded = false;
		_Player.doPlay(OPERATION_TYPE.SIMULATED_LIGHT_RANDOM, Content);
	}

	/**
	 * 增加扣分项（只加一次）
	 * 
	 * @Title: AddMarkingProjectOnce
	 * @Description: 添加扣分项（只加一次）
	 * @param strKey
	 *            扣分项
	 * @return void 返回类型
	 */
	public void AddMarkingProjectOnce(String strKey) {
		// 只加一次，如果存在就拒绝
		if (!TemptMarkingList.contains(strKey)) {
			// A key is reported only the first time it is seen in a run; a key missing from the
			// deduct map is still recorded but never reported.
			TemptMarkingList.add(strKey);
			HttpDeduct.Deduct item = HttpDataCache.GetInstance().GetDeductMap().get(strKey);
			if (item != null) {
				ReportEvent(item);
			}
		}
	}

	/**
	 * 添加扣分项（可重复上报）
	 * 
	 * @Title: AddMarkingProject
	 * @Description: 添加扣分项
	 * @param strKey
	 *            扣分项
	 * @return void 返回类型
	 */
	public void AddMarkingProject(String strKey) {
		try {
			// Unlike AddMarkingProjectOnce, a key already seen is reported again on each call, for
			// example once for every failed step that shares the same deduction.
			if (!TemptMarkingList.contains(strKey)) {
				TemptMarkingList.add(strKey);
			}
			HttpDeduct.Deduct item = HttpDataCache.GetInstance().GetDeductMap().get(strKey);
			if (item != null) {
				ReportEvent(item);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 通知错误事件
	 * 
	 * @Title: ReportEvent
	 * @Description: 通知错误事件
	 * @param deduct
	 *            HttpDeduct.Deduct类型
	 * @return void 返回类型
	 */
	public void ReportEvent(HttpDeduct.Deduct deduct) {
		// The report uses the current status and step index, so a deduction sent from the timer
		// carries the index of the step that failed.
		if (_progressReportListener != null && _progressReportListener.size() > 0) {
			for (IProgressReportListener item : _progressReportListener) {
				ProgressReportEventArgs args = new ProgressReportEventArgs();
				args.setOperationType(OperationType);
				args.setOperationStatus(OperationStatus);
				args.setMarkingProjects(deduct);
				args.setPointIndex(Point.Index);
				args.setStartFlag(Point.startFlag);
				args.setSimulaLightIndex(_currentLightCell);
				item.ProgressReport(args);
			}
		}
	}

	@Override
	public void addProgressReportEvent(IProgressReportListener event) {
		// Null is ignored; adding the same listener twice makes it receive every report twice.
		if (event != null) {
			if (_progressReportListener == null)
				_progressReportListener = new CopyOnWriteArrayList<IProgressReportListener>();
			_progressReportListener.add(event);
		}
	}

	@Override
	public void removeProgressReportEvent(IProgressReportListener event) {
		if (event != null) {
			if (_progressReportListener != null && _progressReportListener.size() > 0) {
				// Matching is by reference, and every copy of a listener added more than once is
				// removed.
				for (IProgressReportListener item : _progressReportListener) {
					if (item == event) {
						_progressReportListener.remove(item);
					}
				}
			}
		}
	}

	@Override
	public OPERATION_TYPE getOperationType() {
		return OperationType;
	}

	@Override
	public void setRunOfDaypart(DAYPART_MODE value) {
		DaypartMode = value;
	}

	@Override
	public OPERATION_STATUS getOperationStatus() {
		return OperationStatus;
	}

	/**
	 * Stops playback and detaches listeners like Exit, but reports no END and leaves _exit,
	 * _running and AssemAction unchanged.
	 */
	@Override
	public void Dispose() {
		_Player.doStop();
		_Player.removeOnPlayCompleted(completeListener);
		UnifiedTimer.removeOnSecondEvent(oneSecondListener);
	}
}
