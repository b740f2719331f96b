/*
 * Offers two single-choice lists: license types from LICENSE_TYPES, and the car models from the
 * CAR_MODES row with the same index. licenseIndex records which row the model list currently
 * shows, and saveCarModel uses it with the checked model position to index both tables. initData
 * restores the last choice from the Parameter keys CarLicenseType and CarMode. CarLicenseType
 * holds the code, such as C1, and CarMode holds the model name rather than its number. A valid
 * save writes both keys, logs the choice and closes the page.
 */
package com.selronex.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.selronex.R;
import com.selronex.activity.unitl.StatusBarManager;
import com.selronex.common.AppApplication;
import com.selronex.common.Parameter;
import com.selronex.dao.LogSeleteSchoolDAL;
import com.selronex.entity.SeleteSchoolLog.OperCarTypeLog;

import java.util.ArrayList;
import java.util.List;

/**
 * 驾考车型：选择驾照类型和车型，存入参数 CarLicenseType、CarMode（我的页面显示两者相连），并记入选择日志
 */
public class DrivingExamCarModelActivity extends Activity implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	static final String PAGE_TITLE = "驾考车型";

	/** 驾照类型：代码、名称 */
	static final String[][] LICENSE_TYPES = {
			{"C1", "小型汽车"},
			{"C2", "小型自动挡汽车"},
			{"B1", "中型客车"},
			{"B2", "大型货车"},
			{"A1", "大型客车"},
			{"A2", "牵引车"},
			{"A3", "城市公交车"}};

	/** 各驾照类型可选的车型：编号、名称，与 LICENSE_TYPES 一一对应 */
	static final String[][][] CAR_MODES = {
			{{"C101", "手动挡轿车"}, {"C102", "手动挡越野车"}},
			{{"C201", "自动挡轿车"}, {"C202", "自动挡越野车"}},
			{{"B101", "中型客车"}},
			{{"B201", "重型货车"}, {"B202", "中型货车"}},
			{{"A101", "大型客车"}},
			{{"A201", "半挂牵引车"}},
			{{"A301", "城市公交车"}}};

	private LinearLayout layout_back;
	private ListView lv_license_type, lv_car_mode;
	private Button btn_save;
	private ArrayAdapter<String> carModeAdapter;
	/**
	 * Backing list of carModeAdapter; showCarModes refills it in place and notifies the adapter,
	 * so it must stay the same object.
	 */
	private List<String> carModeNames = new ArrayList<String>();
	/**
	 * Stays -1 until a type is shown, and saveCarModel refuses to save while it is negative.
	 */
	private int licenseIndex = -1;// 选中的驾照类型
	private StatusBarManager mStatusBarManager = new StatusBarManager();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_car_model);
		AppApplication.getInstance().addActivity(this);
		mStatusBarManager.dedectBuildVersion(this);
		initView();
		initData();
	}

	private void initView() {
		layout_back = (LinearLayout) findViewById(R.id.layout_back);
		layout_back.setOnClickListener(this);
		((TextView) findViewById(R.id.tv_page_title)).setText(PAGE_TITLE);
		btn_save = (Button) findViewById(R.id.btn_save_car_model);
		btn_save.setOnClickListener(this);

		List<String> licenseNames = new ArrayList<String>();
		for (String[] type : LICENSE_TYPES) {
			// Row text such as "C1 小型汽车"; each row position equals its LICENSE_TYPES index.
			licenseNames.add(type[0] + " " + type[1]);
		}
		lv_license_type = (ListView) findViewById(R.id.lv_license_type);
		lv_license_type.setAdapter(new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_single_choice, licenseNames));
		lv_license_type.setOnItemClickListener(this);

		lv_car_mode = (ListView) findViewById(R.id.lv_car_mode);
		carModeAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_single_choice, carModeNames);
		lv_car_mode.setAdapter(carModeAdapter);
	}

	/**
	 * 选中已保存的驾照类型和车型
	 */
	private void initData() {
		String licenseType = Parameter.GetInstance().getValue("CarLicenseType", "");
		String carMode = Parameter.GetInstance().getValue("CarMode", "");
		for (int i = 0; i < LICENSE_TYPES.length; i++) {
			if (LICENSE_TYPES[i][0].equals(licenseType)) {
				lv_license_type.setItemChecked(i, true);
				showCarModes(i);
				// Models are matched by name because CarMode stores the name, and this runs after
				// showCarModes because that call clears the checks. If no saved code matches,
				// nothing is checked and licenseIndex stays -1.
				for (int j = 0; j < CAR_MODES[i].length; j++) {
					if (CAR_MODES[i][j][1].equals(carMode)) {
						lv_car_mode.setItemChecked(j, true);
					}
				}
			}
		}
	}

	/**
	 * 列出某驾照类型的车型，只有一种时直接选中
	 */
	private void showCarModes(int index) {
		licenseIndex = index;
		carModeNames.clear();
		for (String[] mode : CAR_MODES[index]) {
			carModeNames.add(mode[1]);
		}
		// Without this, the old type's checked position would stay checked and point at a
		// different model of the new type.
		lv_car_mode.clearChoices();
		carModeAdapter.notifyDataSetChanged();
		// For example, B1 has only one model, so it is checked and the user can save at once.
		if (carModeNames.size() == 1) {
			lv_car_mode.setItemChecked(0, true);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Tapping the type already shown keeps the checked model instead of clearing it.
		if (position != licenseIndex) {
			showCarModes(position);
		}
	}

	@Override
	public void onClick(View v) {
		if (v == layout_back) {
			finish();
		} else if (v == btn_save) {
			saveCarModel();
		}
	}

	/**
	 * 保存选择并记日志
	 */
	private void saveCarModel() {
		// INVALID_POSITION when no model row is checked.
		int modeIndex = lv_car_mode.getCheckedItemPosition();
		if (licenseIndex < 0) {
			Toast.makeText(this, "请选择驾照类型", Toast.LENGTH_SHORT).show();
			return;
		}
		if (modeIndex == ListView.INVALID_POSITION) {
			Toast.makeText(this, "请选择车型", Toast.LENGTH_SHORT).show();
			return;
		}
		String[] license = LICENSE_TYPES[licenseIndex];
		String[] mode = CAR_MODES[licenseIndex][modeIndex];
		Parameter.GetInstance().setValue("CarLicenseType", license[0]);
		Parameter.GetInstance().setValue("CarMode", mode[1]);

		OperCarTypeLog log = new OperCarTypeLog();
		log.LicenseTypeCode = license[0];
		log.drivingLicenseType = license[1];
		log.charCode = mode[0];
		log.CarMode = mode[1];
		// A failed log insert is only printed; the choice is already stored by then.
		try {
			LogSeleteSchoolDAL.getInstantiation(this).doInsertLog("驾考车型", log);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Code and name are joined with no space, e.g. "已选择 C1手动挡轿车".
		Toast.makeText(this, "已选择 " + license[0] + mode[1], Toast.LENGTH_SHORT).show();
		finish();
	}
}
