/*
 * Maps four start methods to codes 0 to 3 and back. Each constructor registers its constant in a
 * shared map that is built lazily, so forValue returns null for any code outside 0 to 3.
 */
package com.selronex.enums;

import java.util.HashMap;

/**
 * 启动类型
 */
public enum START_TYPE {
    /**
     * 指令启动
     */
    ORDER_START(0),
    /**
     * 对点启动
     */
    MATCH_START(1),
    /**
     * 分步启动
     */
    STEP_START(2),
    /**
     * 整体启动
     */
    WHOLE_START(3);

    private int intValue;
    private static HashMap<Integer, START_TYPE> mappings;

    /**
     * Created on first call because the constructors run before static field initializers would.
     */
    private static synchronized HashMap<Integer, START_TYPE> getMappings() {
        if (mappings == null) mappings = new HashMap<>();
        return mappings;
    }

    START_TYPE(int value) {
        intValue = value;
        getMappings().put(value, this);
    }

    public int getValue() {
        return intValue;
    }

    public static START_TYPE forValue(int value) {
        return getMappings().get(value);
    }
}
