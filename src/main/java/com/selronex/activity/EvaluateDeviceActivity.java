/*
 * Shows the saved scoring devices as an expandable list and lets the user add, connect, disconnect
 * and delete them. Each device is one group row plus one detail row with its type, version,
 * instructions and a QR image. The add button opens a scanning screen whose JSON result is parsed,
 * stored through the DAO and then connected via the shared Interaction instance. Connection and
 * real-time signal callbacks are posted as NotifycationInfo messages to the main-thread handler,
 * which turns status codes into the adapter's highlighted row using NowSelectItem and
 * isDeviceConnected. The listeners are registered in onCreate and removed in onDestroy. A firmware
 * version check runs once at startup, only while Wi-Fi is up.
 */
package com.selronex.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseExpandableListAdapter;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.selronex.R;
import com.selronex.activity.unitl.StatusBarManager;
import com.selronex.activity.unitl.UpdateManager;
import com.selronex.activity.view.CustomDialog;
import com.selronex.common.ApplicationCache;
import com.selronex.common.ApplicationData;
import com.selronex.common.Parameter;
import com.selronex.controller.Interaction;
import com.selronex.dao.EvaluateDeviceDAL;
import com.selronex.entity.EvaluateDevice;
import com.selronex.entity.NotifycationInfo;
import com.selronex.entity.PathInfo;
import com.selronex.entity.ResultMSG;
import com.selronex.entity.VersionInfo;
import com.selronex.eventargs.SignalEventArgs;
import com.selronex.listener.INotifycationListener;
import com.selronex.listener.ISignalEventListener;
import com.selronex.unitl.HttpUnitl;
import com.selronex.unitl.qrcode.CodeCreator;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 评分设备管理
 */
@SuppressLint({ "SimpleDateFormat", "HandlerLeak" })
public class EvaluateDeviceActivity extends Activity implements View.OnClickListener {

	/** 主界面的标题 **/
	static final String PAGE_TITLE = "评分设备";
	// Request code for the scan screen; onActivityResult acts only on this code together with
	// RESULT_OK.
	static final int REQUEST_CODE = 0;

	/**
	 * 连接蓝牙时的进度框
	 */
	private ProgressDialog mypDialog;

	private TextView tv_page_title;
	/** 我的设备 **/
	private TextView tv_my_device_text;
	private ExpandableListView myExpandablelistview;
	private TextView tv_buy_device;
	private TextView lookSingTimeTv;
	/** 添加设备 **/
	private RelativeLayout rl_connect_device;
	private LinearLayout layout_back;
	private RelativeLayout emptylayout;

