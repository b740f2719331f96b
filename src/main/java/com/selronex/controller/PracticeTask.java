/*
 * Runs the operations of one practice: each started point gets a cell whose operation receives the
 * latest realtime signal and reports progress back here, and the reports go on to this task's
 * listeners. On a road day or night run, doStart launches the route's first point plus a
 * whole-route comprehensive evaluation. An end report disposes the finished cell. A preparation
 * end chains simulated light (road light mode) or vehicle start, a simulated-light end chains
 * vehicle start, and a vehicle-start end sets OrderOver so outside GPS matching may start further
 * points. Starting, signal updates and report handling share one lock.
 */
package com.selronex.controller;

import android.util.Log;

import com.selronex.business.SimulatedLightRandom;
import com.selronex.business.SingleOperation;
import com.selronex.entity.Line;
import com.selronex.entity.Point;
import com.selronex.entity.signal.RealtimeSignal;
import com.selronex.enums.DAYPART_MODE;
import com.selronex.enums.LIGHT_MODE;
import com.selronex.enums.OPERATION_STATUS;
import com.selronex.enums.OPERATION_TYPE;
import com.selronex.enums.START_TYPE;
import com.selronex.enums.TEACH_MODE;
import com.selronex.eventargs.ProgressReportEventArgs;
import com.selronex.listener.IProgressReportListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 练习操作
 */
public class PracticeTask {
    private static final String TAG = "PracticeTask";
    private List<IProgressReportListener> reportEvents;
    /**
     * Latest signal, handed to each newly started operation so it begins with current data.
     */
    private RealtimeSignal _Singal;
    /**
     * Cells of running operations, added by startSinglePractice and removed by an end report or by
     * doStop.
     */
    public volatile List<PracticeCell> ListPractice = null;
    /**
     * Read by Interaction's matching listener; true once the ordered start steps are done, or at
     * once for non-road modes.
     */
    public boolean OrderOver = false;
    public DAYPART_MODE daypartMode;
    public LIGHT_MODE lightMode;
    public TEACH_MODE teachMode;
    /**
     * 完整行车线路
     */
    public Line line;
    private Object _synObject = new Object();

    public PracticeTask() {
        ListPractice = new ArrayList<PracticeCell>();
        _Singal = new RealtimeSignal();
    }

    public void addPracticeReportEvent(IProgressReportListener item) {
        if (reportEvents == null) {
            reportEvents = new ArrayList<IProgressReportListener>();
        }
        reportEvents.add(item);
    }

    public void removePracticeReportEvent(IProgressReportListener item) {
        if (reportEvents != null && reportEvents.size() > 0) {
            reportEvents.remove(item);
        }
    }

