/*
 * Pre-exam setup screen that shows the route from ApplicationData.SelectLine and offers teaching
 * and light checkboxes. On start it writes the matching TEACH_MODE and LIGHT_MODE into the shared
 * ApplicationData fields, then launches SimulationExamActivity. Both buttons end with finish().
 */
package com.selronex.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.TextView;

import com.selronex.R;
import com.selronex.common.ApplicationData;
import com.selronex.enums.LIGHT_MODE;
import com.selronex.enums.TEACH_MODE;

public class GuidSimulationExamActivity extends Activity implements
		View.OnClickListener {
	private final static String TAG = "GuidSimulationExamActivity";
	/**
	 * 考试路线
	 */
	private TextView mExamNameTxt;

	/**
	 * 是否学习模式
	 */
	private CheckBox mTeachCheck;

	/**
	 * 是否灯光模式
	 */
	private CheckBox mLightCheck;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must run before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_guid_simulation_exam);
		mExamNameTxt = (TextView) findViewById(R.id.guiding_exam_line_name);
		mTeachCheck = (CheckBox) findViewById(R.id.guiding_exam_teach_box);
		mLightCheck = (CheckBox) findViewById(R.id.guiding_exam_light_box);
		findViewById(R.id.guiding_exam_start_btn).setOnClickListener(this);
		findViewById(R.id.guiding_exam_exit).setOnClickListener(this);
		
		// String concatenation turns a null SelectLine into the text "null" after the prefix.
		String curExamLineName = ApplicationData.SelectLine;
		mExamNameTxt.setText("线路:" +curExamLineName);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// There is no break here, so control falls through to finish().
		case R.id.guiding_exam_start_btn:
			startExam();
			// starting the exam also closes this screen
		case R.id.guiding_exam_exit:
			finish();
			break;

		default:
			break;
		}
	}

	private void startExam() {
		// Each box sets one of two enum values, and an unchecked box picks the NO variant.
		if (mTeachCheck.isChecked()) {
			ApplicationData.TeachMode = TEACH_MODE.ROAD_TEACH;
		} else {
			ApplicationData.TeachMode = TEACH_MODE.ROAD_NOTEACH;
		}
		if (mLightCheck.isChecked()) {
			ApplicationData.LightMode = LIGHT_MODE.ROAD_LIGHT;
		} else {
			ApplicationData.LightMode = LIGHT_MODE.ROAD_NOLIGHT;
		}
		
		// The intent carries no extras, so the modes set above reach the next screen only through
		// ApplicationData.
		startActivity(new Intent(this, SimulationExamActivity.class));
	}
}