	// Device table access; its list queries are what the adapter's rows are rebuilt from after
	// every insert or delete.
	private EvaluateDeviceDAL DAL;
	private List<String> groupArray;
	private List<List<String>> childArray = new ArrayList<List<String>>();
	private DeviceListExpandableAdapter mAdapter;
	// Raw JSON text returned by the scan screen; it is also kept as the device's DQ value so the
	// detail row can redraw the same QR code.
	private String deviceCode;
	// Backing list for the adapter, which reads it directly for counts and rows, so replacing it
	// must be followed by notifyDataSetChanged.
	private List<EvaluateDevice> mList = new ArrayList<EvaluateDevice>();
	private boolean hasDevice = false;
	private Gson gson = new Gson();
	private BluetoothDevice device = null;
	private EvaluateDevice mClickedDevice = null;
	// Row to highlight when a status-2 "connected" message arrives; set when a connection is
	// started and reset to -1 after a delete.
	private int NowSelectItem = -1;
	// True once a connect or real-time signal has been seen; it gates status 5 so only the first
	// signal after a (re)connect picks the highlighted row.
	private boolean isDeviceConnected = false;
	private boolean isRTSignalEvent = false;
	private boolean isFinshRTSignalEvent = false;
	private PathInfo mPathInfo;
	private StatusBarManager mStatusBarManager = new StatusBarManager();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_evaluate_device);
		// Listeners are registered before the views exist, but their messages only reach the
		// handler, which is a field and so already created.
		Interaction.getInstantiation().SetINotifycationListener(notifycationListener);
		Interaction.getInstantiation().addSignalEvent(signalListener);
		initView();
		initData();
		mStatusBarManager.dedectBuildVersion(this);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void initView() {
		lookSingTimeTv = (TextView) findViewById(R.id.look_singTime_tv);
		lookSingTimeTv.setOnClickListener(this);
		layout_back = (LinearLayout) findViewById(R.id.layout_back);
		layout_back.setOnClickListener(this);
		tv_page_title = (TextView) findViewById(R.id.tv_page_title);
		tv_my_device_text = (TextView) findViewById(R.id.tv_my_device_text);

		rl_connect_device = (RelativeLayout) findViewById(R.id.relativelayout_connect_device);
		rl_connect_device.setOnClickListener(this);

		tv_buy_device = (TextView) findViewById(R.id.tv_buy_device);
		tv_buy_device.setOnClickListener(this);
		emptylayout = (RelativeLayout) findViewById(R.id.emptylayout);
		tv_page_title.setText(PAGE_TITLE);
		myExpandablelistview = (ExpandableListView) findViewById(R.id.expandablelistview_device);
		myExpandablelistview.setGroupIndicator(null);

	}

	private void initData() {
		DAL = EvaluateDeviceDAL.getInstantiation(this);

		mList = DAL.queryAllEvaluateDevice();
		if (mList.size() != 0) {
			hasDevice = true;
		} else {
			hasDevice = false;
		}
		// An empty table shows the empty layout instead of the list and its header.
		setExpandablelistviewVisible(hasDevice);

		List<String> tempArray = new ArrayList<String>();
		childArray.add(tempArray);
		mAdapter = new DeviceListExpandableAdapter(this);
		myExpandablelistview.setAdapter(mAdapter);

		// 已连接时选中绑定的设备
		if (ApplicationCache.ConStatus == 2) {
			// When the shared status is already 2, the row whose address equals the stored
			// BluetoothAddress is highlighted; with several matches the last one wins because the
			// loop does not stop.
			if (mList.size() != 0) {
				for (int i = 0; i < mList.size(); i++) {
					EvaluateDevice mEvaluateDevice = mList.get(i);
					if (mEvaluateDevice.DA.equals(Parameter.GetInstance()
							.getValue("BluetoothAddress", ""))) {
						mAdapter.setSelectItem(i);
						mAdapter.notifyDataSetChanged();
					}
				}

			}
		}

		// Runs last, after the adapter is attached, because an update dialog may be shown over the
		// list.
		doCheckVersion();
	}

	@Override
	public void onClick(View v) {
		if (v == layout_back) {
			finish();
		} else if (v == rl_connect_device) {
			// Opens the scan screen; its JSON result comes back through onActivityResult with
			// REQUEST_CODE.
			Intent mIntent = new Intent(this,
					ScanToMatchEvaluateDeviceActivity.class);
			startActivityForResult(mIntent, REQUEST_CODE);
		} else if (v == tv_buy_device) {
			Toast.makeText(this, "购买设备", Toast.LENGTH_LONG).show();
		} else if (v == lookSingTimeTv) {
			Intent intent = new Intent(this, RealTimeStatusActivity.class);
			startActivity(intent);
		}
	}

	// Formats the current time with the given pattern; the result is stored as UT and shown as the
	// time on each group row.
	public String getDataTime() {
		SimpleDateFormat formatter = new SimpleDateFormat(
				"yyyy-MM-dd hh:mm:ss");
		Date curDate = new Date(System.currentTimeMillis());// 获取当前时间

		return formatter.format(curDate);
	}

	/**
	 * 自定义dialog
	 * */
	private void showCustomDialog(final EvaluateDevice mDevice,
			int selectItem, boolean IsConnect) {
		// Remembers the tapped row so the handler's status-2 branch can highlight it once the
		// connection succeeds.
		mClickedDevice = mDevice;
		NowSelectItem = selectItem;
		CustomDialog mCustomDialog = new CustomDialog(this);
		CustomDialog.Builder customBuilder = new CustomDialog.Builder(this);
		EditText mEditText = new EditText(this);
		// IsConnect is true when the tapped row is the highlighted one, so the dialog offers to
		// disconnect instead of connect.
		if (!IsConnect) {
			customBuilder
					.setTitle("连接设备？")
					.setMessage("是否要连接'" + mDevice.DN + "'设备？")
					.setNegativeButton("取消", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					})
					.setPositiveButton("确认", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							try {
								// Stores the address and the shared current device before starting
								// collection, because status 5 later matches rows against
								// ApplicationCache.ConDevice.DA.
								Parameter.GetInstance().setValue(
										"BluetoothAddress",
										mDevice.DA);
								ApplicationCache.ConDevice = mDevice;
								Interaction.getInstantiation().StartCollect(
										mDevice);
								// The highlight is cleared while connecting and restored by the
								// status-2 message, so a failed attempt leaves no row marked.
								mAdapter.setSelectItem(-1);
								mAdapter.notifyDataSetChanged();
								showConBluetooth(mDevice.DN);
							} catch (Exception e) {
								// If starting collection throws, the progress dialog may already
								// be showing and would otherwise stay on screen.
								if (mypDialog != null && mypDialog.isShowing()) {
									mypDialog.dismiss();
								}
								
								e.printStackTrace();
							}
							dialog.dismiss();
						}
					});
			customBuilder.create().show();
		} else {
			customBuilder
					.setTitle("断开设备？")
					.setMessage("是否要断开'" + mDevice.DN + "'设备？")
					.setNegativeButton("取消", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					})
					.setPositiveButton("确认", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							try {
								// Disconnecting clears the stored address and replaces the shared
								// device with an empty one, so later status-5 matching finds no
								// old address.
								Parameter.GetInstance().setValue(
										"BluetoothAddress", "");
								ApplicationCache.ConDevice = new EvaluateDevice();
								Interaction.getInstantiation().StopCollect();
								mAdapter.setSelectItem(-1);
								mAdapter.notifyDataSetChanged();
							} catch (Exception e) {
								if (mypDialog != null && mypDialog.isShowing()) {
									mypDialog.dismiss();
								}
								
								e.printStackTrace();
							}
							dialog.dismiss();
						}
					});
			customBuilder.create().show();
		}

	}
	
	/**
	 * 自定义dialog
	 * */
	private void showDeletCustomDialog(final EvaluateDevice mDevice) {
		// The dialog names the device by its type (DT), but the delete itself is keyed by its name
		// (DN).
		CustomDialog mCustomDialog = new CustomDialog(this);
		CustomDialog.Builder customBuilder = new CustomDialog.Builder(this);
		EditText mEditText = new EditText(this);

		customBuilder
				.setTitle("删除设备！")
				.setMessage("确定要删除'" + mDevice.DT + "'设备？")
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				})
				.setPositiveButton("确认", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						DAL.doDelete(mDevice.DN);
						// The highlight moves up with the connected row when a row above it goes.
						int deleted = mList.indexOf(mDevice);
						// Example: highlight on row 3 and row 1 deleted gives row 2; deleting the
						// highlighted row itself leaves the index as is, and the connected case
						// below clears it.
						if (deleted >= 0 && deleted < mAdapter.getSelectItem()) mAdapter.setSelectItem(mAdapter.getSelectItem() - 1);
						// The list is re-read after the index shift because indexOf must search
						// the list that still holds the deleted device.
						mList = DAL.queryAllEvaluateDevice();
						NowSelectItem=-1;
						// Only when the deleted device is the one whose address is stored does
						// deletion also stop collection and mark the shared status 3.
						if (Parameter.GetInstance().getValue(
								"BluetoothAddress", "")
								.equals(mDevice.DA)) {
							Parameter.GetInstance().setValue(
									"BluetoothAddress", "");

							Interaction.getInstantiation().StopCollect();
							ApplicationCache.ConStatus = 3;
							isDeviceConnected=false;
							mAdapter.setSelectItem(-1);
							mAdapter.notifyDataSetChanged();
						}
						mAdapter.notifyDataSetChanged();
						// Deleting the last device swaps the list for the empty layout.
						setExpandablelistviewVisible(mList.size() != 0);
						dialog.dismiss();
					}
				});
		customBuilder.create().show();

	}

	/**
	 * 检查更新弹框
	 * */
	private void showVersionUpdateDialog(final VersionInfo mVersionInfo) {
		CustomDialog mCustomDialog = new CustomDialog(this);
		CustomDialog.Builder customBuilder = new CustomDialog.Builder(this);
		// The download path is kept in a field as well as being read again inside the positive
		// button's listener.
		mPathInfo = mVersionInfo.PathInfo;
		View view = LayoutInflater.from(this).inflate(
				R.layout.evaluate_device_version_update, null);
		TextView versionNum = (TextView) view.findViewById(R.id.version_num);
		TextView fileSize = (TextView) view.findViewById(R.id.file_size);
		TextView updataTime = (TextView) view.findViewById(R.id.update_time);
		TextView content = (TextView) view.findViewById(R.id.content);

		// Fills the custom view's version, size in M, date and content fields from the server's
		// VersionInfo.
		versionNum.setText("Ver" + mVersionInfo.Version);
		fileSize.setText(mVersionInfo.Size + "M");
		updataTime.setText(mVersionInfo.Date + "");
		content.setText("\n    " + mVersionInfo.Content);

		customBuilder
				.setTitle("提示！")
				.setContentView(view)
				.setNegativeButton("稍后再说", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				})
				.setPositiveButton("现在更新", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						String url = String.valueOf(mVersionInfo.PathInfo.Host)
								+ mVersionInfo.PathInfo.Path;
						UpdateManager mUpdateManager = new UpdateManager(
								EvaluateDeviceActivity.this);
						mUpdateManager.updateDataFile(url, mVersionInfo);
						dialog.dismiss();
					}
				});
		customBuilder.create().show();
	}

	/**
	 * 接收返回的数据,更新列表
	 * */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// Any other request code or a cancelled scan skips straight to the super call.
		if (requestCode == REQUEST_CODE && resultCode == Activity.RESULT_OK) {
			EvaluateDevice mEvaluateDevice = null;
			deviceCode = data.getStringExtra("deviceCode");
			Gson gson = new Gson();
			try {
				// A scan that is not valid device JSON throws here or at the next line and ends in
				// the format toast with mEvaluateDevice still null, so no connection is tried.
				mEvaluateDevice = gson.fromJson(deviceCode,
						EvaluateDevice.class);
				// UN is fixed to "0" and UT to the add time; DQ keeps the full scanned JSON for
				// the QR image in the detail row.
				mEvaluateDevice.UN = "0";
				mEvaluateDevice.UT = getDataTime();
				mEvaluateDevice.DQ = deviceCode;
				// Duplicates are found by device name: the stored row with the same DN is looked
				// up and compared.
				if (mEvaluateDevice.DN.equals(DAL.queryEvaluateDevice(mEvaluateDevice.DN).DN)) {
					Toast.makeText(this, "已经添加过该设备无需重复添加", Toast.LENGTH_SHORT)
							.show();
				} else {
					DAL.doInsertDevice(mEvaluateDevice);
					mList = DAL.queryAllEvaluateDevice();
					mAdapter.notifyDataSetChanged();
				}
			} catch (Exception e) {
				Toast.makeText(this, "请扫描评分设备二维码,二维码格式不对！",
						Toast.LENGTH_SHORT).show();
			}

			myExpandablelistview.collapseGroup(mList.size() - 1);
			// List visibility follows the scan screen's hasDevice extra, defaulting to visible
			// when it is absent.
			setExpandablelistviewVisible(data.getBooleanExtra("hasDevice",true));
			// 二维码无法解析时不连接
			if (mEvaluateDevice != null) {
				// The scanned device is connected even when it was already in the list, since only
				// the insert is skipped for duplicates.
				Parameter.GetInstance().setValue("BluetoothAddress",
						mEvaluateDevice.DA);
				ApplicationCache.ConDevice = mEvaluateDevice;
				// Status 2 marks the row NowSelectItem names, so it names the scanned device's row.
				NowSelectItem = -1;
				// Example: if the scanned device is the third stored row, NowSelectItem becomes 2
				// and status 2 highlights that row; no match leaves -1 and no highlight.
				for (int i = 0; i < mList.size(); i++) {
					if (mList.get(i).DN.equals(mEvaluateDevice.DN)) NowSelectItem = i;
				}
				Interaction.getInstantiation().StartCollect(mEvaluateDevice);
				// The highlight stays cleared until the connection reports success, as in the
				// connect dialog.
				mAdapter.setSelectItem(-1);
				mAdapter.notifyDataSetChanged();
				showConBluetooth(mEvaluateDevice.DN);
			}
		}
		// The superclass call runs for every result, handled or not.
		super.onActivityResult(requestCode, resultCode, data);

	}

	/**
	 * 版本检测
	 * */
	public void doCheckVersion() {
		// The request body carries only the type code as shown.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("type", "001003");

		// Created on the calling thread, the main thread from onCreate, so the reply can show a
		// dialog directly.
		final Handler post = new Handler() {
			public void handleMessage(Message msg) {
				String json = (String) msg.obj;
				ResultMSG<String> result = gson
						.fromJson(json, ResultMSG.class);

				if (result != null && result.IsSuccess) {
					try {
						// ResultMSG is parsed without its type argument, so Tag is serialized back
						// to JSON and read again as a VersionInfo.
						String json2 = gson.toJson(result.Tag);
						VersionInfo mVersionInfo = gson.fromJson(json2,
								VersionInfo.class);
						if (mVersionInfo != null) {
							// Any version string different from "4.0.1" opens the update dialog,
							// not only newer ones; parse errors are swallowed and show nothing.
							if (!mVersionInfo.Version.equals("4.0.1")) {
								showVersionUpdateDialog(mVersionInfo);
							}
						}
					} catch (Exception e) {

					}
				}
			};
		};
		ConnectivityManager connectivityManager = (ConnectivityManager) this
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		boolean wifi = connectivityManager.getNetworkInfo(
				ConnectivityManager.TYPE_WIFI).isConnectedOrConnecting();
		// The check is sent only while Wi-Fi is connected or connecting; otherwise nothing
		// happens.
		if (wifi) {
			HttpUnitl.getInstantiation().doPost(
					ApplicationData.getWebApiUrl("/020/15/firmware"), params,
					post);

		}

	}

	// Real-time signals are forwarded only while no connection is recorded, so once status 5 sets
	// isDeviceConnected, later signals are not posted.
	private ISignalEventListener signalListener = new ISignalEventListener() {

		@Override
		public void RTSignalEvent(SignalEventArgs arg) {
			// The flag is read on the calling thread but set later on the main thread, so several
			// status-5 messages can be queued before it changes.
			if (!isDeviceConnected) {
				NotifycationInfo info = new NotifycationInfo();
				// Real-time signals reuse the notification message path with status 5 so the
				// handler treats them like connection events.
				info.ConnectStatus = 5;
				Message msg = new Message();
				msg.obj = info;
				handler.sendMessage(msg);
			}
		}
	};

	private INotifycationListener notifycationListener = new INotifycationListener() {

		@Override
		public void NotifycationEvent(NotifycationInfo arg) {
			// Every notification, whatever its status, is handed to the main-thread handler
			// because it updates views and dialogs.
			Message msg = new Message();
			msg.obj = arg;
			handler.sendMessage(msg);
		}
	};

	// Created with the activity on the main thread; message objects are always NotifycationInfo,
	// and unlisted status codes are ignored.
	public Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			NotifycationInfo info = (NotifycationInfo) msg.obj;
			switch (info.ConnectStatus) {
			case 2:
				// 连接成功
				isDeviceConnected = true;
				if (mypDialog != null && mypDialog.isShowing()) {
					mypDialog.dismiss();

				}
				// Restores the highlight on the row recorded when the connection was started; -1
				// if none was recorded.
				mAdapter.setSelectItem(NowSelectItem);
				mAdapter.notifyDataSetChanged();
				break;
			case 3:
				// 连接断开
				isDeviceConnected = false;
				// On disconnect the highlight goes and isDeviceConnected is cleared, so the next
				// real-time signal selects a row again.
				mAdapter.setSelectItem(-1);
				mAdapter.notifyDataSetChanged();
				break;
			case 5:
				// 收到实时信号，选中当前连接的设备
				if (!isDeviceConnected) {
					// Checked again here because several queued status-5 messages may arrive; only
					// the first one picks a row.
					isDeviceConnected = true;
					isFinshRTSignalEvent = true;
					// The row is chosen by address against the shared current device, not by
					// NowSelectItem, so it also works when the connection was not started on this
					// screen.
					for (int i = 0; i < mList.size(); i++) {
						EvaluateDevice mEvaluateDevice = mList.get(i);
						if (mEvaluateDevice.DA.equals(ApplicationCache.ConDevice.DA)) {
							mAdapter.setSelectItem(i);
							mAdapter.notifyDataSetChanged();
						}
					}
				}
				break;
			case 4:
				// Failure statuses clear isDeviceConnected, so the next real-time signal is handled by
				// status 5 again.
				isDeviceConnected = false;
				// Failure statuses 4, 6 and 7 each show their own toast and close the connecting
				// dialog if it is open.
				Toast.makeText(EvaluateDeviceActivity.this, "连接失败，请重新尝试！",
						Toast.LENGTH_SHORT).show();
				if (mypDialog != null && mypDialog.isShowing())
					mypDialog.dismiss();
				break;
			case 6:
				isDeviceConnected = false;
				Toast.makeText(EvaluateDeviceActivity.this,
						"蓝牙配对，请输入1234进行蓝牙配对！", Toast.LENGTH_SHORT).show();
				if (mypDialog != null && mypDialog.isShowing())
					mypDialog.dismiss();
				break;
			// Status 7 reports the device as busy with another connection.
			case 7:
				isDeviceConnected = false;
				Toast.makeText(EvaluateDeviceActivity.this,
						"设备占用,请检查是否有其它设备连接！", Toast.LENGTH_SHORT).show();
				if (mypDialog != null && mypDialog.isShowing())
					mypDialog.dismiss();
				break;
			}

		};
	};

	private void showConBluetooth(final String deviceName) {
		// A new dialog replaces the field each time, so later dismiss calls only reach the most
		// recent one; the user can also cancel it with Back.
		mypDialog = new ProgressDialog(this);
		// 实例化
		mypDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		// 设置进度条风格，风格为圆形，旋转的
		mypDialog.setMessage("正在连接蓝牙 '" + deviceName + "' ，请稍后...");
		// 设置ProgressDialog 提示信息
		mypDialog.setIndeterminate(false);
		// 设置ProgressDialog 的进度条是否不明确
		mypDialog.setCancelable(true);
		// 设置ProgressDialog 是否可以按退回按键取消

		mypDialog.show();
		// 让ProgressDialog显示
	}

	// The list and its "my device" header are shown together, and the empty layout only when they
	// are hidden.
	private void setExpandablelistviewVisible(boolean isVisible) {
		myExpandablelistview.setVisibility(isVisible ? View.VISIBLE: View.GONE);
		emptylayout.setVisibility(!isVisible ? View.VISIBLE : View.GONE);
		tv_my_device_text.setVisibility(!isVisible ? View.GONE : View.VISIBLE);
	}

	// Used only on destroy; it hides the list and header but leaves the empty layout unchanged.
	private void clearExpandablelistview() {
		myExpandablelistview.setVisibility(View.GONE);
		tv_my_device_text.setVisibility(View.GONE);
	}

	@Override
	protected void onDestroy() {
		// Unregistering stops Interaction from posting to this activity's handler after it is
		// gone.
		Interaction.getInstantiation().ReMoveINotifycationListener(notifycationListener);
		Interaction.getInstantiation().removeSignalEvent(signalListener);
		clearExpandablelistview();
		super.onDestroy();
	}

	// Adapter over the outer mList with one group per device and exactly one detail child each;
	// selectItem marks the highlighted group, -1 for none.
	public class DeviceListExpandableAdapter extends BaseExpandableListAdapter {
		private int selectItem = -1;
		private EvaluateDevice mDevice;
		private Context context;

		public DeviceListExpandableAdapter(Context context) {
			this.context = context;
		}

		@Override
		public int getGroupCount() {
			// Reads the activity's current mList, so reassigning that field changes the row count
			// after a refresh.
			return mList.size();
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			return 1;
		}

		@Override
		public Object getGroup(int groupPosition) {
			return groupPosition;
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public long getGroupId(int groupPosition) {
			// Ids are plain positions and hasStableIds is false, so they shift whenever rows are
			// deleted.
			return groupPosition;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public View getGroupView(final int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			// Stores the bound device in the adapter field; getChildView reads its own device from
			// the list instead.
			mDevice = mList.get(groupPosition);

			GroupHolder groupHolder = null;

			// Recycled group views reuse the holder kept in the view's tag rather than looking up
			// child views again.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						R.layout.expandablelist_item_device_name, parent,
						false);
				groupHolder = new GroupHolder();
				groupHolder.deviceName = (TextView) convertView
						.findViewById(R.id.tv_device_name);
				groupHolder.time = (TextView) convertView
						.findViewById(R.id.textView2);
				groupHolder.imageview_arrow = (ImageView) convertView
						.findViewById(R.id.imageview_arrow);
				groupHolder.mlayout1 = (RelativeLayout) convertView
						.findViewById(R.id.layout1);
				convertView.setTag(groupHolder);
			} else {
				groupHolder = (GroupHolder) convertView.getTag();
			}
			if (isExpanded) {
				groupHolder.imageview_arrow
						.setBackgroundResource(R.drawable.arrow_up);
			} else {
				groupHolder.imageview_arrow
						.setBackgroundResource(R.drawable.arrow_down);
			}
			// The highlighted group gets the yellow-edged background and every other group the
			// grey one, reset on each bind because views are reused.
			if (groupPosition == selectItem) {
				convertView
				.setBackgroundResource(R.drawable.yello_gray_custom_circle_side);
			} else {
				convertView.setBackgroundResource(R.drawable.gray_custom_circle_side);
			}
			groupHolder.deviceName.setText(mDevice.DN);
			groupHolder.time.setText(mDevice.UT);

			// Listeners are set again on every bind so the captured groupPosition matches the row
			// currently shown in this view.
			groupHolder.mlayout1.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Tapping the highlighted row offers disconnect; any other row offers connect.
					if ( groupPosition == mAdapter.getSelectItem()) {
						showCustomDialog(mList.get(groupPosition),
								groupPosition, true);

					} else {
						showCustomDialog(mList.get(groupPosition),
								groupPosition, false);

					}
				}
			});
			
			// A long press opens the delete dialog. Returning true consumes it, so no tap follows.
			groupHolder.mlayout1.setOnLongClickListener(new View.OnLongClickListener() {
				
				@Override
				public boolean onLongClick(View v) {
					showDeletCustomDialog(mList.get(groupPosition));
					return true;
				}
			});

			return convertView;
		}

		class GroupHolder {
			public RelativeLayout mlayout1;
			public RelativeLayout mlayout2;
			public TextView deviceName;
			public TextView time;
			public ImageView imageview_arrow;
		}

		/**
		 * Also refreshes the list, so callers see the new highlight without a separate notify.
		 */
		public void setSelectItem(int selectItem) {
			this.selectItem = selectItem;
			notifyDataSetChanged();
		}

		public int getSelectItem() {
			return selectItem;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			ChildHolder childHolder = null;

			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						R.layout.expandablelist_item_device_detail, parent,
						false);
				childHolder = new ChildHolder();
				childHolder.imageview_qrcode_bitmap = (ImageView) convertView
						.findViewById(R.id.imageview_qrcode_bitmap);
				childHolder.deviceModel = (TextView) convertView
						.findViewById(R.id.tv_device_model);
				childHolder.deviceVersion = (TextView) convertView
						.findViewById(R.id.tv_version);
				childHolder.deviceInstructions = (TextView) convertView
						.findViewById(R.id.instructions);
				childHolder.tv_connect_device = (TextView) convertView
						.findViewById(R.id.tv_connect_device);
				// 把childHolder到传进去
				convertView.setTag(childHolder);
			} else {
				childHolder = (ChildHolder) convertView.getTag();
			}

			// The detail row shows its own group's device.
			EvaluateDevice mDevice = mList.get(groupPosition);
			// Type and version get fixed label prefixes; a null instruction text is shown as
			// empty.
			childHolder.deviceModel.setText("设备类型：" + mDevice.DT);
			childHolder.deviceVersion.setText("Ver：" + mDevice.DV);
			childHolder.deviceInstructions.setText((mDevice.DI == null) ? ""
					: mDevice.DI);
			// The QR image is rebuilt from DQ, the scanned JSON, each time the detail row is
			// bound.
			childHolder.imageview_qrcode_bitmap
					.setImageBitmap(CodeCreator.createQRImage(600,
							mDevice.DQ));

			return convertView;
		}

		class ChildHolder {
			// 二维码图片
			public ImageView imageview_qrcode_bitmap;
			// 设备详细描述
			public TextView deviceModel;
			public TextView deviceVersion;
			public TextView deviceInstructions;
			public TextView tv_connect_device;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

	}
}
