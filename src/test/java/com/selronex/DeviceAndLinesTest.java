/*
 * Exercises the route library, point collection, evaluation-device and video screens under
 * Robolectric, with the stub server and shadowed Bluetooth, location, camera and network services.
 * setUp downloads the site's data and waits for it, so templates and config sit in HttpDataCache
 * before any test runs; it also clears two static fields through TestSupport.clear. Tests drive
 * dialogs through find and answer and build list rows straight from adapters. Device tests feed
 * frames through a shadow socket's input stream and gather RealtimeSignal values through
 * Interaction's signal event. tearDown stops collection and unbinds the downloader service so
 * neither carries into the next test.
 */
package com.selronex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.selronex.TestSupport.idleFor;
import static com.selronex.TestSupport.idleUntil;
import static org.robolectric.Robolectric.buildActivity;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.*;
import android.webkit.WebView;
import android.widget.*;

import com.google.gson.Gson;
import com.liulishuo.filedownloader.services.FileDownloadService;
import com.selronex.activity.*;
import com.selronex.activity.view.PointMapView;
import com.selronex.common.*;
import com.selronex.controller.Interaction;
import com.selronex.dao.EvaluateDeviceDAL;
import com.selronex.dao.LineInfoDAL;
import com.selronex.entity.*;
import com.selronex.entity.signal.RealtimeSignal;
import com.selronex.unitl.GPSArithmetic;
import com.selronex.unitl.UpdateUnitl;
import com.selronex.unitl.qrcode.CodeCreator;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.*;

import java.io.File;
import java.util.*;

@RunWith(RobolectricTestRunner.class)
public class DeviceAndLinesTest {
	/**
	 * SITE is the site SiteDataTest uses; MAC is the fake box's Bluetooth address.
	 */
	private static final String SITE = SiteDataTest.SITE, MAC = "00:11:22:33:44:55";
	/**
	 * The JSON the box's QR code carries. Tests vary it with replace("CB", "OBD"), which changes
	 * both DN (to OBD-001) and DT.
	 */
	private static final String BOX = "{\"DN\":\"CB-001\",\"DT\":\"CB\",\"DA\":\"" + MAC + "\",\"DC\":\"bluetooth\",\"DV\":\"4.0.1\"}";
	private final android.app.Application app = RuntimeEnvironment.getApplication();
	private LineInfoDAL lines;

	@Before
	public void setUp() throws Exception {
		TestSupport.resetSingletons();
		TestSupport.server();
		TestSupport.clear(com.selronex.dao.IPCSignalDAL.class, "model");
		TestSupport.clear(com.selronex.unitl.signal.Bluetooth.class, "lstNotifycation");
		ApplicationCache.SGUID = SITE;
		ApplicationCache.IsUpdateData = false;
		UpdateUnitl.GetInstance().UpdateAllDataFromServer();
		// Waits for the site download, so every test starts with the site's templates and config
		// cached.
		idleUntil(() -> ApplicationCache.IsUpdateData);
		Parameter.GetInstance().setValue("SiteId", SITE);
		lines = LineInfoDAL.getSingleton(app);
		// The phone the share test expects the server to list the shared route under.
		app.getSharedPreferences("userInfo", 0).edit().putString("userPhoneNum", "13800000000").commit();
	}

	@After
	public void tearDown() {
		Interaction.getInstantiation().StopCollect();
		// Unbinds the downloader service the video test binds.
		com.liulishuo.filedownloader.FileDownloader.getImpl().unBindService();
	}

	private static Dialog dialog() {
		return ShadowDialog.getLatestDialog();
	}

