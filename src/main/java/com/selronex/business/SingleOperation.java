/*
 * Runs one exam item by forwarding events to a Lua script. The constructor loads the script text
 * cached for the operation type and starts a one-second timer. After that, Run, signal refreshes,
 * timer ticks and finished speech playback each post a message to ExcuteHandler naming a Lua
 * function. Because that handler makes every call, Lua runs on the handler's thread in the order
 * messages were posted, even though ticks arrive on the timer thread. Progress listeners get a
 * start report from Run, deduction reports from the marking methods and an end report from Exit.
 */
package com.selronex.business;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.google.gson.Gson;
import com.selronex.common.ApplicationCache;
import com.selronex.common.ApplicationResources;
import com.selronex.common.HttpDataCache;
import com.selronex.common.Parameter;
import com.selronex.entity.Point;
import com.selronex.entity.http.HttpDeduct;
import com.selronex.entity.signal.RealtimeSignal;
import com.selronex.enums.DAYPART_MODE;
import com.selronex.enums.EQUIPMENT_MODE;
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
import java.util.concurrent.CopyOnWriteArrayList;

import org.keplerproject.luajava.LuaBase;

/*
 * 单科目基类
 * **/

public class SingleOperation implements ISingleOperation {
	/**
	 * Listeners are added in order and may be added twice; each registration is notified
	 * separately. A listener may remove itself while it is notified.
	 */
	private List<IProgressReportListener> _progressReportListener = new CopyOnWriteArrayList<IProgressReportListener>();
	public OPERATION_TYPE OperationType;
	public OPERATION_STATUS OperationStatus;
	public DAYPART_MODE DaypartMode;
	public TEACH_MODE TeachMode;
	public RealtimeSignal _signal;
	private UnifiedTimers UnifiedTimer = null;
	private boolean IsStart = false;
	public LuaBase lua;
	private List<String> TemptMarkingList;
	public OPERATION_TYPE getOperationType()
	{
		return this.OperationType;
	}
	protected IPlayer _Player;
	protected Point Point;
	public Object getPoint()
	{
		return this.Point;
	}
	/**
	 * True only for the PLACE_TEACH or ROAD_TEACH teach modes; a null mode gives false.
	 */
	public boolean getIsTeachMode()
	{ 
		return this.TeachMode== TEACH_MODE.PLACE_TEACH || this.TeachMode== TEACH_MODE.ROAD_TEACH;
	}
	/**
	 * Before the first accepted refresh, this returns a new empty signal on each call without
	 * storing it in _signal.
	 */
	public RealtimeSignal getSignal()
	{ 
		return this._signal==null ?new RealtimeSignal() : this._signal;
	}
	/**
	 * Parses the cached template JSON for the given type into the runtime class of the current
	 * Point field. Any failure, such as no cached entry, bad JSON or Point not yet set by Run,
	 * yields a new default Point.
	 */
	public Point getTemplate(OPERATION_TYPE Otype)
	{
		Point ReturnObj=null;
		try
		{ 
			ReturnObj =new Gson().fromJson(HttpDataCache.GetInstance().GetTemplateMap().get(Otype.toString()).Content, Point.getClass());
		}
		catch (Exception e) {
			ReturnObj =new Point();
		}
		return ReturnObj;
	}
	public boolean getIsDaypartMode()
	{
		return this.DaypartMode== DAYPART_MODE.ROAD_NIGHT;
	}
	public Parameter getParam()
	{
		return Parameter.GetInstance();
	}
	public boolean IsPlayEnd()
	{
		return this._Player.isCompleted();
	}
	public String GetPlayContent()
	{
		return this._Player.getContent();
	}
	/**
	 * Playback errors are printed and swallowed, so the caller cannot tell that speaking failed.
	 */
	public void PlayMedia(String Content)
	{ 
		try {
			this._Player.doPlay(this.OperationType,Content);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	public void ShowLog(String tag, Object msg)
	{
		Log.d(tag + "------>", msg.toString());
	}
	@Override
	public OPERATION_STATUS getOperationStatus() {
		return this.OperationStatus;
	}

	@Override
	public void setRunOfDaypart(DAYPART_MODE value) {
		this.DaypartMode=value; 
	}

	@Override
	public void addProgressReportEvent(IProgressReportListener event) {

		if(event!=null)  
		{
			if(_progressReportListener==null)
			{
				_progressReportListener = new CopyOnWriteArrayList<IProgressReportListener>();
			}
			_progressReportListener.add(event);
		}
	}

	@Override
	public void removeProgressReportEvent(IProgressReportListener event) {
		if(event==null||_progressReportListener==null) return ;
        // List.remove drops only the first matching registration, so a listener added twice keeps
        // one copy.
        if(_progressReportListener.contains(event)) _progressReportListener.remove(event); 
	}
	/**
	 * Field initializers run before this body, so the handler and oneSecondListener already exist
	 * when the timer registers the listener. Any exception here is printed, and the steps after it
	 * are skipped.
	 */
	public SingleOperation(OPERATION_TYPE type)
	{  
		try{
			Log.d("lua","lua context:"+HttpDataCache.GetInstance().GetScriptMap().get(type.toString()).Content);
			lua =new LuaBase(HttpDataCache.GetInstance().GetScriptMap().get(type.toString()).Content);  
			UnifiedTimer=new UnifiedTimers();
			UnifiedTimer.addOnSecondEvent(oneSecondListener);
			this._Player=IFlyTTS.getInstance(ApplicationCache.Context);  
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * The no-argument Handler constructor binds to the Looper of the thread that constructs this
	 * object, so that thread must have a Looper.
	 */
	private Handler ExcuteHandler =new Handler(){
		public void handleMessage(Message msg) {
			ExcuteEnity Eenity =(ExcuteEnity) msg.obj;
			String re = lua.ExcuteLuaForException(Eenity.ExcuteFunc, Eenity.Params);	
			// An empty result means the Lua call raised nothing; any other text is logged under
			// the operation type plus the function name.
			if(!re.equals("")){
				Log.i(OperationType+Eenity.ExcuteFunc, "异常信息:"+re);
			}
		};
	};
	/**
	 * Order matters here: state is filled in, listeners receive SINGLE_OPERATION_START, status
	 * moves to OPERATION_DOING, and the Lua Run call is queued. Only then does IsStart open
	 * RefreshSingal, so no signal message can be queued ahead of Run.
	 */
	@Override
	public void Run(RealtimeSignal singal,DAYPART_MODE daypartMode, TEACH_MODE teachMode, Point point) throws Exception {
		// Comprehensive evaluation does not subscribe to playback completion here, so its script
		// gets no playcomplete calls from this call.
		if(point.Project!=OPERATION_TYPE.COMPREHENSIVE_EVALUATION)
		{ 
			this._Player.setOnPlayCompleted(completeListener);
		}
		// A fresh list for each run lets AddMarkingProjectOnce report a key again in the next run.
		this.TemptMarkingList =new ArrayList<String>();
		this.OperationType=point.Project;
		this.DaypartMode=daypartMode;
		this.TeachMode=teachMode;
		this.Point=point;
		this.Point.StartMileage=singal.Mileage;
		this.OperationStatus=OPERATION_STATUS.SINGLE_OPERATION_START;
		if(_progressReportListener != null && _progressReportListener.size()>0)
		{
			for (IProgressReportListener item : _progressReportListener) {
				ProgressReportEventArgs args = new ProgressReportEventArgs();
				args.setOperationType(this.OperationType);
				args.setOperationStatus(this.OperationStatus);
				args.setPointIndex(this.Point.Index);
				args.setStartFlag(this.Point.startFlag);
				args.setMarkingProjects(null);
				item.ProgressReport(args);
			}
		} 
		this.OperationStatus=OPERATION_STATUS.OPERATION_DOING;
		Message msg = new Message();
		ExcuteEnity enity =new ExcuteEnity(); 
		enity.ExcuteFunc="Run";
		// The script's Run function receives this object, so it can call back into the public
		// members here.
		enity.Params=this; 
		msg.obj=enity; 
		ExcuteHandler.sendMessage(msg);
		this.IsStart=true;
	}

	/**
	 * Unlike Dispose, this reports SINGLE_OPERATION_END to every listener but leaves current
	 * playback running. Point must already be set by Run for the report. The timer reference is
	 * nulled, so a later Exit or Dispose skips the timer shutdown.
	 */
	@Override
	public void Exit() { 
		try
		{
			this.IsStart=false;
			this._Player.removeOnPlayCompleted(this.completeListener);
			if(this.UnifiedTimer!=null)
			{
				this.UnifiedTimer.removeOnSecondEvent(oneSecondListener);
				this.UnifiedTimer.StopTimer();
				this.UnifiedTimer=null;
			}
			this.OperationStatus=OPERATION_STATUS.SINGLE_OPERATION_END;
			 if(this._progressReportListener != null && this._progressReportListener.size()>0)
			    {
			    	for (IProgressReportListener item : this._progressReportListener) {
			    		ProgressReportEventArgs args = new ProgressReportEventArgs();
			    		args.setOperationType(this.OperationType);
			    		args.setOperationStatus(this.OperationStatus);
			    		args.setPointIndex(this.Point.Index);
			    		args.setStartFlag(this.Point.startFlag);
			    		args.setMarkingProjects(null);
			    		item.ProgressReport(args);
					}
			    }
		}
		catch(Exception Ex) 
		{
			Ex.printStackTrace();
		}
	}

	/**
	 * Ignored until Run has queued the script's Run call. The signal is stored for getSignal
	 * before dispatch; types other than GPS, OBD and CB are stored but trigger no script call.
	 */
	@Override
	public void RefreshSingal(RealtimeSignal singal) {
		if(this.IsStart==false) return ;
		this._signal=singal; 
		if(singal.Type==EQUIPMENT_MODE.GPS)
		{
			 Message msg = new Message();
			 ExcuteEnity enity =new ExcuteEnity(); 
			 enity.ExcuteFunc="GPSFresh";
			 enity.Params=singal; 
			 msg.obj=enity; 
			 ExcuteHandler.sendMessage(msg);
	 
		}
		else if(singal.Type==EQUIPMENT_MODE.OBD)
		{
			 Message msg = new Message();
			 ExcuteEnity enity =new ExcuteEnity(); 
			 enity.ExcuteFunc="OBDFresh";
			 enity.Params=singal; 
			 msg.obj=enity; 
			 ExcuteHandler.sendMessage(msg);
	 
		} 
		else if(singal.Type==EQUIPMENT_MODE.CB)
		{
			 Message msg = new Message();
			 ExcuteEnity enity =new ExcuteEnity(); 
			 enity.ExcuteFunc="CBFresh";
			 enity.Params=singal; 
			 msg.obj=enity; 
			 ExcuteHandler.sendMessage(msg);
	 
		} 
	}
	/**
	 * Runs on the timer thread and only posts OneSecondEvent with no argument, so the script
	 * itself runs on the handler's thread.
	 */
	private IOnSecondListener oneSecondListener = new IOnSecondListener(){
		@Override
		public void OneSecond() { 
			 
			try {
				Message msg = new Message();
				ExcuteEnity enity =new ExcuteEnity(); 
				enity.ExcuteFunc="OneSecondEvent";
				enity.Params=null; 
				msg.obj=enity; 
				ExcuteHandler.sendMessage(msg);
			} catch (Exception e) {
			   ApplicationResources.WriterLog(String.format("项目：%s\r\n错误详细：%s", OperationType,e.getStackTrace())); 
			}
		}};

		/**
		 * Each listener gets its own args with the current status, point index, start flag and the
		 * deduction; nothing is built when no listener is registered.
		 */
		public void ReportEvent(HttpDeduct.Deduct deduct)
		{
			if (this._progressReportListener == null || this._progressReportListener.size() <= 0) {
				return;
			}
			for(IProgressReportListener item : this._progressReportListener)
			{ 
				ProgressReportEventArgs args =new ProgressReportEventArgs();
				args.setOperationType(this.OperationType);
				args.setOperationStatus(this.OperationStatus);
				args.setMarkingProjects(deduct);args.setPointIndex(this.Point.Index);
				args.setStartFlag(this.Point.startFlag);
				item.ProgressReport(args);
			}
		}
		/**
		 * Reports a key at most once per run. The key is recorded even when the deduction cache
		 * has no entry for it, so a later call with that key stays silent. Run must come first,
		 * because it creates the list.
		 */
		public void AddMarkingProjectOnce(String strKey)
		{ 
			if (!this.TemptMarkingList.contains(strKey)) {
				this.TemptMarkingList.add(strKey);
				HttpDeduct.Deduct item=HttpDataCache.GetInstance().GetDeductMap().get(strKey);
				if (item == null) {
					return ;
				}
				ReportEvent(item); 
			}
		}
		/**
		 * Reports on every call, even for keys already recorded; the list just keeps each key
		 * once.
		 */
		public void AddMarkingProject(String strKey)
		{
			if (!this.TemptMarkingList.contains(strKey)) {
				this.TemptMarkingList.add(strKey);
			}

			HttpDeduct.Deduct item=HttpDataCache.GetInstance().GetDeductMap().get(strKey);
			if (item == null) {
				return ;
			}
			ReportEvent(item); 

		}

		
		  
	
	/**
	 * Stops speech and detaches from the player and the timer without notifying listeners.
	 */
	@Override
	public void Dispose() {
		  
		  this._Player.doStop();
		  this._Player.removeOnPlayCompleted(this.completeListener);
		  if(this.UnifiedTimer!=null)
		  {
			  this.UnifiedTimer.removeOnSecondEvent(oneSecondListener);
			  this.UnifiedTimer.StopTimer();
			  this.UnifiedTimer=null;
		  }
	 
	}
	/**
	 * Only completions whose type equals the current OperationType reach the script, with the
	 * spoken content as the argument.
	 */
	private IPlayer.OnPlayCompleted completeListener =new IPlayer.OnPlayCompleted(){
		@Override
		public void PlayCompleted(OPERATION_TYPE type, String content) { 
			if(type==OperationType)
			{ 
					 Message msg = new Message();
					 ExcuteEnity enity =new ExcuteEnity(); 
					 enity.ExcuteFunc="playcomplete";
					 enity.Params=content; 
					 msg.obj=enity; 
					 ExcuteHandler.sendMessage(msg);
			 
			}
		}};

	/**
	 * Message payload: the Lua function name and the single argument passed to it.
	 */
	private class ExcuteEnity{ 
			public String ExcuteFunc;
			public Object Params;
	 

	}
	/**
	 * Cleanup for when Exit or Dispose was never called; any failure is ignored.
	 */
	@Override
	protected void finalize() throws Throwable { 
		super.finalize();
		 try
		 {
			 this._Player.removeOnPlayCompleted(this.completeListener); 
		  if(this.UnifiedTimer!=null)
		  {
			  this.UnifiedTimer.removeOnSecondEvent(this.oneSecondListener);
			  this.UnifiedTimer.StopTimer();
			  this.UnifiedTimer=null;
		  }
		 }
		 catch(Exception Ex){
			 
		 }
	}
}
