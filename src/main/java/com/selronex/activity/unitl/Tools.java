/*
 * Builds fixed lookup tables that link driving-test item names in Chinese, OPERATION_TYPE
 * constants and icon ids from R.drawable. There are three kinds of key: the display-name string,
 * the enum constant itself, and the enum constant's name as a string. The methods share no state.
 * Each call builds and returns a new collection, so a caller may change its copy without affecting
 * later calls. Entries that belong together across tables are kept in step by hand:
 * getPointNameList and getPointIconList pair by index, and getDrawMapByEnumStr and
 * getNameMapByEnumStr pair by key.
 */
package com.selronex.activity.unitl;

import android.app.Application;

import com.selronex.R;
import com.selronex.entity.ExamInfo;
import com.selronex.enums.OPERATION_TYPE;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 存放各种常用方法类
 */
public class Tools extends Application{
	
	/**
	 * 获取项目点名称与图标得Map
	 */
	public Map<String, Integer> getPointMap(){
		// Keyed by the exact display string, so a lookup must match these spellings character for
		// character; get returns null for any other key, and unboxing that null to int throws
		// NullPointerException.
		Map<String, Integer> map = new HashMap<String, Integer>();
		// 21 entries, including the preparation and start items that the two parallel lists below
		// leave out.
		map.put("上车准备", R.drawable.preparation);
		map.put("起步", R.drawable.vehicle_start);
		map.put("直线行驶", R.drawable.straight_line_driving);
		map.put("变更车道", R.drawable.change_line);
		map.put("通过人行横道", R.drawable.pass_crosswalk);
		map.put("通过学校区域", R.drawable.pass_school);
		map.put("通过公共汽车站", R.drawable.pass_busstop);
		map.put("路口左转", R.drawable.front_crossing_turn_left);
		map.put("路口右转", R.drawable.front_crossing_turn_right);
		map.put("路口直行", R.drawable.front_crossing_gostraight);
		map.put("最低限速", R.drawable.road_minimum_speed);
		map.put("减速让行", R.drawable.drive_slowdown);
		map.put("掉头", R.drawable.front_crossing_turn_around);
		map.put("会车", R.drawable.meeting);
		map.put("超车", R.drawable.overtaking);
		map.put("加档", R.drawable.add_gear);
		map.put("减档", R.drawable.dec_gear);
		map.put("加减档", R.drawable.shift_gear);
		map.put("隧道", R.drawable.tunnel);
		map.put("环岛", R.drawable.round_island);
		map.put("靠边停车", R.drawable.pullover);
		return map;
	}
	
	
	/**
	 * 获取项目点名称List，（与getPointIconList()返回图标一一对应）
	 */
	public List<String> getPointNameList(){
		// Holds 19 names and starts at 直线行驶, so it has no entries for 上车准备 or 起步. The position of
		// each name is significant because getPointIconList is read with the same index.
		List<String> pointNames = new ArrayList<String>();
		pointNames.add("直线行驶");
		pointNames.add("变更车道");
		pointNames.add("通过人行横道");
		pointNames.add("通过学校区域");
		pointNames.add("通过公共汽车站");
		pointNames.add("路口左转");
		pointNames.add("路口右转");
		pointNames.add("路口直行");
		pointNames.add("最低限速");
		pointNames.add("减速让行");
		pointNames.add("掉头");
		pointNames.add("会车");
		pointNames.add("超车");
		pointNames.add("加档");
		pointNames.add("减档");
		pointNames.add("加减档");
		pointNames.add("隧道");
		pointNames.add("环岛");
		pointNames.add("靠边停车");
		return pointNames;
	}
	
