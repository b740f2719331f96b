/*
 * Drives one screen that both signs users in and registers them by phone number, switching between
 * two panels with the showLogin flag. Each action hashes the typed password with MD5 into the
 * shared password field and posts a form to a web API path. A Handler reads the reply text from
 * msg.obj and parses it into ResultMSG. A successful login saves the user's identifiers in the
 * "userInfo" preferences, fetches profile details, reports the push registration ID, and then
 * opens the page named by the jumpPage extra. An accepted registration saves the new IDs and
 * reuses the login path, and a Timer-driven countdown throttles verification code requests.
 */
package com.selronex.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selronex.R;
import com.selronex.activity.unitl.StatusBarManager;
import com.selronex.common.AppApplication;
import com.selronex.common.ApplicationData;
import com.selronex.common.Parameter;
import com.selronex.entity.DictionaryInfo;
import com.selronex.entity.ResultMSG;
import com.selronex.entity.StudentInfo;
import com.selronex.entity.UserInfo;
import com.selronex.unitl.HttpUnitl;
import com.selronex.unitl.MD5Security;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

/**
 * Acts as the click listener for every tappable view wired in initView, and onClick dispatches on
 * the view ID.
 */
public class LoginActivity extends Activity implements View.OnClickListener {

	// 系统默认页面标题
	static final String PAGE_TITLE = "登录";
	private static final String TAG = "LoginActivity";

