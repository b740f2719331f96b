/*
 * Four coach modes coded by ordinal from 0 to 3. forValue throws ArrayIndexOutOfBoundsException
 * for any other value.
 */
package com.selronex.enums;

/**
 * 教练模式
 */
public enum TEACH_MODE {
    /**
     * 路考教练
     */
    ROAD_TEACH,
    /**
     * 路考非教练
     */
    ROAD_NOTEACH,
    /**
     * 场考教练
     */
    PLACE_TEACH,
    /**
     * 场考非教练
     */
    PLACE_NOTEACH;

    public int getValue() {
        return this.ordinal();
    }

    public static TEACH_MODE forValue(int value) {
        return values()[value];
    }
}
