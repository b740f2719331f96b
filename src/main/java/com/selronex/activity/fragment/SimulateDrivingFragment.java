/*
 * Shows the status of the connected evaluation device and the route lines stored for the current
 * site. onResume reloads the line names through LineInfoDAL using the SiteId parameter, toggles
 * the empty-state layout, builds the device status title, and refreshes the list. Tapping a row or
 * its jump button stores the line name in ApplicationData.SelectLine and starts
 * GuidSimulationExamActivity. The connection text and the manage button open their own activities.
 * A gallery with an effectively endless count shows blank items, each one sixth of the screen
 * width.
 */
package com.selronex.activity.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selronex.R;
import com.selronex.activity.EvaluateDeviceActivity;
import com.selronex.activity.GuidSimulationExamActivity;
import com.selronex.activity.ManageLineActivity;
import com.selronex.activity.WebViewActivity;
import com.selronex.common.ApplicationCache;
import com.selronex.common.ApplicationData;
import com.selronex.common.Parameter;
import com.selronex.dao.LineInfoDAL;
import com.selronex.entity.EvaluateDevice;

import java.util.ArrayList;
import java.util.List;

public class SimulateDrivingFragment extends Fragment implements View.OnClickListener,AdapterView.OnItemClickListener{
	
	 private TextView title_connection_equipment,connectionEquipmentTv;
	 private RelativeLayout facelayout,Gallerylayout,tileLayout;
	 private Button btn_manage_line;
	 private Gallery mGallery;
	 private GalleryAdapter mGalleryAdapter;
	 private ListView lineLV;
	 
	 private Activity mContxt;
	 private LinesLVAdapter mLinesLVAdapter;
	 private LineInfoDAL _lineInfoDAL;
	 /**
	  * Shared by onResume, which fills it, and LinesLVAdapter, which reads it. The list is created
	  * once and then cleared and refilled, so the adapter keeps the same reference.
	  */
	 private List<String> lineNamelts;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		mContxt = getActivity();
		// Created before initView so its size check sees a list, not null.
		lineNamelts = new ArrayList<String>();
		// Needs the hosting Activity, because the adapter's constructor casts the context to read
		// the display metrics.
		mGalleryAdapter = new GalleryAdapter(getActivity());
		
