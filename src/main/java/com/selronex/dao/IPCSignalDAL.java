/*
 * Keeps the IPCSignal table, which maps an input position (mIndex) to a signal function (mValue)
 * and an inversion flag (mReverse). Refresh, which runs in the constructor, rebuilds two in-memory
 * maps: one keyed by position, and one keyed by function that holds only functions other than
 * None. GetIPCSignal and GetSignalSettings read those maps, while GetSignalType and
 * GetAllIPCSignalDatas query the table on each call. ImportSignalSettings and updateIPCSignal
 * write the table without rebuilding the maps, so Refresh must run afterwards for the map-based
 * lookups to change.
 */
package com.selronex.dao;

import android.annotation.SuppressLint;
import android.content.Context;

import com.selronex.common.ApplicationResources;
import com.selronex.entity.signal.SignalSet;
import com.selronex.entity.signal.StatusReversal;
import com.selronex.entity.signal.VehicleSignal;
import com.selronex.entity.signal.VehicleSignalList;
import com.selronex.enums.SINGAL_TYPE;
import com.selronex.unitl.SQLiteUnitl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IPCSignalDAL {

    private static IPCSignalDAL model;
    /**
     * Shared lock guarding creation of the single instance and the table scan in GetSignalType.
     */
    private static Object _objSyn = new Object();
    private Map<Integer, SignalSet> _dicSingalConfig = null;
    private Map<SINGAL_TYPE, SignalSet> _dicSingalConfigByType = null;
    private SQLiteUnitl db;
    private Context context;

    private IPCSignalDAL(Context _context) {
        context = _context;
        db = SQLiteUnitl.getInstantiation(ApplicationResources.getDataBasePath().getPath());
        Refresh();// 初始化信号
    }

    /**
     * The context passed in is used only on the first call; later calls return the existing
     * instance.
     */
    public static IPCSignalDAL getSingleton(Context _context) {
        synchronized (_objSyn) {
            if (model == null) {
                model = new IPCSignalDAL(_context);
            }
        }
        return model;
    }

    /**
     * 刷新
     */
    @SuppressLint("UseSparseArrays")
    public void Refresh() {
        // _dicSingalConfigByType must be emptied before getAllIPCSignal runs, because that method fills
        // it as a side effect.
        _dicSingalConfig = new HashMap<Integer, SignalSet>();
        _dicSingalConfigByType = new HashMap<SINGAL_TYPE, SignalSet>();
        // The returned map replaces the empty one set just above; if two rows share a position,
        // the row read last is kept.
        _dicSingalConfig = getAllIPCSignal();
    }

    /**
     * 获取所有的IPC信号
     */
    @SuppressLint("UseSparseArrays")
    public Map<Integer, SignalSet> getAllIPCSignal() {
        Map<Integer, SignalSet> dicSingal = new HashMap<Integer, SignalSet>();
        String Strsql = "Select * from IPCSignal";
        List<HashMap<String, String>> datas = db.getData(Strsql);
        for (HashMap<String, String> item : datas) {
            SignalSet model = new SignalSet();
            // Integer.parseInt throws NumberFormatException for a missing or non-numeric mIndex or
            // mValue, which aborts the whole load.
            model.SinalPosition = Integer.parseInt(item.get("mIndex"));
            model.SingalType = SINGAL_TYPE.forValue(Integer.parseInt(item.get("mValue")));
            // Only the text "1" means inverted; any other stored value is read as not inverted.
            model.IfReversal = item.get("mReverse").equals("1") ? true : false;
            dicSingal.put(model.SinalPosition, model);
            if (model.SingalType != SINGAL_TYPE.None) {
                // If two positions carry the same function, the last one read wins, and
                // GetIPCSignal then returns that position.
                _dicSingalConfigByType.put(model.SingalType, model);
            }
        }
        return dicSingal;
    }

    /**
     * 获取IPC信号的原始数据
     */
    public List<int[]> GetAllIPCSignalDatas() {
        List<int[]> dicSingal = new ArrayList<int[]>();
        String Strsql = "Select * from IPCSignal";
        List<HashMap<String, String>> datas = db.getData(Strsql);
        for (HashMap<String, String> item : datas) {
            // Each array holds the columns in the order mIndex, mValue, mReverse.
            int[] sing = new int[]{Integer.parseInt(item.get("mIndex")),
                    Integer.parseInt(item.get("mValue")), Integer.parseInt(item.get("mReverse"))};
            dicSingal.add(sing);
        }
        return dicSingal;
    }

    /**
     * 通过功能获取对应的信号
     */
    public int GetIPCSignal(SINGAL_TYPE singal, StatusReversal reversal) {
        // Returns 0 when no position is configured for the function and leaves reversal at
        // whatever value the caller set.
        int pos = 0;
        SignalSet set = null;
        if (_dicSingalConfigByType.containsKey(singal)) {
            set = _dicSingalConfigByType.get(singal);
        }
        if (set != null) {
            pos = set.SinalPosition;
            reversal.IsTrue = set.IfReversal;
        }
        return pos;
    }

    /**
     * 通过位置获取功能
     **/
    public SINGAL_TYPE GetSignalType(int pos, StatusReversal reversal) {
        SINGAL_TYPE singalType = SINGAL_TYPE.None;
        // Unlike GetIPCSignal, reversal is reset to false first, so an unmatched position yields
        // None with no inversion.
        reversal.IsTrue = false;
        synchronized (_objSyn) {
            SignalSet model = null;
            String Strsql = "Select * from IPCSignal";
            List<HashMap<String, String>> datas = db.getData(Strsql);
            for (HashMap<String, String> item : datas) {
                // Scans rows freshly from the table and stops at the first row whose mIndex equals
                // pos.
                if (pos == Integer.parseInt(item.get("mIndex"))) {
                    model = new SignalSet();
                    model.SinalPosition = Integer.parseInt(item.get("mIndex"));
                    model.SingalType = SINGAL_TYPE.forValue(Integer.parseInt(item.get("mValue")));
                    model.IfReversal = item.get("mReverse").equals("1") ? true : false;
                    break;
                }
            }
            if (model != null) {
                singalType = model.SingalType;
                reversal.IsTrue = model.IfReversal;
            }
            return singalType;
        }
    }

    /**
     * 导入信号设置
     */
    public void ImportSignalSettings(VehicleSignalList signalData) {
        db.BeginTransaction();
        // Clears every row, then inserts one row per signal inside a single transaction.
        String dsql = "Delete from IPCSignal";
        db.ExecuteNonQuery(dsql);
        for (VehicleSignal signal : signalData.getVehicleSignals()) {
            String s = signal.IsHighEffective ? "1" : "0";
            // The positional VALUES list follows the table's column order: position, function
            // number and the high-effective flag.
            String isql = "Insert Into IPCSignal Values('" + signal.StatusIndex + "','" + signal.ProgramEnum + "','" + s + "')";
            db.ExecuteNonQuery(isql);
        }
        db.CommitTransaction();
        db.EndTransaction();
    }

    /**
     * 更新IPC信号
     */
    public void updateIPCSignal(SignalSet item) {
        String s = item.IfReversal ? "1" : "0";
        // Only mValue and mReverse change, for the row whose mIndex equals the item's position.
        String dsql = "Update  IPCSignal Set mValue='" + item.SingalType.getValue() + "',mReverse='" + s + "' where [mIndex]='" + item.SinalPosition + "'";
        db.ExecuteNonQuery(dsql);
    }

    /**
     * 获取信号设置
     */
    public VehicleSignalList GetSignalSettings() {
        VehicleSignalList list = null;
        if (_dicSingalConfig == null) {
            return null;
        } else {
            list = new VehicleSignalList();
            // Built from the map of the last Refresh, so table writes made after that refresh are
            // not reflected, and the order follows HashMap iteration.
            for (SignalSet item : _dicSingalConfig.values()) {
                VehicleSignal signal = new VehicleSignal();
                signal.StatusIndex = item.SinalPosition;
                signal.ProgramEnum = item.SingalType.getValue();
                signal.IsHighEffective = item.IfReversal;
                list.getVehicleSignals().add(signal);
            }
        }
        return list;
    }
}
