/*
 * Wraps a list of VehicleSignal entries that starts empty. The getter hands back that same list
 * and not a copy, so callers add or remove entries in place.
 */
package com.selronex.entity.signal;

import java.util.ArrayList;

/**
 * 车辆信号列表类型
 */
public class VehicleSignalList {

    private ArrayList<VehicleSignal> _VehicleSignals = null;

    public VehicleSignalList() {
        _VehicleSignals = new ArrayList<VehicleSignal>();
    }

    /**
     * 车辆信号集合
     */
    public final ArrayList<VehicleSignal> getVehicleSignals() {
        return _VehicleSignals;
    }

    public final void setVehicleSignals(ArrayList<VehicleSignal> value) {
        // Replaces the list outright. Passing null makes later getVehicleSignals calls return
        // null.
        _VehicleSignals = value;
    }
}
