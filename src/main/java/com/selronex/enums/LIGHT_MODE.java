/*
 * Three lamp-use modes coded by ordinal. forValue throws for any value outside 0 to 2.
 */
package com.selronex.enums;

/**
 * 开灯模式
 */
public enum LIGHT_MODE {
    /**
     * 路考有开启
     */
    ROAD_LIGHT,

    /**
     * 路考无开启
     */
    ROAD_NOLIGHT,

    /**
     * 场考无开启
     */
    PLACE_NOLIGHT;

    public int getValue() {
        return this.ordinal();
    }

    public static LIGHT_MODE forValue(int value) {
        return values()[value];
    }
}
