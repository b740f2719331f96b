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
    /**
     * Has no initializer, so entries put in by the constructors survive class initialization;
     * adding one would empty the map.
     */
    private static HashMap<Integer, OPERATION_TYPE> mappings;

    private static synchronized HashMap<Integer, OPERATION_TYPE> getMappings() {
        if (mappings == null) mappings = new HashMap<>();
        return mappings;
    }

    OPERATION_TYPE(int value) {
        intValue = value;
        // An enum constructor may not read this static field directly, so it goes through
        // getMappings().
        getMappings().put(value, this);
    }

    public int getValue() {
        return intValue;
    }

    public static OPERATION_TYPE forValue(int value) {
        // Returns null for codes outside 0-23.
        return getMappings().get(value);
    }

    //获取对应的模式名称
    public static String forString(OPERATION_TYPE type) {
        // Default for NONE and any code without a case below; a new constant also needs a case
        // here.
        String strReturn = "未定义";
        // A null type throws NullPointerException here.
        switch (type.getValue()) {
            //上车准备
            case 1:
                strReturn = "上车准备";
                break;
            //模拟灯光随机

            case 2:
                // Label omits 随机 from the constant's own comment.
                strReturn = "模拟灯光";
                break;
            //起步

            case 3:
                strReturn = "起步";
                break;
            //直线行驶

            case 4:
                strReturn = "直线行驶";
                break;
            //变更车道

            case 5:
                strReturn = "变更车道";
                break;
            //通过人行横道

            case 6:
                strReturn = "通过人行横道";
                break;
            //通过学校

            case 7:
                strReturn = "通过学校";
                break;
            //通过公交站
            case 8:
                strReturn = "通过公交站";
                break;
            //路口左转

            case 9:
                strReturn = "路口左转";
                break;
            //路口右转
            case 10:
                strReturn = "路口右转";
                break;
            //路口直行
            case 11:
                strReturn = "路口直行";
                break;
            //最低限速
            case 12:
                strReturn = "最低限速";
                break;
            //减速让行
            case 13:
                strReturn = "减速让行";
                break;
            //掉头
            case 14:
                strReturn = "掉头";
                break;
            //超车
            case 15:
                strReturn = "超车";
                break;
            //会车
            case 16:
                strReturn = "会车";
                break;
            //加挡操作
            case 17:
                // Label spells 档 although the comment above uses 挡.
                strReturn = "加档操作";
                break;

            //减挡操作
            case 18:
                strReturn = "减档操作";
                break;
            // No comment above, but this maps SHIFT_GEAR.
            case 19:
                strReturn = "加减档操作";
                break;
            //靠边停车
            case 20:
                strReturn = "靠边停车";
                break;
            //综合评判
            case 21:
                strReturn = "综合评判";
                break;
            //环岛
            case 22:
                strReturn = "环岛";
                break;
            //隧道
            case 23:
                strReturn = "隧道";
                break;
        }
        return strReturn;
    }
}
