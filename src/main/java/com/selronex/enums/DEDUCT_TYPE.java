/*
 * Two deduction modes, coded 0 and 1 by ordinal.
 */
package com.selronex.enums;

/**
 * 当前扣分类型
 */
public enum DEDUCT_TYPE {
    /**
     * 自动扣分
     */
    AUTO_DEDUCT,

    /**
     * 手动扣分
     */
    MUNUAL_DEDUCT;

    public int getValue() {
        return this.ordinal();
    }

    /**
     * Throws ArrayIndexOutOfBoundsException for any value except 0 or 1.
     */
    public static DEDUCT_TYPE forValue(int value) {
        return values()[value];
    }
}