	/**
	 * 获取项目点图标List，（与getPointNameList()返回名称一一对应）
	 */
	public List<Integer> getPointIconList(){
		// Index i here must stay the icon for name i of getPointNameList. For example, index 5 is
		// 路口左转 there and front_crossing_turn_left here. Inserting, removing or reordering an entry
		// in only one of the two lists shifts every later pairing.
		List<Integer> pointIcons = new ArrayList<Integer>();
		pointIcons.add(R.drawable.straight_line_driving);
		pointIcons.add(R.drawable.change_line);
		pointIcons.add(R.drawable.pass_crosswalk);
		pointIcons.add(R.drawable.pass_school);
		pointIcons.add(R.drawable.pass_busstop);
		pointIcons.add(R.drawable.front_crossing_turn_left);
		pointIcons.add(R.drawable.front_crossing_turn_right);
		pointIcons.add(R.drawable.front_crossing_gostraight);
		pointIcons.add(R.drawable.road_minimum_speed);
		pointIcons.add(R.drawable.drive_slowdown);
		pointIcons.add(R.drawable.front_crossing_turn_around);
		pointIcons.add(R.drawable.meeting);
		pointIcons.add(R.drawable.overtaking);
		pointIcons.add(R.drawable.add_gear);
		pointIcons.add(R.drawable.dec_gear);
		pointIcons.add(R.drawable.shift_gear);
		pointIcons.add(R.drawable.tunnel);
		pointIcons.add(R.drawable.round_island);
		pointIcons.add(R.drawable.pullover);
		return pointIcons;
	}
	
	/**
	 * 获取项目点名称与图标Map，与前面方法不同的是，Map的key不是String类型，用的是enums下的OPERATION_TYPE
	 */
	public Map<Object, Integer> getPointMapByEnum(){
		// The keys are the enum constants, so lookups must pass an OPERATION_TYPE value; a String
		// such as "VEHICLE_START" is never equal to a constant and gets null. The key type is
		// declared as Object, so the compiler does not reject such a lookup.
		Map<Object, Integer> map = new HashMap<Object, Integer>();
		map.put(OPERATION_TYPE.PREPARATION_WITH_GETON, R.drawable.preparation);
		map.put(OPERATION_TYPE.VEHICLE_START, R.drawable.vehicle_start);
		map.put(OPERATION_TYPE.STRAIGHTLINE_DRIVING, R.drawable.straight_line_driving);
		map.put(OPERATION_TYPE.CHANGE_LINES, R.drawable.change_line);
		map.put(OPERATION_TYPE.THROUGH_CROSSWALK, R.drawable.pass_crosswalk);
		map.put(OPERATION_TYPE.THROUGH_SCHOOL, R.drawable.pass_school);
		map.put(OPERATION_TYPE.THROUGH_BUSSTATION, R.drawable.pass_busstop);
		map.put(OPERATION_TYPE.TRUN_LEFT, R.drawable.front_crossing_turn_left);
		map.put(OPERATION_TYPE.TRUN_RIGHT, R.drawable.front_crossing_turn_right);
		map.put(OPERATION_TYPE.TRUN_STRAIGHT, R.drawable.front_crossing_gostraight);
		map.put(OPERATION_TYPE.LOW_LIMITSPEED, R.drawable.road_minimum_speed);
		map.put(OPERATION_TYPE.REDUCE_SPEED, R.drawable.drive_slowdown);
		map.put(OPERATION_TYPE.TRUN_AROUND, R.drawable.front_crossing_turn_around);
		map.put(OPERATION_TYPE.MEETING, R.drawable.meeting);
		map.put(OPERATION_TYPE.OVER_TAKE, R.drawable.overtaking);
		map.put(OPERATION_TYPE.ADD_GEAR, R.drawable.add_gear);
		map.put(OPERATION_TYPE.DEC_GEAR, R.drawable.dec_gear);
		map.put(OPERATION_TYPE.SHIFT_GEAR, R.drawable.shift_gear);
		map.put(OPERATION_TYPE.THROUGH_TUNNEL, R.drawable.tunnel);
		map.put(OPERATION_TYPE.AROUND_ISLAND, R.drawable.round_island);
		map.put(OPERATION_TYPE.PULL_OVER, R.drawable.pullover);
		// SIMULATED_LIGHT_RANDOM appears in the enum-keyed tables but has no entry in the
		// string-name map or the index-paired lists above.
		map.put(OPERATION_TYPE.SIMULATED_LIGHT_RANDOM, R.drawable.lighting01);
		return map;
	}
	
