/*
 * Lists the vehicle signal kinds with codes from 0 to 33, maps codes back to constants, and
 * supplies a Chinese display label for each. Each constructor adds its constant to a shared map,
 * so forValue(14) returns SEAT_BELT and forValue(34) returns null. getLabel picks the label
 * through a switch. Its text can differ from the constants' doc comments: BRAKE_PEDAL shows 行车制动,
 * HANDBRAKE shows 驻车制动 and ENGINE_START shows 点火信号.
 */
package com.selronex.enums;

import android.annotation.SuppressLint;

import java.util.HashMap;

/**
 * 车辆操纵类型
 */
public enum SINGAL_TYPE {

    /**
     * 无信号
     */
    None(0),
    /**
     * 示宽灯
     */
    WIDTH_LIGHT(1),
    /**
     * 近光灯
     */
    NEAR_LIGHT(2),
    /**
     * 远光灯
     */
    HIGH_BEAM(3),
    /**
     * 雾灯
     */
    FOGLAMP(4),
    /**
     * 左转灯
     */
    TURN_LEFT(5),
    /**
     * 右转灯
     */
    TURN_RIGHT(6),
    /**
     * 倒车灯
     */
    BACKCAR(7),
    /**
     * acc信号
     */
    ACC(8),
    /**
     * 引擎启动
     */
    ENGINE_START(9),
    /**
     * 离合
     */
    ONOFF_STATE(10),
    /**
     * 刹车踏板
     */
    BRAKE_PEDAL(11),
    /**
     * 加速踏板
     */
    ACCELERATORPEDAL(12),
    /**
     * 手刹
     */
    HANDBRAKE(13),
    /**
     * 安全带
     */
    SEAT_BELT(14),
    /**
     * 车门关
     */
    DOOR_CLOSE(15),
    /**
     * 喇叭
     */
    SPEAKER(16),
    /**
     * 经过车头
     */
    AFTERHEAD(17),
    /**
     * 经过车尾
     */
    AFTRTTAIL(18),
    /**
     * 离开驾驶座
     */
    LEAVEDRIVERCAB(19),
    /**
     * 左后视镜
     */
    LEFTMIRROR(20),
    /**
     * 右后视镜
     */
    RIGHTMIRROR(21),
    /**
     * 调整座椅
     */
    ADJUSTSEAT(22),
    /**
     * 档位轨迹A1
     */
    GEARS_TRACK_A1(23),
    /**
     * 档位轨迹A2
     */
    GEARS_TRACK_A2(24),
    /**
     * 档位轨迹A3
     */
    GEARS_TRACK_A3(25),
    /**
     * 档位轨迹B1
     */
    GEARS_TRACK_B1(26),
    /**
     * 档位轨迹B2
     */
    GEARS_TRACK_B2(27),
    /**
     * 档位轨迹B3
     */
    GEARS_TRACK_B3(28),
    /**
     * 溜车
     */
    SLIPCAR(29),

    /**
     * 空档
     */
    GEARS_NEUTRAL(30),

    /**
     * 内后视镜
     */
    INSIDE_REARVIEW_MIRROR(31),


    /**
     * 左外后视镜
     */
    LEFT_OUT_REARVIEW_MIRROR(32),


    /**
     * 调整座椅
     */
    UNDER_SEAT(33);

    private int intValue;
    private static HashMap<Integer, SINGAL_TYPE> mappings;

    /**
     * Suppresses the Android lint hint to use SparseArray for Integer keys, so the code keeps a
     * HashMap. The map is created lazily here because constructors call this before static field
     * initializers would run. An initializer on mappings would wipe the registered entries
     * afterwards.
     */
    @SuppressLint("UseSparseArrays")
    private static synchronized HashMap<Integer, SINGAL_TYPE> getMappings() {
        if (mappings == null)
            mappings = new HashMap<Integer, SINGAL_TYPE>();
        return mappings;
    }

    SINGAL_TYPE(int value) {
        intValue = value;
        getMappings().put(value, this);
    }

