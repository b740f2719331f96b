/*
 * Builds the "mine" menu screen: it shows the login state and avatar from the "userInfo"
 * SharedPreferences, the car type and driving school from Parameter, and routes row taps to other
 * activities, to login, or to a slide-in share panel. On create it posts the newest local data
 * dates to the server. The Handler's reply fills UpdateDataList and isNeedUpdate, and a later tap
 * on the data-update row writes that list through HttpDataDAL. The calls in onCreate must run in
 * order: views are looked up first, initData then assigns sharedPreferences, and isLogin, onClick
 * and onResume all read it afterwards.
 */
package com.selronex.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selronex.R;
import com.selronex.activity.unitl.ShareUtil;
import com.selronex.activity.view.CircleImageView;
import com.selronex.common.ApplicationCache;
import com.selronex.common.ApplicationData;
import com.selronex.common.Parameter;
import com.selronex.dao.HttpDataDAL;
import com.selronex.entity.ResultMSG;
import com.selronex.entity.http.HttpDataDate;
import com.selronex.entity.http.HttpUpdateData;
import com.selronex.unitl.Base64Unitl;
import com.selronex.unitl.HttpUnitl;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MineActivity extends Activity implements View.OnClickListener {
    private TextView msgTV;
    private RelativeLayout layout_mymsg;
    private RelativeLayout layout_select_driving_school, layout_car_model,
            layout_evaluate_device, layout_about_us, layout_recommendfriends;
    private TextView carType, drivingSchool;
    private TextView tv_share_wechat;
    private LinearLayout lin_share_platform;
    private ImageView imageView_tip_data_update;
    private TextView tv_share_wxcircle;
    private TextView tv_share_qq;
    private TextView tv_share_qzone;
    private RelativeLayout linearlayout_user, linearlayout_login;
    private TextView tv_user_name;
    private CircleImageView imageview_profile;
    /**
     * Assigned in initData; isLogin and onResume read it without a null check, so initData must
     * have run before either is reached.
     */
    SharedPreferences sharedPreferences;
    private RelativeLayout rl_data_update;
    private ProgressBar progressBar;
    private Gson gson = new Gson();
    static final String PARAMS_SETTING_TYPE = "001001"; // 设置请求参数类型
    static final String JUDGE_RULE_TYPE = "001002";
    private ShareUtil shareHelper;
    /**
     * True while the share panel is on screen; setTranlate reads the old value and flips it, and
     * the panel starts hidden to match the false default.
     */
    private boolean isshow = false;// 判断分享平台layout动画是否显示
    /**
     * Set by the update-check Handler and cleared once the cached list is applied; refreshView
     * shows the red tip icon only while it is true.
     */
    private boolean isNeedUpdate = false;//本地更新数据时候有更新
    /**
     * Replaced as a whole by the list parsed from the server reply; it is what the data-update tap
     * writes to the local store.
     */
    private List<HttpUpdateData> UpdateDataList = new ArrayList<HttpUpdateData>();//更新数据泛型
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 隐藏标题栏
        getActionBar().hide();
        // initView must come before initData and dectDataUpdate, because both touch views that are
        // only found there.
        setContentView(R.layout.layout_slide_menu);
        shareHelper = new ShareUtil(this);
        shareHelper.initplatform();
        initView(); // 设置内容
        initData();
        dectDataUpdate();
    }

    private void initData() {
        // 根据临时ID来判断用户是否已经登录
        // 获取存放临时ID的SharedPreferences
        sharedPreferences = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        // Any one of UGUID, Password or userPhoneNum being non-empty counts as logged in here.
        if (isLogin()) {// UGUID存在则代表用户已经登录
            linearlayout_user.setVisibility(View.VISIBLE);
            linearlayout_login.setVisibility(View.GONE);
            // 设置用户信息
            tv_user_name.setText(sharedPreferences.getString("userName", ""));
            // An empty stored name shows a placeholder instead of a blank label.
            if (!"".equals(sharedPreferences.getString("userName", ""))) {
                tv_user_name.setText(sharedPreferences.getString("userName", ""));
            } else {
                tv_user_name.setText("暂未用户昵称");
            }
            String headImageByteString = sharedPreferences.getString("headImageByte",
                    "");
            // An empty stored string skips decoding and shows the default icon.
            if (!"".equals(headImageByteString) && headImageByteString != null) {
                try {
                    byte[] b = Base64Unitl.decode(headImageByteString.replace(EditUserInfoActivity.PLUS_MARK, "+"));//转化为流之前在转化的时候将+号变为了10101010
                    // decodeByteArray returns null for bytes that are not an image, which falls
                    // back to the default icon; if the decode throws, the profile image is left as
                    // it was.
                    Bitmap bitmap = BitmapFactory.decodeByteArray(b, 0, b.length);
                    if (bitmap != null) {
                        imageview_profile.setImageBitmap(bitmap);
                    } else {
                        imageview_profile
                                .setImageResource(R.drawable.unlogin_user_icon);
                    }
                } catch (UnsupportedEncodingException e1) {
                    e1.printStackTrace();
                }
            } else {
                imageview_profile
                        .setImageResource(R.drawable.unlogin_user_icon);
            }
        } else {
            linearlayout_user.setVisibility(View.GONE);
            linearlayout_login.setVisibility(View.VISIBLE);
        }
    }

    // 设置内容
    @SuppressLint("SetJavaScriptEnabled")
    private void initView() {
        msgTV = (TextView) findViewById(R.id.tv_msg);
        setTextView(msgTV);
        tv_user_name = (TextView) findViewById(R.id.tv_user_name);
        carType = (TextView) findViewById(R.id.tv_car_type);
        drivingSchool = (TextView) findViewById(R.id.tv_driving_school);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        imageView_tip_data_update = (ImageView) findViewById(R.id.imageView_tip_data_update);
        imageView_tip_data_update.setVisibility(View.GONE);
        // The car type is shown only when both values are set and is their concatenation, e.g.
        // "C1" and "X" give "C1X"; otherwise the layout's own text stays.
        if (!"".equals(Parameter.GetInstance().getValue("CarLicenseType", ""))
                && !"".equals(Parameter.GetInstance().getValue("CarMode", ""))) {
            carType.setText(Parameter.GetInstance().getValue("CarLicenseType",
                    "")
                    + Parameter.GetInstance().getValue("CarMode", ""));
        }
        if (!"".equals(Parameter.GetInstance().getValue("School", ""))) {
            drivingSchool.setText(Parameter.GetInstance()
                    .getValue("School", ""));
        }
        tv_share_wechat = (TextView) findViewById(R.id.tv_share_wechat);
        tv_share_wechat.setOnClickListener(this);
        tv_share_wxcircle = (TextView) findViewById(R.id.tv_share_wxcircle);
        tv_share_wxcircle.setOnClickListener(this);
        tv_share_qq = (TextView) findViewById(R.id.tv_share_qq);
        tv_share_qq.setOnClickListener(this);
        tv_share_qzone = (TextView) findViewById(R.id.tv_share_qzone);
        tv_share_qzone.setOnClickListener(this);
        imageview_profile = (CircleImageView) findViewById(R.id.imageview_profile);
        imageview_profile.setOnClickListener(this);
        linearlayout_user = (RelativeLayout) findViewById(R.id.linearlayout_user);
        linearlayout_user.setOnClickListener(this);
        linearlayout_login = (RelativeLayout) findViewById(R.id.linearlayout_login);
        linearlayout_login.setOnClickListener(this);
        rl_data_update = (RelativeLayout) findViewById(R.id.rl_data_update);
        rl_data_update.setOnClickListener(this);
        layout_mymsg = (RelativeLayout) findViewById(R.id.layout_mymsg);
        layout_mymsg.setOnClickListener(this);
        layout_car_model = (RelativeLayout) findViewById(R.id.layout_car_model);
        layout_car_model.setOnClickListener(this);
        layout_about_us = (RelativeLayout) findViewById(R.id.layout_about_us);
        layout_about_us.setOnClickListener(this);
        layout_evaluate_device = (RelativeLayout) findViewById(R.id.layout_evaluate_device);
        layout_evaluate_device.setOnClickListener(this);
        layout_select_driving_school = (RelativeLayout) findViewById(R.id.layout_select_driving_school);
        layout_select_driving_school.setOnClickListener(this);
        rl_data_update = (RelativeLayout) findViewById(R.id.rl_data_update);
        rl_data_update.setOnClickListener(this);
        layout_recommendfriends = (RelativeLayout) findViewById(R.id.layout_recommendfriends);
        layout_recommendfriends.setOnClickListener(this);
        lin_share_platform = (LinearLayout) findViewById(R.id.lin_share_platform);
        // Hidden at start so the first tap on the recommend row slides it in, matching isshow
        // being false.
        lin_share_platform.setVisibility(View.INVISIBLE);

    }

    private void setTextView(TextView view) {
        // The message count is always 0 here; the span from index 2 to 3 colours just that digit,
        // since "共" and "有" take indexes 0 and 1.
        String progressContent = "共有0条消息";
        SpannableString spanttt = new SpannableString(progressContent);
        spanttt.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.yello_color)),2, 3,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        view.setText(spanttt);
    }

    @Override
    public void onClick(View v) {
        // Rows that need an account check isLogin on each tap, because the login state can change
        // while this screen stays in the back stack.
        switch (v.getId()) {
            case R.id.imageview_profile:// 跳转到编辑用户信息界面
                if (isLogin()) {// 已经登录过，所以可以直接跳转到编辑用户信息界面
                    Intent intent = new Intent(this, EditUserInfoActivity.class);
                    intent.putExtra("jumpTAG", "MINE");
                    startActivity(intent);
                } else {// 未登录，所以跳转到登录界面
                    startActivity(new Intent(this, LoginActivity.class));
                }
                break;
            // Behaves exactly like tapping the avatar, so either control leads to editing when
            // logged in or to login otherwise.
            case R.id.linearlayout_login:// 跳转到登录界面
                if (isLogin()) {// 已经登录过，所以可以直接跳转到编辑用户信息界面
                    Intent intent = new Intent(this, EditUserInfoActivity.class);
                    intent.putExtra("jumpTAG", "MINE");
                    startActivity(intent);
                } else {// 未登录，所以跳转到登录界面
                    startActivity(new Intent(this, LoginActivity.class));
                }
                break;
            case R.id.layout_mymsg:// 我的消息
                if (isLogin()) {
                    Toast.makeText(this, "暂无消息哦~", Toast.LENGTH_SHORT).show();
                } else {
                    // The extra names the page the user was trying to reach, so LoginActivity
                    // receives it as "jumpPage".
                    jumpToLoginPage("MineActivity");
                }
                break;
            case R.id.layout_car_model:
                if (isLogin()) {
                    startActivity(new Intent(this, DrivingExamCarModelActivity.class));
                } else {
                    jumpToLoginPage("DrivingExamCarModelActivity");
                }
                break;
            case R.id.layout_select_driving_school:
                if (isLogin()) {
                    Intent intent = new Intent(this, SelectDrivingSchoolActivity.class);
                    intent.putExtra("JumpName", "SelectDrivingSchoolActivity");
                    startActivity(intent);
                } else {
                    jumpToLoginPage("SelectDrivingSchoolActivity");
                }
                break;
            // Device evaluation and about-us open without any login check.
            case R.id.layout_evaluate_device:
                startActivity(new Intent(this, EvaluateDeviceActivity.class));
                break;
            case R.id.rl_data_update:// 数据更新
                // The list was cached by the update check, so applying it needs no network call;
                // InsertAfterDelete is handed the whole list.
                if (isNeedUpdate) {//有更新数据
                    HttpDataDAL.getSingleton().InsertAfterDelete(UpdateDataList);
                    ApplicationCache.IsUpdateData = true;//更新数据已更新
                    Toast.makeText(getApplicationContext(), "数据已更新", Toast.LENGTH_SHORT).show();
                    // Cleared so that a second tap reports no update, and refreshView below then
                    // hides the tip icon.
                    isNeedUpdate = false;//设置没有数据需要更新
                } else {
                    Toast.makeText(getApplicationContext(), "数据暂时无更新", Toast.LENGTH_SHORT).show();
                }
                refreshView();
                break;
            case R.id.layout_about_us:// 关于我们
                startActivity(new Intent(this, AboutUsActivity.class));
                break;
            // Toggles the share panel: it slides in if hidden and out if shown.
            case R.id.layout_recommendfriends:
                setTranlate(isshow);
                break;
            case R.id.tv_share_wechat:
                // Each share button is enabled only while the panel is shown, so isshow is true
                // here and setTranlate slides the panel away after sharing.
                shareHelper.shareWX();
                setTranlate(isshow);
                break;
            case R.id.tv_share_wxcircle:
                shareHelper.shareWXCircle();
                setTranlate(isshow);
                break;
            case R.id.tv_share_qq:
                shareHelper.shareQQ();
                setTranlate(isshow);
                break;
            case R.id.tv_share_qzone:
                shareHelper.shareQzone();
                setTranlate(isshow);
                break;
            default:
                break;
        }

    }

    /**
     * 跳转登录界面
     *
     * @param jumpPage
     */
    private void jumpToLoginPage(String jumpPage) {
        // The page name rides along as the "jumpPage" extra; callers pass the target activity's
        // simple name.
        Intent intent = new Intent(this, LoginActivity.class);
        intent.putExtra("jumpPage", jumpPage);
        startActivity(intent);
    }

    // 判断当前用户是否登录
    private boolean isLogin() {
        // Each key defaults to "" when absent, so a fresh install with no stored values returns
        // false.
        if (!"".equals(sharedPreferences.getString("UGUID", ""))
                || !"".equals(sharedPreferences.getString("Password", ""))
                || !"".equals(sharedPreferences.getString("userPhoneNum", ""))) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Car type and school are read again on each resume, so changes made in the car-model or
        // school screens show on return.
        if (!"".equals(Parameter.GetInstance().getValue("CarLicenseType", ""))
                && !"".equals(Parameter.GetInstance().getValue("CarMode", ""))) {
            carType.setText(Parameter.GetInstance().getValue("CarLicenseType",
                    "")
                    + Parameter.GetInstance().getValue("CarMode", ""));
        }
        if (!"".equals(Parameter.GetInstance().getValue("School", ""))) {
            drivingSchool.setText(Parameter.GetInstance()
                    .getValue("School", ""));
        }
        // Unlike isLogin, this branch requires all three of UGUID, Password and userPhoneNum to be
        // non-empty before the user panel is shown.
        if (!sharedPreferences.getString("UGUID", "").equals("") && !sharedPreferences.getString("Password", "").equals("")
                && !sharedPreferences.getString("userPhoneNum", "").equals("")) {
            linearlayout_user.setVisibility(View.VISIBLE);
            linearlayout_login.setVisibility(View.GONE);
            // 设置用户信息
            if (!"".equals(sharedPreferences.getString("userName", ""))) {
                tv_user_name.setText(sharedPreferences.getString("userName", ""));
            } else {
                tv_user_name.setText("暂未用户昵称");
            }
            // 设置头像
            String headImageByteString = sharedPreferences.getString("headImageByte",
                    "");
            if (!"".equals(headImageByteString) && headImageByteString != null) {
                try {
                    byte[] b = Base64Unitl.decode(headImageByteString.replace(EditUserInfoActivity.PLUS_MARK, "+"));//转化为流之前在转化的时候将+号变为了10101010
                    Bitmap bitmap = BitmapFactory.decodeByteArray(b, 0, b.length);
                    if (bitmap != null) {
                        imageview_profile.setImageBitmap(bitmap);
                    } else {
                        imageview_profile
                                .setImageResource(R.drawable.unlogin_user_icon);
                    }
                } catch (UnsupportedEncodingException e1) {
                    e1.printStackTrace();
                }
            } else {
                imageview_profile
                        .setImageResource(R.drawable.unlogin_user_icon);
            }
        } else {
            linearlayout_user.setVisibility(View.GONE);
            linearlayout_login.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The argument is the panel's current state. If it is shown, the panel slides down by its own
     * height and is hidden with its buttons disabled; if it is hidden, it is made visible and
     * slides up from that offset. For example, with a 200 px panel, hiding animates y from 0 to
     * 200.
     */
    private void setTranlate(Boolean get) {
        TranslateAnimation translate;
        // getHeight is 0 until the panel has been laid out, which would leave the slide with no
        // distance.
        int ViewHeight = lin_share_platform.getHeight();
        if (get) {
            translate = new TranslateAnimation(0, 0, 0, ViewHeight);
            initShareEnable(false);
            isshow = false;
            lin_share_platform.setVisibility(View.INVISIBLE);
        } else {
            lin_share_platform.setVisibility(View.VISIBLE);
            translate = new TranslateAnimation(0, 0, ViewHeight, 0);
            initShareEnable(true);
            isshow = true;
        }
        translate.setDuration(500);
        // fillAfter keeps the view at the animation's end position once the 500 ms have run.
        translate.setFillAfter(true);
        lin_share_platform.startAnimation(translate);
    }

    /**
     * 分享点击控制显示
     *
     * @param enabled
     */
    private void initShareEnable(Boolean enabled) {
        tv_share_wechat.setEnabled(enabled);
        tv_share_wxcircle.setEnabled(enabled);
        tv_share_qq.setEnabled(enabled);
        tv_share_qzone.setEnabled(enabled);
    }

    @SuppressLint("HandlerLeak")
    private void dectDataUpdate() {
        // Stays visible until the Handler below gets a reply; each of its branches hides it.
        progressBar.setVisibility(View.VISIBLE);
        // The local data dates are sent as JSON in the "data" parameter, formatted with the date
        // pattern given to ApplicationData.initGson.
        List<HttpDataDate> data = HttpDataDAL.getSingleton().GetDataDate();//取本地最大时间
        Map<String, Object> params = new HashMap<String, Object>();
        Gson g = ApplicationData.initGson("yyyy-MM-dd HH:mm:ss");
        params.put("data", g.toJson(data));
        // Created on the main thread during onCreate, so handleMessage runs there and may touch
        // views; msg.obj is expected to be the response body as a String.
        Handler post = new Handler() {
            public void handleMessage(Message msg) {
                String strResult = (String) msg.obj;
                // A null or empty body means no update is assumed and the tip stays hidden.
                if (strResult != null && !strResult.isEmpty()) {
                    ResultMSG<String> result = gson.fromJson(strResult,
                            ResultMSG.class);
                    // On success, Tag carries a JSON array of HttpUpdateData; a parse error is
                    // caught and treated as no update.
                    if (result.IsSuccess) {
                        try {
                            UpdateDataList = gson.fromJson(result.Tag, new TypeToken<List<HttpUpdateData>>() {
                            }.getType());
                            // A null or empty list also means nothing to update, so only a list
                            // with at least one entry sets the flag.
                            if (UpdateDataList != null && UpdateDataList.size() > 0) {//有数据更新
                                isNeedUpdate = true;
                            } else {
                                isNeedUpdate = false;
                            }
                        } catch (Exception e) {
                            isNeedUpdate = false;
                            e.printStackTrace();
                            progressBar.setVisibility(View.GONE);
                        }
                    } else {
                        isNeedUpdate = false;

                    }
                    // The tip icon is refreshed only on this path; the empty-reply branch relies
                    // on the tip's initial GONE state.
                    refreshView();
                    progressBar.setVisibility(View.GONE);

                } else {
                    isNeedUpdate = false;
                    progressBar.setVisibility(View.GONE);
                }
            }
        };
        // The request goes out asynchronously, so onCreate returns before isNeedUpdate is known; a
        // tap on the update row before the reply arrives reports no update.
        HttpUnitl.getInstantiation().doPost(ApplicationData.getWebApiUrl("020/16/load"), params, post);
    }

    /**
     * 修改图标状态
     */
    private void refreshView() {
        // Shows or hides the update tip so it matches isNeedUpdate; it runs after each check and
        // after each tap on the update row.
        imageView_tip_data_update.setVisibility(isNeedUpdate ? View.VISIBLE : View.GONE);
    }

}