	/**
	 * 获取项目点与项目Icon，这里项目点直接用OPERATION_TYPE的枚举名字符串
	 */
	public Map<String, Integer> getDrawMapByEnumStr(){
		// The keys spell the OPERATION_TYPE constant names as written, so operationType.name()
		// gives a matching key: VEHICLE_START yields the vehicle_start icon. Renaming an enum
		// constant without editing this string leaves that constant with no icon (get returns
		// null).
		Map<String, Integer> map = new HashMap<String, Integer>();
		map.put("PREPARATION_WITH_GETON", R.drawable.preparation);
		map.put("VEHICLE_START", R.drawable.vehicle_start);
		map.put("STRAIGHTLINE_DRIVING", R.drawable.straight_line_driving);
		map.put("CHANGE_LINES", R.drawable.change_line);
		map.put("THROUGH_CROSSWALK", R.drawable.pass_crosswalk);
		map.put("THROUGH_SCHOOL", R.drawable.pass_school);
		map.put("THROUGH_BUSSTATION", R.drawable.pass_busstop);
		map.put("TRUN_LEFT", R.drawable.front_crossing_turn_left);
		map.put("TRUN_RIGHT", R.drawable.front_crossing_turn_right);
		map.put("TRUN_STRAIGHT", R.drawable.front_crossing_gostraight);
		map.put("LOW_LIMITSPEED", R.drawable.road_minimum_speed);
		map.put("REDUCE_SPEED", R.drawable.drive_slowdown);
		map.put("TRUN_AROUND", R.drawable.front_crossing_turn_around);
		map.put("MEETING", R.drawable.meeting);
		map.put("OVER_TAKE", R.drawable.overtaking);
		map.put("ADD_GEAR", R.drawable.add_gear);
		map.put("DEC_GEAR", R.drawable.dec_gear);
		map.put("SHIFT_GEAR", R.drawable.shift_gear);
		map.put("THROUGH_TUNNEL", R.drawable.tunnel);
		map.put("AROUND_ISLAND", R.drawable.round_island);
		map.put("PULL_OVER", R.drawable.pullover);
		map.put("SIMULATED_LIGHT_RANDOM", R.drawable.lighting01);
		return map;
	}
	
	/**
	 * 获取项目点与项目name，这里项目点直接用OPERATION_TYPE的枚举名字符串
	 * 要注意返回的name与上面Icon对应
	 */
	public Map<String, String> getNameMapByEnumStr(){
		// Keys must stay identical to those in getDrawMapByEnumStr so that one enum name yields
		// both a label and an icon. Several labels differ in wording from the other tables, for
		// example 通过隧道 here against 隧道 in getPointMap, so a label from this map cannot be fed back
		// into getPointMap.
		Map<String, String> map = new HashMap<String, String>();
		map.put("PREPARATION_WITH_GETON", "上车准备");
		map.put("VEHICLE_START", "起步");
		map.put("STRAIGHTLINE_DRIVING", "直线行驶");
		map.put("CHANGE_LINES", "变更车道");
		map.put("THROUGH_CROSSWALK", "通过人行横道");
		map.put("THROUGH_SCHOOL", "通过学校区域");
		map.put("THROUGH_BUSSTATION", "通过公交站台");
		map.put("TRUN_LEFT", "路口左转");
		map.put("TRUN_RIGHT", "路口右转");
		map.put("TRUN_STRAIGHT", "路口直行");
		map.put("LOW_LIMITSPEED", "最低限速");
		map.put("REDUCE_SPEED", "减速让行");
		map.put("TRUN_AROUND", "掉头");
		map.put("MEETING", "会车");
		map.put("OVER_TAKE", "超车");
		map.put("ADD_GEAR", "加档");
		map.put("DEC_GEAR", "减档");
		map.put("SHIFT_GEAR", "加减档");
		map.put("THROUGH_TUNNEL", "通过隧道");
		map.put("AROUND_ISLAND", "环岛");
		map.put("PULL_OVER", "靠边停车");
		map.put("SIMULATED_LIGHT_RANDOM", "灯光模拟");
		return map;
	}
	
