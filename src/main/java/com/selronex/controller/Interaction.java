/*
 * Single-instance coordinator that wires the signal collector to a practice task. Each realtime
 * signal updates the current task's operations and goes on to outside signal listeners. Once the
 * task's ordered steps are over, the signal is also matched against the route's key points to
 * start a point's operation. Task progress reports and collector notifications are relayed to
 * their own listener lists. beginPractice sets up a whole-route run, StartSingle runs one point's
 * operation without a route, and stopPractice or stopSinglePractice dispose the current task.
 */
package com.selronex.controller;

import com.selronex.entity.EvaluateDevice;
import com.selronex.entity.Line;
import com.selronex.entity.NotifycationInfo;
import com.selronex.entity.Point;
import com.selronex.enums.DAYPART_MODE;
import com.selronex.enums.LIGHT_MODE;
import com.selronex.enums.TEACH_MODE;
import com.selronex.eventargs.ProgressReportEventArgs;
import com.selronex.eventargs.SignalEventArgs;
import com.selronex.listener.INotifycationListener;
import com.selronex.listener.IProgressReportListener;
import com.selronex.listener.ISignalEventListener;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 操作指导类<br/>
 * <br/>
 * 单实例模式<br/>
 * <br/>
 * <strong>整车操作指导服务类，通过调用单项操作，匹配传感器采集的数据。</strong>
 */
public class Interaction {
    private static Interaction _Action = null;
    private SignalCollector _Collector = null;
    private List<INotifycationListener> lstNotifycation;
    private List<ISignalEventListener> SignalEvents;
    private List<IProgressReportListener> reportEvent;
    private PracticeTask _Task = null;
    public Line line;
    /**
     * Start flags of key points already started by GPS matching; a flagged point is skipped until
     * PracticeTask removes its flag on that operation's end report.
     */
    public static List<String> _pointIndex = new ArrayList<String>();

    /**
     * Registered with the collector before the matching listener, so each signal reaches the task
     * and outside listeners before matching runs.
     */
    private ISignalEventListener SignalListener = new ISignalEventListener() {

        @Override
        public void RTSignalEvent(SignalEventArgs arg) {
            if (_Task != null)
                _Task.UpdateCarSingal(arg.RTSingal);
            RefreshSignal(arg);
        }
    };
    IProgressReportListener practiceReportEvent = new IProgressReportListener() {

        @Override
        public void ProgressReport(ProgressReportEventArgs args) {
            CallTestResaultEvent(args);
        }
    };
    private ISignalEventListener OBDSignalEventForMatch = new ISignalEventListener() {

        @Override
        public void RTSignalEvent(SignalEventArgs arg) {
            synchronized (arg) {
                if (_Task != null)
                {
                    // OrderOver is set by PracticeTask once its ordered start steps end, or at
                    // once for non-road daypart modes.
                    if (_Task.OrderOver) {
                        // 只进行与关键点匹配时调用
                        for (Point P : line.Points) {
                            // 如果关键点未告警、GPS在关键点范围内
                            if (!_pointIndex.contains(P.startFlag)
                                    && GPSMatch.GetInstance().matchPosition(P, arg.RTSingal)) {
                                // 加入已告警列表，并启动该点的操作
                                _pointIndex.add(P.startFlag);
                                StartSinglePractice(P);
                                // At most one point starts per signal: the first unflagged point
                                // in list order whose position matches wins.
                                break;
                            }
                        }
                    }
                }
            }

        }
    };
    private INotifycationListener NoticationEvent = new INotifycationListener() {
        @Override
        public void NotifycationEvent(NotifycationInfo arg) {
            RefreshNotfycation(arg);
        }
    };

    private Interaction() {
        _Collector = SignalCollector.getInstantiation();
        // 针对实时数据现实
        _Collector.addSignalEventListener(SignalListener);
        // 针对GPS的数据进行匹配
        _Collector.addSignalEventListener(OBDSignalEventForMatch);

        // Collector notifications are passed on to this class's own notification listeners through
        // RefreshNotfycation.
        _Collector.SetINotifycationListener(NoticationEvent);
    }

    /**
     * Calling this again while collecting makes the collector tear down its current reader and
     * open a new one for this device.
     */
    public void StartCollect(EvaluateDevice device) {
        _Collector.startCollector(device);
    }

    public void StopCollect() {
        if (_Collector != null)
            _Collector.stopCollector();
    }

    /**
     * 获取服务实例
     *
     * @return
     */
    public static Interaction getInstantiation() {
        if (_Action == null)
            _Action = new Interaction();
        return _Action;
    }

