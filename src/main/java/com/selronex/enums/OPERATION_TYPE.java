/*
 * Names the driving-test operation items with fixed codes from 0 to 23, maps codes back to
 * constants, and gives each one a Chinese display label. Each constructor registers its constant
 * in a shared map, so forValue looks codes up there. It returns null for an unknown code such as
 * 24. forString picks the label through a switch. The label can differ from the constant's own doc
 * comment, for example 起步 for VEHICLE_START and 模拟灯光 for SIMULATED_LIGHT_RANDOM.
 */
package com.selronex.enums;

import java.util.HashMap;

/**
 * 操作类型
 */
public enum OPERATION_TYPE {

    /**
     * 未定义
     */
    NONE(0),

    /**
     * 上车准备
     */
    PREPARATION_WITH_GETON(1),

    /**
     * 模拟灯光随机
     */
    SIMULATED_LIGHT_RANDOM(2),

    /**
     * 车辆起步
     */
    VEHICLE_START(3),

    /**
     * 直线行驶
     */
    STRAIGHTLINE_DRIVING(4),

    /**
     * 变更车道
     */
    CHANGE_LINES(5),

    /**
     * 通过人行横道
     */
    THROUGH_CROSSWALK(6),

    /**
     * 通过学校
     */
    THROUGH_SCHOOL(7),

    /**
     * 通过公交站
     */
    THROUGH_BUSSTATION(8),

    /**
     * 路口左转
     */
    TRUN_LEFT(9),

    /**
     * 路口右转
     */
    TRUN_RIGHT(10),

    /**
     * 路口直行
     */
    TRUN_STRAIGHT(11),

    /**
     * 最低限速
     */
    LOW_LIMITSPEED(12),

    /**
     * 减速让行
     */
    REDUCE_SPEED(13),

    /**
     * 掉头
     */
    TRUN_AROUND(14),

    /**
     * 超车
     */
    OVER_TAKE(15),

    /**
     * 会车
     */
    MEETING(16),

    /**
     * 加挡操作
     */
    ADD_GEAR(17),

    /**
     * 减挡操作
     */
    DEC_GEAR(18),

    /**
     * 加减挡操作
     */
    SHIFT_GEAR(19),

    /**
     * 靠边停车
     */
    PULL_OVER(20),

    /**
     * 综合评判
     */
    COMPREHENSIVE_EVALUATION(21),

    /**
     * 环岛
     */
    AROUND_ISLAND(22),

    /**
     * 隧道
     */
    THROUGH_TUNNEL(23);

    private int intValue;
    private static HashMap<Integer, OPERATION_TYPE> mappings;

    /**
     * Created on first use because the constructors below call this before the enum's own static
     * initialization would run. An initializer on mappings would clear the entries that had
     * already registered.
     */
    private static synchronized HashMap<Integer, OPERATION_TYPE> getMappings() {
        if (mappings == null) mappings = new HashMap<>();
        return mappings;
    }

    OPERATION_TYPE(int value) {
        intValue = value;
        getMappings().put(value, this);
    }

    public int getValue() {
        return intValue;
    }

    /**
     * Looks up by declared code, not by ordinal. Codes 0 to 23 match the ordinals today. Reusing a
     * code in a new constant would make put overwrite the earlier entry, and forValue would then
     * return the later constant.
     */
    public static OPERATION_TYPE forValue(int value) {
        return getMappings().get(value);
    }

    //获取对应的模式名称
    public static String forString(OPERATION_TYPE type) {
        // This is the fallback label. NONE has no case, so it returns 未定义, and so would any
        // constant added later without its own case.
        String strReturn = "未定义";
        // Switching on a null type throws NullPointerException, so callers must pass a real
        // constant.
        switch (type) {
            //上车准备
            case PREPARATION_WITH_GETON:
                strReturn = "上车准备";
                // Every case ends in break. Dropping one would let the next case overwrite the
                // label, for example turning VEHICLE_START into 直线行驶.
                break;
            //模拟灯光随机

            case SIMULATED_LIGHT_RANDOM:
                strReturn = "模拟灯光";
                break;
            //起步

            case VEHICLE_START:
                strReturn = "起步";
                break;
            //直线行驶

            case STRAIGHTLINE_DRIVING:
                strReturn = "直线行驶";
                break;
            //变更车道

            case CHANGE_LINES:
                strReturn = "变更车道";
                break;
            //通过人行横道

            case THROUGH_CROSSWALK:
                strReturn = "通过人行横道";
                break;
            //通过学校

            case THROUGH_SCHOOL:
                strReturn = "通过学校";
                break;
            //通过公交站
            case THROUGH_BUSSTATION:
                strReturn = "通过公交站";
                break;
            //路口左转

            case TRUN_LEFT:
                strReturn = "路口左转";
                break;
            //路口右转
            case TRUN_RIGHT:
                strReturn = "路口右转";
                break;
            //路口直行
            case TRUN_STRAIGHT:
                strReturn = "路口直行";
                break;
            //最低限速
            case LOW_LIMITSPEED:
                strReturn = "最低限速";
                break;
            //减速让行
            case REDUCE_SPEED:
                strReturn = "减速让行";
                break;
            //掉头
            case TRUN_AROUND:
                strReturn = "掉头";
                break;
            //超车
            case OVER_TAKE:
                strReturn = "超车";
                break;
            //会车
            case MEETING:
                strReturn = "会车";
                break;
            //加挡操作
            case ADD_GEAR:
                // ADD_GEAR, DEC_GEAR and SHIFT_GEAR use the 档 character in their labels, while
                // their doc comments use 挡.
                strReturn = "加档操作";
                break;

            //减挡操作
            case DEC_GEAR:
                strReturn = "减档操作";
                break;
            // SHIFT_GEAR gets its own combined label, so it is never reported as either of the two
            // single gear operations.
            case SHIFT_GEAR:
                strReturn = "加减档操作";
                break;
            //靠边停车
            case PULL_OVER:
                strReturn = "靠边停车";
                break;
            //综合评判
            case COMPREHENSIVE_EVALUATION:
                strReturn = "综合评判";
                break;
            //环岛
            case AROUND_ISLAND:
                strReturn = "环岛";
                break;
            //隧道
            case THROUGH_TUNNEL:
                strReturn = "隧道";
                break;
        }
        return strReturn;
    }
}
