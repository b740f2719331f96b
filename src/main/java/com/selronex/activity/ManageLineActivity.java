/*
 * Lists the names of the lines stored for the current site and lets the user add, rename, delete,
 * share or open a line. lineNamelist is the shared state: LinesAdapter reads it by position, and
 * each dialog callback changes it only after the data layer call returns, then invalidates the
 * adapter. onResume rebuilds the list from storage whenever the screen comes back, so changes made
 * in other screens show up. Adding a line seeds two template points, stores the line and opens
 * CollectPointActivity on it. Sharing posts the line as JSON and reports the reply through a
 * Handler.
 */
package com.selronex.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.selronex.R;
import com.selronex.activity.unitl.StatusBarManager;
import com.selronex.activity.view.CustomDialog;
import com.selronex.common.AppApplication;
import com.selronex.common.ApplicationCache;
import com.selronex.common.ApplicationData;
import com.selronex.common.HttpDataCache;
import com.selronex.common.Parameter;
import com.selronex.dao.LineInfoDAL;
import com.selronex.entity.Line;
import com.selronex.entity.LineInfo;
import com.selronex.entity.Point;
import com.selronex.entity.ResultMSG;
import com.selronex.unitl.DateUnitl;
import com.selronex.unitl.HttpUnitl;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ManageLineActivity extends Activity implements View.OnClickListener {
	final static String PAGE_TITLE = "管理线路"; // 顶部标题
	private LineInfoDAL _lineInfoDAL;// 线路逻辑层
	private Activity mContext; // 上下文context对象
	private LinearLayout layout_back; // 返回按钮
	private TextView tv_page_title; // 顶部标题
	private ListView lv_show_lines; // 展示线路的listview
	private RelativeLayout rl_without_line; // 无线路时展示的视图
	private TextView tv_get_line; // 获取分享线路按钮
	private TextView tv_add_line; // 新增线路按钮
	/**
	 * Names in row order; an index here is the adapter position passed to the edit, share and
	 * delete callbacks, so it must change only in step with storage.
	 */
	private List<String> lineNamelist = new ArrayList<String>();// 存放线路名
	private LinesAdapter linesAdapter = new LinesAdapter();
	
	/**
	 * Sent as the "subPro" extra to CollectPointActivity, both for a new line and for a tapped
	 * row.
	 */
	private String subPro="S3";
	
	/**
	 * Parses the template points in addLine; shareLineToServer builds its own instance.
	 */
	private Gson gson=new Gson();

	// 状态栏
	private StatusBarManager mStatusBarManager = new StatusBarManager();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, or Android throws when the window feature is requested.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.activity_manage_lines);
		mContext = this;
		initView();
		// onResume runs right after onCreate, clears this list and loads it again.
		initData();

		AppApplication.getInstance().addActivity(this);

		// 设定状态栏的背景
		mStatusBarManager.dedectBuildVersion(this);
	}

	/**
	 * 初始化UI
	 */
	private void initView() {
		// 初始化返回按钮
		layout_back = (LinearLayout) findViewById(R.id.layout_back);
		layout_back.setOnClickListener(this);

		// 初始化顶部标题
		tv_page_title = (TextView) findViewById(R.id.tv_page_title);
		tv_page_title.setOnClickListener(this);
		tv_page_title.setText(PAGE_TITLE);

		rl_without_line = (RelativeLayout) findViewById(R.id.rl_without_line);
		tv_get_line = (TextView) findViewById(R.id.tv_get_line);
		tv_get_line.setOnClickListener(this);

		tv_add_line = (TextView) findViewById(R.id.tv_add_line);
		tv_add_line.setOnClickListener(this);

		lv_show_lines = (ListView) findViewById(R.id.lv_show_lines);
		lv_show_lines.setAdapter(linesAdapter);

		// The list is still empty here, so the rows first appear when onResume refreshes.
		linesAdapter.notifyDataSetChanged();

	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		_lineInfoDAL = LineInfoDAL.getSingleton(mContext); // 获取逻辑层对象
		try {
			String siteId = Parameter.GetInstance().getValue("SiteId", "");
			// If the query throws, the trace is printed and nothing is added.
			List<String> list = _lineInfoDAL.queryLineNameBySiteId(siteId); // 获取当前站点的所有线路
			for (String item : list) {
				lineNamelist.add(item);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 显示修改名称对话框
	 * 
	 * @param position
	 *            当前点击的item的位置
	 */
	private void showChangeLineNameDialog(final int position) {

		CustomDialog d = new CustomDialog(mContext);
		CustomDialog.Builder builer = new CustomDialog.Builder(mContext);
		final EditText edt = new EditText(mContext);
		// The field starts with the current name, so the user edits it rather than retyping it.
		edt.setText(lineNamelist.get(position));
		builer.setTitle("编辑线路名").setContentView(edt);
		builer.setPositiveButton("确认", new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

				// Trimming makes a name of only spaces count as blank; this branch returns before
				// dismiss is reached.
				if ("".equals(edt.getText().toString().trim())) {
					Toast.makeText(mContext, "线路名不能为空！", Toast.LENGTH_SHORT).show();

				} else {
					// Example: renaming "East" to "East" passes, because the taken check runs only
					// when the name changed; renaming it to another stored line's name is refused.
					String updateName = edt.getText().toString().trim();
					// Another line's name is refused, and the dialog stays open as for a blank one.
					if (!updateName.equals(lineNamelist.get(position)) && isLineNameTaken(updateName)) {
						Toast.makeText(mContext, "线路名已存在！", Toast.LENGTH_SHORT).show();
						return;
					}
					// The record is fetched by its old name before the list changes, then its
					// Title is replaced and the record written back.
					LineInfo lineInfo = _lineInfoDAL.queryLineInfoByName(lineNamelist.get(position));
					lineInfo.Title = updateName;					
					if (_lineInfoDAL.doUpdateLineInfo(lineInfo)) {
						// The row changes only if storage accepted the update, so the list and the
						// store keep the same names.
						lineNamelist.set(position, updateName);
						linesAdapter.notifyDataSetInvalidated();
						Toast.makeText(mContext, "线路名更改成功！", Toast.LENGTH_LONG).show();
					} else {
						Toast.makeText(mContext, "线路更改失败！", Toast.LENGTH_LONG).show();
					}
					// Closes the dialog whether the update succeeded or failed.
					dialog.dismiss();
				}
			}
		});

		builer.setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builer.create().show();
	}

	/**
	 * 将线路分享到服务器
	 * 
	 * @param position
	 */
	private void shareLine(final int position) {
		CustomDialog d = new CustomDialog(mContext);
		CustomDialog.Builder builer = new CustomDialog.Builder(mContext);

		builer.setTitle("线路分享");
		builer.setMessage("   确定分享此线路?");
		builer.setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();

			}
		});
		builer.setPositiveButton("确定", new android.content.DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
			
				try {
					// The lookup goes through the singleton built on ApplicationCache.Context; any
					// exception is printed and the dialog still closes.
					LineInfo lineInfo = LineInfoDAL.getSingleton(ApplicationCache.Context).queryLineInfoByName(lineNamelist.get(position));
					shareLineToServer(lineInfo, mContext);
				} catch (Exception e) {
					e.printStackTrace();
				}
				dialog.dismiss();
			}
		});
		builer.create().show();
	}

	@SuppressLint("HandlerLeak")
	private void shareLineToServer(LineInfo mLineInfo, final Activity context) {
		// Captured by the handler below to parse the server reply.
		final 	Gson gson=new Gson();
		Map<String, Object> params = new HashMap<String, Object>();
		// The sharer's phone, by which others look shared lines up
		mLineInfo.From = context.getSharedPreferences("userInfo", Context.MODE_PRIVATE).getString("userPhoneNum", "");
		// Serialised after From is set, so the posted JSON carries the sharer's phone.
		String str = mLineInfo.toJSON();
		params.put("data", str);
		// The no-argument Handler binds to the calling thread's looper; the caller here is a
		// dialog click on the UI thread, so toasts can be shown from handleMessage, which treats
		// msg.obj as the reply JSON.
		Handler post = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				String json = (String) msg.obj;
				ResultMSG<String> result = gson.fromJson(json, ResultMSG.class);				
				// Gson returns null for a null or empty body, which is reported as a network
				// problem.
				if (result == null) {
					Toast.makeText(context, "初始化失败，请检查网络连接是否正常！", Toast.LENGTH_LONG).show();
				}else if (result.IsSuccess) {
					Toast.makeText(context, result.ErrorMsg+"", Toast.LENGTH_LONG).show();
				}else {
					Toast.makeText(context, "result.ErrorMsg"+result.ErrorMsg+"\nTag"+result.Tag, Toast.LENGTH_LONG).show();
				}
			}
		};
		// The params map holds one entry, "data", with the line JSON.
		HttpUnitl.getInstantiation().doPost(ApplicationData.getWebApiUrl("020/17/share"),
				params, post);
	}

	/**
	 * 删除线路
	 * 
	 * @param position
	 */
	private void deleteLine(final int position) {
		CustomDialog d = new CustomDialog(mContext);
		CustomDialog.Builder builer = new CustomDialog.Builder(mContext);
		final EditText edt = new EditText(mContext);
		builer.setTitle("删除线路");
		builer.setMessage("  确定删除该线路？");
		builer.setPositiveButton("确定", new android.content.DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

				try {
					// The name is read before removal so the toast can still show it.
					String LineName = lineNamelist.get(position);
					if (_lineInfoDAL.deleteLineByName(LineName)) {
						// The row is removed only when the store reports the delete succeeded.
						lineNamelist.remove(position);
						Toast.makeText(mContext, "线路" + LineName + "已删除！", Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {

				}
				// The refresh runs whatever the delete result; when the last line goes, the size
				// check shows the no-line view.
				linesAdapter.notifyDataSetInvalidated();
				if (lineNamelist.size() <= 0) {
					rl_without_line.setVisibility(View.VISIBLE);
				}
				dialog.dismiss();
			}
		});

		builer.setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();

			}
		});
		builer.create().show();
	}

	/**
	 * Line names are the only key to stored records, so a name that any stored line has is taken.
	 */
	private boolean isLineNameTaken(String name) {
		try {
			// Checks every stored name, not only the current site's, by exact case-sensitive
			// match; if the query throws, the name counts as free.
			return _lineInfoDAL.queryAllLineName().contains(name);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * 新增一条线路
	 */
	private void addLine() {
		CustomDialog d = new CustomDialog(mContext);
		CustomDialog.Builder customBuilder = new CustomDialog.Builder(mContext);
		final EditText edt = new EditText(mContext);
		customBuilder.setTitle("增加线路").setContentView(edt).setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}).setPositiveButton("确认", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Trimmed, so " North " is checked and stored as "North".
				String routeName = edt.getText().toString().trim();
				if ("".equals(routeName)) {
					Toast.makeText(mContext, "线路名不能为空！", Toast.LENGTH_SHORT).show();
				} else if (isLineNameTaken(routeName)) {
					Toast.makeText(mContext, "线路名已存在！", Toast.LENGTH_SHORT).show();
				} else {													
					LineInfo lineInfo =new LineInfo();					
					Line newLine=new Line();
					newLine.Title = routeName;
					// Creation time as text in the same pattern used for lineInfo.Date.
					newLine.CreateDT=DateUnitl.dateToString(new Date(), "yyyy-MM-dd HH:mm:ss");

					try{
						// Every new line starts with two points taken from cached templates: the
						// preparation point as index 1, then the vehicle start point as index 2. A
						// missing template throws here and skips the insert, and the catch below
						// reports it.
						String PreparePointStr=HttpDataCache.GetInstance().GetTemplateMap().get("PREPARATION_WITH_GETON").Content;
						// Logs the template's raw JSON at error level.
						Log.e("str: ", PreparePointStr);
						Point PreparePoint=gson.fromJson(PreparePointStr,Point.class);
						PreparePoint.Index=1;
						newLine.Points.add(PreparePoint);

						String StartPointStr=HttpDataCache.GetInstance().GetTemplateMap().get("VEHICLE_START").Content;
						Point StartPoint=gson.fromJson(StartPointStr,Point.class);
						StartPoint.Index=2;
						newLine.Points.add(StartPoint);

						// The site id comes from Parameter, with a fixed id as the default when
						// none is set.
						lineInfo.SGUID=Parameter.GetInstance().getValue("SiteId","5acac3ea-bd6f-4018-b91d-cfc47df9909f");
						lineInfo.Title=routeName;
                        // Left empty at creation; shareLineToServer fills it with the sharer's
                        // phone.
                        lineInfo.From="";
						// The points travel inside Content as the Line's JSON.
						lineInfo.Content=newLine.toJSON();
						lineInfo.Description="线路"+routeName;
                        lineInfo.Date=DateUnitl.dateToString(new Date(), "yyyy-MM-dd HH:mm:ss");
						// A fresh DAL instance is used here, and this local hides the field of the
						// same name.
						LineInfoDAL _lineInfoDAL = new LineInfoDAL(mContext);
						_lineInfoDAL.doInsert(lineInfo);
					}catch (Exception e){
						e.printStackTrace();
						// Nothing was stored, so the line is neither listed nor opened.
						Toast.makeText(mContext, "线路添加失败！", Toast.LENGTH_SHORT).show();
						dialog.dismiss();
						return;
					}
					/** 添加进列表 */
					lineNamelist.add(routeName);
					lv_show_lines.setVisibility(View.VISIBLE);					
					linesAdapter.notifyDataSetInvalidated();
					rl_without_line.setVisibility(View.INVISIBLE);

					// Opens point collection on the new line, keyed by its name.
					Intent intent = new Intent(mContext, CollectPointActivity.class);
					intent.putExtra("CurrentLineNameStr", routeName);
					intent.putExtra("subPro", subPro);
					startActivity(intent);
				}
				// Unlike the rename dialog, a blank or taken name also closes this dialog after
				// its toast.
				dialog.dismiss();
			}
		});

		customBuilder.create().show();
	}

	@Override
	public void onClick(View v) {
		// The title is registered as a listener too, but its id falls to default and does nothing.
		switch (v.getId()) {
		case R.id.layout_back:
			finish();
			break;
		case R.id.tv_get_line:
			startActivity(new Intent(this, AcquireSharedLineActivity.class));
			break;
		case R.id.tv_add_line:
			addLine();
			break;
		default:
			break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Cleared first so reloading does not duplicate names loaded by initData or an earlier
		// resume.
		lineNamelist.clear();
		_lineInfoDAL = LineInfoDAL.getSingleton(mContext);
		try {
			String siteId = Parameter.GetInstance().getValue("SiteId", "");
			List<String> list = _lineInfoDAL.queryLineNameBySiteId(siteId);
			for (String item : list) {
				lineNamelist.add(item);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// GONE hides the no-line view without keeping its space; an empty result shows it over the
		// list.
		if (lineNamelist.size() != 0) {
			rl_without_line.setVisibility(View.GONE);
		} else {
			rl_without_line.setVisibility(View.VISIBLE);
		}
		// Invalidation makes the ListView rebind every row from the reloaded list.
		linesAdapter.notifyDataSetInvalidated();
	}

	class LinesAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Row count follows the list, so each add or remove needs an adapter refresh to take
			// effect.
			return lineNamelist.size();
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
			// A view is inflated only when none is recycled; its child lookups are cached in a
			// ViewHolder stored as the tag.
			ViewHolder viewHolder = null;

			if (convertView == null) {
				viewHolder = new ViewHolder();
				// Passing parent with false lets the row use the list's layout params without
				// being attached twice.
				convertView = LayoutInflater.from(mContext).inflate(R.layout.lines_item, parent, false);
				viewHolder.lineName = ((TextView) convertView.findViewById(R.id.line_name_tv)); // 线路名
				viewHolder.romve_btn = ((Button) convertView.findViewById(R.id.romve_btn)); // 删除按钮
				viewHolder.editor_btn = ((Button) convertView.findViewById(R.id.editor_btn)); // 修改按钮
				viewHolder.share_btn = ((Button) convertView.findViewById(R.id.share_btn)); // 分享按钮
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			/** 设置线路名 */
			viewHolder.lineName.setText(lineNamelist.get(position));

			/** 修改线路名 */
			viewHolder.editor_btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					/** 显示修改线路名对话框 */
					showChangeLineNameDialog(position);
				}
			});

			/** 分享到服务器 */
			viewHolder.share_btn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					shareLine(position);
				}
			});

			viewHolder.romve_btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					/** 删除线路 */
					deleteLine(position);
				}
			});

			// Tapping the row body opens point collection on that line.
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext, CollectPointActivity.class);
					// The name is read at tap time from the list, using the position bound last.
					intent.putExtra("CurrentLineNameStr", lineNamelist.get(position));
					intent.putExtra("subPro", subPro);
					startActivity(intent);
				}
			});
			return convertView;
		}

		public class ViewHolder {
			/**
			 * Filled in getView and reused through the row view's tag.
			 */
			public Button editor_btn, share_btn, mJump, romve_btn;
			public TextView lineName;
		}
	}
}
