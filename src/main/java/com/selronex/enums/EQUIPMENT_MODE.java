/*
 * Maps the equipment kinds GPS, OBD and CB to codes 0, 1 and 2, and maps those codes back.
 */
package com.selronex.enums;

import java.util.HashMap;

/**
 * 设备类型
 */
public enum EQUIPMENT_MODE {
    GPS(0),
    OBD(1),
    CB(2);

    private int intValue;
    private static HashMap<Integer, EQUIPMENT_MODE> mappings;

    /**
     * Built on first call because the constructors register themselves before static field
     * initializers would run.
     */
    private static synchronized HashMap<Integer, EQUIPMENT_MODE> getMappings() {
        if (mappings == null) mappings = new HashMap<Integer, EQUIPMENT_MODE>();
        return mappings;
    }

    EQUIPMENT_MODE(int value) {
        intValue = value;
        getMappings().put(value, this);
    }

    public int getValue() {
        return intValue;
    }

    /**
     * Returns null for any code other than 0, 1 or 2.
     */
    public static EQUIPMENT_MODE forValue(int value) {
        return getMappings().get(value);
    }
}
