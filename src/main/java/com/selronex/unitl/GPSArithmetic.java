/*
 * Spherical geometry with an Earth radius of 6378137 m: the haversine distance between two
 * coordinates, and moving a Point along its own GPS heading.
 */
package com.selronex.unitl;

import com.selronex.entity.Point;

public class GPSArithmetic {
	/** 地球半径（米） */
	private static final double EARTH_RADIUS = 6378137;

	/** 两点间距离（米），纬度在前 */
	public static double GetDistance(double lat1, double lng1, double lat2, double lng2) {
		double radLat1 = Math.toRadians(lat1);
		double radLat2 = Math.toRadians(lat2);
		double a = radLat1 - radLat2;
		double b = Math.toRadians(lng1) - Math.toRadians(lng2);
		// Haversine formula. For example, two points 0.001° of latitude apart come out at about
		// 111 m.
		double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2)
				+ Math.cos(radLat1) * Math.cos(radLat2) * Math.pow(Math.sin(b / 2), 2)));
		return s * EARTH_RADIUS;
	}

	/** 沿点的方向移动，正数向前，负数向后 */
	public static void GPSOffSet(Point p, int metres) {
		double direction = Math.toRadians(p.GpsDirection);
		double dLat = metres * Math.cos(direction) / EARTH_RADIUS;
		// The east step is divided by cos(latitude) because a degree of longitude narrows away
		// from the equator. The Point's Latitude and Longitude are changed in place.
		double dLng = metres * Math.sin(direction) / (EARTH_RADIUS * Math.cos(Math.toRadians(p.Latitude)));
		p.Latitude += Math.toDegrees(dLat);
		p.Longitude += Math.toDegrees(dLng);
	}
}