	/**
	 * 获取项目点名称通过项目点类型，未列出的类型返回空字符串
	 */
	public String GetNameByProject(OPERATION_TYPE operationType){
		// The result starts as the empty string, so any constant without a case falls through the
		// switch and returns "".
		String name="";
		// A switch on a null enum reference throws NullPointerException before any case runs, so
		// callers must pass a non-null type.
		switch (operationType) {
		case PREPARATION_WITH_GETON:
			name = "上车准备";
			break;
		case SIMULATED_LIGHT_RANDOM:
			name = "灯光模拟";
			break;
		case VEHICLE_START:
			name = "起步";
			break;
		case STRAIGHTLINE_DRIVING:
			name = "直线行驶";
			break;
		case CHANGE_LINES:
			name = "变更车道";
			break;
		case THROUGH_CROSSWALK:
			name = "通过人行横道";
			break;
		case THROUGH_SCHOOL:
			name = "通过学校区域";
			break;
		case THROUGH_BUSSTATION:
			// The bus-station label here is 通过公交站, while getNameMapByEnumStr uses 通过公交站台; pick one
			// source when strings are compared.
			name = "通过公交站";
			break;
		case TRUN_LEFT:
			name = "路口左转";
			break;
		case TRUN_RIGHT:
			name = "路口右转";
			break;
		case TRUN_STRAIGHT:
			name = "路口直行";
			break;
		case LOW_LIMITSPEED:
			name = "最低限速";
			break;
		case REDUCE_SPEED:
			name = "减速让行";
			break;
		case TRUN_AROUND:
			name = "掉头";
			break;
		case OVER_TAKE:
			name = "超车";
			break;
		case MEETING:
			name = "会车";
			break;
		case ADD_GEAR:
			name = "加档";
			break;
		case DEC_GEAR:
			name = "减档";
			break;
		case SHIFT_GEAR:
			name = "加减档";
			break;
		case PULL_OVER:
			name = "靠边停车";
			break;
		case AROUND_ISLAND:
			name = "环岛";
			break;
		case THROUGH_TUNNEL:
			name = "通过隧道";
			break;
		}
		return name;
	}
	
