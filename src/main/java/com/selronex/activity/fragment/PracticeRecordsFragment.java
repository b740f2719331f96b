/*
 * Hosts a WebView that loads a local page and lets that page's script call loadSummary under the
 * name "Record" to get a practice summary as JSON. loadSummary reads every exam result through
 * ExamDAL and groups the results by their Date string. From those groups it builds totals, a
 * per-day pass-rate chart, the top three records and a per-day history, then serializes them with
 * Gson. When there are no results it shows a toast and returns the text "NoData" instead. The
 * "Url" argument must be read in onCreate before onCreateView runs initView, because initView cuts
 * the page address out of it.
 */
package com.selronex.activity.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.google.gson.Gson;
import com.selronex.R;
import com.selronex.common.ApplicationCache;
import com.selronex.common.ApplicationData;
import com.selronex.common.ExamUpload;
import com.selronex.dao.ExamDAL;
import com.selronex.entity.ExamDetail;
import com.selronex.entity.ExamProject;
import com.selronex.entity.ExamResult;
import com.selronex.entity.SummaryChart;
import com.selronex.entity.SummaryDeduct;
import com.selronex.entity.SummaryHistory;
import com.selronex.entity.SummaryInfo;
import com.selronex.entity.SummaryProject;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map.Entry;

@SuppressLint({ "JavascriptInterface", "SetJavaScriptEnabled" })
public class PracticeRecordsFragment extends Fragment{

    private Activity mContxt;
    private ProgressBar mRoundProgressBar;
    private WebView mWebView;
    // Configured with a full date-time pattern and used only to serialize the SummaryInfo returned
    // to the page.
    private Gson gson = ApplicationData.initGson("yyyy-MM-dd HH:mm:ss");
    // Set from the fragment arguments in onCreate; initView keeps only the part from the first
    // "file" onward.
    private String Url;//本地文件地址

    // 日期格式
    private SimpleDateFormat datedf = new SimpleDateFormat("yyyy-MM-dd");
    // Turns the "yyyy-MM-dd" date keys into short day/month labels, e.g. day 7 of month 3 becomes
    // "7/3".
    private SimpleDateFormat pdatedf = new SimpleDateFormat("d/M");
    // BeginDT and EndDT are parsed as hour and minute only, so dateDiff never looks at the day.
    private SimpleDateFormat df = new SimpleDateFormat("HH:mm");

    // Replaced with a fresh query on each loadSummary call.
    private List<ExamResult> allResults;
    
    private ExamDAL dal;

