/*
 * Shows the ordered collection points of one stored line and lets the user edit them. The line is
 * loaded by name through LineInfoDAL, and RefreshInfo turns its points into the string rows that
 * the list adapter draws. The host activity receives the fragment's handler and sends it message 1
 * to append a newly collected point and message 2 to save the line as JSON. Each row opens a menu
 * that deletes a point, changes its project, shifts it by a seek-bar distance or moves it to a new
 * position. The first two points are locked against all four actions.
 */
package com.selronex.activity.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.selronex.R;
import com.selronex.activity.unitl.CustomDialogActivity;
import com.selronex.activity.unitl.Tools;
import com.selronex.activity.view.CustomDialog;
import com.selronex.activity.view.MyListView;
import com.selronex.common.ApplicationData;
import com.selronex.common.HttpDataCache;
import com.selronex.dao.HttpDataDAL;
import com.selronex.dao.LineInfoDAL;
import com.selronex.entity.Line;
import com.selronex.entity.LineInfo;
import com.selronex.entity.Point;
import com.selronex.entity.http.HttpTemplate;
import com.selronex.unitl.GPSArithmetic;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Acts as the click listener for the row-action menu and as the seek-bar listener for the move
 * dialog, so both share fields on this instance.
 */
public class ListOfPointFragment extends Fragment implements View.OnClickListener,
		SeekBar.OnSeekBarChangeListener {

	private String lineInfoName;

	/**
	 * Public and kept on the fragment instance, so the line loaded once survives re-creation of
	 * the view; initView queries the database only while this is null.
	 */
	public Line _line;

	// 界面交互CallBack
	private ListOfPointCallListener mListOfPointCallListener;
	/**
	 * Set first in onCreateView, because initData, initView and every toast and inflater below use
	 * it.
	 */
	private Activity mContxt;

	private ScrollView mScrollView;

	/**
	 * The host activity must implement this; initData casts getActivity() to it and hands it the
	 * handler.
	 */
	public interface ListOfPointCallListener {
		public void CallBack(Handler handle);

		public void lineCallBack(LineInfo line);
	}

	private listViewPointsAdapter adapter;

	private MyListView listView;

	private LineInfoDAL _lineInfoDAL = null;

	/**
	 * Position of the row whose edit button was last tapped; the four menu actions in onClick all
	 * read it.
	 */
	private int curOperPointPosition;

	/**
	 * Point chosen by the move, renumber or delete dialog, read later by that dialog's confirm
	 * handler.
	 */
	private Point _curOperationPoint;

	private Point _curPoint = new Point();

	private Point tempPoint = new Point();

	/**
	 * After initView this is the same list object as _line.Points, so changes through either name
	 * reach both.
	 */
	public List<Point> _PointCollection = new ArrayList<Point>();

	/**
	 * Display rows derived from _PointCollection; the adapter reads only this list.
	 */
	public List<String[]> _PointArrayList = new ArrayList<String[]>();

	/**
	 * The row-action menu built by showMyDialog. Replace and move close it at once, while delete
	 * and renumber close it only after a confirmed change.
	 */
	private CustomDialogActivity customDialog;

	private TextView tv_line_item_title;

	private RelativeLayout rl_delete_item;

	private RelativeLayout rl_replace_item;

	private RelativeLayout rl_move_position;

	private RelativeLayout rl_update_number;

	private TextView tv_count;

	private SeekBar mSeekbar;

	/**
	 * Signed distance in metres, set as seek-bar progress minus 50, so progress 50 means no
	 * movement.
	 */
	private int moveDistance;

	static final int REQUEST_CODE = 0;

	private Tools tools = new Tools();

	/**
	 * True when the last handler message marked a newly collected point; getView then selects the
	 * last row until the user taps a row.
	 */
	private boolean isClickedPointItem = false;
	
	private String subPro;

	/**
	 * Receives the host activity's messages on the main thread: what 2 saves the line, what 1
	 * carries a Bundle with a new point to append. Other codes are ignored.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			if (msg.what == 2) {
				SaveCurrentLine();
			} else if (msg.what == 1) {
				// The Bundle must hold the keys "isClickedPointItem" and "curPoint", the latter a
				// serialized Point.
				Bundle bundler = (Bundle) msg.obj;
				isClickedPointItem = bundler.getBoolean("isClickedPointItem");
				try {
					_curPoint = (Point) bundler.getSerializable("curPoint");
					// _line.Points and _PointCollection are the same list once RefreshInfo has
					// run, so this reads the last index of the list being appended to. Indexes are
					// 1-based: an empty line gives 1, and a last index of 7 gives 8.
					if (_line.Points.size() == 0)
						_curPoint.Index = 1;
					else
						_curPoint.Index = _line.Points.get(_line.Points
								.size() - 1).Index + 1;
					_PointCollection.add(_curPoint);
					RefreshInfo();
					Toast.makeText(mContxt, _curPoint.Name + "采集成功",
							Toast.LENGTH_SHORT).show();
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Runs even if the append failed, then scrolls to the bottom so the new last row
				// is visible.
				adapter.notifyDataSetChanged();
				mScrollView.fullScroll(ScrollView.FOCUS_DOWN);
			}
		};
	};

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		mContxt = this.getActivity();
		View view = inflater.inflate(R.layout.list_point_main, container, false);
		// initData must run before initView, because initView binds the adapter that initData
		// creates.
		initData();
		initView(view);
		return view;

	}

	private void initData() {
		// Both arguments must be set by whoever creates the fragment; getArguments() is used
		// without a null check.
		lineInfoName = getArguments().getString("lineInfoName");
		subPro=getArguments().getString("subPro");
		adapter = new listViewPointsAdapter();
		// 要作为Callback操作的回调接口
		mListOfPointCallListener = (ListOfPointCallListener) getActivity();
		// From here the host can post messages to this fragment's handler.
		mListOfPointCallListener.CallBack(handler);
	}

	private void initView(View view) {
		mScrollView = (ScrollView) view.findViewById(R.id.ScrollView_ponit);
		listView = (MyListView) view.findViewById(R.id.list_point_listView);
		try {
			_lineInfoDAL = LineInfoDAL.getSingleton(mContxt);
			// The view is made again at each switch back from the map: the line kept so far stays
			if (_line == null) _line = _lineInfoDAL.queryLineByName(lineInfoName);
			// From here on, _PointCollection and _line.Points refer to the same list.
			_PointCollection = _line.Points;
			RefreshInfo();
			LoadHadConfigItemInfo();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Call this after every change to _PointCollection, because the adapter reads only
	 * _PointArrayList. Each row is {index, name, image resource id as text}, and getView parses
	 * the third entry with Integer.parseInt. It also keeps _line.Points pointing at
	 * _PointCollection.
	 */
	private void RefreshInfo() throws Exception {
		_PointArrayList.clear();
		// A null list is replaced with an empty one, so an empty line still shows zero rows.
		_PointCollection = _PointCollection == null ? new ArrayList<Point>()
				: _PointCollection;
		_line.Points = _PointCollection;
		if (_PointCollection != null) {
			for (Point p : _PointCollection) {
				// tools.getPointMapByEnum() needs an entry for each point's Project; a missing key
				// would be stored as the text "null", and getView parses this entry as an int.
				_PointArrayList.add(new String[] { p.Index + "", p.Name + "",
						tools.getPointMapByEnum().get(p.Project)
								+ "" });
			}
		}
	}

	// 保存当前内容到数据库
	private void SaveCurrentLine() {
		try {
			// Indexes are rewritten as 1 to n before saving, so gaps left by deletes or moves
			// disappear, for example 1, 2, 4 becomes 1, 2, 3.
			for (int i = 0; i < _line.Points.size(); i++) {
				_line.Points.get(i).Index = i + 1;
			}
			RefreshInfo();
			// The stored record is read again by name and only its Content is replaced with the
			// current line's JSON before the update.
			LineInfo lineInfo = _lineInfoDAL.queryLineInfoByName(lineInfoName);
			lineInfo.Content = _line.toJSON();
			if (_lineInfoDAL.doUpdateLineInfo(lineInfo)) {//判断更新时是否成功
				Toast.makeText(mContxt, "线路保存成功", Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(mContxt, "线路保存失败，请检查线路数据",
						Toast.LENGTH_LONG).show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	// 绑定适配器并刷新列表
	private void LoadHadConfigItemInfo() {
		listView.setAdapter(adapter);
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		// Each menu row is compared by identity with the view that showMyDialog stored, and the
		// action runs on curOperPointPosition.
		if (v == rl_delete_item) {
			deleteItem(curOperPointPosition);
		} else if (v == rl_replace_item) {
			replaceProject(curOperPointPosition);
		} else if (v == rl_move_position) {
			movePointLocation(curOperPointPosition);
		} else if (v == rl_update_number) {
			updatePointNumber(curOperPointPosition);
		}
	}

	// 更换点位所属项目
	@SuppressLint("InflateParams")
	private void replaceProject(final int position) {
		// The action menu is closed before the project dialog opens.
		customDialog.dismiss();
		final Point curPoint = _PointCollection.get(position);
		List<String> subjects = new ArrayList<String>();
		HttpDataCache cache = HttpDataCache.GetInstance();
		final Map<String, HttpTemplate> map = cache.GetTemplateMap();
		new CustomDialog(mContxt);
		CustomDialog.Builder builer = new CustomDialog.Builder(mContxt);
		View editProjectLayout = LayoutInflater.from(mContxt).inflate(
				R.layout.edit_project_layout, null);
		TextView tv_cur_project = (TextView) editProjectLayout
				.findViewById(R.id.tv_cur_project);
		tv_cur_project.setText(curPoint.Name);
		final Spinner spinner = (Spinner) editProjectLayout
				.findViewById(R.id.spinner_replace_project);
		new HttpDataDAL();
		// Two fixed project names are left out of the spinner; every other template name is
		// offered once per template.
		for (HttpTemplate template : map.values()) {
			if (template.ProjectName.equals("起步")
					|| template.ProjectName.equals("上车准备")) {
				continue;
			}
			subjects.add(template.ProjectName);
		}
		ArrayAdapter<String> subjectAdapter = new ArrayAdapter<String>(mContxt,
				android.R.layout.simple_spinner_item, subjects);
		subjectAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(subjectAdapter);
		builer.setContentView(editProjectLayout);
		builer.setTitle("更换项目");
		builer.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builer.setPositiveButton("确认", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				try {
					// The chosen name is matched back to a template, and the map entry under that
					// template's Project key is parsed into a new Point.
					String projectname = spinner.getSelectedItem().toString();
					Point nPoint = null;
					for (HttpTemplate template : map.values()) {
						if (projectname.equals(template.ProjectName)) {
							nPoint = templateToPoint(map.get(template.Project));
							break;
						}
					}
					// The new point keeps the old point's index, coordinates and heading, so only
					// the project content changes in place.
					nPoint.Index = curPoint.Index;
					nPoint.Latitude = curPoint.Latitude;
					nPoint.Longitude = curPoint.Longitude;
					nPoint.GpsDirection = curPoint.GpsDirection;
					// Replaces by position, so the list length and the other points' order stay
					// the same.
					_PointCollection.set(position, nPoint);
					RefreshInfo();
					LoadHadConfigItemInfo();
					dialog.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		builer.create().show();
	}

	// 将模板内容(JSON)转换为点位对象
	private Point templateToPoint(HttpTemplate temp) {
		// Gson parses the template's JSON Content with dates in the yyyy-MM-dd HH:mm:ss form.
		return ApplicationData.initGson("yyyy-MM-dd HH:mm:ss").fromJson(
				temp.Content, Point.class);
	}

	// 移动点位
	@SuppressLint("InflateParams")
	private void movePointLocation(final int position) {
		customDialog.dismiss();
		// 第一二个点位不可移动位置
		if (position == 0 || position == 1) {
			Toast.makeText(mContxt, "该项目不可更改", Toast.LENGTH_LONG).show();
			return;
		}
		_curOperationPoint = _PointCollection.get(position);
		// The new seek bar starts at no movement.
		moveDistance = 0;
		View mView = LayoutInflater.from(mContxt).inflate(
				R.layout.slidebar_dialog, null);
		tv_count = (TextView) mView.findViewById(R.id.tv_count);
		mSeekbar = (SeekBar) mView.findViewById(R.id.seekbar);
		// Progress changes update the label and moveDistance through onProgressChanged on this
		// fragment.
		mSeekbar.setOnSeekBarChangeListener(this);
		new CustomDialog(mContxt);
		CustomDialog.Builder builer = new CustomDialog.Builder(mContxt);
		builer.setTitle("移动位置");
		builer.setContentView(mView);
		builer.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builer.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Uses moveDistance, the signed metre offset from this dialog's seek bar.
				configPoint(_curOperationPoint);
				dialog.dismiss();
			}
		});
		builer.create().show();
	}

	// 编辑点位次序
	private void updatePointNumber(final int position) {
		// 第一二个点位不可更改次序
		if (position == 0 || position == 1) {
			Toast.makeText(mContxt, "该项目不可更改", Toast.LENGTH_LONG).show();
			return;
		}
		_curOperationPoint = _PointCollection.get(position);
		new CustomDialog(mContxt);
		final EditText edt = new EditText(mContxt);
		// Only digits can be typed; an empty field fails parsing and becomes 0, which
		// checkInputNum rejects.
		edt.setInputType(InputType.TYPE_CLASS_NUMBER);
		edt.setHint("请输入修改后的序号");
		edt.setHintTextColor(getResources().getColor(R.color.gray));
		CustomDialog.Builder customBuilder = new CustomDialog.Builder(mContxt);
		customBuilder
				.setTitle("修改项目序号")
				.setContentView(edt)
				.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						})
				.setPositiveButton("确认",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								int num;
								try {
									num = Integer.parseInt(edt.getText()
											.toString());
								} catch (NumberFormatException e) {
									num = 0;// 非数字输入按非法序号处理
								}
								// If the number is rejected, only the number dialog closes, after
								// checkInputNum has shown its toast, and the action menu stays
								// open.
								if (!checkInputNum(num)) {
									dialog.dismiss();
								} else {
									try {
										// Removing first and then inserting at num - 1 moves the
										// point. For example, with five points, moving position 2
										// to number 5 removes it (four left) and appends it at
										// index 4.
										_PointCollection.remove(position);
										_PointCollection.add(num - 1,
												_curOperationPoint);
										for (int i = 0; i < _line.Points
												.size(); i++) {
											_line.Points.get(i).Index = i + 1;
										}
										RefreshInfo();
										LoadHadConfigItemInfo();
										dialog.dismiss();
										// The action menu stays open under the number dialog and
										// is closed only after a successful move.
										customDialog.dismiss();
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							}
						});
		customBuilder.create().show();
	}

	private boolean checkInputNum(int num) {
		boolean isLegal = true;
		// Accepts 3 up to the current number of points. With five points, 5 gives replaceNum 4 and
		// passes, while 6 gives 5, which is not below the size of 5, and fails. Zero and negative
		// numbers are also refused.
		if (num == 0) {
			Toast.makeText(mContxt, "输入的序号不符合规范，请重新输入",
					Toast.LENGTH_LONG).show();
			isLegal = false;
		} else {
			int replaceNum = num - 1;
			if (replaceNum == 1 || replaceNum == 0) {
				Toast.makeText(mContxt, "输入的序号不能为1或2", Toast.LENGTH_LONG)
						.show();
				isLegal = false;
			} else if (_PointCollection.size() <= replaceNum || replaceNum < 0) {
				// 当输入值大于当前最大的点号
				Toast.makeText(mContxt, "输入的序号不符合规范，请重新输入",
						Toast.LENGTH_LONG).show();
				isLegal = false;
			}
		}
		return isLegal;
	}

	// 删除当前点位
	private void deleteItem(final int position) {
		// 第一二个点位不可删除
		if (position == 0 || position == 1) {
			Toast.makeText(mContxt, "该项目不可删除", Toast.LENGTH_LONG).show();
			return;
		}
		_curOperationPoint = _PointCollection.get(position);
		new CustomDialog(mContxt);
		CustomDialog.Builder customBuilder = new CustomDialog.Builder(mContxt);
		customBuilder
				.setTitle("确认删除")
				.setMessage("确认删除点位信息？")
				.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						})
				.setPositiveButton("确认",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								try {
									// Removes by object rather than by position, then renumbers
									// the remaining points from 1.
									_PointCollection
											.remove(_curOperationPoint);
									for (int i = 0; i < _line.Points.size(); i++) {
										_line.Points.get(i).Index = i + 1;
									}
									dialog.dismiss();
									RefreshInfo();
									LoadHadConfigItemInfo();
									customDialog.dismiss();
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						});
		customBuilder.create().show();
	}

	// 构建Dialog界面
	private void showMyDialog() {
		customDialog = new CustomDialogActivity(getActivity(), R.style.dialog);
		Window win = customDialog.getWindow();
		WindowManager.LayoutParams params = new WindowManager.LayoutParams();
		params.x = -15;// 设置x坐标 通过此数值对Dialog位置进行调整
		params.y = -40;// 设置y坐标
		win.setAttributes(params);
		customDialog.setCanceledOnTouchOutside(true);
		customDialog.show();
		tv_line_item_title = (TextView) customDialog
				.findViewById(R.id.tv_line_item_title);
		// The menu's title is the name column of the tapped row.
		tv_line_item_title
				.setText(_PointArrayList.get(curOperPointPosition)[1]);
		rl_delete_item = (RelativeLayout) customDialog
				.findViewById(R.id.rl_delete_item);
		rl_delete_item.setOnClickListener(this);
		rl_replace_item = (RelativeLayout) customDialog
				.findViewById(R.id.rl_replace_item);
		rl_replace_item.setOnClickListener(this);
		rl_move_position = (RelativeLayout) customDialog
				.findViewById(R.id.rl_move_position);
		rl_move_position.setOnClickListener(this);
		rl_update_number = (RelativeLayout) customDialog
				.findViewById(R.id.rl_update_number);
		rl_update_number.setOnClickListener(this);
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		tv_count.setTextSize(18);
		tv_count.setTextColor(getResources().getColor(R.color.light_blue));
		mSeekbar.setProgress(mSeekbar.getProgress());
		String progressContent;
		// The label shows 0 at the midpoint, the first prefix with the distance above 50 and the
		// second prefix below it. For example, progress 62 gives 12 metres and progress 45 gives
		// 5.
		if (((progress - 50) == 0)) {
			progressContent = "" + 0;
		} else if ((progress - 50 > 0)) {
			progressContent = "前移" + (progress - 50) + "米";
		} else {
			progressContent = "后移" + (50 - progress) + "米";
		}
		SpannableString span = new SpannableString(progressContent);
		if (Math.abs(progress - 50) == 0) {// 当为0时
			span.setSpan(
					new ForegroundColorSpan(getResources().getColor(
							R.color.orange)), 0, progressContent.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		} else if (10 > Math.abs(progress - 50)) {
			// Each prefix is two characters, so a one-digit distance occupies index 2 to 3 and is
			// coloured alone.
			span.setSpan(
					new ForegroundColorSpan(getResources().getColor(
							R.color.orange)), 2, 3,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		} else {
			// A two-digit distance occupies index 2 to 4, so both digits are coloured.
			span.setSpan(
					new ForegroundColorSpan(getResources().getColor(
							R.color.orange)), 2, 4,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		tv_count.setText(span);
		moveDistance = progress - 50;
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}

	// 按滑动条选择的距离偏移点位
	private void configPoint(Point curPoint) {

		// The point is moved by the signed moveDistance. Nothing is refreshed or saved here;
		// storage changes only with the next SaveCurrentLine.
		GPSArithmetic.GPSOffSet(curPoint, moveDistance);

		GPSArithmetic.GetDistance(30.630388, 104.120543,
				curPoint.Latitude, curPoint.Longitude);
		Toast.makeText(getActivity(), "移动位置成功！", Toast.LENGTH_LONG).show();
	}

	// 点位列表适配器
	class listViewPointsAdapter extends BaseAdapter {

		/**
		 * -1 means no row is selected.
		 */
		private int selectItem = -1;

		@Override
		public int getCount() {
			return _PointArrayList.size();
		}

		@Override
		public Object getItem(int position) {
			// Rows carry no object of their own; the position is returned and callers read
			// _PointArrayList by index.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(mContxt).inflate(
						R.layout.list_point_main_item, parent, false);
				holder.image = (ImageView) convertView
						.findViewById(R.id.point_image);
				holder.pointName = (TextView) convertView
						.findViewById(R.id.point_name_tv);
				holder.logoimage = (ImageView) convertView
						.findViewById(R.id.logo_image);
				holder.btn_editor = (Button) convertView
						.findViewById(R.id.btn_editor);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// 第一二个点位不显示编辑按钮
			holder.btn_editor.setVisibility(position != 0 && 1 != position ? View.VISIBLE
					: View.GONE);
			// Row 0 never shows the arrow logo; every other row does.
			if (position == 0) {
				holder.logoimage.setVisibility(View.GONE);
			} else {
				holder.logoimage.setVisibility(View.VISIBLE);
			}
			// Only a selected row from position 2 onward is drawn in yellow, and every unselected
			// row is reset to blue.
			if (position == selectItem) {
				if (selectItem != 0 && 1 != selectItem) {
					holder.pointName.setTextColor(mContxt.getResources()
							.getColor(R.color.yello_color));
					holder.logoimage.setImageResource(R.drawable.arrows_src_yello);
				}
			} else {
				holder.pointName.setTextColor(mContxt.getResources().getColor(
						R.color.blue));
				holder.logoimage.setImageResource(R.drawable.arrows_src);
			}
			// 新采集的点位默认选中最后一项
			if (isClickedPointItem) {
				// While a new point is pending, the last row is forced to be the selection on each
				// redraw.
				setSelectItem(_PointArrayList.size() - 1);
			}
			holder.pointName.setText(_PointArrayList.get(position)[0] + "、"
					+ _PointArrayList.get(position)[1]);
			// The third column holds the drawable resource id as text, written by RefreshInfo.
			holder.image.setImageResource(Integer.parseInt(_PointArrayList
					.get(position)[2]));
			View.OnClickListener editListener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A tap ends the automatic last-row selection, so the user's choice is kept.
					isClickedPointItem = false;
					adapter.setSelectItem(position);
					curOperPointPosition = position;
					if (position != 0 && position != 1) {
						showMyDialog();
					} else {
						Toast.makeText(getActivity(), "当前点位不可编辑",
								Toast.LENGTH_LONG).show();
					}
				}
			};
			holder.btn_editor.setOnClickListener(editListener);
			// The same listener is set on the button and on the whole row, so tapping anywhere on
			// a row opens the menu.
			convertView.setOnClickListener(editListener);
			return convertView;
		}

		/**
		 * Setting the selection also redraws the list, so the new highlight appears at once.
		 */
		public void setSelectItem(int selectItem) {
			this.selectItem = selectItem;
			notifyDataSetChanged();
		}

		public class ViewHolder {
			public Button btn_editor;
			public ImageView image;
			public ImageView logoimage;
			public TextView pointName;
		}
	}

}
