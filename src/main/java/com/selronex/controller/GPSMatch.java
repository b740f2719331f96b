/*
 * Decides when a realtime GPS signal has reached a key route point. Headings must first agree
 * within a tolerance. The point is then tracked by its last distance in a shared static map, and a
 * later in-range signal returns true once. GetInstance hands out one shared instance, and ReSet
 * empties the tracking map between runs.
 */
package com.selronex.controller;

import com.selronex.common.Parameter;
import com.selronex.entity.Point;
import com.selronex.entity.signal.RealtimeSignal;
import com.selronex.unitl.GPSArithmetic;

import java.util.Hashtable;

/**
 * 关键点GPS位置匹配
 */
public class GPSMatch {
    public static GPSMatch _GPSMatch = null;
    /**
     * Keyed by "longitude,latitude,direction" of a point, holding the last in-range distance;
     * constructing any instance replaces this shared map.
     */
    static protected Hashtable<String, Double> AlertPoints = null;

    public static GPSMatch GetInstance() {
        if (_GPSMatch == null)
            _GPSMatch = new GPSMatch();
        return _GPSMatch;
    }

    public void ReSet() {
        if (_GPSMatch != null)

            AlertPoints = new Hashtable<String, Double>();
    }

    public GPSMatch() {
        AlertPoints = new Hashtable<String, Double>();
    }

    /**
     * 比较采集信号与关键点位置
     *
     * @param point  关键点
     * @param signal 采集的信号
     * @return true=警告，false=未警告
     */
    public boolean matchPosition(Point point, RealtimeSignal signal) {
        boolean result = false;
        String pointstr = "";
        // Folds the heading difference into 0..180, e.g. headings 350 and 10 give 340, then 360 -
        // 340 = 20.
        int angle = (int) Math.abs(point.GpsDirection - signal.GpsDirection);
        if (angle > 180)
            angle = 360 - angle;
        pointstr = String.format("%s,%s,%s", point.Longitude,
                point.Latitude, point.GpsDirection);
        // A heading mismatch drops this point's tracking, so a later match starts over from a
        // first sighting.
        if (angle > Parameter.GetInstance().getValue("GPSAngleError", 15)) { // 角度差过大
            if (AlertPoints.containsKey(pointstr)) {
                AlertPoints.remove(pointstr);
            }
            return result;
        }
        double AlterDist = GPSArithmetic.GetDistance(signal.Latitude,
                signal.Longitude, point.Latitude, point.Longitude);
        if (AlertPoints.containsKey(pointstr)) {
            // Speed-based trigger range, e.g. speed 54 gives 54*1000/3600 = 15, then 15/1.5 = 10.
            double AlterDistLess = Math.round(signal.Speed * 1000 / 3600.0
                    / 1.5);
            // Fires when approaching and inside that range, or when moving away and beyond it;
            // either way every tracked point is cleared, not just this one.
            if ((AlertPoints.get(pointstr) >= AlterDist)
                    && (AlterDist <= AlterDistLess)) {
                AlertPoints.clear();
                return true;
            } else if ((AlertPoints.get(pointstr) < AlterDist)
                    && (AlterDist > AlterDistLess)) {
                AlertPoints.clear();
                return true;
            }
        }
        // A first in-range sighting only records the distance and returns false, so an alert needs
        // at least two calls.
        if (AlterDist <= Parameter.GetInstance()
                .getValue("RangeErrorP2P", 15)) {// 匹配
            AlertPoints.put(pointstr, AlterDist);
        } else {// 此点未匹配
            // 去除报警信息
            if (AlertPoints.containsKey(pointstr)) {
                AlertPoints.remove(pointstr);
            }
        }
        return result;
    }


}