    // Gets the DAL from the application-wide context, so it does not depend on the fragment being
    // attached yet.
    public PracticeRecordsFragment(){
    	dal = ExamDAL.getSingleton(ApplicationCache.Context);
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	// The arguments must carry a "Url" key; initView uses this value when the view is created.
    	Url = getArguments().getString("Url");
        super.onCreate(savedInstanceState);
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater,ViewGroup container, Bundle savedInstanceState) {
    	super.onCreateView(inflater, container, savedInstanceState);
        mContxt = getActivity();
        View rootView = inflater.inflate(R.layout.light_operation_fragment, container,false);
        initView(rootView);
        return rootView;
    }

    
    @SuppressLint("SetJavaScriptEnabled")
    private void initView(View view) {
    	// The address must contain "file". Otherwise indexOf returns -1 and substring throws; any
    	// text before "file" is dropped.
    	String local = Url.substring(Url.indexOf("file"));
    	mWebView = (WebView) view.findViewById(R.id.webView_light);
    	mRoundProgressBar = (ProgressBar) view.findViewById(R.id.progressBar1);
        // Shows the progress bar from the moment the page starts loading until it finishes.
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                mRoundProgressBar.setVisibility(View.VISIBLE);
                super.onPageStarted(view, url, favicon);
            }
            @Override
            public void onPageFinished(WebView view, String url) {
                mRoundProgressBar.setVisibility(View.GONE);                
                super.onPageFinished(view, url);
            }
        });
        mWebView.loadUrl(local);
        WebSettings websettings = mWebView.getSettings();
        websettings.setJavaScriptEnabled(true);
		// Exposes this fragment to page script as the object Record; on newer platforms only
		// methods marked @JavascriptInterface can be called.
		mWebView.addJavascriptInterface(this, "Record");
		
        mWebView.setWebChromeClient(new WebChromeClient(){
        	@Override
        	public boolean onJsAlert(WebView view, String url, String message,JsResult result) {
        		 return super.onJsAlert(view, url, message, result);
        	}
         });
        
        // Triggers the upload check each time the view is built.
        ExamUpload.getInstantiation().checkAndUpload();
    }
    
    
    
    // Called from page script, which runs it on a WebView thread rather than the UI thread.
    // Returns the summary JSON, or the sentinel "NoData" when there are no records.
    @JavascriptInterface
	public String loadSummary(){
		allResults = dal.getAllExam();
    	if (allResults.size() > 0){
    		SummaryInfo summary = new SummaryInfo();
			
			HashMap<String,List<ExamResult>> map = new HashMap<String,List<ExamResult>>();
			
			for (ExamResult item : allResults){
				summary.Mileage += item.Mileage;
				// Times adds up whole minutes per result, taken from the HH:mm start and end
				// times.
				summary.Times += this.dateDiff(item.BeginDT, item.EndDT);
				// Negative scores add zero to the total, but they still count in the divisor
				// below.
				summary.Score += item.Score < 0 ? 0 : item.Score;
				
				// Groups the results by their Date string. HashMap iteration decides the order of
				// days, so chart and history entries are not sorted by date.
				if (!map.containsKey(item.Date)){
					List<ExamResult> list = new ArrayList<ExamResult>();
					list.add(item);
					map.put(item.Date, list);
				}else{
					List<ExamResult> list = map.get(item.Date);
					list.add(item);
					map.put(item.Date, list);
				}
			}
			
			summary.Mileage = summary.Mileage / 1000;
			// Average score, e.g. scores 90, -5 and 70 give (90+0+70)/3.
			summary.Score = summary.Score / allResults.size();
			
			// A point as the decimal separator whatever the phone's language, as parseFloat reads it
			NumberFormat nf = NumberFormat.getInstance(Locale.US);
	        nf.setMaximumFractionDigits(1);
			// Minutes to hours rounded to one decimal, e.g. 95 minutes gives 1.583 hours,
			// formatted "1.6", stored as 1.6.
			summary.Times = Float.parseFloat(nf.format(summary.Times / 60));
			summary.Data = summaryChart(map);
			summary.Top = dal.getSummaryTop(3);
			summary.History = summaryHistory(map);
			
			return gson.toJson(summary);
    	}else{
    		Toast.makeText(ApplicationCache.Context, "暂无练习记录,请先模拟考试后再查看",Toast.LENGTH_LONG).show();
    		return "NoData";
    	}
    	
    }
    // Footer and Data are parallel arrays filled by the same counter. A date that fails to parse
    // stops the loop, leaving the remaining slots null or 0.
    private SummaryChart summaryChart(HashMap<String,List<ExamResult>> datas){
		SummaryChart entity = new SummaryChart();
		entity.Footer = new String[datas.size()];
		entity.Data = new int[datas.size()];
		try{
			int i = 0;
			for (Entry<String,List<ExamResult>> entry : datas.entrySet()) { 
				entity.Footer[i] = pdatedf.format(datedf.parse(entry.getKey()));
				entity.Data[i] = getRate(entry.getValue());
			    i++;
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
    	return entity;
    }
    // Percentage of results scoring 80 or more, rounded to a whole number, e.g. 2 of 3 gives
    // 66.67, which becomes 67.
    private int getRate(List<ExamResult> list){
    	int count = 0;
    	for (ExamResult item : list) { 
    		if (item.Score >= 80){
    			count++;
    		}
		}
    	NumberFormat nf = NumberFormat.getInstance();
        nf.setMaximumFractionDigits(0);
        return Integer.parseInt(nf.format((float)count / list.size() * 100));
    }
    // Builds one SummaryHistory per date group, using the same grouping map as the chart.
    private List<SummaryHistory> summaryHistory(HashMap<String,List<ExamResult>> datas){
		List<SummaryHistory> list = new ArrayList<SummaryHistory>();
		try{
			for (Entry<String,List<ExamResult>> entry : datas.entrySet()){ 
				SummaryHistory item = new SummaryHistory();
				
				List<ExamProject> Projects = new ArrayList<ExamProject>();
				List<ExamDetail> Details = new ArrayList<ExamDetail>();
				
                item.Date = pdatedf.format(datedf.parse(entry.getKey()));
				item.Projects = new ArrayList<SummaryProject>();
				item.Deducts = new ArrayList<SummaryDeduct>();
				
				if (entry.getValue() != null && entry.getValue().size() > 0){
					List<ExamResult> items = entry.getValue();
					// The day's Line comes from its first result only.
					item.Line = items.get(0).Line;
					item.Count = items.size();
					int times = 0;
					int pcount = 0;
					for (ExamResult R : items){
						item.Mileage += R.Mileage;
						times += this.dateDiff(R.BeginDT, R.EndDT);
						pcount += R.Projects.size();
						for (ExamProject P : R.Projects){
							Projects.add(P);
							for (ExamDetail D : P.Details){
								Details.add(D);
							}
						}
					}
					// Whole minutes split into hours and minutes, e.g. 135 shows as 2 hours 15;
					// under 60 only minutes are shown.
					if (times >= 60){
						item.Time = String.format("%s小时%s分", times/60,times%60);
					}else{
						item.Time = String.format("%s分钟", times);
					}
					
					item.Mileage = item.Mileage / 1000;
					item.ProjectCount = pcount;
					item.Rate = getRate(items);
				}
				
				// Fills the lists already attached to item, so the results land in the history
				// entry.
				this.loadSummaryProject(Projects, item.Projects);
				this.loadSummaryDeduct(Details, item.Deducts);				
				list.add(item);
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}
	// Groups the attempts by Project name. Rate is the percentage with Score exactly 0, e.g. 3 of
	// 4 gives 75.
	private void loadSummaryProject(List<ExamProject> list,List<SummaryProject> result){
		if (result == null){
			result = new ArrayList<SummaryProject>();
		}
		
		HashMap<String,List<ExamProject>> map = new HashMap<String,List<ExamProject>>();
		for (ExamProject P : list){
			if (!map.containsKey(P.Project)){
				List<ExamProject> items = new ArrayList<ExamProject>();
				items.add(P);
				map.put(P.Project, items);
			}else{
				List<ExamProject> items = map.get(P.Project);
				items.add(P);
				map.put(P.Project, items);
			}
		}
		
		for (Entry<String,List<ExamProject>> entry : map.entrySet()){
			SummaryProject p = new SummaryProject();
			p.Title = entry.getKey();
			p.Count = entry.getValue().size();
			int count = 0;
			for (ExamProject item : entry.getValue()){
				if (item.Score == 0){
					count++;
				}
			}
			
			NumberFormat nf = NumberFormat.getInstance();
	        nf.setMaximumFractionDigits(0);
			p.Rate = Integer.parseInt(nf.format((float)count / p.Count * 100));
			result.add(p);
		}
	}
	// Counts the deductions per ProjectItem and DeductItem pair. Name and Title are recovered by
	// splitting the key on "_", which gives the original parts only when neither contains "_".
	private void loadSummaryDeduct(List<ExamDetail> list,List<SummaryDeduct> result){
		if (result == null){
			result = new ArrayList<SummaryDeduct>();
		}
		
		HashMap<String,List<ExamDetail>> map = new HashMap<String,List<ExamDetail>>();
		for (ExamDetail P : list){
			String key = P.ProjectItem + "_"+ P.DeductItem;
			if (!map.containsKey(key)){
				List<ExamDetail> items = new ArrayList<ExamDetail>();
				items.add(P);
				map.put(key, items);
			}else{
				List<ExamDetail> items = map.get(key);
				items.add(P);
				map.put(key, items);
			}
		}
		
		for (Entry<String,List<ExamDetail>> entry : map.entrySet()){
			SummaryDeduct d = new SummaryDeduct();
			d.Name = entry.getKey().split("_")[0];
			d.Title = entry.getKey().split("_")[1];
			d.Count = entry.getValue().size();
			result.add(d);
		}
	}
    // Minutes between two HH:mm times, e.g. "09:10" to "10:25" gives 75. Partial minutes are
    // truncated, and a parse failure yields 0.
    private float dateDiff(String d1,String d2){
		float f = 0;
		try {
			f = (df.parse(d2).getTime() - df.parse(d1).getTime())/(1000*60);
		} catch (Exception e) {
		}
		return f;
	}
}