	/**
	 * 初始化配置
	 */
	public List<ExamInfo> GenerateConfigItem(){
		// Builds one ExamInfo for each of the 21 configurable items, setting its type, label and
		// icon. The list order is the insertion order: preparation and start come first, then the
		// remaining constants in alphabetical order of their enum names.
		List<ExamInfo> ExamView = new ArrayList<ExamInfo>();
		
		ExamInfo examInfo = new ExamInfo();
		examInfo = new ExamInfo();
		// Each block fills a fresh ExamInfo before adding it. Reusing one object without the
		// following new ExamInfo() would make every list slot refer to the same instance, which
		// then holds the values of the last item.
		examInfo.Type = OPERATION_TYPE.PREPARATION_WITH_GETON;
		examInfo.Name = "上车准备";
		examInfo.ExamImage=R.drawable.preparation;
		ExamView.add(examInfo);

		examInfo = new ExamInfo();
		examInfo.Type = OPERATION_TYPE.VEHICLE_START;
		examInfo.Name = "起步";
		examInfo.ExamImage=R.drawable.vehicle_start;
		ExamView.add(examInfo);
		
		examInfo = new ExamInfo();
		examInfo.Type = OPERATION_TYPE.ADD_GEAR;
		examInfo.Name = "加档";
		examInfo.ExamImage=R.drawable.add_gear;
		ExamView.add(examInfo);

		examInfo = new ExamInfo();
		examInfo.Type = OPERATION_TYPE.AROUND_ISLAND;
		examInfo.Name = "环岛";
		examInfo.ExamImage=R.drawable.round_island;
		ExamView.add(examInfo);
		
		examInfo = new ExamInfo();
		examInfo.Type = OPERATION_TYPE.CHANGE_LINES;
		examInfo.Name = "变更车道";
		examInfo.ExamImage=R.drawable.change_line;
		ExamView.add(examInfo);
		
		examInfo = new ExamInfo();
		examInfo.Type = OPERATION_TYPE.DEC_GEAR;
		examInfo.Name = "减档";
		examInfo.ExamImage=R.drawable.dec_gear;
		ExamView.add(examInfo);
		
		examInfo = new ExamInfo();
		examInfo.Type = OPERATION_TYPE.LOW_LIMITSPEED;
		examInfo.Name = "最低限速";
		examInfo.ExamImage=R.drawable.road_minimum_speed;
		ExamView.add(examInfo);
		
		examInfo = new ExamInfo();
		examInfo.Type = OPERATION_TYPE.MEETING;
		examInfo.Name = "会车";
		examInfo.ExamImage=R.drawable.meeting;
		ExamView.add(examInfo);
		
		examInfo = new ExamInfo();
		examInfo.Type = OPERATION_TYPE.OVER_TAKE;
		examInfo.Name = "超车";
		examInfo.ExamImage=R.drawable.overtaking;
		ExamView.add(examInfo);
		
		examInfo = new ExamInfo();
		examInfo.Type = OPERATION_TYPE.PULL_OVER;
		examInfo.Name = "靠边停车";
		examInfo.ExamImage=R.drawable.pullover;
		ExamView.add(examInfo);
		
		examInfo = new ExamInfo();
		examInfo.Type = OPERATION_TYPE.REDUCE_SPEED;
		examInfo.Name = "减速让行";
		examInfo.ExamImage=R.drawable.drive_slowdown;
		ExamView.add(examInfo);
		
		examInfo = new ExamInfo();
		examInfo.Type = OPERATION_TYPE.SHIFT_GEAR;
		// The label for SHIFT_GEAR is 加减档操作 here, which differs from the 加减档 used by the other
		// tables.
		examInfo.Name = "加减档操作";
		examInfo.ExamImage=R.drawable.shift_gear;
		ExamView.add(examInfo);
		
		examInfo = new ExamInfo();
		examInfo.Type = OPERATION_TYPE.STRAIGHTLINE_DRIVING;
		examInfo.Name = "直线行驶";
		examInfo.ExamImage=R.drawable.straight_line_driving;
		ExamView.add(examInfo);
		
		examInfo = new ExamInfo();
		examInfo.Type = OPERATION_TYPE.THROUGH_BUSSTATION;
		// This label matches the key in getPointMap, so it can be used there to look up the same
		// pass_busstop icon.
		examInfo.Name = "通过公共汽车站";
		examInfo.ExamImage=R.drawable.pass_busstop;
		ExamView.add(examInfo);
		
		examInfo = new ExamInfo();
		examInfo.Type = OPERATION_TYPE.THROUGH_CROSSWALK;
		examInfo.Name = "通过人行横道";
		examInfo.ExamImage=R.drawable.pass_crosswalk;
		ExamView.add(examInfo);
		
		examInfo = new ExamInfo();
		examInfo.Type = OPERATION_TYPE.THROUGH_SCHOOL;
		examInfo.Name = "通过学校区域";
		examInfo.ExamImage=R.drawable.pass_school;
		ExamView.add(examInfo);
		
		examInfo = new ExamInfo();
		examInfo.Type = OPERATION_TYPE.THROUGH_TUNNEL;
		examInfo.Name = "隧道";
		examInfo.ExamImage=R.drawable.tunnel;
		ExamView.add(examInfo);
		
		examInfo = new ExamInfo();
		examInfo.Type = OPERATION_TYPE.TRUN_AROUND;
		examInfo.Name = "掉头";
		examInfo.ExamImage=R.drawable.front_crossing_turn_around;
		ExamView.add(examInfo);
		
		examInfo = new ExamInfo();
		examInfo.Type = OPERATION_TYPE.TRUN_LEFT;
		examInfo.Name = "路口左转";
		examInfo.ExamImage=R.drawable.front_crossing_turn_left;
		ExamView.add(examInfo);
		
		examInfo = new ExamInfo();
		examInfo.Type = OPERATION_TYPE.TRUN_RIGHT;
		examInfo.Name = "路口右转";
		examInfo.ExamImage=R.drawable.front_crossing_turn_right;
		ExamView.add(examInfo);
		
		examInfo = new ExamInfo();
		examInfo.Type = OPERATION_TYPE.TRUN_STRAIGHT;
		examInfo.Name = "路口直行";
		examInfo.ExamImage=R.drawable.front_crossing_gostraight;
		ExamView.add(examInfo);

		// SIMULATED_LIGHT_RANDOM has no entry, so this list has one item fewer than the 22 handled
		// by GetNameByProject and the enum-keyed maps.
		return ExamView;
	}
	
}