		View rootView = inflater.inflate(R.layout.simulate_driving_fragment, container, false);
        initView(rootView);
		return rootView;
	}

    @Override
    public void onResume() {
        super.onResume();
        // Cleared first so repeated resumes do not add the same names twice.
        lineNamelts.clear();
        _lineInfoDAL=LineInfoDAL.getSingleton(mContxt);
        try {
        	String siteId=Parameter.GetInstance().getValue("SiteId", "");
			List<String> lineNames=_lineInfoDAL.queryLineNameBySiteId(siteId);
			for(String lineName : lineNames){
				lineNamelts.add(lineName);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
        if (lineNamelts.size()==0){
        	facelayout.setVisibility(View.VISIBLE);
        }else{
        	facelayout.setVisibility(View.GONE);
        }
        
        EvaluateDevice device = ApplicationCache.ConDevice;
	    // The title changes only when the device has both DN and DT; otherwise it keeps its
	    // previous text.
	    if (device != null && device.DN != null && device.DT != null){
	    	String status;
	    	// Each known connection code maps to its own label; any other code, including 0, 1 and
	    	// 5, falls to the default "connecting" label.
	    	switch (ApplicationCache.ConStatus) {
			case 2://连接成功
				status = "连接成功";
				break;
			case 3:// 断开连接
				status = "断开连接";
				break;
			case 4:// 连接失败
				status = "连接失败";
				break;
			case 6:// 还未配对
				status = "还未配对";
				break;
			case 7:// 被占用
				status = "被占用";
				break;
			case 8:// GPS定位
				status = "GPS定位成功";
				break;
			default:
				status = "正在连接";
				break;
			}
	    	String title = device.DT + "设备" + device.DN + status;
			title_connection_equipment.setText(title);
	    }
        
        // Makes the ListView rebuild its rows from the refreshed lineNamelts.
        mLinesLVAdapter.notifyDataSetInvalidated();
    }
	
	public void initView(View view){
		title_connection_equipment = (TextView) view.findViewById(R.id.title_connection_equipment);
		connectionEquipmentTv=(TextView) view.findViewById(R.id.connection_equipment_tv);
		connectionEquipmentTv.setOnClickListener(this);
		btn_manage_line=(Button)view.findViewById(R.id.btn_manage_line);
		btn_manage_line.setOnClickListener(this);
		
		facelayout = (RelativeLayout) view.findViewById(R.id.face_layout);
		Gallerylayout=(RelativeLayout)view.findViewById(R.id.Gallery_layout);
		tileLayout=(RelativeLayout)view.findViewById(R.id.tile_layout);
		
		mGallery=(Gallery)view.findViewById(R.id.simulate_Gallery);
		mGallery.setAdapter(mGalleryAdapter);
		// Starts in the middle of the Integer.MAX_VALUE range so the gallery can scroll far in
		// either direction.
		mGallery.setSelection(Integer.MAX_VALUE / 2);
		if (lineNamelts.size()>0){
			facelayout.setVisibility(View.GONE);
		}
		
		lineLV=(ListView)view.findViewById(R.id.lines_listView);
		mLinesLVAdapter=new LinesLVAdapter();
		lineLV.setAdapter(mLinesLVAdapter);
		lineLV.setOnItemClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Matches the clicked view by identity against the stored views.
		if (v == connectionEquipmentTv){
			Intent intent=new Intent(mContxt,EvaluateDeviceActivity.class);
			startActivity(intent);
		}else if (v == btn_manage_line){
			startActivity(new Intent(mContxt,ManageLineActivity.class));
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		// Every position opens the same simulation-test URL.
		Intent intent=new Intent(mContxt,WebViewActivity.class);
		intent.putExtra("url", ApplicationCache.D3_SIMULATION_TEST);
		startActivity(intent);
	}

	class GalleryAdapter extends BaseAdapter{
		private int screenWidth = 0;
		public GalleryAdapter(Context mContext){
			DisplayMetrics metrics = new DisplayMetrics();
			((Activity)mContext).getWindowManager().getDefaultDisplay().getMetrics(metrics);
			screenWidth= metrics.widthPixels; 
		}
		@Override
		public int getCount() {
			// The count is effectively endless; getItem and getItemId just echo the position.
			return Integer.MAX_VALUE;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder=new ViewHolder();
				convertView=LayoutInflater.from(mContxt).inflate(R.layout.simulate_driving_gallery_item, parent, false);
				convertView.setTag(holder);
			}else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Item width is one sixth of the screen width, e.g. 1080 px gives 180 px, so about six
			// items fit across.
			Gallery.LayoutParams lp = new Gallery.LayoutParams(screenWidth/6, ViewGroup.LayoutParams.WRAP_CONTENT);
			convertView.setLayoutParams(lp);
			return convertView;
		}
		
		public class ViewHolder{
			public TextView lineName;
		}
	}
	
	class LinesLVAdapter extends BaseAdapter{
		@Override
		public int getCount() {
			return lineNamelts.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// Button visibility is set only when a row is first inflated; recycled rows keep those
			// settings.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(mContxt).inflate(R.layout.lines_item, parent, false);
		        holder.lineName = (TextView) convertView.findViewById(R.id.line_name_tv);
		        holder.jump_btn = (Button) convertView.findViewById(R.id.jump_btn);
		        holder.romve_btn = (Button) convertView.findViewById(R.id.romve_btn);
		        holder.editor_btn = (Button) convertView.findViewById(R.id.editor_btn);
		        holder.share_btn = (Button) convertView.findViewById(R.id.share_btn);
		        holder.jump_btn.setVisibility(View.VISIBLE);
		        holder.romve_btn.setVisibility(View.GONE);
		        holder.editor_btn.setVisibility(View.GONE);
		        holder.share_btn.setVisibility(View.GONE);
		        convertView.setTag(holder);
			}else {
				holder = (ViewHolder) convertView.getTag();
			}
			String lineName = lineNamelts.get(position);
			holder.lineName.setText(lineName);
			// The listeners are re-bound on every getView, so a recycled row acts on its current
			// position, not on an old one.
			holder.jump_btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ApplicationData.SelectLine =  lineNamelts.get(position);
					Intent intent = new Intent(ApplicationCache.Context, GuidSimulationExamActivity.class);
		            // Starting an activity from the application context requires
		            // FLAG_ACTIVITY_NEW_TASK.
		            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		            ApplicationCache.Context.startActivity(intent);
				}
			});
			// Tapping anywhere on the row does the same as the jump button.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ApplicationData.SelectLine =  lineNamelts.get(position);
					Intent intent = new Intent(ApplicationCache.Context, GuidSimulationExamActivity.class);
		            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		            ApplicationCache.Context.startActivity(intent);
				}
			});
			return convertView;
		}
		
		public class ViewHolder {
			public TextView lineName;
			public Button jump_btn;
			public Button romve_btn;
			public Button editor_btn;
			public Button share_btn;
			public Button mJump;
		}
		 
	}
	
	
	

}
