/*
 * Names the device command codes and maps each code back to its constant. Each constructor
 * registers its constant in a shared map under its code. The codes are not contiguous, so
 * forValue(177) gives RECHARGE_CALLBACK, while an unused code such as 7 gives null.
 */
package com.selronex.enums;

import java.util.HashMap;

/**
 * 命令类型
 */
public enum COMMAND_TYPE {
    /**
     * 实时数据上传
     */
    REAL_TIME(1),
    /**
     * 开始停止数据采集
     */
    RUN_OUT_TIME(2),
    /**
     * 心跳
     */
    HEART_BEAT(3),
    /**
     * GPS位置上传频率
     */
    GPS_FREQUENCY(4),
    /**
     * 实时数据上传频率
     */
    REAL_FREQUENCY(5),
    /**
     * 进入休眠
     */
    SLEEP(6),
    /**
     * 充值
     */
    RECHARGE(161),
    /**
     * 充值回调
     */
    RECHARGE_CALLBACK(177),
    /**
     * 解锁
     */
    UNLOCK(162),
    /**
     * 解锁回调
     */
    UNLOCK_CALLBACK(178),
    /**
     * 清除余额及剩余时间
     */
    CLEAR(255),

    /**
     * 下载版本
     */
    LOAD_VERSION(241),
    /**
     * 版本回调
     */
    VERSION_CALLBACK(242),
    /**
     * 重启设备程序
     */
    RESTART(243);

    private int intValue;
    private static HashMap<Integer, COMMAND_TYPE> mappings;

    /**
     * The map is built lazily because enum constructors run before the class's other static
     * initializers. An initializer on mappings would run after all constants had registered and
     * replace the filled map with an empty one.
     */
    private static synchronized HashMap<Integer, COMMAND_TYPE> getMappings() {
        if (mappings == null) mappings = new HashMap<>();
        return mappings;
    }

    COMMAND_TYPE(int value) {
        intValue = value;
        getMappings().put(value, this);
    }

    public int getValue() {
        return intValue;
    }

    public static COMMAND_TYPE forValue(int value) {
        return getMappings().get(value);
    }
}
