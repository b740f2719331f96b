/*
 * Hosts a web page for choosing a city and driving school, with this activity exposed to the
 * page's JavaScript as "SelectDrivingSchoolActivity". Location updates come back through mHandler
 * and are pushed into the page by calling its GPSaddress function. The page returns a city with
 * getCityInfo, or a full selection as JSON with setDrivingExamCarType. savaData stores the
 * selection in Parameter and logs it, and jumpPage hands RESULT_OK back when the caller passed
 * JumpName "SelectExamPlaceActivity". The back button and the back layout first step back through
 * the web history, restarting location each time.
 */
package com.selronex.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.selronex.R;
import com.selronex.activity.unitl.StatusBarManager;
import com.selronex.activity.view.MyCustomWebview;
import com.selronex.common.AppApplication;
import com.selronex.common.ApplicationCache;
import com.selronex.common.Parameter;
import com.selronex.dao.LogSeleteSchoolDAL;
import com.selronex.entity.SeleteSchoolLog;
import com.selronex.unitl.BaiduLoctionUnitl;

/**
 * 我的驾校界面
 *
 */
public class SelectDrivingSchoolActivity extends Activity implements OnClickListener{
	private MyCustomWebview mWebView;
	/**
	 * JSON from setDrivingExamCarType; it stays empty until the page sends a selection, and
	 * savaData does nothing while it is empty.
	 */
	private String jsChaceJson = "";
    static final String PAGE_TITLE = "选择驾校";
    private ProgressBar mRoundProgressBar;
    private LinearLayout layout_back;
    private TextView tv_page_title;
	private BaiduLoctionUnitl mBaiduLoctionUnitl;
	private String CityName = "";
	/**
	 * Caller tag from the "JumpName" intent extra; "SelectExamPlaceActivity" makes back navigation
	 * return a result through jumpPage.
	 */
	private String jumpName = "";
	private String CityCode = "";

