/*
 * Runs a light practice page, loaded from a local file in a WebView, and connects it to the
 * Interaction controller. The page calls StartLight through the "LightOperation" bridge.
 * StartLight registers practiceReportEvent once and starts a single practice. Progress reports
 * then come back to the page as JavaScript calls, which runJs posts to the UI thread. IsStart
 * records whether a practice is running, and HasAddTestEvent records whether the listener is
 * registered. Back navigation, FragmentShow(false) and onDestroy stop any running practice and
 * remove the listener. jumpToLightVideo only stops the practice.
 */
package com.selronex.activity.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.google.gson.Gson;
import com.selronex.R;
import com.selronex.activity.LightVideoActivity;
import com.selronex.common.ApplicationCache;
import com.selronex.common.ApplicationData;
import com.selronex.controller.Interaction;
import com.selronex.dao.HttpDataDAL;
import com.selronex.entity.Point;
import com.selronex.enums.OPERATION_STATUS;
import com.selronex.enums.OPERATION_TYPE;
import com.selronex.enums.START_TYPE;
import com.selronex.eventargs.ProgressReportEventArgs;
import com.selronex.listener.IProgressReportListener;

public class LightOperationFrgment extends Fragment {
	private WebView mWebView;
	private Activity mContxt;
	private ProgressBar mRoundProgressBar;
	private String Url;
	/**
	 * True from StartLight until the end report arrives or a stop path runs; each stop path checks
	 * it so stopSinglePractice is called only when a practice is running.
	 */
	private boolean IsStart = false;
	/**
	 * Keeps StartLight from adding practiceReportEvent a second time; the flag is cleared wherever
	 * the listener is removed.
	 */
	private boolean HasAddTestEvent = false;
	private final static String TAG = "Light";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.d(TAG, "onCreate");
		// The arguments must carry a "Url" containing "file", or initView finds no local address and
		// throws.
		Url = getArguments().getString("Url");
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.d(TAG, "create view");
		super.onCreateView(inflater, container, savedInstanceState);
		mContxt = getActivity();
		View v = inflater.inflate(R.layout.light_operation_fragment, container, false);
		initView(v);
		return v;
	}
	
	@SuppressLint("SetJavaScriptEnabled")
	private  void initView(View v){
		//取出"file"之后的部分，重新拼成本地地址
		String local = Url.substring(Url.indexOf("file"));
		
		mWebView = (WebView)v.findViewById(R.id.webView_light);
		mRoundProgressBar = (ProgressBar)v.findViewById(R.id.progressBar1);
		mWebView.setWebViewClient(new WebViewClient()
        {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon)
            {
            	mRoundProgressBar.setVisibility(View.VISIBLE);
                super.onPageStarted(view, url, favicon);
                Log.d(TAG,"light started");
            }
            
            @Override
            public void onPageFinished(WebView view, String url)
            {
            	mRoundProgressBar.setVisibility(View.GONE);
                super.onPageFinished(view, url);
                Log.d(TAG,"light end");
            }
        }
		);
		//加载内容
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.loadUrl(local);
		//开启DOM storage API 功能
		mWebView.getSettings().setDomStorageEnabled(true);
		// 设置缓存大小
		mWebView.getSettings().setAppCacheMaxSize(1024 * 1024 * 8);
		String appCachePath = getActivity().getCacheDir().getAbsolutePath();
		// 设置缓存路径
		mWebView.getSettings().setAppCachePath(appCachePath);
		// 设置允许访问文件数据
		mWebView.getSettings().setAllowFileAccess(true);
		// 开启缓存功能
		mWebView.getSettings().setAppCacheEnabled(true);
		// Makes the @JavascriptInterface methods of this fragment callable from the page as
		// LightOperation.StartLight(...), LightOperation.GetLineContent() and so on.
		mWebView.addJavascriptInterface(this, "LightOperation");
        mWebView.setWebChromeClient(new WebChromeClient() {   
            @Override   
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {   
            	// The ""+ prefix turns a null message into the text "null" instead of passing null
            	// to the toast.
            	Toast.makeText(getActivity(),""+ message,Toast.LENGTH_SHORT).show();
            	return super.onJsAlert(view, url, message, result);   
            }

        });
		//监听返回键，后退时停止练习并移除监听
		mWebView.setOnKeyListener(new View.OnKeyListener() {
			
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean flag = false;
				// One press sends a down and an up; the page steps back on the down only.
				if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN && mWebView.canGoBack()) {
					mWebView.goBack();
					if (IsStart) {
						Interaction.getInstantiation().stopSinglePractice();
						IsStart = false;
					}
					// The listener is removed even when no practice was running, and the flag is
					// reset so the next StartLight registers it again.
					Interaction.getInstantiation().removeTestResaultEvent(practiceReportEvent);
					HasAddTestEvent = false;
					flag = true;
				}
				return flag;
			}
		});
	}

	@JavascriptInterface
	public String GetLineContent(){
		// Called from page script, and returns the light content for the current
		// ApplicationCache.SGUID directly to the page as a string.
		return HttpDataDAL.getSingleton().GetLightContent(ApplicationCache.SGUID);
	}
	
	@JavascriptInterface
	public void StartLight(String Tag){
		
		if (!HasAddTestEvent) {
			HasAddTestEvent = true;
			Interaction.getInstantiation().addTestResaultEvent(practiceReportEvent);
		}
		
		// The page's tag is stored in shared application data before the practice starts.
		ApplicationData.AssemAction = Tag;
		
		// Starts the random simulated-light project in order from the first point, index 0,
		// flagged "point0".
		Point p = new Point();
		p.Project = OPERATION_TYPE.SIMULATED_LIGHT_RANDOM;
		p.startFlag = "point0";
		p.startType = START_TYPE.ORDER_START;
		p.Index = 0;
		Interaction.getInstantiation().StartSingle(p);
		IsStart = true;
	}
	
	IProgressReportListener practiceReportEvent = new IProgressReportListener(){

		@Override
		public void ProgressReport(ProgressReportEventArgs args) {
			// When the single operation ends, the page resets its colours and the practice counts
			// as stopped.
			if (args.getOperationStatus() == OPERATION_STATUS.SINGLE_OPERATION_END) {
				runJs("javascript:ResetEndCorlor()");
				IsStart = false;
			}else if (args.getOperationStatus() == OPERATION_STATUS.OPERATION_DOING) {
				int currentIndex = args.getSimulaLightIndex();
				Log.d(TAG, "current index:"+currentIndex);
				// Tells the page which light is current; for example, index 3 becomes
				// scrollClass('3').
				runJs("javascript:scrollClass('"+ currentIndex +"')");
			}
			
			// This check is separate from the status checks above, so deduction items in any
			// report are serialised to JSON and sent to the page inside single quotes.
			if(args.getMarkingProjects() != null ){
				String param = new Gson().toJson(args.getMarkingProjects());
				runJs("javascript:AddDeductItem('"+ param +"')");
			}
		}
		
	};

	// 报告来自采集、计时或JS桥的线程，WebView只能在主线程调用
	private void runJs(final String js) {
		// The script runs later, on the WebView's UI thread, in the order it was posted.
		mWebView.post(new Runnable() {
			@Override
			public void run() {
				mWebView.loadUrl(js);
			}
		});
	}

	//隐藏时停止练习并移除监听
	public void FragmentShow(boolean state){
		// Showing the fragment again does nothing here; the listener comes back with the next
		// StartLight.
		if (!state) {
			if (IsStart) {
				Interaction.getInstantiation().stopSinglePractice();
				IsStart = false;
			}
			Interaction.getInstantiation().removeTestResaultEvent(practiceReportEvent);
			HasAddTestEvent = false;
		}
	}
	
	@Override
	public void onDestroy() {
		// Leaving the screen stops a running practice and drops its listener, as hiding does.
		FragmentShow(false);
		super.onDestroy();
	}

	@JavascriptInterface
	public void jumpToLightVideo(String mesge) {
		// Opening the video stops a running practice but leaves practiceReportEvent registered,
		// with HasAddTestEvent still set.
		if (IsStart) {
			Interaction.getInstantiation().stopSinglePractice();
			IsStart = false;
		}
		Intent intent = new Intent(mContxt, LightVideoActivity.class);
		// The page's message is passed to LightVideoActivity under the "H5MESG" extra.
		intent.putExtra("H5MESG", mesge);
		startActivity(intent);
	}
}