    public int getValue() {
        return intValue;
    }

    /**
     * Looks up by declared code, not by ordinal. Codes 0 to 33 happen to match the ordinals. A new
     * constant needs a unique code, or put overwrites the earlier entry and forValue returns the
     * newer constant.
     */
    public static SINGAL_TYPE forValue(int value) {
        return getMappings().get(value);
    }

    public static String getLabel(SINGAL_TYPE type) {
        // This is the fallback label. None has no case, so it returns 未使用, and so would any
        // constant added later without a case.
        String strResult = "未使用";
        // A null type makes this switch throw NullPointerException, so callers must check for null
        // first.
        switch (type) {
            case WIDTH_LIGHT:
                strResult = "示宽灯";
                break;
            case NEAR_LIGHT:
                strResult = "近光灯";
                break;
            case HIGH_BEAM:
                strResult = "远光灯";
                break;
            case FOGLAMP:
                strResult = "雾灯";
                break;
            case TURN_LEFT:
                strResult = "左转";
                break;
            case TURN_RIGHT:
                strResult = "右转";
                break;
            case BACKCAR:
                strResult = "倒车";
                break;
            case ACC:
                strResult = "ACC信号";
                break;
            // The ENGINE_START label reads 点火信号, not the term in its doc comment.
            case ENGINE_START:
                strResult = "点火信号";
                break;
            case ONOFF_STATE:
                strResult = "离合";
                break;
            // BRAKE_PEDAL and HANDBRAKE below use the 行车制动 and 驻车制动 terms instead of their
            // doc-comment wording.
            case BRAKE_PEDAL:
                strResult = "行车制动";
                break;
            case ACCELERATORPEDAL:
                strResult = "加速踏板";
                break;
            case HANDBRAKE:
                strResult = "驻车制动";
                break;
            case SEAT_BELT:
                strResult = "安全带";
                break;
            case DOOR_CLOSE:
                strResult = "车门关";
                break;
            case SPEAKER:
                strResult = "喇叭";
                break;
            case AFTERHEAD:
                strResult = "经过车头";
                break;
            case AFTRTTAIL:
                strResult = "经过车尾";
                break;
            case LEAVEDRIVERCAB:
                strResult = "离开驾驶座";
                break;
            case LEFTMIRROR:
                strResult = "左后视镜";
                break;
            case RIGHTMIRROR:
                strResult = "右后视镜";
                break;
            // ADJUSTSEAT shows 座椅调节, while UNDER_SEAT further down shows 调整座椅. Both doc comments
            // read 调整座椅, but their labels stay distinct.
            case ADJUSTSEAT:
                strResult = "座椅调节";
                break;
            case GEARS_TRACK_A1:
                strResult = "档位轨迹A1";
                break;
            case GEARS_TRACK_A2:
                strResult = "档位轨迹A2";
                break;
            case GEARS_TRACK_A3:
                strResult = "档位轨迹A3";
                break;
            case GEARS_TRACK_B1:
                strResult = "档位轨迹B1";
                break;
            case GEARS_TRACK_B2:
                strResult = "档位轨迹B2";
                break;
            case GEARS_TRACK_B3:
                strResult = "档位轨迹B3";
                break;
            case SLIPCAR:
                strResult = "溜车";
                break;
            case GEARS_NEUTRAL:
                strResult = "空档";
                break;
            // INSIDE_REARVIEW_MIRROR and LEFT_OUT_REARVIEW_MIRROR are separate from LEFTMIRROR and
            // RIGHTMIRROR above and have their own labels.
            case INSIDE_REARVIEW_MIRROR:
                strResult = "内后视镜";
                break;

            case LEFT_OUT_REARVIEW_MIRROR:
                strResult = "左外后视镜";
                break;
            // Each case ends in break. Without one, the value would fall into the next case and
            // that case's text would replace the label.
            case UNDER_SEAT:
                strResult = "调整座椅";
                break;

        }

        return strResult;
    }
}