	private StatusBarManager mStatusBarManager = new StatusBarManager();
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_select_driving_school);
        mBaiduLoctionUnitl = new BaiduLoctionUnitl(this, mHandler);
        initView();
        AppApplication.getInstance().addActivity(this);
		mStatusBarManager.dedectBuildVersion(this);
    }
    /**
     * webview配置
     */
    @SuppressLint("SetJavaScriptEnabled") @JavascriptInterface 
    private void initView(){
		layout_back = (LinearLayout) findViewById(R.id.layout_back);
		layout_back.setOnClickListener(this);
		tv_page_title = (TextView) findViewById(R.id.tv_page_title);
		tv_page_title.setText(PAGE_TITLE);
		jumpName = getIntent().getStringExtra("JumpName");
        mRoundProgressBar = (ProgressBar) findViewById(R.id.progressBar1);
        mWebView = (MyCustomWebview) findViewById(R.id.webView);
        
        mWebView.setWebViewClient(new WebViewClient(){  
            @Override  
            public void onPageStarted(WebView view, String url, Bitmap favicon) {    
            	mRoundProgressBar.setVisibility(View.VISIBLE);
                super.onPageStarted(view, url, favicon);  
            }  
            @Override  
            public void onPageFinished(WebView view, String url) {  
            	mRoundProgressBar.setVisibility(View.GONE);
                super.onPageFinished(view, url);  
                  
            }}); 
        mWebView.getSettings().setDomStorageEnabled(true);
        // 8*1024*1024 = 8388608 bytes of application cache, stored under the app's cache
        // directory.
        mWebView.getSettings().setAppCacheMaxSize(8*1024*1024);
		String appCachePath = getCacheDir().getAbsolutePath();
		mWebView.getSettings().setAppCachePath(appCachePath);
		mWebView.getSettings().setAllowFileAccess(true);
		mWebView.getSettings().setAppCacheEnabled(true);
        mWebView.setWebChromeClient(new WebChromeClient(){
			@Override
			public boolean onJsAlert(WebView view, String url,
					String message, JsResult result) {
				result.confirm();
				return true;
			}
			@Override
			public boolean onJsConfirm(WebView view, String url,
					String message, JsResult result) {
				result.confirm();
				finish();
				return true;
			}
        });
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.loadUrl(ApplicationCache.My_SCHOOL);
        // Exposes the @JavascriptInterface methods of this activity to the page under this name.
        mWebView.addJavascriptInterface(this,"SelectDrivingSchoolActivity");
        //点击返回按钮
        mWebView.setOnKeyListener(new OnKeyListener() {  
		    @Override  
		    public boolean onKey(View v, int keyCode, KeyEvent event) {  
		        // Consumes the key only when the page has history; otherwise returns false so the
		        // key goes on to onBackPressed.
		        if(keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN && mWebView.canGoBack()){  
		        	mWebView.goBack();
		        	if(mBaiduLoctionUnitl != null){
		        		// Location is restarted so the earlier page gets a fresh GPSaddress call.
		        		mBaiduLoctionUnitl.mLocationClient.start();
		        	}
		            return true;  
		        }  
		        return false;  
		    }  
		});
    }
    /**
     * 返回上个页面带回来的值
     * @return
     */
    @JavascriptInterface
    public String sendJumpName(){
    	return jumpName ;
    }
    
    /**
     * js调用的方法，城市定位
     * @param result
     */
    @JavascriptInterface
    public void getCityInfo(String result){
    	Log.i("result: ", result);
    	String[] cityArray = result.split(",");
		this.CityCode = cityArray[0];
    	this.CityName = cityArray[1];
    	if(cityArray[2].equals("true")){
    		jumpPage();
    	}
    }
    /**
     * 跳转页面
     */
    private void jumpPage(){
    	// Overwrites the stored city only when both name and code are known, so an empty location
    	// keeps the previous city.
    	if(!"".equals(CityName) && !"".equals(CityCode)){
    		Parameter.GetInstance().setValue("City", CityName);
			Parameter.GetInstance().setValue("CityCode", CityCode);
		}
		Intent intent = new Intent(this, SelectExamPlaceActivity.class);
		setResult(RESULT_OK, intent);
		SelectDrivingSchoolActivity.this.finish();
    }
    
    /**
     * 获得 城市和驾校
     */
    @JavascriptInterface
    public String getCityAndSchoolName(){
    	// Returns "" unless both City and School are stored, otherwise "City,School".
    	if("".equals(Parameter.GetInstance().getValue("City", "")) || "".equals(Parameter.GetInstance().getValue("School", ""))){
    		return "";
    	}else{
    		return Parameter.GetInstance().getValue("City", "") + "," + Parameter.GetInstance().getValue("School", "");
    	}
    	
    }
    
	/**
	 * 设置驾考人信息
	 */
	@JavascriptInterface
	public void setDrivingExamCarType(String json) {
		// Stores the JSON, persists it through savaData, then closes the page.
		this.jsChaceJson = json;
		savaData();
		finish();
	}


	/**
	 * 保存当前选择
	 */
	public void savaData() {
		if (!jsChaceJson.equals("")) {
			Gson gson = new Gson();
			SeleteSchoolLog result = gson.fromJson(jsChaceJson,
					SeleteSchoolLog.class);
			// The four selection values are written before the log insert, so they stay saved even
			// if logging throws.
			Parameter.GetInstance().setValue("City", result.city);
			Parameter.GetInstance().setValue("CityCode", result.cityCode);
			Parameter.GetInstance().setValue("School", result.schoollName);
			Parameter.GetInstance().setValue("SchoolID", result.schoolCode);
			//记录当前驾校
        	try {
        		LogSeleteSchoolDAL log = LogSeleteSchoolDAL.getInstantiation(this);
				log.doInsertLog("驾校", result);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		if(v == layout_back){
			// Checked in order: a return to the exam-place caller comes first, then a step back in
			// the web history, and only on the first page does it save and close.
			if(jumpName.equals("SelectExamPlaceActivity")){
				jumpPage();
			}else if(mWebView.canGoBack()){
				mWebView.goBack();
				if(mBaiduLoctionUnitl != null){
            		mBaiduLoctionUnitl.mLocationClient.start();
            	}
			}        	
			else{
				savaData();
				finish();
			}
		}
	}
	//定位处理
	@SuppressLint("HandlerLeak") Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// msg.obj carries the located city name; a null or empty name tells the page there is
			// no signal.
			CityName = (String) msg.obj;
			if (null == CityName || "".equals(CityName)) {
				mWebView.loadUrl("javascript:GPSaddress('无信号')");
			} else {
				if(mBaiduLoctionUnitl != null){
					// Location stops once a city is found and resumes on onResume or on a step
					// back in the web history.
					mBaiduLoctionUnitl.mLocationClient.stop();
            		mWebView.loadUrl("javascript:GPSaddress('"+CityName+"')");
            	}
			}
		}
	};
	@Override
    protected void onResume() {
    	super.onResume();
    	if(mBaiduLoctionUnitl != null){
    		mBaiduLoctionUnitl.mLocationClient.start();
    	}
    }
    @Override
	protected void onStop() {
		super.onStop();
		if(mBaiduLoctionUnitl != null){
    		mBaiduLoctionUnitl.mLocationClient.stop();
    	}
	}
    @Override
	public void onBackPressed() {
		// Saves only when the page is at its first entry and a selection JSON has arrived.
		if(!mWebView.canGoBack() && !jsChaceJson.equals("")){
			savaData();
		}
		if(!mWebView.canGoBack() && jumpName.equals("SelectExamPlaceActivity")){
			jumpPage();
		}
		// 结果在finish时交给调用界面，须在jumpPage设置之后
		super.onBackPressed();
	}
}
