/*
 * Maps the signal sources Bluetooth, Wi-Fi and serial port to codes 0, 1 and 2, and maps those
 * codes back.
 */
package com.selronex.enums;

import java.util.HashMap;

/**
 * 信号来源
 */
public enum SIGNAL_SOURCE {
    BLUETOOTH(0),
    WIFI(1),
    SERIALPORT(2);

    private int intValue;
    private static HashMap<Integer, SIGNAL_SOURCE> mappings;

    /**
     * Built lazily so the constructors can register before static field initializers would run.
     */
    private static synchronized HashMap<Integer, SIGNAL_SOURCE> getMappings() {
        if (mappings == null) mappings = new HashMap<Integer, SIGNAL_SOURCE>();
        return mappings;
    }

    SIGNAL_SOURCE(int value) {
        intValue = value;
        getMappings().put(value, this);
    }

    public int getValue() {
        return intValue;
    }

    /**
     * Returns null for any code that has no constant.
     */
    public static SIGNAL_SOURCE forValue(int value) {
        return getMappings().get(value);
    }
}