	private ImageView imageview_back;// 返回
	private TextView tv_service_protocol;// 服务协议
	private Button tv_showlogin;// 登录，需要切换
	private Button tv_showregister;// 注册，需要切换
	private EditText et_phonenum;// 登录手机号
	private EditText et_password_code;// 登录密码
	private EditText register_PhoneNum;// 注册手机号
	private EditText register_PassWord;// 注册密码
	private TextView et_verification_code;// 注册验证码
	private LinearLayout linelayout_login;
	private LinearLayout linelayout_register;
	private ImageView ima_top;// logo
	private TextView tv_login_Btn;// 登录按钮
	private TextView tv_getcode;// 获取验证码
	private TextView tv_register_Btn;// 注册按钮
	private TextView tv_forget_pwd;// 找回密码 

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature() 一定要放在 setContentView() 之前
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_login);

		AppApplication.getInstance().addActivity(this);

		mStatusBarManager.dedectBuildVersion(LoginActivity.this);

		// initView must run first because showLoginOrRegistered uses the views it looks up;
		// showLogin starts true, so the login panel appears first.
		initView();
		initData();

		// 判断是从哪个页面跳转过来的
		activitycheck = getIntent().getIntExtra("judgeAct", 0);
		showLoginOrRegistered();

	}

	// 布局及控件的初始化
	private void initView() {
		// Looks up each widget and registers this activity as listener only on the views whose IDs
		// onClick handles; the text inputs get no listener.
		imageview_back = (ImageView) findViewById(R.id.imageview_back);
		imageview_back.setOnClickListener(this);
		tv_service_protocol = (TextView) findViewById(R.id.tv_service_protocol);
		tv_service_protocol.setOnClickListener(this);
		tv_showlogin = (Button) findViewById(R.id.tv_showlogin);
		tv_showlogin.setOnClickListener(this);
		tv_showregister = (Button) findViewById(R.id.tv_showregister);
		tv_showregister.setOnClickListener(this);
		tv_getcode = (TextView) findViewById(R.id.tv_getcode);
		tv_getcode.setOnClickListener(this);
		tv_forget_pwd = (TextView) findViewById(R.id.tv_forget_pwd);
		tv_forget_pwd.setOnClickListener(this);
		et_phonenum = (EditText) findViewById(R.id.et_phonenum);
		et_password_code = (EditText) findViewById(R.id.et_password_code);
		register_PhoneNum = (EditText) findViewById(R.id.register_et_phonenum);
		register_PassWord = (EditText) findViewById(R.id.register_et_password_code);
		ima_top = (ImageView) findViewById(R.id.ima_top);
		tv_login_Btn = (TextView) findViewById(R.id.tv_login);
		tv_login_Btn.setOnClickListener(this);
		tv_register_Btn = (TextView) findViewById(R.id.tv_register);
		tv_register_Btn.setOnClickListener(this);
		et_verification_code = (TextView) findViewById(R.id.register_et_verification_code);
		linelayout_login = (LinearLayout) findViewById(R.id.linelayout_login);
		// Both panels start hidden; showLoginOrRegistered, called at the end of onCreate, reveals
		// exactly one of them.
		linelayout_login.setVisibility(View.GONE);
		linelayout_register = (LinearLayout) findViewById(R.id.linelayout_register);
		linelayout_register.setVisibility(View.GONE);

		// 获取屏幕分辨率参数，计算控件的比列
		Resources resources = this.getResources();
		DisplayMetrics dm = resources.getDisplayMetrics();

		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) ima_top
				.getLayoutParams();
		// Sizes the logo from the screen: on a 1080 x 1920 display it becomes 1080 * 3 / 5 = 648
		// pixels wide and 1920 / 8 = 240 pixels high, with integer division dropping any
		// remainder.
		lp.width = dm.widthPixels * 3 / 5;
		lp.height = dm.heightPixels / 8;
		ima_top.setLayoutParams(lp);

	}

	private void initData() {
		// jumpPage chooses the destination in jumpToAssignPage, while AllTag and Title are only
		// forwarded to DrivingSubjectThreeActivity; each is null when its extra is absent.
		jumpPage = getIntent().getStringExtra("jumpPage");
		AllTag = getIntent().getStringExtra("AllTag");
		Title = getIntent().getStringExtra("Title");
		// One editor is kept for the life of the activity and shared by every response handler
		// that saves user data.
		mySharedPreferences = getSharedPreferences("userInfo", MODE_PRIVATE);
		editor = mySharedPreferences.edit();
		// Requests the user-type dictionary that fills the spinner's two lists.
		doGetList();

	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.tv_getcode:// 点击获取验证码
			// isMobileNum shows its own toast on bad input, so nothing else is reported here.
			if (isMobileNum(register_PhoneNum.getText().toString())) {
				getRegisteredCode();
			}
			break;
		case R.id.imageview_back:// 返回
			finish();
			break;
		// The tab buttons only flip showLogin and redraw; the same flag decides which second field
		// checkInputValue requires.
		case R.id.tv_showlogin:
			// 展示登录
			showLogin = true;
			showLoginOrRegistered();
			break;
		case R.id.tv_showregister:
			showLogin = false;
			// 展示注册
			showLoginOrRegistered();
			break;
		case R.id.tv_service_protocol:// 跳转到服务协议内容

			startActivity(new Intent(this, ServiceProtocolActivity.class));
			break;
		case R.id.tv_login:
			// 判断手机号格式以及密码
			if (checkInputValue(et_phonenum)) {
				// If hashing throws, password keeps whatever value it held before.
				try {
					// 加密
					password = MD5Security.toMD5(et_password_code.getText()
							.toString().trim());
				} catch (Exception e) {
					e.printStackTrace();
				}
				// The login request is sent only while the login panel is active.
				if (showLogin == true) {
					goLogin(et_phonenum.getText().toString());
				}
			}
			break;
		case R.id.tv_forget_pwd://忘记密码
			Intent i = new Intent(this,FindPasswordActivity.class);
			startActivity(i);
			break;
		case R.id.tv_register:
			// 判断格式
			if (checkInputValue(register_PhoneNum)) {
				try {
					// 加密
					password = MD5Security.toMD5(register_PassWord.getText()
							.toString().trim());
				} catch (Exception e) {
					e.printStackTrace();
				}
				// goRegistered reads the phone and code straight from their fields and the hash
				// from the password field set just above.
				goRegistered();
			}
			break;

		default:
			break;
		}
	}

	/**
	 * 判断输入框的值是否符合规范
	 * 
	 * @param et_phonenum
	 * @return
	 */
	private boolean checkInputValue(EditText et_phonenum) {
		// The parameter shadows the field of the same name, so the caller picks which phone box is
		// checked. The second check follows showLogin: login needs a password, register needs a
		// verification code. Returns true only when the phone is valid and that field is
		// non-empty, otherwise toasts the first problem found.
		boolean judge_value = false;
		if (isMobileNum(et_phonenum.getText().toString())) {
			if (showLogin == true
					&& TextUtils.isEmpty(et_password_code.getText().toString())) {
				Toast.makeText(LoginActivity.this, "请输入您的登录密码", Toast.LENGTH_SHORT)
						.show();
			} else if (showLogin == false
					&& TextUtils.isEmpty(et_verification_code.getText()
							.toString())) {
				Toast.makeText(LoginActivity.this, "请输入手机验证码",
						Toast.LENGTH_SHORT).show();
			} else {
				judge_value = true;
			}
		}
		return judge_value;
	}
	
	
	/**
	 * Checks emptiness, then length 11, then the pattern, toasting on the first failure and
	 * returning false. For example, 13000000000 passes, while 12000000000 has 11 digits but fails
	 * the second-digit class.
	 */
	public boolean isMobileNum(String mobiles) {
		boolean flag = false;
		String telRegex = "[1][34578]\\d{9}";//"[1]"代表第1位为数字1，"[34578]"代表第二位可以为3、4、5、7、8中的一个，"\\d{9}"代表后面是可以是0～9的数字，有9位。
		
		if (TextUtils.isEmpty(mobiles)) {
			Toast.makeText(LoginActivity.this,"请输入您的手机号码",Toast.LENGTH_SHORT).show();
		}else if (mobiles.length() != 11) {
			Toast.makeText(LoginActivity.this,"请输入11位的手机号码",Toast.LENGTH_SHORT).show();
		}
		 else if(mobiles.matches(telRegex)
		) {
			flag = mobiles.matches(telRegex);
		}		
		else {
			Toast.makeText(LoginActivity.this,
					"手机号码格式不正确",
					Toast.LENGTH_SHORT).show();
			flag = mobiles.matches(telRegex);
		}
		
		return flag;
	}

	@SuppressLint("NewApi")
	private void showLoginOrRegistered() {
		// Styles the active tab one way and the inactive tab the other, then shows only the
		// matching panel.
		if (showLogin == true) {
			tv_showlogin.setBackgroundResource(R.color.white);
			tv_showlogin.setTextColor(R.color.white);
			tv_showregister.setBackgroundResource(R.color.bluebacground2);
			tv_showregister.setTextColor(R.color.bluebacground2);
			// 设置点击选择页面之后，对应的内容显示隐藏
			linelayout_login.setVisibility(View.VISIBLE);
			linelayout_register.setVisibility(View.GONE);
		} else {
			tv_showregister.setBackgroundResource(R.color.white);
			tv_showregister.setTextColor(R.color.white);
			tv_showlogin.setBackgroundResource(R.color.bluebacground2);
			tv_showlogin.setTextColor(R.color.bluebacground2);
			// 设置点击选择页面之后，对应的内容显示隐藏
			linelayout_login.setVisibility(View.GONE);
			linelayout_register.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 登录请求方法
	 * 
	 * @param phoneNum
	 */
	@SuppressLint("HandlerLeak")
	private void goLogin(String phoneNum) {
		// Sends the phone and whatever the password field holds; the Handler binds to the calling
		// thread's looper, so when called from onClick its messages are handled on the main
		// thread.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("phone", phoneNum);
		params.put("password", password);

		Handler post = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				String text = (String) msg.obj;
				// Gson returns null for null or empty text, and that case is treated as a network
				// failure.
				ResultMSG<String> result = gson.fromJson(text, ResultMSG.class);
				if (result == null) {
					Toast.makeText(LoginActivity.this,
							"初始化失败，请检查网络连接是否正常！", Toast.LENGTH_LONG)
							.show();
					return;
				}
				if (result.IsSuccess) {
					try {
						// Tag arrives as a generic Gson structure, so it is serialised back to
						// JSON and parsed again into UserInfo.
						UserInfo userinfo = gson.fromJson(
								gson.toJson(result.Tag),
								new TypeToken<UserInfo>() {
								}.getType());
						// From here on, password holds the value the server returned rather than
						// the local hash.
						password = userinfo.Password;
						Toast.makeText(LoginActivity.this, "登录成功~",
								Toast.LENGTH_LONG).show();
						editor.putString("userName",
								userinfo.NickName);
						editor.putString("userPhoneNum", userinfo.Phone);
						editor.putString("UGUID", userinfo.GUID);
						editor.putString("TYPE", userinfo.Type);
						editor.putString("Password", userinfo.Password);
						// commit writes synchronously, so getUserInfo can read back the UGUID and
						// TYPE stored just above.
						editor.commit();

						// The three follow-ups start in this order, but the two requests reply
						// independently and jumpToAssignPage finishes the activity without waiting
						// for them.
						getUserInfo();

						sendRegistrationIdToServer();
						
						jumpToAssignPage();

					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					Toast.makeText(LoginActivity.this,
							"登录失败:" + result.ErrorMsg, Toast.LENGTH_LONG)
							.show();
				}
			}
		};
		HttpUnitl.getInstantiation().doPost(
				ApplicationData.getWebApiUrl("020/02/login"), params, post);
	}

	/**
	 * 跳转到指定页面
	 */
	private void jumpToAssignPage() {
		// 跳转到我的界面
		if ("MineActivity".equals(jumpPage)) {
			startActivity(new Intent(LoginActivity.this, MineActivity.class));
		}
		// 跳转到模拟驾考界面
		else if ("DrivingExamCarModelActivity".equals(jumpPage)) {
			startActivity(new Intent(LoginActivity.this,
					DrivingExamCarModelActivity.class));
		}
		// 跳转到驾校选择界面
		else if ("SelectDrivingSchoolActivity".equals(jumpPage)) {
			Intent intent = new Intent(LoginActivity.this,
					SelectDrivingSchoolActivity.class);
			intent.putExtra("JumpName", "SelectDrivingSchoolActivity");
			startActivity(intent);
		}
		// 跳转到考点选择页面
		else if ("SelectExamPlaceActivity".equals(jumpPage)) {
			startActivity(new Intent(LoginActivity.this,
					SelectExamPlaceActivity.class));
		} else if ("DrivingSubjectThreeActivity".equals(jumpPage)) {
			// Subject three needs an exam site first: a missing or empty SiteId sends the user to
			// site selection, and AllTag and Title are passed on only when a site exists.
			if (Parameter.GetInstance().getValue("SiteId", "") == null
					|| "".equals(Parameter.GetInstance().getValue("SiteId", ""))) {
				startActivity(new Intent(LoginActivity.this,
						SelectExamPlaceActivity.class));
			} else {
				Intent sanmokao = new Intent(LoginActivity.this,
						DrivingSubjectThreeActivity.class);
				sanmokao.putExtra("AllTag", AllTag);
				sanmokao.putExtra("Title", Title);
				startActivity(sanmokao);
			}
		} else {
			// Any other jumpPage, including null, opens the profile editor tagged as coming from
			// login.
			Intent eiui = new Intent(LoginActivity.this,
					EditUserInfoActivity.class);
			eiui.putExtra("jumpTAG", "LOGIN");
			startActivity(eiui);
		}
		// Finishes in every branch, so pressing back does not return to this screen.
		finish();
	}
	
	
	/**
	 * 获取用户详细信息并保存到本地
	 */
	@SuppressLint("HandlerLeak")
	private void getUserInfo() {
		// Sends the UGUID and TYPE committed by the login handler, or empty strings if either is
		// missing.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("guid", mySharedPreferences.getString("UGUID", ""));
		params.put("type", mySharedPreferences.getString("TYPE", ""));
		
		// This local Gson shadows the field inside this method; both are plain new Gson()
		// instances.
		final Gson gson = new Gson();
		Handler post = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				String text = (String) msg.obj;
				ResultMSG<String> result = gson.fromJson(text, ResultMSG.class);
				if (result != null) {
					if (result.IsSuccess) {
						try {
							UserInfo userInfo = gson.fromJson(
									gson.toJson(result.Tag), UserInfo.class);
							// Only student accounts store extra profile fields. A student without
							// a Student record gets one created through doInsert with a fresh ID
							// and default values.
							if (EditUserInfoActivity.STUDENT_TYPE.equals(userInfo.Type)) {
								mStudentInfo = userInfo.Student;
								// This UGUID comes from the student record and overwrites the
								// account GUID stored under UGUID at login.
								if (mStudentInfo != null) {
									editor.putString("UGUID", mStudentInfo.UGUID);
									editor.putString("GUID", mStudentInfo.GUID);
									editor.putString("headImageByte", mStudentInfo.Headportrait);
									editor.putString("sex", mStudentInfo.Sex ? "男":"女");
									editor.putString("userType", "学员");
								} else if (mStudentInfo == null) {
									StudentInfo info = new StudentInfo();
									info.UGUID = userInfo.GUID;
									info.Sex = true;
									info.Email = "";
									// A random UUID with its four hyphens removed gives a
									// 32-character hex GUID.
									info.GUID = UUID.randomUUID().toString().trim().replaceAll("-", "");
									doInsert(info);
								}
							}
							editor.putString("userPhoneNum", userInfo.Phone);
							editor.putString("userName", userInfo.NickName);
							editor.putString("Email", userInfo.Student.Email);
							editor.commit();
						} catch (Exception e) {
						}
					}
				}
			}
		};
		HttpUnitl.getInstantiation().doPost(
				ApplicationData.getWebApiUrl("/020/02/get"), params, post);
	}
	
	
	@SuppressLint("HandlerLeak")
	private void doInsert(final StudentInfo mStudentInfo) {
		// Posts the new student record as one JSON string under "data"; its GUID and UGUID are
		// saved locally only when the reply reports success.
		HashMap<String, Object> field = new HashMap<String, Object>();
		field.put("data", new Gson().toJson(mStudentInfo));
		Handler post = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				String text = (String) msg.obj;
				ResultMSG<String> result = gson.fromJson(text, ResultMSG.class);
				if (result != null && result.IsSuccess) {
					try {
						editor.putString("GUID", mStudentInfo.GUID);
						editor.putString("UGUID", mStudentInfo.UGUID);
						editor.commit();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		};
		HttpUnitl.getInstantiation().doPost(
				ApplicationData.getWebApiUrl("/020/13/insert"), field, post);
	}

	/**
	 * Spinner state for the user type: listtypename holds display titles and listtype the codes,
	 * paired by index.
	 */
	private Spinner sp_type;
	private ArrayAdapter<String> typeadapter;
	private List<String> listtype = new ArrayList<String>();
	private List<String> listtypename = new ArrayList<String>();
	/**
	 * True while the login panel is shown; onClick and checkInputValue branch on it.
	 */
	private Boolean showLogin = true;
	private Gson gson = new Gson();

	private SharedPreferences mySharedPreferences;
	private SharedPreferences.Editor editor;
	/**
	 * Code of the user type currently selected in the spinner.
	 */
	private String rg_type;
	private String jumpPage;
	private String AllTag;
	private String Title;
	private StudentInfo mStudentInfo;
	
	private int activitycheck;  //判断是从哪个页面跳转过来的
	private StatusBarManager mStatusBarManager = new StatusBarManager();

	/**
	 * Binds the title list and preselects index 1, which needs at least two dictionary entries;
	 * choosing position n stores listtype.get(n) in rg_type.
	 */
	private void initTypeSpinnerAdapter() {
		typeadapter = new ArrayAdapter<String>(this, R.layout.spinner_title_text,
				listtypename);
		typeadapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		sp_type.setAdapter(typeadapter);
		sp_type.setSelection(1);
		rg_type = listtype.get(1);
		sp_type.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				rg_type = listtype.get(position);
				sp_type.setSelection(position);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}

	@SuppressLint("HandlerLeak")
	private void goRegistered() {
		// Registration always sends the student type code.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("phone", register_PhoneNum.getText().toString());
		params.put("pass", password);
		params.put("code", et_verification_code.getText().toString());
		params.put("type", EditUserInfoActivity.STUDENT_TYPE);

		Handler post = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				String text = (String) msg.obj;
				ResultMSG<String> result = gson.fromJson(text, ResultMSG.class);
				if (result == null) {
					Toast.makeText(LoginActivity.this,
							"初始化失败，请检查网络连接是否正常！", Toast.LENGTH_LONG)
							.show();
					return;
				}
				if (result.IsSuccess) {
					try {
						UserInfo userinfo = gson.fromJson(
								gson.toJson(result.Tag),
								new TypeToken<UserInfo>() {
								}.getType());
						// Keeps the server's password value, which the follow-up goLogin then
						// sends with the registered phone.
						password = userinfo.Password;
						Toast.makeText(LoginActivity.this,
								"注册成功，正在了为您登陆请稍后...", Toast.LENGTH_LONG)
								.show();
						// 保存用户信息到本地
						editor.putString("UGUID", userinfo.GUID);
						editor.putString("TYPE", userinfo.Type);
						editor.commit();
						// After registration the user is logged in automatically through the
						// normal login path and its redirects.
						goLogin(register_PhoneNum.getText().toString());
					} catch (Exception e) {
					}
				} else {
					Toast.makeText(LoginActivity.this,
							"注册失败:" + result.ErrorMsg, Toast.LENGTH_LONG)
							.show();
				}
			}
		};
		HttpUnitl.getInstantiation().doPost(
				ApplicationData.getWebApiUrl("020/02/register"), params, post);
	}

	@SuppressLint("HandlerLeak")
	public void doGetList() {
		// Asks for the dictionary entries under the UserType key, with contain left empty.
		final Map<String, Object> params = new HashMap<String, Object>();
		params.put("key", "UserType");
		params.put("contain", "");
		Handler post = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				String data = (String) msg.obj;
				ResultMSG<String> result = gson.fromJson(data, ResultMSG.class);
				if (result != null) {
					if (result.IsSuccess) {
						try {
							List<DictionaryInfo> retList = gson.fromJson(
									gson.toJson(result.Tag),
									new TypeToken<List<DictionaryInfo>>() {
									}.getType());
							// Appends without clearing, so each successful reply adds entries; an
							// entry's title and code share one index.
							for (DictionaryInfo obj : retList) {
								listtypename.add(obj.CnTitle);
								listtype.add(obj.Code);
							}
							initTypeSpinnerAdapter();
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else {
						// On failure the error message and the Tag cast to String are shown
						// together.
						Toast.makeText(
								LoginActivity.this,
								"result.ErrorMsg" + result.ErrorMsg + "\nTag"
										+ (String) result.Tag, Toast.LENGTH_LONG)
								.show();
					}
				}
			}
		};
		HttpUnitl.getInstantiation().doPost(
				ApplicationData.getWebApiUrl("/020/01/list"), params, post);
	}

	/**
	 * mTimer and _task drive the verification countdown; password holds the MD5 hash until a
	 * successful reply replaces it with the server's value.
	 */
	private Timer mTimer;
	private MyTask _task;
	private String password;

	@SuppressLint("HandlerLeak")
	private void getRegisteredCode() {
		// Any running timer is cancelled first, so only one countdown updates the button at a
		// time.
		tv_getcode.setVisibility(View.VISIBLE);
		if (mTimer != null) {
			mTimer.cancel();
		}
		_task = new MyTask();
		mTimer = new Timer();
		// A delay of 0 makes the first tick immediate; the countdown starts before the request and
		// is rolled back if it fails.
		mTimer.schedule(_task, 0, 1000);

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("Phone", register_PhoneNum.getText().toString().trim());
		params.put("type", "");

		Handler post = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				String text = (String) msg.obj;
				Log.d(TAG, "sms code:" + text);
				ResultMSG<String> result = gson.fromJson(text, ResultMSG.class);
				// On a null reply or a failed result, the task is cancelled and 0 is sent, which
				// stops the timer and re-enables the button at once.
				if (result == null) {
					Toast.makeText(LoginActivity.this,
							"初始化失败，请检查网络连接是否正常！", Toast.LENGTH_LONG)
							.show();
					if (_task != null) {
						_task.cancel();
					}
					Message mg = new Message();
					mg.obj = 0;
					changeTimeHadler.sendMessage(mg);
					return;
				}
				if (result.IsSuccess) {
					try {
						Toast.makeText(LoginActivity.this, "验证码已发送,请注意查收",
								Toast.LENGTH_LONG).show();
					} catch (Exception e) {
					}
				} else {
					Toast.makeText(LoginActivity.this,
							"验证码获取失败:" + result.ErrorMsg, Toast.LENGTH_LONG)
							.show();
					if (_task != null) {
						_task.cancel();
					}
					Message mg = new Message();
					mg.obj = 0;
					changeTimeHadler.sendMessage(mg);
				}
			}
		};
		HttpUnitl.getInstantiation().doPost(
				ApplicationData.getWebApiUrl("/020/02/smscode"), params, post);
	}

	/**
	 * Runs on the main thread and receives the remaining seconds as an Integer in msg.obj, either
	 * from MyTask or from the failure paths.
	 */
	@SuppressLint("HandlerLeak")
	Handler changeTimeHadler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int second = (Integer) msg.obj;
			// Zero or less ends the countdown and restores the button; a positive value disables
			// it and shows the seconds left.
			if (second <= 0) {
				mTimer.cancel();
				_task.cancel();
				tv_getcode.setEnabled(true);
				tv_getcode.setText("获取手机验证码");
			} else {
				tv_getcode.setEnabled(false);
				tv_getcode.setText(second + " 秒后重新发送");
			}
		}
	};

	/**
	 * Sends the current count and then decrements it on each one-second run, giving 60, 59, …, 1,
	 * 0. The button re-enables on the sixty-first run, about 60 seconds after the request.
	 */
	private class MyTask extends TimerTask {
		int i = 60;

		@Override
		public void run() {
			Message msg = new Message();
			msg.obj = i--;
			changeTimeHadler.sendMessage(msg);
		}
	}

	@SuppressLint("HandlerLeak")
	private void sendRegistrationIdToServer() {
		// Links this device's JPush registration ID to the UGUID saved by the login handler.
		String UGUID = mySharedPreferences.getString("UGUID", "");
		String RrgistrationID = JPushInterface
				.getRegistrationID(getApplicationContext());
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("dev", RrgistrationID);
		params.put("user", UGUID);

		// The handler takes no action on any reply.
		Handler post = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				String strResult = (String) msg.obj;
				if (strResult != null) {
					if (strResult.isEmpty()) {

					} else {
					}
				}
			}
		};
		HttpUnitl.getInstantiation().doPost(
				ApplicationData.getWebApiUrl("/020/20/enreg"), params, post);
	}

}
