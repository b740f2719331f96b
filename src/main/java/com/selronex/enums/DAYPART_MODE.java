/*
 * Three day-part modes, each coded by its ordinal from 0 to 2.
 */
package com.selronex.enums;

/**
 * 时段模式
 */
public enum DAYPART_MODE {
    /**
     * 路考夜开启
     */
    ROAD_NIGHT,

    /**
     * 路考昼开启
     */
    ROAD_DAY,

    /**
     * 场考昼
     */
    PLACE_DAY;

    public int getValue() {
        return this.ordinal();
    }

    /**
     * Indexes values(), so any value outside 0 to 2 throws ArrayIndexOutOfBoundsException.
     * Reordering the constants changes every code.
     */
    public static DAYPART_MODE forValue(int value) {
        return values()[value];
    }
}
