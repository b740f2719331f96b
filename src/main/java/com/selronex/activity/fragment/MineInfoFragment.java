/*
 * Backs the user's "mine" page. It shows login state, nickname, avatar, car type and driving
 * school, and it slides a share panel in and out. It also checks the server for newer data and
 * lets the user apply that data and pull parameter settings. When the view is created, and on each
 * resume, dectDataUpdate runs; its response handler sets isNeedUpdate and UpdateDataList, which
 * the data-update row's click later consumes. The host activity must implement MineInfoListener.
 * It receives this fragment's handler and can post "OpenMinePage" to trigger a new update check.
 */
package com.selronex.activity.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selronex.R;
import com.selronex.activity.AboutUsActivity;
import com.selronex.activity.DrivingExamCarModelActivity;
import com.selronex.activity.EditUserInfoActivity;
import com.selronex.activity.EvaluateDeviceActivity;
import com.selronex.activity.LoginActivity;
import com.selronex.activity.SelectDrivingSchoolActivity;
import com.selronex.activity.SettingActivity;
import com.selronex.activity.SettingParamsActivity;
import com.selronex.activity.unitl.ShareUtil;
import com.selronex.activity.view.CircleImageView;
import com.selronex.common.ApplicationCache;
import com.selronex.common.ApplicationData;
import com.selronex.common.Parameter;
import com.selronex.dao.HttpDataDAL;
import com.selronex.entity.ResultMSG;
import com.selronex.entity.Setting;
import com.selronex.entity.http.HttpDataDate;
import com.selronex.entity.http.HttpUpdateData;
import com.selronex.unitl.Base64Unitl;
import com.selronex.unitl.HttpUnitl;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MineInfoFragment extends Fragment implements View.OnClickListener {

	private static final String TAG = "MineInfoFragment";
	private View view;
	private Activity mContext;
	private TextView msgTV;
	private RelativeLayout linearlayout_user;
	private RelativeLayout linearlayout_login;
	private RelativeLayout layout_mymsg;
	private RelativeLayout layout_car_model;
	private RelativeLayout layout_select_driving_school;
	private RelativeLayout layout_evaluate_device;
	private RelativeLayout rl_data_update;
	private RelativeLayout layout_recommendfriends;
	private RelativeLayout layout_param_setting;
	private RelativeLayout layout_about_us;
	private RelativeLayout rl_settting;
	private CircleImageView imageview_profile;
	private TextView tv_share_wechat;
	private TextView tv_share_wxcircle;
	private TextView tv_share_qq;
	private TextView tv_share_qzone;
	private ImageView imageView_tip_data_update;
	private TextView tv_user_name;
	private TextView carType;
	private TextView drivingSchool;
	private Gson gson = new Gson();
	/**
	 * True while the share panel is shown; setTranlate(isshow) uses it to decide whether the next
	 * call hides or shows the panel.
	 */
	private boolean isshow = false;
	private LinearLayout lin_share_platform;
	private MineInfoListener mMineInfoListener;
	private ShareUtil shareHelper;
	private SharedPreferences sharedPreferences;//用于访问用户是否登陆的标识UGUID
	private boolean isNeedUpdate = false; // 是否需要刷新数据库数据
	/**
	 * Filled only by the dectDataUpdate response handler, and written to the local database on the
	 * data-update click while isNeedUpdate is true.
	 */
	private List<HttpUpdateData> UpdateDataList = new ArrayList<>();

	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container,
			Bundle savedInstanceState){
		// The order matters: initView must bind the views before initData writes into them.
		// initData also assigns sharedPreferences, which isLogin and onResume depend on.
		view = inflater.inflate(R.layout.layout_slide_menu, container, false);
		mContext = getActivity();
		shareHelper = new ShareUtil(mContext);
		shareHelper.initplatform();
		initView();
		initData();
		dectDataUpdate();
		return view;
	}

	private void initView(){
		msgTV = (TextView) view.findViewById(R.id.tv_msg);
		setTextView(msgTV);
		tv_user_name = (TextView) view.findViewById(R.id.tv_user_name);
		carType = (TextView) view.findViewById(R.id.tv_car_type);
		drivingSchool = (TextView) view.findViewById(R.id.tv_driving_school);
		imageView_tip_data_update = (ImageView) view.findViewById(R.id.imageView_tip_data_update);
		// Hidden until an update-check response reports at least one row to update.
		imageView_tip_data_update.setVisibility(View.GONE);
		tv_share_wechat = (TextView) view.findViewById(R.id.tv_share_wechat);
		tv_share_wechat.setOnClickListener(this);
		tv_share_wxcircle = (TextView) view.findViewById(R.id.tv_share_wxcircle);
		tv_share_wxcircle.setOnClickListener(this);
		tv_share_qq = (TextView) view.findViewById(R.id.tv_share_qq);
		tv_share_qq.setOnClickListener(this);
		tv_share_qzone = (TextView) view.findViewById(R.id.tv_share_qzone);
		tv_share_qzone.setOnClickListener(this);
		imageview_profile = (CircleImageView) view.findViewById(R.id.imageview_profile);
		imageview_profile.setOnClickListener(this);
		linearlayout_user = (RelativeLayout) view.findViewById(R.id.linearlayout_user);
		linearlayout_user.setOnClickListener(this);
		linearlayout_login = (RelativeLayout) view.findViewById(R.id.linearlayout_login);
		linearlayout_login.setOnClickListener(this);
		rl_data_update = (RelativeLayout) view.findViewById(R.id.rl_data_update);
		rl_data_update.setOnClickListener(this);
		layout_mymsg = (RelativeLayout) view.findViewById(R.id.layout_mymsg);
		layout_mymsg.setOnClickListener(this);
		layout_car_model = (RelativeLayout) view.findViewById(R.id.layout_car_model);
		layout_car_model.setOnClickListener(this);
		layout_about_us = (RelativeLayout) view.findViewById(R.id.layout_about_us);
		layout_about_us.setOnClickListener(this);
		layout_evaluate_device = (RelativeLayout) view.findViewById(R.id.layout_evaluate_device);
		layout_evaluate_device.setOnClickListener(this);
		layout_select_driving_school = (RelativeLayout) view.findViewById(R.id.layout_select_driving_school);
		layout_select_driving_school.setOnClickListener(this);
		rl_data_update = (RelativeLayout) view.findViewById(R.id.rl_data_update);
		rl_data_update.setOnClickListener(this);
		layout_recommendfriends = (RelativeLayout) view.findViewById(R.id.layout_recommendfriends);
		layout_recommendfriends.setOnClickListener(this);
		lin_share_platform = (LinearLayout) view.findViewById(R.id.lin_share_platform);
		// INVISIBLE rather than GONE, so the panel keeps its layout height, which setTranlate
		// reads via getHeight for the slide distance.
		lin_share_platform.setVisibility(View.INVISIBLE);
		layout_param_setting = (RelativeLayout)view.findViewById(R.id.layout_param_setting);
		layout_param_setting.setOnClickListener(this);
		rl_settting = (RelativeLayout) view.findViewById(R.id.rl_settting);
		rl_settting.setOnClickListener(this);
	}
	@Override
	public void onResume(){
		super.onResume();
		// Re-checks for data updates every time the page resumes, so together with onCreateView
		// the first display triggers two checks.
		dectDataUpdate();
		// The car type is shown as license type followed directly by mode, and only when both are
		// non-empty; otherwise the label keeps its current text.
		if(!"".equals(Parameter.GetInstance().getValue("CarLicenseType",""))&&!"".equals(Parameter.GetInstance().getValue("CarMode",""))){
			carType.setText(Parameter.GetInstance().getValue("CarLicenseType","")+ Parameter.GetInstance().getValue("CarMode",""));
		}
		if(!"".equals(Parameter.GetInstance().getValue("School",""))){
			drivingSchool.setText(Parameter.GetInstance().getValue("School",""));
		}
		if(isLogin()){
			linearlayout_user.setVisibility(View.VISIBLE);
			linearlayout_login.setVisibility(View.GONE);
			if(!"".equals(sharedPreferences.getString("userName",""))){
				tv_user_name.setText(sharedPreferences.getString("userName",""));
			}else{
				tv_user_name.setText("暂未用户昵称");
			}
			//设置头像
			String headImageByteString = sharedPreferences.getString("headImageByte","");
			// Reads the avatar as a Base64 string stored in the userInfo preferences.
			if(!"".equals(headImageByteString)&&headImageByteString!=null){
				byte[] b = null;
				try {
					// Occurrences of EditUserInfoActivity.PLUS_MARK are turned back into '+'
					// before decoding, so the Base64 text is restored before it is parsed.
					b = Base64Unitl.decode(headImageByteString.replace(EditUserInfoActivity.PLUS_MARK, "+"));
				Bitmap bitmap = BitmapFactory.decodeByteArray(b, 0, b.length);
				// decodeByteArray returns null when the bytes are not a decodable image, so the
				// default profile icon is used instead.
				if(bitmap!=null){
					imageview_profile.setImageBitmap(bitmap);
				}else{
					imageview_profile.setImageResource(R.drawable.icon_profile);
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}else{
			imageview_profile.setImageResource(R.drawable.icon_profile);
		}
	}else {
		imageview_profile.setImageResource(R.drawable.icon_profile);
		linearlayout_user.setVisibility(View.GONE);
		linearlayout_login.setVisibility(View.VISIBLE);
	}
}

	@Override
	public void onActivityCreated(Bundle savedInstanceState){
		super.onActivityCreated(savedInstanceState);
		// Throws ClassCastException unless the host activity implements MineInfoListener. The
		// handler passed on is how the activity later signals that this page was opened.
		mMineInfoListener = (MineInfoListener) mContext;
		mMineInfoListener.Callback(handler);
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg){
			// Only messages whose obj equals "OpenMinePage" trigger a re-check; any other message
			// is ignored.
			if(msg.obj.equals("OpenMinePage")){
				dectDataUpdate();//检测数据是否需要更新
			}
		}
	};

	private void initData(){
		// Stored for later use by isLogin, onResume and the click handlers.
		sharedPreferences = mContext.getSharedPreferences("userInfo",
				Activity.MODE_PRIVATE);
		if(!"".equals(Parameter.GetInstance().getValue("CarLicenseType",""))&&!"".equals(Parameter.GetInstance().getValue("CarMode",""))){
			carType.setText(Parameter.GetInstance().getValue("CarLicenseType","")+ Parameter.GetInstance().getValue("CarMode",""));
		}
		if(!"".equals(Parameter.GetInstance().getValue("School",""))){
			drivingSchool.setText(Parameter.GetInstance().getValue("School",""));
		}
		if(isLogin()){
			linearlayout_user.setVisibility(View.VISIBLE);
			linearlayout_login.setVisibility(View.GONE);
			tv_user_name.setText(sharedPreferences.getString("userName",""));
			if(!"".equals(sharedPreferences.getString("userName",""))){
				tv_user_name.setText(sharedPreferences.getString("userName",""));
			}else{
				tv_user_name.setText("暂未用户昵称");
			}
			//设置头像
			String headImageByteString = sharedPreferences.getString("headImageByte","");
			if(!"".equals(headImageByteString)&&headImageByteString!=null){
				byte[] b = null;
				try {
					b = Base64Unitl.decode(headImageByteString.replace(EditUserInfoActivity.PLUS_MARK, "+"));
					Bitmap bitmap = BitmapFactory.decodeByteArray(b, 0, b.length);
					if(bitmap!=null){
						imageview_profile.setImageBitmap(bitmap);
					}else{
						// The fallback here is unlogin_user_icon, whereas onResume falls back to
						// icon_profile, so the two paths can show different default avatars.
						imageview_profile.setImageResource(R.drawable.unlogin_user_icon);
					}
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}else{
				imageview_profile.setImageResource(R.drawable.unlogin_user_icon);
			}
		}else{
			linearlayout_user.setVisibility(View.GONE);
			linearlayout_login.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Treats the user as logged in if any one of UGUID, Password or userPhoneNum is non-empty; for
	 * example, a stored phone number alone returns true.
	 */
	private boolean isLogin(){
		if(!"".equals(sharedPreferences.getString("UGUID",""))||
				!"".equals(sharedPreferences.getString("Password",""))||
				!"".equals(sharedPreferences.getString("userPhoneNum",""))){
			return true;
		}else{
			return false;
		}

	}

	private void setTextView(TextView tv_msg){
		// The message count is fixed text. The span [2,3) covers exactly the digit "0" (index 2,
		// after the two leading characters) and colors it yellow.
		String progressContent = "共有0条消息";
		SpannableString spanttt = new SpannableString(progressContent);
		spanttt.setSpan(new ForegroundColorSpan(this.getResources().getColor(R.color.yello_color)), 2, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		tv_msg.setText(spanttt);
	}

	/**
	 * The argument means "currently shown". For true, the panel slides from 0 down by its own
	 * height, its buttons are disabled and it is made INVISIBLE. For false, it becomes VISIBLE,
	 * slides up from its height to 0 and its buttons are enabled. setFillAfter keeps the panel at
	 * the animation's end position.
	 */
	private void setTranlate(Boolean get){
		TranslateAnimation translate;
		int ViewHeight = lin_share_platform.getHeight();
		if(get){
			translate = new TranslateAnimation(0.0f, 0.0f, 0.0f, ViewHeight);
			initShareEnable(false);
			isshow = false;
			lin_share_platform.setVisibility(View.INVISIBLE);
		}else{
			lin_share_platform.setVisibility(View.VISIBLE);
			translate = new TranslateAnimation(0.0f, 0.0f, ViewHeight, 0.0f);
			initShareEnable(true);
			isshow = true;
		}
		translate.setDuration(500);// 设置动画持续时间
		translate.setFillAfter(true);
		lin_share_platform.startAnimation(translate);
	}

	/**
	 * 开启、不可用分享平台
	 */
	private void initShareEnable(Boolean enabled){
		tv_share_wechat.setEnabled(enabled);
		tv_share_wxcircle.setEnabled(enabled);
		tv_share_qq.setEnabled(enabled);
		tv_share_qzone.setEnabled(enabled);
	}

	/**
	 * The tip icon is visible exactly when isNeedUpdate is true.
	 */
	private void refreshView() {
		// 数据是否更新
		imageView_tip_data_update.setVisibility(isNeedUpdate ? View.VISIBLE : View.GONE);
	}
	/**
	 * Sends the local data-date list, serialized with the "yyyy-MM-dd HH:mm:ss" date format, as
	 * the "data" parameter. The Handler is created on the calling thread, the UI thread in every
	 * call shown here, so the response is processed there with the reply string in msg.obj.
	 */
	@SuppressLint("HandlerLeak")
	public void dectDataUpdate() {
		List<HttpDataDate> data = HttpDataDAL.getSingleton().GetDataDate();
		// 返回json数据ResultMSG类型
		Map<String, Object> params = new HashMap<>();
		params.put("data", ApplicationData.initGson("yyyy-MM-dd HH:mm:ss").toJson(data));
		// 定义一个处理消息的Handler
		Handler post = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				String strResult = (String) msg.obj;
				// An empty or null reply clears the flag and returns before refreshView, so the
				// tip icon keeps whatever visibility it had.
				if (strResult == null || strResult.isEmpty()) {
					isNeedUpdate = false;
					return;
				}
				// The reply is parsed as the raw ResultMSG type, and Tag is read as a string that
				// holds a second, nested JSON array.
				ResultMSG<String> result = gson.fromJson(strResult, ResultMSG.class);
				if (result.IsSuccess) {
					try {
						UpdateDataList = gson.fromJson(result.Tag, new TypeToken<List<HttpUpdateData>>() {
						}.getType());
						// A successful reply with at least one update row sets the flag. An empty
						// or null list, a failed result, or any parse exception clears it.
						if (UpdateDataList != null && UpdateDataList.size() > 0) {
							isNeedUpdate = true;
						} else {
							isNeedUpdate = false;
						}
					} catch (Exception e) {
						isNeedUpdate = false;
						e.printStackTrace();
					}
				} else {
					isNeedUpdate = false;
				}
				refreshView();
			}
		};
		HttpUnitl.getInstantiation().doPost(ApplicationData.getWebApiUrl("020/16/load"), params, post);
	}

	@Override
	public void onClick(View v){
		Intent intent;
		switch(v.getId()){
			// Tapping the avatar behaves the same as tapping the login row: the editor opens when
			// logged in, otherwise the login screen.
			case R.id.imageview_profile:
				if(isLogin()){
					intent = new Intent(mContext,EditUserInfoActivity.class);
					intent.putExtra("jumpTAG","MINE");
					startActivity(intent);
				}else{
					startActivity(new Intent(mContext,LoginActivity.class));
				}
				break;
			case R.id.linearlayout_login:
				if(isLogin()){
					intent = new Intent(mContext,EditUserInfoActivity.class);
					intent.putExtra("jumpTAG","MINE");
					startActivity(intent);
				}else{
					startActivity(new Intent(mContext,LoginActivity.class));
				}

				break;
			case R.id.tv_share_wechat://微信
				shareHelper.shareWX();
				// The panel is shown whenever these buttons are enabled, so passing isshow (true)
				// hides it again after sharing.
				setTranlate(isshow);
				break;
			case R.id.tv_share_wxcircle://微信朋友圈
				shareHelper.shareWXCircle();
				setTranlate(isshow);
				break;
			case R.id.tv_share_qq://QQ
				shareHelper.shareQQ();
				setTranlate(isshow);
				break;
			case R.id.tv_share_qzone://QQ空间
				shareHelper.shareQzone();
				setTranlate(isshow);
				break;
			case R.id.layout_mymsg:
				if(isLogin()){
					Toast.makeText(mContext,"暂无消息哦~",Toast.LENGTH_SHORT).show();
				}else{
					// When not logged in, the login screen receives the name of the intended
					// target in the "jumpPage" extra.
					jumpToLoginPage("MineActivity");
				}
				break;
			case R.id.layout_car_model:
				if(isLogin()){
					startActivity(new Intent(mContext,DrivingExamCarModelActivity.class));
				}else{
					jumpToLoginPage("DrivingExamCarModelActivity");
				}
				break;
			case R.id.layout_select_driving_school:
				if(isLogin()){
					intent = new Intent(mContext,SelectDrivingSchoolActivity.class);
					intent.putExtra("JumpName","SelectDrivingSchoolActivity");
					startActivity(intent);
				}else{
					jumpToLoginPage("SelectDrivingSchoolActivity");
				}

				break;
			// This row, settings, about-us and parameter settings open without any login check.
			case R.id.layout_evaluate_device:
				startActivity(new Intent(mContext, EvaluateDeviceActivity.class));
				break;

			case R.id.rl_settting:
				startActivity(new Intent(mContext,SettingActivity.class));
				break;
			// Applies the rows fetched by the last update check through InsertAfterDelete. It
			// marks the global ApplicationCache.IsUpdateData flag and clears isNeedUpdate, so the
			// same list is not written again until a new check sets the flag.
			case R.id.rl_data_update:
				// 如果有数据需要回写
				if (isNeedUpdate) {
					// 更新数据库数据
					HttpDataDAL.getSingleton().InsertAfterDelete(UpdateDataList);
					ApplicationCache.IsUpdateData = true; //数据已更新
					Toast.makeText(mContext, "数据已更新", Toast.LENGTH_SHORT).show();
					isNeedUpdate = false;
				} else {
					Toast.makeText(mContext, "数据暂无更新", Toast.LENGTH_SHORT).show();
				}
				//参数设置同步
				syncParamSettingsFromServer();
				// Hides the tip icon immediately after the data has been applied.
				refreshView();
				break;
			case R.id.layout_about_us:
				startActivity(new Intent(mContext, AboutUsActivity.class));
				break;

			case R.id.layout_param_setting:
				startActivity(new Intent(mContext, SettingParamsActivity.class));
				break;
			case R.id.layout_recommendfriends://推荐给好友
				// Toggles the share panel: if it is hidden, this shows it; if it is shown, this
				// hides it.
				setTranlate(isshow);
				break;
		}
	}

	/**
	 * Opens the login screen and passes the given page name in the "jumpPage" extra.
	 */
	private void jumpToLoginPage(String jumpPage){
		Intent intent = new Intent(mContext,LoginActivity.class);
		intent.putExtra("jumpPage",jumpPage);
		startActivity(intent);
	}

	@Override
	public void onAttach(Activity activity){
		super.onAttach(activity);

	}

	/**
	 * Implemented by the host activity, which receives the fragment's handler through Callback
	 * once the activity has been created.
	 */
	public interface MineInfoListener{
		void Callback(Handler handler);
	}

	/**
	 * Posts the stored phone number (empty when none is stored), the site id from
	 * ApplicationCache.SGUID, type "SysSetParam" and an empty date. On success, the nested Tag
	 * array is parsed into Setting.Item objects and saved through Setting.saveSetting. An empty
	 * reply or a failed result returns silently, with no toast.
	 */
	public void syncParamSettingsFromServer(){
		Log.d(TAG,"syncFromServer:");
		String SiteId = ApplicationCache.SGUID;
		String phone = mContext.getSharedPreferences("userInfo",Activity.MODE_PRIVATE).getString("userPhoneNum","");
		Map<String, Object> params = new HashMap<>();
		params.put("phone", phone);
		params.put("site", SiteId);
		params.put("type","SysSetParam");
		params.put("date","");
		Log.d(TAG,"phone:"+phone);
		Log.d(TAG,"site:"+SiteId);

		Handler post = new Handler(){
			@Override
			public void handleMessage(Message msg){
				String json = (String) msg.obj;
				Log.d(TAG,"get data ok:"+json);
				if(json==null||json.isEmpty()){
					return;
				}
				//Tag内是json数组字符串，需要再次转换为对象
				Gson gson = new Gson();
				ResultMSG<String> result = gson.fromJson(json, ResultMSG.class);
				// 失败时Tag是错误信息而不是参数列表
				if(!result.IsSuccess){
					return;
				}
				String data = result.Tag;
				//保存数据到本地
				List<Setting.Item> list = ApplicationData.initGson("yyyy-MM-dd HH:mm:ss").fromJson(
						data, new TypeToken<List<Setting.Item>>(){
						}.getType());
				// Gson returns null for a null or empty Tag, in which case nothing is saved and no
				// toast appears.
				if(list!=null){
					Setting.saveSetting(list);
					Toast.makeText(mContext, "参数已更新",Toast.LENGTH_SHORT).show();
				}
			}
		};
		HttpUnitl.getInstantiation().doPost(ApplicationData.getWebApiUrl("020/22/getdata"),params,post);
	}
}
