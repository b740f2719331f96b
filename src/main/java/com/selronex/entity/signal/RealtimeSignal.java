/*
 * Holds one snapshot of vehicle state as public mutable fields. These cover speed, mileage, gear
 * and GPS readings, the source equipment and command, and one boolean for each lamp, pedal, seat,
 * mirror or door signal. Each field starts at its Java default until something fills it. Booleans
 * read false and numbers read zero. The lists, the date, the enums and the char array read null.
 */
package com.selronex.entity.signal;

import com.selronex.entity.BaseEntity;
import com.selronex.enums.COMMAND_TYPE;
import com.selronex.enums.EQUIPMENT_MODE;
import com.selronex.enums.LIGHT_TYPE;

import java.util.Date;
import java.util.List;

public class RealtimeSignal extends BaseEntity {
    //车速
    public int Speed;
    //累计里程
    public long Mileage;
    //ecu转速
    public int EngineSpeed;
    //角度
    public double AngleNow;
    //档位
    public int Gears;
    //档位行驶比例
    public double GearsRadio;
    //地图偏向角度
    public double GpsDirection;
    //经度
    public double Longitude;
    //纬度
    public double Latitude;
    //经度半球
    public char LongitudeH;
    //纬度半球
    public char LatitudeH;
    //GPS有效
    public boolean GpsState;
    //当前时间
    public Date GpsDate;
    //剩余多少时间
    public int SurplusTime;
    //本次滑行里程
    public int SliponDistance;
    //设备唯一id
    public String TerminalNo;
    //GPS/Obd/CB
    public EQUIPMENT_MODE Type;
    public boolean OpenFire;
    /**
     * This list of lit lamps is null until it is assigned, so readers must check it before
     * iterating.
     */
    public List<LIGHT_TYPE> OpenLightList;
    //需要设置的某个灯泡
    public List<LIGHT_TYPE> ChangeOpenLightList;
    //离合
    public boolean OnOff;
    public int MS;
    //命令类型
    public COMMAND_TYPE Command;
    //经过车头
    public boolean AfterHead;
    //经过车尾
    public boolean AfterTail;
    //src信号
    public char[] PrimitiveStatus;
    /**
     * Each lamp flag below defaults to false, so a snapshot that nobody has filled reports every
     * lamp as off.
     */
    public boolean WidthLight;
    public boolean NearLight;
    public boolean HighBeam;
    public boolean FogLamps;
    public boolean TurnLeft;
    public boolean TurnRight;
    public boolean BackCar;
    public boolean AccOpen;
    //点火信号
    public boolean StartSwitchOpen;
    //熄火
    public boolean FireOff;
    //引擎启动
    public boolean EngineStart;
    //刹车踏板
    public boolean BrakePedal;
    //加速踏板
    public boolean AcceleratorPedal;
    //手刹
    public boolean Handbrake;
    //空档
    public boolean IsNeutral;
    //安全带
    public boolean SeatBelt;
    //车门关
    public boolean DoorClosed;
    //喇叭
    public boolean Speaker;
    //离开驾驶座
    public boolean LeaveDriveCab;
    //左后视镜
    public boolean LeftMirror;
    //右后镜
    public boolean RightMirror;
    //解锁
    public boolean Unlock;
    //调整座椅
    public boolean AdjustSeat;
    //溜车
    public boolean SlipCar;

}
