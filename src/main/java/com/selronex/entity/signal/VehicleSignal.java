/*
 * Links a raw status index to a program enum code, with an IsHighEffective flag and an Id.
 */
package com.selronex.entity.signal;

/**
 * 车辆信号
 */
public class VehicleSignal {

    /**
     * 原始状态的信号Index
     */
    public int StatusIndex;
    /**
     * 程序中的枚举
     */
    public int ProgramEnum;

    public boolean IsHighEffective;

    public int Id;
}
