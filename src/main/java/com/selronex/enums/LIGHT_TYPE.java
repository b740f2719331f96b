/*
 * Six lamp kinds coded by ordinal, from LEFT as 0 to WIDTH as 5. Inserting or reordering constants
 * shifts every code.
 */
package com.selronex.enums;

/**
 * 打开灯的类型
 */
public enum LIGHT_TYPE {
    /**
     * 左转向灯
     */
    LEFT,
    /**
     * 右转向灯
     */
    RIGHT,
    /**
     * 雾灯
     */
    FOG,
    /**
     * 远光灯
     */
    FAR,
    /**
     * 近光灯
     */
    NEAR,
    /**
     * 示宽灯
     */
    WIDTH;

    public int getValue() {
        return this.ordinal();
    }

    public static LIGHT_TYPE forValue(int value) {
        return values()[value];
    }
}