    /**
     * 增加实时数据读取事件监听
     *
     * @param listener 接口
     */
    public void addSignalEvent(ISignalEventListener listener) {
        // Null is ignored; adding the same listener twice delivers each signal to it twice.
        if (listener != null) {
            if (SignalEvents == null)
                SignalEvents = new ArrayList<ISignalEventListener>();
            SignalEvents.add(listener);
        }
    }

    public void removeSignalEvent(ISignalEventListener listener) {
        if (listener != null && SignalEvents != null
                && SignalEvents.contains(listener)) {
            SignalEvents.remove(listener);
        }
    }

    /**
     * Listeners receive every progress report the current task relays through practiceReportEvent.
     */
    public void addTestResaultEvent(IProgressReportListener listener) {

        if (reportEvent == null)
            reportEvent = new ArrayList<IProgressReportListener>();
        reportEvent.add(listener);
    }

    public void removeTestResaultEvent(IProgressReportListener listener) {
        if (reportEvent != null && reportEvent.contains(listener)) {
            reportEvent.remove(listener);
        }
    }

    private void CallTestResaultEvent(ProgressReportEventArgs arg) {

        if (reportEvent != null && reportEvent.size() > 0) {
            for (IProgressReportListener item : reportEvent)
                item.ProgressReport(arg);
        }
    }

    public void RefreshSignal(SignalEventArgs arg) {
        if (SignalEvents != null && SignalEvents.size() > 0) {
            for (ISignalEventListener item : SignalEvents)
                item.RTSignalEvent(arg);
        }
    }

    // #region 有序操作

    /**
     * 操作开始，必须首先调用此方法
     */
    public void beginPractice(DAYPART_MODE daypartMode, LIGHT_MODE lightMode,
                              TEACH_MODE teachMode, Line line) throws Exception {
        if (_Action == null)
            throw new Exception("请先调用getInstantiation");
        // Drops pending GPS approaches left over from an earlier run, and the flags of points it
        // left started: a stopped run sends no end report to clear them.
        GPSMatch.GetInstance().ReSet();
        _pointIndex.clear();
        this.line = line;
        _Task = new PracticeTask();
        // Attached before doStart so reports from the operations doStart launches are relayed.
        _Task.addPracticeReportEvent(practiceReportEvent);
        // Modes are set before doStart because doStart reads daypartMode and each started
        // operation is run with daypartMode and teachMode.
        _Task.daypartMode = daypartMode;
        _Task.lightMode = lightMode;
        _Task.teachMode = teachMode;
        _Task.doStart(line);
    }

    /**
     * 单次行车点操作
     *
     * @param point
     */
    public void StartSingle(Point point) {
        if (_Task != null) {
            try {
                stopSinglePractice();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The new task has no line and unset modes, so OrderOver stays false and GPS matching
        // stays off for single runs.
        _Task = new PracticeTask();
        _Task.addPracticeReportEvent(practiceReportEvent);
        StartSinglePractice(point);
    }

    public void stopSinglePractice() {
        try {
            if (_Task != null) {
                _Task.doStop();
                _Task.removePracticeReportEvent(practiceReportEvent);
                _Task = null;

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Used by StartSingle and by GPS matching; any exception, including the task's own, is printed
     * rather than passed to the caller.
     */
    public void StartSinglePractice(Point point) {
        try {
            if (_Action == null)
                throw new Exception("请先调用getInstantiation");
            _Task.startSinglePractice(point);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Clearing line and OrderOver first makes the matching listener ignore signals while
     * operations are disposed.
     */
    public void stopPractice() {
        try {
            _Task.line = null;
            _Task.OrderOver = false;
            this._Task.doStop();
            this._Task.removePracticeReportEvent(this.practiceReportEvent);
            _Task = null;
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    public void SetINotifycationListener(INotifycationListener listener) {
        if (lstNotifycation == null) {
            lstNotifycation = new ArrayList<INotifycationListener>();
        }
        lstNotifycation.add(listener);
    }

    public void ReMoveINotifycationListener(INotifycationListener listener) {
        if (lstNotifycation != null && lstNotifycation.contains(listener)) {
            lstNotifycation.remove(listener);
        }
    }

    public void RefreshNotfycation(NotifycationInfo arg) {
        if (lstNotifycation != null) {
            for (INotifycationListener listener : lstNotifycation) {
                listener.NotifycationEvent(arg);
            }
        }
    }

    // #endregion
}
