/*
 * Lets the user pick an exam site for the city held in Parameter. On start it posts the city code
 * to the site-list endpoint, turns the reply into title/GUID pairs in siteNameList, and shows them
 * through ExamSiteAdapter. Picking a row does several things: it stores the site in the userInfo
 * preferences, ApplicationCache and Parameter, posts the user-site binding to the server, and
 * signals the handler taken from DrivingSubjectThree. It then starts a full data update if the
 * site is not yet stored locally, and closes the screen. Changing city goes through
 * SelectDrivingSchoolActivity, and on return everything is reloaded from Parameter.
 */
package com.selronex.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.selronex.R;
import com.selronex.activity.fragment.DrivingSubjectThree;
import com.selronex.activity.unitl.StatusBarManager;
import com.selronex.common.AppApplication;
import com.selronex.common.ApplicationCache;
import com.selronex.common.ApplicationData;
import com.selronex.common.Parameter;
import com.selronex.dao.HttpDataDAL;
import com.selronex.entity.Point;
import com.selronex.entity.ResultMSG;
import com.selronex.entity.Site;
import com.selronex.unitl.HttpUnitl;
import com.selronex.unitl.UpdateUnitl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SelectExamPlaceActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {

	private static final String TAG  = "SelectExamPlaceActivity";
	private ListView listview;
	private LinearLayout layout_back;
	private TextView tv_page_title;
	private TextView tv_cur_city , tv_change_city;
	private RelativeLayout rl_no_site;
	private ProgressBar mRoundProgressBar;//进度条
	private ExamSiteAdapter examSiteAdapter;

	private SharedPreferences sharedPreferences;
	private SharedPreferences.Editor editor;
	private String cityName, cityCode;
	private Handler siteHandler;
	static final String PAGE_TITLE = "选择考试场地";
	static final int REQUEST_CODE = 1;
	
	public List<Point> _PointCollection = new ArrayList<Point>();//区域点集合
	private Gson gson = new Gson();
	/**
	 * Each entry is {title, GUID}: index 0 is the text shown in the row, and index 1 is the site
	 * id used when the row is picked. The adapter reads this list directly.
	 */
	private List<String[]> siteNameList = new ArrayList<String[]>();
	private StatusBarManager mStatusBarManager = new StatusBarManager();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE); 
		setContentView(R.layout.activity_select_exam_place);
		// initView must run first, because initData writes to the views and the adapter that
		// initView creates.
		initView();
		initData();
		AppApplication.getInstance().addActivity(this);
		mStatusBarManager.dedectBuildVersion(this);
	}

	private void initView() {
		mRoundProgressBar = (ProgressBar)findViewById(R.id.progressbar);
		layout_back = (LinearLayout) findViewById(R.id.layout_back);
		layout_back.setOnClickListener(this);
		tv_page_title = (TextView) findViewById(R.id.tv_page_title);
		tv_page_title.setText(PAGE_TITLE);
		tv_change_city = (TextView) findViewById(R.id.tv_change_city);
		tv_change_city.setOnClickListener(this);
		tv_cur_city = (TextView) findViewById(R.id.tv_cur_city);
		tv_cur_city.setOnClickListener(this);
		rl_no_site = (RelativeLayout) findViewById(R.id.rl_no_site);
		listview = (ListView) findViewById(R.id.listview);
		listview.setOnItemClickListener(this);
		examSiteAdapter = new ExamSiteAdapter();
		listview.setAdapter(examSiteAdapter);
	}

	private void initData() {
		sharedPreferences = getSharedPreferences("userInfo", MODE_PRIVATE);
		editor = sharedPreferences.edit();

		// Static handler owned by the subject-three screen; onItemClick sends it a message with
		// what = 1 after a site is chosen.
		siteHandler =  DrivingSubjectThree.handler;
		
		cityName = Parameter.GetInstance().getValue("City","");
		cityCode = Parameter.GetInstance().getValue("CityCode","");

		// Both city name and code are needed. If either is empty, no site list is requested, and
		// the empty-site layout is shown instead of the progress bar.
		if ("".equals(cityName) || cityName == null || "".equals(cityCode) || cityCode == null) {
			tv_cur_city.setText("请选择城市");
			tv_change_city.setText("选择城市");
			mRoundProgressBar.setVisibility(View.GONE);
			rl_no_site.setVisibility(View.VISIBLE);
		} else {
			tv_cur_city.setText(cityName);
			tv_change_city.setText("切换");
			getExamPlace(cityCode);
		}
	}

	@SuppressLint("HandlerLeak")
	public void getExamPlace(String cityCode) {
		// Empties the list and notifies the adapter first, so rows from a previous city are not
		// shown while the new request runs.
		siteNameList.clear();
		examSiteAdapter.notifyDataSetChanged();
		mRoundProgressBar.setVisibility(View.VISIBLE);

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("city", cityCode);
		Handler post = new Handler() {
			public void handleMessage(android.os.Message msg){
				String json = (String) msg.obj;
				ResultMSG<String> result = gson.fromJson(json, ResultMSG.class);
				if (result == null) {
					Toast.makeText(SelectExamPlaceActivity.this, "数据获取失败！", Toast.LENGTH_LONG).show();
				}else {
					if (result.IsSuccess) {
						try { 
							// ResultMSG is parsed without type arguments, so Tag holds generic
							// Gson objects. It is written back to JSON and read again as a
							// List<Site>. If that throws, the list stays empty and the refresh
							// below shows the empty-site layout.
							List<Site> retList = gson.fromJson(gson.toJson(result.Tag),
									new TypeToken<List<Site>>(){}.getType());
							for (Site site : retList) {
								siteNameList.add(new String[]{site.CnTitle, site.GUID});
							}
							refreshView();
							examSiteAdapter.notifyDataSetInvalidated();
						} catch (JsonSyntaxException e) {
							e.printStackTrace();
						}
					}else {
						Toast.makeText(SelectExamPlaceActivity.this, "数据获取失败", Toast.LENGTH_LONG).show();
					}
					// Runs on both success and failure, so the empty-site layout always matches
					// the list. The progress bar below is hidden after every reply, including one
					// that parses to null.
					refreshView();
				}
				mRoundProgressBar.setVisibility(View.GONE);
			}
		};
		HttpUnitl.getInstantiation().doPost(ApplicationData
				.getWebApiUrl("020/18/list"), params, post);
	}

	@Override
	public void onClick(View v) {
		if (v == layout_back) {
			finish();
		} else if (v == tv_change_city) {
			// JumpName tells the city screen which caller it serves; its result comes back in
			// onActivityResult under REQUEST_CODE.
			Intent intent = new Intent(this, SelectDrivingSchoolActivity.class);
			intent.putExtra("JumpName", "SelectExamPlaceActivity");
			startActivityForResult(intent, REQUEST_CODE);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		Log.d("position: ", String.valueOf(position));
		editor.putString("SiteId", siteNameList.get(position)[1]);
		// commit writes synchronously, so the getString on the next line already sees the new
		// SiteId.
		editor.commit();
		ApplicationCache.SGUID = sharedPreferences.getString("SiteId", "5acac3ea-bd6f-4018-b91d-cfc47df9909f");
		// City name and code are written back together with the site, so Parameter always holds a
		// city/site pair from the same selection.
		Parameter.GetInstance().setValue("SiteName", siteNameList.get(position)[0]);
		Parameter.GetInstance().setValue("SiteId", siteNameList.get(position)[1]);
		Parameter.GetInstance().setValue("City", cityName);
		Parameter.GetInstance().setValue("CityCode", cityCode);

		//将用户和考点信息保存到后台 
		sendSiteInfoToServer(sharedPreferences.getString("UGUID", ""),siteNameList.get(position)[1]);
		
		//通知DrivingSubjectThree中的handler
		Message message = new Message();
		message.what = 1;
		siteHandler.sendMessage(message);
		//添加考点，下载数据
		if (!HttpDataDAL.getSingleton().checkSiteIsExist(siteNameList.get(position)[1])) {
			UpdateUnitl.GetInstance().UpdateAllDataFromServer();
		}  
		finish();
	}

	@SuppressLint("HandlerLeak")
	private void sendSiteInfoToServer(final String GUID, final String SGUID) {
		String RrgistrationID = JPushInterface.getRegistrationID(getApplicationContext());
		Log.d(TAG, "sendSiteInfoToServer:"+GUID+" "+ SGUID);
		Log.d(TAG, "RrgID:"+RrgistrationID);
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("user", GUID);
		params.put("site", SGUID);
		Handler post = new Handler() {
			public void handleMessage(android.os.Message msg) {
				String json = (String) msg.obj;
				Log.d(TAG, "ret:"+json);
				ResultMSG<String> result = gson.fromJson(json, ResultMSG.class);
				if (result == null) {
					Toast.makeText(SelectExamPlaceActivity.this, "数据获取失败！", Toast.LENGTH_LONG).show();
				}else {
					if (result.IsSuccess) {
						Log.v("TAG","上传成功");
					}else {
						Log.v("TAG","上传失败");
					}
				}
			};
		};
		HttpUnitl.getInstantiation().doPost(ApplicationData
				.getWebApiUrl("/020/20/site"), params, post);
	}

	/**
	 * Shows the empty-site layout whenever the list has no rows and hides it otherwise.
	 */
	private void refreshView() {
		if (siteNameList != null && siteNameList.size() > 0) {
			rl_no_site.setVisibility(View.GONE);
		}else {
			rl_no_site.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result for REQUEST_CODE, including a cancel, reruns initData. That rereads the city
		// from Parameter and requests its sites again if both name and code are set.
		if (requestCode == REQUEST_CODE) {
			rl_no_site.setVisibility(View.GONE);
			initData();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	
	class ExamSiteAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return siteNameList.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the row index, not the site; row data is always read through
			// siteNameList.get(position).
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder view = null;
			// Rows are recycled: a row is inflated only when none is passed in, and its TextView
			// is cached in the tag so later calls skip findViewById.
			if(convertView==null){
				view = new ViewHolder();
				convertView = LayoutInflater.from(SelectExamPlaceActivity.this).inflate(R.layout.site_item, parent, false);
				view.tv_site_name = (TextView) convertView.findViewById(R.id.tv_site_name);
				convertView.setTag(view);
			}else{
				view = (ViewHolder) convertView.getTag();
			}

			view.tv_site_name.setText(siteNameList.get(position)[0]);

			return convertView;
		}

		public class ViewHolder {
			public TextView tv_site_name;
		}
	}

}
