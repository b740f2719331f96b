/*
 * Five operation states coded by ordinal from 0 to 4. forValue(5) or a negative value throws
 * ArrayIndexOutOfBoundsException.
 */
package com.selronex.enums;

/**
 * 操作状态类型
 */
public enum OPERATION_STATUS {
    /**
     * 操作空闲
     */
    OPERATION_NONE,

    /**
     * 单项操作开始
     */
    SINGLE_OPERATION_START,

    /**
     * 操作进行中
     */
    OPERATION_DOING,

    /**
     * 单项操作结束
     */
    SINGLE_OPERATION_END,
    /**
     * 考试操作结束
     */
    PRACTICE_OPERATION_END;

    public int getValue() {
        return this.ordinal();
    }

    public static OPERATION_STATUS forValue(int value) {
        return values()[value];
    }
}