	/** The text box (for null) or the button with that text */
	private static View find(View root, String text) {
		// For null, matches the first EditText; otherwise, a Button whose text equals the given
		// text exactly. The search is depth-first in child order, so the first match in the tree
		// wins, and null comes back when nothing matches.
		if (text == null ? root instanceof EditText : root instanceof Button && text.equals(((Button) root).getText().toString())) return root;
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			View found = find(((ViewGroup) root).getChildAt(i), text);
			if (found != null) return found;
		}
		return null;
	}

	/** Types into the latest dialog's text box (when given) and taps its button */
	private static void answer(String typed, String button) {
		View window = dialog().getWindow().getDecorView();
		if (typed != null) ((EditText) find(window, null)).setText(typed);
		find(window, button).performClick();
		// Idles so work the button posts has run before the caller checks the result.
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	private static void tap(Activity page, int id) {
		page.findViewById(id).performClick();
	}

	private static View row(ListView list, int position) {
		// A null convertView makes the adapter draw a fresh row on every call; tests use this to
		// draw rows while a dialog is open.
		return list.getAdapter().getView(position, null, list);
	}

	private static void tapRow(ListView list, int id, String button) {
		// Only row 0 is ever tapped here.
		row(list, 0).findViewById(id).performClick();
		answer(null, button);
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	private static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	private static String call(String fun, String... keyValues) throws Exception {
		Map<String, Object> form = new HashMap<String, Object>();
		for (int i = 0; i < keyValues.length; i += 2) form.put(keyValues[i], keyValues[i + 1]);
		return TestSupport.post(ApplicationData.getWebApiUrl(fun), form);
	}

	/** A line of the site with points from the site's templates */
	private static LineInfo line(String title, String... projects) {
		Line line = new Line();
		for (String project : projects) {
			// Each project name must be a key of the template map; otherwise get returns null and
			// reading Content throws.
			line.Points.add(new Gson().fromJson(HttpDataCache.GetInstance().GetTemplateMap().get(project).Content, Point.class));
			// Index is the list size just after adding, so points are numbered 1, 2, … in the
			// order given.
			line.Points.get(line.Points.size() - 1).Index = line.Points.size();
		}
		LineInfo info = new LineInfo();
		info.SGUID = SITE;
		info.Title = title;
		info.Content = line.toJSON();
		return info;
	}

	@Test
	public void routeLibraryAddsRenamesSharesAndDeletesRoutes() throws Exception {
		ManageLineActivity page = buildActivity(ManageLineActivity.class).setup().get();
		ListView list = (ListView) page.findViewById(R.id.lv_show_lines);
		tap(page, R.id.tv_add_line);
		// A name of only a space is refused.
		answer(" ", "确认");
		assertEquals("线路名不能为空！", toast());
		// A site whose data is not here yet has no templates: nothing is stored, listed or opened
		ApplicationCache.SGUID = "no-data-yet";
		tap(page, R.id.tv_add_line);
		answer("零号线", "确认");
		assertEquals("线路添加失败！", toast());
		assertEquals(0, list.getAdapter().getCount());
		ApplicationCache.SGUID = SITE;
		tap(page, R.id.tv_add_line);
		answer("一号线", "确认");
		assertEquals("一号线", shadowOf(page).getNextStartedActivity().getStringExtra("CurrentLineNameStr"));
		assertEquals(SITE, lines.queryLineInfoByName("一号线").SGUID);
		// A new route already holds points from the site's templates; index 1 must be
		// VEHICLE_START.
		assertEquals("VEHICLE_START", lines.queryLineByName("一号线").Points.get(1).Project.toString());

		// Renamed through the row's edit button and its name dialog.
		row(list, 0).findViewById(R.id.editor_btn).performClick();
		answer("二号线", "确认");
		assertEquals("线路名更改成功！", toast());
		assertEquals(Arrays.asList("二号线"), lines.queryLineNameBySiteId(SITE));
		tap(page, R.id.tv_add_line);
		answer("二号线", "确认");
		// Adding a name that is already stored is refused.
		assertEquals("线路名已存在！", toast());

		// The server lists it under the sharer's phone
		tapRow(list, R.id.share_btn, "确定");
		idleUntil(() -> "线路分享成功！".equals(toast()));
		assertTrue(call("020/17/list", "site", SITE, "phone", "13800000000").contains("二号线"));

		tapRow(list, R.id.romve_btn, "确定");
		// The row's remove button deletes the route, and the empty-list view shows.
		assertEquals("线路二号线已删除！", toast());
		assertTrue(lines.queryAllLineName().isEmpty());
		assertEquals(View.VISIBLE, page.findViewById(R.id.rl_without_line).getVisibility());
	}

	@Test
	public void sharedRoutesAreFilteredByPhoneAndDownloadedUnderAFreeName() throws Exception {
		LineInfo shared = line("共享线");
		shared.Description = "东门";
		shared.From = "13912345678";
		// The same route is shared twice with one From and Description; only the title differs, so
		// the server lists two routes.
		call("020/17/share", "data", shared.toJSON());
		shared.Title = "西线";
		call("020/17/share", "data", shared.toJSON());

		AcquireSharedLineActivity page = buildActivity(AcquireSharedLineActivity.class).setup().get();
		ListView list = (ListView) page.findViewById(R.id.look_share_lines_listview);
		idleUntil(() -> list.getAdapter().getCount() > 0);
		EditText phone = (EditText) page.findViewById(R.id.look_share_lines_phone_edit);
		// A number starting with 12 is refused as a phone number.
		phone.setText("12912345678");
		tap(page, R.id.look_share_lines_btn);
		assertEquals("您输入的手机号码不正确", toast());
		phone.setText("13912345678");
		tap(page, R.id.look_share_lines_btn);
		idleUntil(() -> list.getAdapter().getCount() == 2);

		// Free title, then title + description, then refused; the next row is drawn while the dialog is open
		for (String expected : new String[]{"下载线路“共享线”成功！", "下载线路“共享线东门”成功！", "线路已存在,请不要重复下载！"}) {
			// Row 0 is downloaded each time. Row 1 is drawn while the dialog is open, so the
			// confirm must still act on row 0.
			row(list, 0).findViewById(R.id.look_share_lines_download_btn).performClick();
			row(list, 1);
			answer(null, "确认");
			assertEquals(expected, toast());
		}
		assertEquals(Arrays.asList("共享线", "共享线东门"), lines.queryLineNameBySiteId(SITE));
		assertEquals("13912345678", lines.queryLineInfoByName("共享线").From);
	}

	@Test
	public void collectingAddsPointsAtTheGpsPositionMovesThemAndSaves() throws Exception {
		// Two stored template points, so collected points start at number 3.
		lines.doInsert(line("三号线", "PREPARATION_WITH_GETON", "VEHICLE_START"));
		Intent intent = new Intent().putExtra("CurrentLineNameStr", "三号线").putExtra("subPro", "S3");
		// The controller is kept so the page can be destroyed at the end.
		org.robolectric.android.controller.ActivityController<CollectPointActivity> screen = buildActivity(CollectPointActivity.class, intent).setup();
		CollectPointActivity page = screen.get();
		GridView grid = (GridView) page.findViewById(R.id.flv_shine_gv_point);
		grid.performItemClick(null, 0, 0);
		// No fix has arrived yet, so collecting is refused.
		assertEquals("当前GPS无效,请检查GPS设置！", toast());

		// Gson reads unquoted names here, since fromJson parses leniently.
		Interaction.getInstantiation().StartCollect(new Gson().fromJson("{DT:GPS}", EvaluateDevice.class));
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(30.63);
		fix.setLongitude(104.12);
		fix.setBearing(90);
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		idleUntil(() -> text(page.getWindow().getDecorView(), R.id.gps_title_textView).equals("有  Lat:30.63  Log:104.12  Dir:90.0"));
		grid.performItemClick(null, 0, 0);
		// Runs the clock 50 ms so posted work can finish before the toast is read.
		idleFor(50);
		assertEquals("加档采集成功", toast());
		ListView points = (ListView) page.findViewById(R.id.list_point_listView);
		// The new point is the third row, after the two stored ones.
		assertEquals("3、加档", text(row(points, 2), R.id.point_name_tv));

		// One collected while the map shows; back on the list, neither is lost
		tap(page, R.id.operation_textView);
		idleFor(50);
		grid.performItemClick(null, 1, 1);
		idleFor(50);
		assertEquals("环岛采集成功", toast());
		tap(page, R.id.operation_textView);
		idleFor(50);
		// The list view is looked up again after switching back from the map.
		points = (ListView) page.findViewById(R.id.list_point_listView);
		assertEquals("4、环岛", text(row(points, 3), R.id.point_name_tv));

		// Moved 12 m along its heading (east), then saved
		row(points, 2).performClick();
		dialog().findViewById(R.id.rl_move_position).performClick();
		((SeekBar) dialog().findViewById(R.id.seekbar)).setProgress(62);
		answer(null, "确定");
		// The next point's move is confirmed with its bar untouched: it stays
		row(points, 3).performClick();
		dialog().findViewById(R.id.rl_move_position).performClick();
		answer(null, "确定");
		tap(page, R.id.sava);
		idleFor(50);
		assertEquals("线路保存成功", toast());
		// Points 2 and 3 of the saved route: the one moved and the one whose move was confirmed
		// untouched.
		Point moved = lines.queryLineByName("三号线").Points.get(2), kept = lines.queryLineByName("三号线").Points.get(3);
		// Distances from the fix, in metres, within 0.01.
		assertEquals(12, GPSArithmetic.GetDistance(30.63, 104.12, moved.Latitude, moved.Longitude), 0.01);
		assertEquals(0, GPSArithmetic.GetDistance(30.63, 104.12, kept.Latitude, kept.Longitude), 0.01);
		assertEquals(4, lines.queryLineByName("三号线").Points.size());

		tap(page, R.id.operation_textView);
		idleFor(50);
		PointMapView map = (PointMapView) page.findViewById(R.id.point_map_view);
		// The map view draws all four saved points.
		assertEquals(4, map.getPointCount());
		// Action 0 is ACTION_DOWN.
		page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(0, KeyEvent.KEYCODE_BACK));
		assertTrue(page.isFinishing());
		// Closed, it no longer takes the frames the collector hands on
		screen.destroy();
		com.selronex.eventargs.SignalEventArgs frame = new com.selronex.eventargs.SignalEventArgs();
		frame.RTSingal = new RealtimeSignal();
		// A frame with a default RealtimeSignal pushed through the collector; the title must still
		// show the earlier fix.
		com.selronex.controller.SignalCollector.getInstantiation().RefreshRTSignal(frame);
		idleFor(50);
		assertTrue(text(page.getWindow().getDecorView(), R.id.gps_title_textView).startsWith("有  Lat:30.63 "));
	}

	private BluetoothDevice bluetoothBox(boolean bonded) {
		// The permission is granted so the adapter and device calls are allowed on API levels that
		// check BLUETOOTH_CONNECT.
		shadowOf(app).grantPermissions(android.Manifest.permission.BLUETOOTH_CONNECT);
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		BluetoothDevice box = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(MAC);
		// A bonded box connects at once; an unbonded one makes the app ask for pairing first.
		shadowOf(box).setBondState(bonded ? BluetoothDevice.BOND_BONDED : BluetoothDevice.BOND_NONE);
		return box;
	}

	private static View group(Activity page, int position) {
		ExpandableListView list = (ExpandableListView) page.findViewById(R.id.expandablelistview_device);
		// Draws a fresh group view, with no convertView.
		return list.getExpandableListAdapter().getGroupView(position, false, null, list);
	}

	private static boolean marked(Activity page, int position) {
		// Connection shows in the group's background; the shadow reports which drawable resource
		// that background was made from.
		return shadowOf(group(page, position).getBackground()).getCreatedFromResId() == R.drawable.yello_gray_custom_circle_side;
	}

	/** A CB frame as CBAnalysis reads it: '*', command, length, 51-byte payload, sum, '#' */
	private static byte[] cbFrame(int speed, int sumError, int... bits) {
		byte[] head = {0x2A, 1, 51, 0, 0x24, 5, 0x17, 2, 0x30, 0, 1, 0x34, 0x30, 0x12, 0x34, 0, 1, 0x13, 0x25, 0x56, 0x78, 'E',
				(byte) speed, 0x07, 0x10, 9, 0, 0x46, 0x50};
		// The 29 header bytes padded with zeros to 58; byte 22 holds the speed.
		byte[] frame = Arrays.copyOf(head, 58);
		// Bit n sets frame[35 + n / 8] with mask 0x80 >> (n % 8), high bit first; for example, bit
		// 13 gives frame[36] |= 0x04.
		for (int bit : bits) frame[35 + bit / 8] |= 0x80 >> (bit % 8);
		int sum = sumError;
		// Sums bytes 1 to 54 as unsigned values, starting from sumError, so any nonzero sumError
		// yields a frame whose sum is wrong.
		for (int i = 1; i < 55; i++) sum += frame[i] & 0xFF;
		// The sum is stored high byte first in bytes 55 and 56; the cast keeps only 16 bits.
		frame[55] = (byte) (sum >> 8);
		frame[56] = (byte) sum;
		frame[57] = 0x23;
		return frame;
	}

	@Test
	public void scannedBoxIsAddedConnectedAndItsFramesReachTheDashboard() throws Exception {
		BluetoothDevice box = bluetoothBox(true);
		EvaluateDeviceActivity page = buildActivity(EvaluateDeviceActivity.class).setup().get();
		tap(page, R.id.relativelayout_connect_device);
		Intent scanning = shadowOf(page).getNextStartedActivityForResult().intent;
		// Registers camera 0 so the scan page has a camera to open.
		ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
		ScanToMatchEvaluateDeviceActivity scan = buildActivity(ScanToMatchEvaluateDeviceActivity.class, scanning).setup().get();
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) scan.findViewById(R.id.sv_scan_preview)).getFakeSurfaceHolder();
		// Iterates a copy, so a callback that changes the holder's list during surfaceCreated
		// can't break the loop.
		for (SurfaceHolder.Callback callback : new ArrayList<SurfaceHolder.Callback>(holder.getCallbacks())) callback.surfaceCreated(holder);
		java.lang.reflect.Field opened = ScanToMatchEvaluateDeviceActivity.class.getDeclaredField("mCamera");
		opened.setAccessible(true);
		// The page's private camera, read to reach its shadow and feed it a preview frame.
		Camera camera = (Camera) opened.get(scan);
		// The box's code, drawn by CodeCreator, in the luminance plane of a preview frame
		Camera.Size size = camera.getParameters().getPreviewSize();
		// A preview buffer of width × height × 3 / 2 bytes: a full-size luminance plane followed
		// by chroma. All 0xFF makes the luminance white.
		byte[] frame = new byte[size.width * size.height * 3 / 2];
		Arrays.fill(frame, (byte) 0xFF);
		Bitmap code = CodeCreator.createQRImage(100, BOX);
		// Pixel i of the 100 × 100 code goes to row i / 100 + 10, column i % 100 + 10 of the
		// luminance plane. The byte cast keeps the colour's low byte, 0x00 for black and 0xFF for
		// white.
		for (int i = 0; i < 100 * 100; i++) frame[(i / 100 + 10) * size.width + i % 100 + 10] = (byte) code.getPixel(i % 100, i / 100);
		shadowOf(camera).invokePreviewCallback(frame);
		idleUntil(scan::isFinishing);
		// Hands the scan page's result back to the device page, as the platform would.
		shadowOf(page).receiveResult(scanning, shadowOf(scan).getResultCode(), shadowOf(scan).getResultIntent());

		assertEquals(MAC, EvaluateDeviceDAL.getInstantiation(page).queryEvaluateDevice("CB-001").DA);
		assertEquals(MAC, Parameter.GetInstance().getValue("BluetoothAddress", ""));
		// Marked as connected once the link is up
		idleUntil(() -> marked(page, 0));

		List<RealtimeSignal> signals = new ArrayList<RealtimeSignal>();
		Interaction.getInstantiation().addSignalEvent(arg -> signals.add(arg.RTSingal));
		tap(page, R.id.look_singTime_tv);
		Activity dashboard = buildActivity(RealTimeStatusActivity.class, shadowOf(page).getNextStartedActivity()).setup().get();
		// The well-known Serial Port Profile UUID. The feeder's bytes are what the app reads from
		// its socket.
		java.io.OutputStream wire = shadowOf(box.createRfcommSocketToServiceRecord(
				UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"))).getInputStreamFeeder();
		// Noise and a frame with a wrong sum are skipped. Bits: 0 width, 4 left turn, 13 seat belt
		wire.write(new byte[]{0x11, 0x23});
		// A frame whose sum is off by 1, so its speed of 99 must never show.
		wire.write(cbFrame(99, 1, 5));
		wire.write(cbFrame(11, 0, 0, 4, 13));
		idleUntil(() -> !signals.isEmpty());
		RealtimeSignal signal = signals.get(0);
		assertEquals(34.502057, signal.Latitude, 1e-9);
		assertEquals(11, signal.Speed);
		String lamps = "";
		int[] ids = {R.id.pbLeftLight, R.id.pbWidthLight, R.id.pbHeadLight, R.id.pbSafeBeltOpen, R.id.pbRightLight, R.id.pbDoorOpen};
		// Builds a 0/1 string in the order of ids, from whether each lamp is visible.
		for (int id : ids) lamps += dashboard.findViewById(id).getVisibility() == View.VISIBLE ? 1 : 0;
		assertEquals("111100", lamps);

		// Gear tracks read neutral on A2 and B2 (bits 23, 26); a frame with no fix (its position
		// zeroed, so its sum is 433 less) takes the fallback position
		Parameter.GetInstance().setValue("GearType", 2);
		// The zeroed bytes 11 to 20 (0x34, 0x30, 0x12, 0x34, 0, 1, 0x13, 0x25, 0x56, 0x78) add up
		// to 433, so starting the sum at -433 makes it right for the zeroed frame.
		byte[] noFix = cbFrame(0, -433, 23, 26);
		Arrays.fill(noFix, 11, 21, (byte) 0);
		wire.write(noFix);
		idleUntil(() -> signals.size() == 2);
		assertTrue(signals.get(1).IsNeutral);
		assertEquals(35.09875, signals.get(1).Latitude, 1e-9);
		// The link drops: the box is no longer marked as connected
		wire.close();
		// Closing the feeder ends the stream, which the app takes as a dropped link.
		idleUntil(() -> !marked(page, 0));
	}

	@Test
	public void obdBoxIsPolledAndItsGearsReadOnTheSiteBands() throws Exception {
		BluetoothDevice box = bluetoothBox(true);
		// Both DN and DT become OBD.
		EvaluateDevice stored = new Gson().fromJson(BOX.replace("CB", "OBD"), EvaluateDevice.class);
		// DQ holds the full code text, as the scan stores it.
		stored.DQ = BOX.replace("CB", "OBD");
		EvaluateDeviceDAL.getInstantiation(app).doInsertDevice(stored);
		EvaluateDeviceActivity page = buildActivity(EvaluateDeviceActivity.class).setup().get();
		List<RealtimeSignal> signals = new ArrayList<RealtimeSignal>();
		Interaction.getInstantiation().addSignalEvent(arg -> signals.add(arg.RTSingal));
		group(page, 0).findViewById(R.id.layout1).performClick();
		// Tapping the row and confirming starts the connection.
		answer(null, "确认");

		android.bluetooth.BluetoothSocket socket = box.createRfcommSocketToServiceRecord(
				UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
		java.io.InputStream sent = shadowOf(socket).getOutputStreamSink();
		// Waits until the app has written the 6 bytes of "AT E0\r".
		idleUntil(() -> sent.available() >= 6);
		byte[] echoOff = new byte[6];
		sent.read(echoOff);
		assertEquals("AT E0\r", new String(echoOff));
		// One answer a line, engine speed and speed in turn: 3000 rpm at 10 km/h, then at 45 km/h.
		// "OK" asks for engine speed once, and a reply split across two reads still counts.
		java.io.OutputStream wire = shadowOf(socket).getInputStreamFeeder();
		wire.write("OK\r410C2E".getBytes());
		// Waits until the app has drained the first write, so the second write arrives as a
		// separate read.
		idleUntil(() -> socket.getInputStream().available() == 0);
		wire.write("E0\r410D0A\r410C2EE0\r410D2D\r410C2EE0\r".getBytes());
		// Five replies in all: 410C2EE0 three times, plus 410D0A and 410D2D. By the OBD-II formula
		// 0x2EE0 / 4 = 12000 / 4 = 3000 rpm, while 0x0A = 10 and 0x2D = 45 km/h.
		idleUntil(() -> signals.size() == 5);
		byte[] asked = new byte[10];
		sent.read(asked);
		// The first 10 bytes sent after echo-off: one engine-speed request, then one speed
		// request.
		assertEquals("010C\r010D\r", new String(asked));
		List<Integer> gears = new ArrayList<Integer>();
		// Keeps only signals that carry a gear; the two speeds give gears 1 and 5.
		for (RealtimeSignal signal : signals) if (signal.Gears != 0) gears.add(signal.Gears);
		assertEquals(Arrays.asList(1, 5), gears);
		// Standing still keeps the engine speed; the engine off is reported
		wire.write("410D00\rNO DATA\r".getBytes());
		idleUntil(() -> signals.size() == 7);
		// Signal 5 answers speed 00 and still reports 3000 rpm.
		assertEquals(3000, signals.get(5).EngineSpeed);
		assertTrue(signals.get(6).FireOff);
	}

	@Test
	public void bleBoxIsTriedAgainAfterADropUntilTheUserDisconnects() throws Exception {
		TestSupport.clear(com.selronex.unitl.signal.BlueToothConnect.class, "_BlueCon");
		BluetoothDevice box = bluetoothBox(true);
		shadowOf(app.getPackageManager()).setSystemFeature(android.content.pm.PackageManager.FEATURE_BLUETOOTH_LE, true);
		// The code with a DH value of 4.0 and DT of OBD.
		EvaluateDevice device = new Gson().fromJson(BOX.replace("CB", "OBD").replace("}", ",\"DH\":\"4.0\"}"), EvaluateDevice.class);
		List<Integer> statuses = new ArrayList<Integer>();
		Interaction.getInstantiation().SetINotifycationListener(info -> statuses.add(info.ConnectStatus));
		// An OBD adapter has nothing to read over BLE; a CB box connects
		Interaction.getInstantiation().StartCollect(device);
		device.DT = "CB";
		Interaction.getInstantiation().StartCollect(device);
		List<android.bluetooth.BluetoothGatt> links = shadowOf(box).getBluetoothGatts();
		idleUntil(() -> links.size() == 1);
		// Out of range: the link ends with a timeout status, and is reported and tried again
		shadowOf(links.get(0)).getGattCallback().onConnectionStateChange(links.get(0), 8, android.bluetooth.BluetoothProfile.STATE_DISCONNECTED);
		// One status report for the drop, and a second link for the retry.
		assertEquals(Arrays.asList(3), statuses);
		assertEquals(2, links.size());
		// After the user disconnects, no attempt follows
		Interaction.getInstantiation().StopCollect();
		// Runs the main looper clock 61 seconds on, so any retry posted with a delay would have
		// run.
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(61));
		assertEquals(2, links.size());
	}

	@Test
	public void registryChecksFirmwareShowsTheCodePairsAndDeletes() throws Exception {
		ConnectivityManager network = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Reports a connected Wi-Fi network to the app's connectivity checks.
		shadowOf(network).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		// Left unbonded, so connecting goes through pairing and the PIN toast.
		bluetoothBox(false);
		// Another device, listed before the box
		for (String code : new String[]{BOX.replace("CB", "OBD").replace("44:55", "44:66"), BOX}) {
			EvaluateDevice stored = new Gson().fromJson(code, EvaluateDevice.class);
			stored.DQ = code;
			EvaluateDeviceDAL.getInstantiation(app).doInsertDevice(stored);
		}
		EvaluateDeviceActivity page = buildActivity(EvaluateDeviceActivity.class).setup().get();

		// Newer firmware is offered, downloaded and unpacked
		idleUntil(() -> dialog() != null);
		answer(null, "现在更新");
		File unpacked = new File(ApplicationResources.getRootPath(), "version/EvaluateDevice/EvaluateDevice.bin");
		idleUntil(unpacked::isFile);

		// The detail shows the box's own code, though the other device's row was drawn last
		ExpandableListView list = (ExpandableListView) page.findViewById(R.id.expandablelistview_device);
		// The other device's group view is drawn first, so the box's detail can't borrow that
		// row's code.
		group(page, 0);
		View detail = list.getExpandableListAdapter().getChildView(1, 0, true, null, list);
		Bitmap qr = ((android.graphics.drawable.BitmapDrawable) ((ImageView) detail.findViewById(R.id.imageview_qrcode_bitmap)).getDrawable()).getBitmap();
		// sameAs compares pixels with a freshly drawn 600-pixel code of BOX.
		assertTrue(qr.sameAs(CodeCreator.createQRImage(600, BOX)));

		// Not paired yet: the PIN is asked for, then it connects
		group(page, 1).findViewById(R.id.layout1).performClick();
		answer(null, "确认");
		// The chosen box's address is saved as the Bluetooth address before connecting.
		assertEquals(MAC, Parameter.GetInstance().getValue("BluetoothAddress", ""));
		idleUntil(() -> "蓝牙配对，请输入1234进行蓝牙配对！".equals(toast()));
		idleUntil(() -> marked(page, 1));

		// The other device goes: the box, now first, stays marked; then the box goes
		group(page, 0).findViewById(R.id.layout1).performLongClick();
		answer(null, "确认");
		assertTrue(marked(page, 0));
		group(page, 0).findViewById(R.id.layout1).performLongClick();
		answer(null, "确认");
		assertTrue(EvaluateDeviceDAL.getInstantiation(page).queryAllEvaluateDevice().isEmpty());
		assertEquals(View.VISIBLE, page.findViewById(R.id.emptylayout).getVisibility());

		// A firmware download the server refuses is told
		new com.selronex.activity.unitl.UpdateManager(page).updateDataFile(ApplicationData.getWebApiUrl("firmware/none.rar"), new VersionInfo());
		idleUntil(() -> "下载失败，请检查网络连接".equals(toast()));
	}

	/** Calls a page bridge method as page script would: only methods open to script */
	private static Object script(WebView web, String name, Object... args) throws Exception {
		// VideoActivity exposes its bridge as "Videoactivity"; the video list's bridge is named
		// "DrivingSubjectThree".
		Object bridge = shadowOf(web).getJavascriptInterface(web.getContext() instanceof VideoActivity ? "Videoactivity" : "DrivingSubjectThree");
		for (java.lang.reflect.Method method : bridge.getClass().getDeclaredMethods()) {
			// Only methods annotated JavascriptInterface are reachable from page script, so the
			// test calls nothing else.
			if (method.getName().equals(name) && method.isAnnotationPresent(android.webkit.JavascriptInterface.class)) {
				// Lets the call through even when the bridge's class is not public.
				method.setAccessible(true);
				return method.invoke(bridge, args);
			}
		}
		throw new AssertionError(name + " is not open to page script");
	}

	@Test
	public void videoPagesDownloadCheckAndDeleteVideosAndOpenThePlayer() throws Exception {
		// The downloader's service, bound as Android binds it
		android.app.Service service = Robolectric.buildService(FileDownloadService.SeparateProcessService.class).create().get();
		// Binding the downloader's component hands back the binder of the service built above, so
		// the downloader runs in-process.
		shadowOf(app).setComponentNameAndServiceForBindService(
				new android.content.ComponentName(app, FileDownloadService.SeparateProcessService.class), service.onBind(new Intent()));
		// Room for the videos, as a phone has: the downloader checks it once the server tells the size
		ShadowStatFs.registerStats(com.liulishuo.filedownloader.util.FileDownloadUtils.getDefaultSaveRootPath(), 1000, 1000, 1000);
		VideoListActivity page = buildActivity(VideoListActivity.class).setup().get();
		WebView web = (WebView) page.findViewById(R.id.webView);
		// The page loads the video list address from ApplicationCache.
		assertEquals(ApplicationCache.VIDEO_LIST, shadowOf(web).getLastLoadedUrl());

		String url = ApplicationData.getWebApiUrl("videos/TRUN_LEFT.mp4");
		// Returns the download id, which pause and resume take.
		Object id = script(web, "downloadVedio", url);
		// Paused and resumed from the page
		script(web, "pause", id);
		// resume answers with the string "true".
		assertEquals("true", script(web, "resume", id));
		String done = "javascript:DownloadOrfun.DownSuccess('" + id + "')";
		// The downloader reports on a delay, so the clock runs on while waiting
		for (int i = 0; i < 200 && !done.equals(shadowOf(web).getLastLoadedUrl()); i++) idleFor(50);
		assertEquals(done, shadowOf(web).getLastLoadedUrl());
		File video = new File((String) script(web, "checkLocal", url));
		// The saved file is exactly as long as the one the stub server serves.
		assertEquals(new File("stubs/server/data/www/videos/TRUN_LEFT.mp4").length(), video.length());
		// Deleting reports true and removes the file.
		assertEquals(true, script(web, "deleteVedio", url));
		assertFalse(video.exists());

		String playerUrl = ApplicationData.getWebApiUrl("H5/video.html#TRUN_LEFT");
		// The address alone, with no tag or title
		script(web, "jumpActivity", playerUrl);
		assertEquals(playerUrl, shadowOf(page).getNextStartedActivity().getStringExtra("Url"));
		// An address followed by "?tag?title": the player loads the address alone and shows the
		// last part as the title.
		script(web, "jumpActivity", playerUrl + "?TRUN_LEFT?路口左转");
		VideoActivity screen = buildActivity(VideoActivity.class, shadowOf(page).getNextStartedActivity()).setup().get();
		WebView player = (WebView) screen.findViewById(R.id.webView);
		assertEquals(playerUrl, shadowOf(player).getLastLoadedUrl());
		assertEquals("路口左转", script(player, "getVideoTitle"));
		// A download that fails is told
		script(player, "downloadVedio", ApplicationData.getWebApiUrl("videos/NONE.mp4"));
		for (int i = 0; i < 200 && !"视频下载失败，请检查网络连接".equals(toast()); i++) idleFor(50);
		assertEquals("视频下载失败，请检查网络连接", toast());
		// One press of back, key down then up as the page's key listener gets them, goes one page back
		shadowOf(player).setCanGoBack(true);
		// View has no getter for its key listener, so it is read from View's private
		// mListenerInfo.
		View.OnKeyListener keys = org.robolectric.util.ReflectionHelpers.getField(org.robolectric.util.ReflectionHelpers.getField(player, "mListenerInfo"), "mOnKeyListener");
		keys.onKey(player, KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		keys.onKey(player, KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		// Down followed by up counts as one back press, so the player goes back exactly once.
		assertEquals(1, shadowOf(player).getGoBackInvocations());
		tap(screen, R.id.layout_back);
		// The back button pauses the video through page script, then closes the screen.
		assertEquals("javascript:pauseVideo()", shadowOf(player).getLastLoadedUrl());
		assertTrue(screen.isFinishing());
	}
}