    /**
     * 启动
     */
    public void doStart(Line line) {
        try {
            if (ListPractice == null) {
                ListPractice = new ArrayList<PracticeCell>();
            } else {
                ListPractice.clear();
            }
            this.line = line;
            // Road modes start the route's first point together with a comprehensive evaluation
            // flagged "Compre" as a whole start; an empty route throws here and the exception is
            // only printed.
            if (daypartMode == DAYPART_MODE.ROAD_DAY
                    || daypartMode == DAYPART_MODE.ROAD_NIGHT) {
                startSinglePractice(this.line.Points.get(0));
                Point pointc = new Point();
                pointc.Project = OPERATION_TYPE.COMPREHENSIVE_EVALUATION;
                pointc.startFlag = "Compre";
                pointc.startType = START_TYPE.WHOLE_START;
                pointc.Index = 0;
                startSinglePractice(pointc);
            } else {
                // Other modes have no ordered start steps, so GPS matching may begin right away.
                OrderOver = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Every operation started here registers this listener: it forwards the report to all task
     * listeners first, then handles an end status.
     */
    IProgressReportListener progressReportEvent = new IProgressReportListener() {

        @Override
        public void ProgressReport(ProgressReportEventArgs e) {
            try {
                synchronized (_synObject) {
                    if (reportEvents != null && reportEvents.size() > 0) {
                        for (IProgressReportListener item : reportEvents) {
                            item.ProgressReport(e);
                        }
                    }
                    //结束当前操作，作当前项操作清理工作。
                    if (OPERATION_STATUS.SINGLE_OPERATION_END == e
                            .getOperationStatus()) {
                        // Removing the flag lets GPS matching start this point again on a later
                        // pass.
                        if (Interaction._pointIndex.contains(e
                                .getStartFlag())) {
                            Interaction._pointIndex.remove(e
                                    .getStartFlag());
                        }
                        // Only the first cell of the ended type is disposed; breaking right after
                        // remove avoids iterating a modified ArrayList, which would throw.
                        for (PracticeCell cell : ListPractice) {
                            if (cell.Operation.getOperationType() == e
                                    .getOperationType()) {
                                cell.Result.ClearMarking();
                                if (cell.Operation != null) {
                                    cell.Operation
                                            .removeProgressReportEvent(progressReportEvent);
                                    cell.Operation.Dispose();
                                    cell.Operation = null;
                                }
                                ListPractice.remove(cell);
                                break;
                            }
                        }

                        Point p = null;
                        // Vehicle start is taken from route point 1 if it is a vehicle start, else
                        // from point 2, e.g. [preparation, light, start] picks index 2.
                        if (e.getOperationType() == OPERATION_TYPE.PREPARATION_WITH_GETON) {
                            if (lightMode == LIGHT_MODE.ROAD_LIGHT) {
                                p = new Point();
                                p.Project = OPERATION_TYPE.SIMULATED_LIGHT_RANDOM;
                                p.startFlag = "Simula";
                                p.startType = START_TYPE.STEP_START;
                                p.Index = 0;
                                startSinglePractice(p);
                            } else {

                                if (line.Points.get(1).Project == OPERATION_TYPE.VEHICLE_START) {
                                    p = line.Points.get(1);
                                } else {
                                    p = line.Points.get(2);
                                }
                                startSinglePractice(p);
                            }
                        } else if (e.getOperationType() == OPERATION_TYPE.SIMULATED_LIGHT_RANDOM) {
                            // Simulated light end leads to vehicle start, chosen the same way as
                            // after preparation.
                            Point point = line.Points.get(1);
                            if (point.Project == OPERATION_TYPE.VEHICLE_START) {
                                point = line.Points.get(1);
                            } else {
                                point = line.Points.get(2);
                            }
                            startSinglePractice(point);
                        } else if (e.getOperationType() == OPERATION_TYPE.VEHICLE_START) {
                            // Vehicle start ending completes the ordered sequence and enables GPS
                            // matching on a route; a single item has no line to match.
                            OrderOver = line != null;
                        }
                        return;
                    }
                }
            } catch (Exception Ex) {
                Ex.printStackTrace();
            }
        }
    };

    /**
     * 单项操作
     *
     * @param point 单项操作
     * @throws Exception
     */
    public void startSinglePractice(Point point) throws Exception {
        // An existing cell of the same type has its operation exited, but that cell stays listed
        // and a new cell is still added.
        synchronized (_synObject) {
            if (point != null) {
                try {
                    for (PracticeCell cell : ListPractice) {
                        if (cell.Operation.getOperationType() == point.Project) {
                            if (cell.Operation != null) {
                                cell.Operation.Exit();
                            }
                            break;
                        }
                    }
                    PracticeCell _Practice = new PracticeCell();
                    // Simulated light uses its own operation class; every other type runs as
                    // SingleOperation with the point's type.
                    if (point.Project == OPERATION_TYPE.SIMULATED_LIGHT_RANDOM) {
                        _Practice.Operation = new SimulatedLightRandom(
                                point.Project);
                    } else {
                        _Practice.Operation = new SingleOperation(
                                point.Project);
                    }
                    // The listener is added before Run so any report raised during Run is handled
                    // by this task.
                    _Practice.Operation
                            .addProgressReportEvent(progressReportEvent);
                    _Practice.Operation.Run(_Singal, daypartMode,
                            teachMode, point);
                    _Practice.Point = point;
                    ListPractice.add(_Practice);
                    Log.d(TAG, "List Practice:" + ListPractice.size());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 终止所有操作执行
     *
     * @throws Exception
     */
    public void doStop() throws Exception {
        // Each operation is detached before Dispose, so nothing it reports while disposing reaches
        // the chaining logic.
        if (ListPractice != null && ListPractice.size() > 0) {
            for (PracticeCell cell : ListPractice) {
                cell.Result.ClearMarking();
                if (cell.Operation != null) {
                    cell.Operation
                            .removeProgressReportEvent(progressReportEvent);
                    cell.Operation.Dispose();
                    cell.Operation = null;
                }
            }
            ListPractice.clear();
        }
    }

    /**
     * 更新实时数据
     *
     * @param singal
     */
    public void UpdateCarSingal(RealtimeSignal singal) {
        // Stores the signal for operations started later, then pushes it to each live operation
        // under the lock so a start or end report cannot change the list mid-loop.
        synchronized (_synObject) {
            try {
                _Singal = singal;
                if (ListPractice != null && ListPractice.size() > 0) {
                    for (PracticeCell cell : ListPractice) {
                        if (cell.Operation != null) {
                            cell.Operation.RefreshSingal(singal);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 获取操作点
     *
     * @param index
     * @return
     */
    private Point getPoint(int index) {
        // Returns null only when there is no route or it has no points; an index outside the list
        // still throws.
        if (line != null && line.Points != null && line.Points.size() > 0) {
            return line.Points.get(index);
        }
        return null;
    }
}
