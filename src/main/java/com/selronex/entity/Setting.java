/*
 * Copies a fixed set of named parameters out of the Parameter singleton into Key/Value items and
 * writes them back. initSetting reads each name through getSettingByName; a caller may then change
 * the items' Value fields, and saveSetting pushes every item back to Parameter under its key.
 * Nothing is cached here: each call reads or writes Parameter directly.
 */
package com.selronex.entity;

import com.selronex.common.Parameter;

import java.util.ArrayList;
import java.util.List;

public class Setting {
	/**
	 * Item is an inner, non-static class, so every instance needs an enclosing Setting; Value is
	 * an untyped Object taken from Parameter as-is.
	 */
	public class Item {
		public String Key;
		public Object Value;
	}
	
	/**
	 * Builds a new list of 47 items, one per name below, in the written order, which is also the
	 * order saveSetting writes them back. To expose another parameter, add its name here.
	 */
	public static List<Item> initSetting(){
		List<Item> settings = new ArrayList<Item>();
		
		settings.add(Setting.getSettingByName("GearMinSpeed1"));
		settings.add(Setting.getSettingByName("GearMaxSpeed1"));
		settings.add(Setting.getSettingByName("GearMinSpeed2"));
		settings.add(Setting.getSettingByName("GearMaxSpeed2"));
		settings.add(Setting.getSettingByName("GearMinSpeed3"));
		settings.add(Setting.getSettingByName("GearMaxSpeed3"));
		settings.add(Setting.getSettingByName("GearMinSpeed4"));
		settings.add(Setting.getSettingByName("GearMaxSpeed4"));
		settings.add(Setting.getSettingByName("OpenFireEngineSpeed"));
		settings.add(Setting.getSettingByName("EngineIdlingSpeed"));
		settings.add(Setting.getSettingByName("WholeEngineSpeed"));
		settings.add(Setting.getSettingByName("SpeedRestriction"));
		settings.add(Setting.getSettingByName("MinimumSpeed"));
		settings.add(Setting.getSettingByName("HighestSpeed"));
		settings.add(Setting.getSettingByName("SpeedMileage"));
		settings.add(Setting.getSettingByName("QueliSound"));
		settings.add(Setting.getSettingByName("DisqueliSound"));
		settings.add(Setting.getSettingByName("PulseFactor"));
		settings.add(Setting.getSettingByName("GearMinValue1"));
		settings.add(Setting.getSettingByName("GearMaxValue1"));
		settings.add(Setting.getSettingByName("GearMinValue2"));
		settings.add(Setting.getSettingByName("GearMaxValue2"));
		settings.add(Setting.getSettingByName("GearMinValue3"));
		settings.add(Setting.getSettingByName("GearMaxValue3"));
		settings.add(Setting.getSettingByName("GearMinValue4"));
		settings.add(Setting.getSettingByName("GearMaxValue4"));
		settings.add(Setting.getSettingByName("GearMinValue5"));
		settings.add(Setting.getSettingByName("GearMaxValue5"));
		settings.add(Setting.getSettingByName("GearDistince1"));
		settings.add(Setting.getSettingByName("GearDistince2"));
		settings.add(Setting.getSettingByName("ThreeAngle"));
		settings.add(Setting.getSettingByName("ThreeMinTrunTimes"));
		settings.add(Setting.getSettingByName("GearRateChange"));
		settings.add(Setting.getSettingByName("NullGearTimeLimit"));
		settings.add(Setting.getSettingByName("NullGearTimeLimitOnoff"));
		settings.add(Setting.getSettingByName("HandbrakeSpeedCheck"));
		settings.add(Setting.getSettingByName("PullOverHandbrakeTimer"));
		settings.add(Setting.getSettingByName("GPSAngleError"));
		settings.add(Setting.getSettingByName("RangeErrorP2P"));
		settings.add(Setting.getSettingByName("StartEngineMinSpeed"));
		settings.add(Setting.getSettingByName("StartEngineMaxSpeed"));
		settings.add(Setting.getSettingByName("StartingTimeLimit"));
		settings.add(Setting.getSettingByName("OverTakingReturnDist"));
		settings.add(Setting.getSettingByName("MoreShiftGearList"));
		settings.add(Setting.getSettingByName("ShiftGearList"));
		settings.add(Setting.getSettingByName("PullOverCloseDoorTimeLimit"));
		settings.add(Setting.getSettingByName("ChangeEffectDist"));
		
		return settings;
	}
	
	/**
	 * Writes each item's Value under its Key in list order; an empty list writes nothing, and a
	 * null list throws NullPointerException.
	 */
	public static void saveSetting(List<Item> settings){
		for (Item item : settings) {
			Parameter.GetInstance().setValue(item.Key, item.Value);
		}
	}
	
	/**
	 * Creates a throwaway Setting only to serve as the enclosing instance the inner Item needs;
	 * Key is the given name and Value whatever Parameter currently returns for it.
	 */
	private static Item getSettingByName(String name) {
		Setting setting = new Setting();
		Item item = setting.new Item();
		item.Key = name;
		item.Value = Parameter.GetInstance().getValue(name);
		return item;
	}
}
