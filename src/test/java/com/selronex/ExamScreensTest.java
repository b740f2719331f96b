/*
 * Robolectric tests drive the subject-three practice screens, the simulated route exam and the
 * practice-record summary from start to finish against TestSupport's server. setUp resets the
 * singletons, loads all data from the server and waits for the load to finish before any test
 * runs. The helpers find a WebView by the JavaScript bridge it exposes and read its last loaded
 * URL, which is how the app's calls into a page (javascript: URLs) are observed. Car state enters
 * only through signal: box builds equipment frames, and drive builds GPS fixes that advance the
 * shared latitude and mileage fields together.
 */
package com.selronex;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.VideoView;

import com.google.gson.Gson;
import com.selronex.activity.*;
import com.selronex.activity.fragment.*;
import com.selronex.common.*;
import com.selronex.controller.*;
import com.selronex.dao.*;
import com.selronex.entity.*;
import com.selronex.entity.signal.RealtimeSignal;
import com.selronex.enums.*;
import com.selronex.eventargs.SignalEventArgs;
import com.selronex.unitl.UpdateUnitl;
import com.selronex.unitl.player.IFlyTTS;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ExamScreensTest {
	/**
	 * Passed as the AllTag extra: entries separated by '?', each a fragment class name and its
	 * page file joined by '&'.
	 */
	private static final String PAGES = "LightOperationFrgment&light.html?SingleOperationFragment&single.html?PracticeRecordsFragment&record.html";
	private static final String S3 = "file:///android_asset/H5/S3/";
	/**
	 * Starting latitude for GPS fixes; drive moves it north and point places route points relative
	 * to it, so a test that replays a route resets it first.
	 */
	private double latitude = 30.63;
	/** The box's odometer, in centimetres */
	private long mileage = 100000;

	@Before
	public void setUp() throws Exception {
		// Static state from an earlier test would otherwise leak into this one, so singletons, the
		// point index and the application fields are reset before data is loaded.
		TestSupport.resetSingletons();
		TestSupport.server();
		Interaction._pointIndex.clear();
		ApplicationData.AssemAction = "";
		ApplicationData.LightMode = LIGHT_MODE.ROAD_NOLIGHT;
		ApplicationCache.SGUID = SiteDataTest.SITE;
		// The flag must be false before the update starts, or the wait on the next lines would
		// return at once.
		ApplicationCache.IsUpdateData = false;
		UpdateUnitl.GetInstance().UpdateAllDataFromServer();
		TestSupport.idleUntil(() -> ApplicationCache.IsUpdateData);
	}

	private ActivityController<DrivingSubjectThreeActivity> opened;

	/**
	 * The tab index goes in as the Title extra and picks the tab that starts selected; the
	 * controller is kept in opened so a test can destroy the screen mid-run.
	 */
	private DrivingSubjectThreeActivity open(String tab) throws Exception {
		Intent intent = new Intent().putExtra("AllTag", PAGES).putExtra("Title", tab);
		opened = Robolectric.buildActivity(DrivingSubjectThreeActivity.class, intent).setup();
		TestSupport.idleFor(100);
		return opened.get();
	}

	/** The page that offers this bridge to its script */
	private static WebView page(View view, String bridge) {
		// Depth-first search of the view tree that returns the first WebView with this JavaScript
		// interface, or null when none has it.
		if (view instanceof WebView && shadowOf((WebView) view).getJavascriptInterface(bridge) != null) return (WebView) view;
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			WebView found = page(((ViewGroup) view).getChildAt(i), bridge);
			if (found != null) return found;
		}
		return null;
	}

	/**
	 * The registered interface object is the fragment itself, as the callers' casts show; a
	 * missing page fails here on the null returned by page.
	 */
	private static Object bridge(Activity screen, String name) {
		return shadowOf(page(screen.getWindow().getDecorView(), name)).getJavascriptInterface(name);
	}

	/**
	 * The app talks to a page by loading javascript: URLs, so this gives the last script call
	 * made, or the page file after a plain load.
	 */
	private static String url(Activity screen, String bridge) {
		return shadowOf(page(screen.getWindow().getDecorView(), bridge)).getLastLoadedUrl();
	}

	private static TextView tab(Activity screen, int i) {
		// Each tab is a container in hsv_content whose first child is its label; the label's text
		// colour shows which tab is selected.
		return (TextView) ((ViewGroup) ((ViewGroup) screen.findViewById(R.id.hsv_content)).getChildAt(i)).getChildAt(0);
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static List<String> spoken() {
		// Reads what the most recently created TextToSpeech instance has spoken, in order.
		return shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getSpokenTextList();
	}

	/** The evaluation device hands one frame of the car's state to the collector */
	private static void signal(RealtimeSignal frame) {
		// Wraps the frame in event args as the device would; idling the main looper afterwards
		// lets posted work run before the caller asserts.
		SignalEventArgs args = new SignalEventArgs();
		args.RTSingal = frame;
		SignalCollector.getInstantiation().RefreshRTSignal(args);
		idle();
	}

	private static RealtimeSignal box(int speed, long mileage, LIGHT_TYPE... lights) {
		RealtimeSignal frame = new RealtimeSignal();
		// CB marks an equipment frame carrying speed, odometer and lights; drive turns the same
		// frame into a GPS fix.
		frame.Type = EQUIPMENT_MODE.CB;
		frame.Speed = speed;
		frame.Mileage = mileage;
		frame.OpenLightList = new ArrayList<LIGHT_TYPE>(Arrays.asList(lights));
		// The changed-light list is the same list, so every light in the frame also counts as just
		// switched on.
		frame.ChangeOpenLightList = frame.OpenLightList;
		return frame;
	}

	/** A GPS fix heading north, the given metres further on */
	private void drive(int kmh, int metres) {
		// Odometer and position advance together: drive(36, 10) adds 1000 cm to mileage and 10 /
		// 111195 degrees to latitude, about 10 m north.
		RealtimeSignal fix = box(kmh, mileage += metres * 100L);
		fix.Type = EQUIPMENT_MODE.GPS;
		fix.Latitude = latitude += metres / 111195.0;
		fix.Longitude = 104.12;
		signal(fix);
	}

	@Test
	public void subjectThreeTabsShowTheirPagesAndBackCloses() throws Exception {
		DrivingSubjectThreeActivity screen = open("1");
		ViewPager pager = (ViewPager) screen.findViewById(R.id.pager);
		// The selected tab's label takes this colour; tab 1 starts selected because open was given
		// "1".
		int yellow = screen.getResources().getColor(R.color.yello_color);
		assertEquals(yellow, tab(screen, 1).getCurrentTextColor());
		assertEquals(S3 + "single.html", url(screen, "SingleOperation"));
		// The single-item page's data lists its items, TRUN_LEFT among them.
		assertTrue(((SingleOperationFragment) bridge(screen, "SingleOperation")).GetData().contains("TRUN_LEFT"));

		((View) tab(screen, 0).getParent()).performClick();
		TestSupport.idleFor(100);
		assertEquals(yellow, tab(screen, 0).getCurrentTextColor());
		assertTrue(yellow != tab(screen, 1).getCurrentTextColor());
		assertEquals(S3 + "light.html", url(screen, "LightOperation"));
		assertTrue(((LightOperationFrgment) bridge(screen, "LightOperation")).GetLineContent().contains("Assembly"));
		// Two pages further in, one press of back (down, then up, each to the page's key listener) steps back one page
		WebView light = page(screen.getWindow().getDecorView(), "LightOperation");
		// Three history entries give the page somewhere to go back to.
		for (String at : new String[]{"", "#1", "#2"}) shadowOf(light).pushEntryToHistory(S3 + "light.html" + at);
		// The page's key listener has no public getter, so it is read from View's private listener
		// fields.
		View.OnKeyListener keys = ReflectionHelpers.getField(ReflectionHelpers.getField(light, "mListenerInfo"), "mOnKeyListener");
		// Down and then up make one back press, and the assertion expects exactly one goBack.
		keys.onKey(light, KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		keys.onKey(light, KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertEquals(1, shadowOf(light).getGoBackInvocations());

		// Page 3 is the records page, which also shows the manage-line button.
		pager.setCurrentItem(3);
		TestSupport.idleFor(100);
		assertEquals(S3 + "record.html", url(screen, "Record"));
		assertTrue(screen.findViewById(R.id.btn_manage_line).isShown());

		screen.findViewById(R.id.back_btn).performClick();
		assertTrue(screen.isFinishing());
	}

	@Test
	public void speechEnginePromptDownloadsTheEngineUnlessItIsInstalled() throws Exception {
		DrivingSubjectThreeActivity screen = open("0");
		// The prompt is shown asynchronously after the screen opens, so the test waits for the
		// dialog.
		TestSupport.idleUntil(() -> ShadowDialog.getLatestDialog() != null);
		View prompt = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		assertTrue(TestSupport.screenText(prompt).contains("未安装语音合成引擎"));
		ArrayList<View> download = new ArrayList<View>();
		prompt.findViewsWithText(download, "下载", View.FIND_VIEWS_WITH_TEXT);
		// Clicks the first view whose text contains the download label.
		download.get(0).performClick();
		TestSupport.idleUntil(() -> shadowOf(screen).peekNextStartedActivity() != null);
		Intent installer = shadowOf(screen).getNextStartedActivity();
		// The installer is started with the package-archive MIME type and a path to a file that
		// must exist on disk.
		assertEquals("application/vnd.android.package-archive", installer.getType());
		assertTrue("the engine is unpacked", new java.io.File(installer.getData().getPath()).isFile());

		// Clears the first dialog so the null check below sees only dialogs from the second open.
		ShadowDialog.reset();
		PackageInfo engine = new PackageInfo();
		engine.packageName = "com.iflytek.speechcloud";
		// With this package registered the screen finds the engine and shows no prompt.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(engine);
		open("0");
		TestSupport.idleFor(300);
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void singleItemFromThePageRunsItsScriptAndReportsBack() throws Exception {
		DrivingSubjectThreeActivity screen = open("1");
		SingleOperationFragment single = (SingleOperationFragment) bridge(screen, "SingleOperation");
		// An unknown item code has no template, so starting it only shows the failure toast.
		single.StartSingle("NO_SUCH_ITEM");
		assertEquals("未能找到模板，启动失败", ShadowToast.getTextOfLatestToast());
		// The page loads again after that start; the next item still reports to it
		WebView web = page(screen.getWindow().getDecorView(), "SingleOperation");
		// Reporting the page as loaded again lets the fragment send the next item's results to it.
		shadowOf(web).getWebViewClient().onPageFinished(web, S3 + "single.html");

		single.StartSingle("TRUN_LEFT");
		TestSupport.speechReady();
		TestSupport.idleUntil(() -> spoken().contains("前方路口左转"));
		// Moving slowly without the left indicator
		signal(box(10, 0));
		TestSupport.idleUntil(() -> url(screen, "SingleOperation").startsWith("javascript:AddDeductItem('路口左转','"));
		assertTrue(url(screen, "SingleOperation").contains("左转时不开左转向灯"));
		// 6000 cm is 60 m after the first frame, far enough for the item to end and reset its
		// colour on the page.
		signal(box(10, 6000));
		TestSupport.idleUntil(() -> "javascript:ResetEndCorlor('TRUN_LEFT')".equals(url(screen, "SingleOperation")));

		// A single item has no route: once the start ends, later frames start nothing
		single.StartSingle("VEHICLE_START");
		signal(box(10, 0));
		signal(box(10, 6000));
		TestSupport.idleUntil(() -> "javascript:ResetEndCorlor('VEHICLE_START')".equals(url(screen, "SingleOperation")));
		signal(box(10, 6100));

		// Leaving the tab stops a running item: the page's video pauses and nothing more is reported
		single.StartSingle("TRUN_LEFT");
		((ViewPager) screen.findViewById(R.id.pager)).setCurrentItem(0);
		// Without the item stopped this frame would score the turn; the page instead gets only the
		// pause call.
		signal(box(50, 100));
		TestSupport.idleFor(100);
		assertEquals("javascript:PlayPause()", url(screen, "SingleOperation"));

		// Leaving the screen mid-item stops it
		single.StartSingle("TRUN_LEFT");
		opened.destroy();
		// Destroying the activity clears the running task held by the Interaction singleton.
		assertNull(TestSupport.field(Interaction.getInstantiation(), "_Task"));
	}

	@Test
	public void everyScriptedItemFromThePageEndsAfterItsDistance() throws Exception {
		DrivingSubjectThreeActivity screen = open("1");
		SingleOperationFragment single = (SingleOperationFragment) bridge(screen, "SingleOperation");
		// Every template except the random light item is started in turn; 22 are expected.
		List<String> items = new ArrayList<String>(HttpDataCache.GetInstance().GetTemplateMap().keySet());
		items.remove("SIMULATED_LIGHT_RANDOM");
		assertEquals(22, items.size());
		// Creating the speech wrapper first gives speechReady an engine to make ready before the
		// first item speaks.
		IFlyTTS.getInstance(screen);
		TestSupport.speechReady();
		for (String item : items) {
			int said = spoken().size();
			single.StartSingle(item);
			String end = "javascript:ResetEndCorlor('" + item + "')";
			// A box whose odometer reads 2,000,000 cm, at 10 km/h, the door open and the belt off
			for (int metres = 0; metres <= 40; metres += 10) {
				signal(box(10, 2000000 + metres * 100));
				assertNotEquals(item + " at " + metres + " m", end, url(screen, "SingleOperation"));
			}
			signal(box(10, 2000000 + 50 * 100));
			assertEquals(end, url(screen, "SingleOperation"));
			// The route's evaluation runs silently beside the other items
			assertTrue(item, spoken().size() > said || "COMPREHENSIVE_EVALUATION".equals(item));
		}
	}

	@Test
	public void lightExamSpeaksEachLightAndDeductsAWrongOne() throws Exception {
		final List<String> deducted = new ArrayList<String>();
		// Records each result that carries a deduction, as its code and the light index it was
		// made on.
		Interaction.getInstantiation().addTestResaultEvent(args -> {
			if (args.getMarkingProjects() != null) deducted.add(args.getMarkingProjects().Code + " on light " + args.getSimulaLightIndex());
		});
		DrivingSubjectThreeActivity screen = open("0");
		((LightOperationFrgment) bridge(screen, "LightOperation")).StartLight("0,6");
		idle();
		// Starting the run scrolls the page to its first light entry.
		assertEquals("javascript:scrollClass('0')", url(screen, "LightOperation"));
		TestSupport.speechReady();
		IFlyTTS speech = IFlyTTS.getInstance(screen);
		// The next frame is sent only once the request for the headlights has been spoken in full.
		TestSupport.idleUntil(() -> spoken().contains("下面将进行模拟夜间行驶场景灯光使用的考试，请开启前照灯") && speech.isCompleted());
		// Width and near lights together answer the first request, so no deduction is expected.
		signal(box(0, 0, LIGHT_TYPE.WIDTH, LIGHT_TYPE.NEAR));

		// Five seconds on the next item asks for all lights off, but they stay on
		TestSupport.idleUntil(() -> spoken().contains("模拟夜间考试完成，请关闭所有灯光") && speech.isCompleted());
		assertEquals("javascript:scrollClass('1')", url(screen, "LightOperation"));
		assertTrue(deducted.isEmpty());
		// The lights are still on when all lights should be off, so exactly one deduction follows,
		// on light index 1, and the run ends.
		signal(box(0, 0, LIGHT_TYPE.WIDTH, LIGHT_TYPE.NEAR));
		TestSupport.idleUntil(() -> "javascript:ResetEndCorlor()".equals(url(screen, "LightOperation")));
		assertEquals(Arrays.asList("41507 on light 1"), deducted);

		// Leaving the screen mid-run stops it
		((LightOperationFrgment) bridge(screen, "LightOperation")).StartLight("0,6");
		opened.destroy();
		assertNull(TestSupport.field(Interaction.getInstantiation(), "_Task"));
	}

	private Point point(String type, int metresNorth) {
		// The point takes its fields from the item's template; a negative distance leaves it at
		// 0,0, any other sits that many metres north of the current latitude, e.g. 60 gives
		// latitude + 60 / 111195.
		Point point = new Gson().fromJson(HttpDataCache.GetInstance().GetTemplateMap().get(type).Content, Point.class);
		point.Latitude = metresNorth < 0 ? 0 : latitude + metresNorth / 111195.0;
		point.Longitude = metresNorth < 0 ? 0 : 104.12;
		return point;
	}

	/** Saves the route "一号线", opens the exam on it and waits until the first item is spoken */
	private SimulationExamActivity exam() throws Exception {
		// Two points with no place, then the left turn 60 m and the pull-over 150 m north of where
		// the exam starts.
		Line line = new Line();
		line.Points.addAll(Arrays.asList(point("PREPARATION_WITH_GETON", -1), point("VEHICLE_START", -1),
				point("TRUN_LEFT", 60), point("PULL_OVER", 150)));
		LineInfo info = new LineInfo();
		info.SGUID = SiteDataTest.SITE;
		// SelectLine names the route the exam screen opens.
		info.Title = ApplicationData.SelectLine = "一号线";
		info.Content = new Gson().toJson(line);
		LineInfoDAL.getSingleton(RuntimeEnvironment.getApplication()).doInsert(info);

		SimulationExamActivity screen = Robolectric.buildActivity(SimulationExamActivity.class).setup().get();
		// The exam creates its speech engine during setup, and speech can only be observed once it
		// exists.
		TestSupport.idleUntil(() -> ShadowTextToSpeech.getLastTextToSpeechInstance() != null);
		// Driven 30 m before the exam starts: the screen counts it, the exam does not
		signal(box(0, mileage));
		signal(box(0, mileage += 3000));
		TestSupport.speechReady();
		TestSupport.idleUntil(() -> spoken().contains("请绕车一周检查车辆外观及安全状况，然后上车") && IFlyTTS.getInstance(screen).isCompleted());
		// The announcement comes first, before the first item's instruction.
		assertEquals("开始考试", spoken().get(0));
		return screen;
	}

	@Test
	public void routeExamStartsAfterTheAnnouncementScoresItemsOnTheRouteAndSavesTheResult() throws Exception {
		ApplicationData.SelectLine = "一号线";
		ApplicationData.LightMode = LIGHT_MODE.ROAD_LIGHT;
		// The options screen shows the selected route and launches the exam.
		GuidSimulationExamActivity options = Robolectric.buildActivity(GuidSimulationExamActivity.class).setup().get();
		assertEquals("线路:一号线", text(options, R.id.guiding_exam_line_name));
		options.findViewById(R.id.guiding_exam_start_btn).performClick();
		assertTrue(options.isFinishing());
		// Starting from the options screen sets the light mode back to ROAD_NOLIGHT even though
		// ROAD_LIGHT was chosen above.
		assertEquals(LIGHT_MODE.ROAD_NOLIGHT, ApplicationData.LightMode);
		assertEquals(SimulationExamActivity.class.getName(), shadowOf(options).getNextStartedActivity().getComponent().getClassName());

		// Left while it loads: it neither crashes nor starts an exam
		List<Runnable> loading = new ArrayList<Runnable>();
		// Background tasks started during create are collected instead of run, so they can run
		// after the screen is gone.
		ShadowPausedAsyncTask.overrideExecutor(loading::add);
		ActivityController<SimulationExamActivity> left = Robolectric.buildActivity(SimulationExamActivity.class).create();
		ShadowPausedAsyncTask.overrideExecutor(null);
		left.get().finish();
		left.destroy();
		// The load finishes only after destroy; the screen must then leave its timer unset.
		loading.forEach(Runnable::run);
		idle();
		assertNull(TestSupport.field(left.get(), "mytimer"));

		SimulationExamActivity screen = exam();
		assertEquals("100", text(screen, R.id.tv_point));
		drive(0, 0);
		TestSupport.idleUntil(() -> spoken().contains("请起步，继续完成考试"));
		// Through the junction at 36 km/h, over the site's 20, then on to the pull-over point
		for (int i = 0; i < 7; i++) drive(36, 10);
		assertTrue(spoken().contains("前方路口左转"));
		drive(36, 10);
		// The speed at the junction costs the full 100, leaving 0.
		assertEquals("0", text(screen, R.id.tv_point));
		for (int i = 0; i < 7; i++) drive(36, 10);
		assertTrue(spoken().contains("请靠边停车"));
		drive(36, 10);
		drive(0, 0);
		// 30 m driven before the start plus 160 m of the exam make 190 m, shown as 0.19km.
		assertEquals("0.19km", text(screen, R.id.tv_distance));
		// The closing phrase is read from the parameter table, so the test does not depend on its
		// text.
		String fail = Parameter.GetInstance().getValue("DisqueliSound", "");
		TestSupport.idleUntil(() -> spoken().contains(fail));
		assertEquals(Arrays.asList("您的扣分项目是", "不按规定减速或停车瞭望", "扣100分", fail), spoken().subList(spoken().size() - 4, spoken().size()));

		ExamResult saved = ExamDAL.getSingleton(screen).getAllExam().get(0);
		// The saved result counts only the 160 m driven after the start.
		assertEquals("一号线 0 160", saved.Line + " " + saved.Score + " " + saved.Mileage);
		List<String> projects = new ArrayList<String>();
		for (ExamProject project : saved.Projects) {
			projects.add(project.Project + project.Score);
			if (!project.Details.isEmpty()) assertEquals("不按规定减速或停车瞭望", project.Details.get(0).DeductItem);
		}
		// Each item is saved with the points it cost, in this order.
		assertEquals(Arrays.asList("上车准备0", "综合评判0", "起步0", "路口左转100", "靠边停车0"), projects);

		// The next exam starts where this one ended, with no reading between: it saves its own 35 m
		IFlyTTS speech = IFlyTTS.getInstance(screen);
		// Finishing during speech is not tested, so the button is pressed only once speaking has
		// ended.
		TestSupport.idleUntil(speech::isCompleted);
		screen.imageview_finish_exam.performClick();
		TestSupport.idleUntil(() -> spoken().lastIndexOf("请绕车一周检查车辆外观及安全状况，然后上车") > spoken().lastIndexOf(fail) && speech.isCompleted());
		// Seven 5 m fixes make the 35 m the second exam must save.
		for (int i = 0; i < 7; i++) drive(10, 5);
		// A temporary item goes in, as a tap in the item grid sends it; the route list lays out again
		((android.os.Handler) TestSupport.field(screen, "StartSingleHandler")).handleMessage(android.os.Message.obtain(null, 0, "MEETING"));
		View route = screen.findViewById(R.id.list_point_listView);
		// Growing the list by one pixel forces it to lay out again with the new item.
		route.layout(0, 0, route.getWidth(), route.getHeight() + 1);
		screen.imageview_finish_exam.performClick();
		idle();
		List<Integer> distances = new ArrayList<Integer>();
		for (ExamResult exam : ExamDAL.getSingleton(screen).getAllExam()) distances.add(exam.Mileage);
		Collections.sort(distances);
		// Sorting makes the check independent of the order the two exams are returned in.
		assertEquals(Arrays.asList(35, 160), distances);
	}

	@Test
	public void aRouteRunStoppedInsideAnItemLeavesItsPointToTheNextRun() throws Exception {
		Line line = new Line();
		// A route of one point, 20 m north of where each run starts.
		line.Points.add(point("TRUN_LEFT", 20));
		List<String> started = new ArrayList<String>();
		Interaction.getInstantiation().addTestResaultEvent(args -> {
			// Counts each item start, with its start flag.
			if (args.getOperationStatus() == OPERATION_STATUS.SINGLE_OPERATION_START) started.add(args.getStartFlag());
		});
		for (int run = 1; run <= 2; run++) {
			// Each run drives onto the junction and is stopped while its item runs
			latitude = 30.63;
			Interaction.getInstantiation().beginPractice(DAYPART_MODE.PLACE_DAY, LIGHT_MODE.ROAD_NOLIGHT, TEACH_MODE.ROAD_NOTEACH, line);
			// 30 m of driving passes the point at 20 m; the second run must start the item again
			// although the first stopped inside it.
			for (int i = 0; i < 3; i++) drive(36, 10);
			assertEquals(run, started.size());
			Interaction.getInstantiation().stopPractice();
		}
	}

	@Test
	public void practiceRecordsSummariseTheStoredExams() throws Exception {
		// Tab 3 holds the records page, whose bridge object produces the summary.
		PracticeRecordsFragment records = (PracticeRecordsFragment) bridge(open("3"), "Record");
		user("u1");
		// With no exams stored the summary is the NoData marker and a toast asks for an exam
		// first.
		assertEquals("NoData", records.loadSummary());
		assertEquals("暂无练习记录,请先模拟考试后再查看", ShadowToast.getTextOfLatestToast());
		// Two exams: 90 over one hour and 60 over an hour and a half, 5000 each, both with the
		// same deduction.
		for (int score : new int[]{90, 60}) {
			ExamDetail detail = new ExamDetail();
			detail.DeductItem = "起步时不开转向灯";
			ExamProject project = new ExamProject();
			project.Details = Arrays.asList(detail);
			ExamResult exam = new ExamResult();
			exam.Date = "2026-12-01";
			exam.BeginDT = "08:00";
			exam.EndDT = score == 90 ? "09:00" : "09:30";
			exam.Score = score;
			exam.Mileage = 5000;
			exam.Projects = Arrays.asList(project);
			ExamDAL.getSingleton(RuntimeEnvironment.getApplication()).Insert(exam);
		}
		// Mean score, hours, kilometres, the commonest deduction, and the day's share of passes,
		// on a phone whose language writes a comma for the decimal point
		java.util.Locale language = java.util.Locale.getDefault();
		// A locale that writes decimal commas checks the summary still yields plain numbers; the
		// finally block restores the previous default so later tests are unaffected.
		java.util.Locale.setDefault(java.util.Locale.GERMANY);
		JSONObject summary;
		try {
			summary = new JSONObject(records.loadSummary());
		} finally {
			java.util.Locale.setDefault(language);
		}
		// Mean of 90 and 60 is 75, one hour plus one and a half is 2.5, and 5000 + 5000 is
		// reported as 10.
		assertEquals("75 2.5 10", summary.getInt("Score") + " " + summary.getDouble("Times") + " " + summary.getLong("Mileage"));
		// The shared deduction heads the list with its two occurrences.
		assertEquals("{\"Title\":\"起步时不开转向灯\",\"Count\":2}", summary.getJSONArray("Top").getString(0));
		// One of the two exams counts as a pass, giving 50.
		assertEquals(50, summary.getJSONObject("Data").getJSONArray("Data").getInt(0));
		JSONObject day = summary.getJSONArray("History").getJSONObject(0);
		// Both exams fall on the same day, so one history entry holds their 2.5 hours as 2小时30分.
		assertEquals("1/12 2小时30分", day.getString("Date") + " " + day.getString("Time"));
		// Another user who logs in on this phone has none of them
		user("u2");
		assertEquals("NoData", records.loadSummary());
	}

	private static void user(String guid) {
		// The summary is filtered by the user id stored here; commit writes it before the next
		// summary is read.
		RuntimeEnvironment.getApplication().getSharedPreferences("userInfo", 0).edit().putString("UGUID", guid).commit();
	}

	@Test
	public void webPageAndLightVideoScreens() throws Exception {
		// The page loads the URL it is given in the url extra.
		WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, new Intent().putExtra("url", ApplicationCache.D3_SIMULATION_TEST)).setup().get();
		WebView view = (WebView) page.findViewById(R.id.webview);
		assertEquals(ApplicationCache.D3_SIMULATION_TEST, shadowOf(view).getLastLoadedUrl());
		// The title the page reports becomes the screen's title.
		shadowOf(view).getWebChromeClient().onReceivedTitle(view, "3D模拟考试");
		assertEquals("3D模拟考试", text(page, R.id.tv_page_title));
		page.findViewById(R.id.layout_back).performClick();
		assertTrue(page.isFinishing());

		DrivingSubjectThreeActivity screen = open("1");
		((SingleOperationFragment) bridge(screen, "SingleOperation")).jumpToLightVideo("{\"Title\":\"起步\",\"Video\":\"VEHICLE_START\",\"Content\":\"按要求起步\"}");
		// The intent the single page started is reused to open the video screen.
		LightVideoActivity video = Robolectric.buildActivity(LightVideoActivity.class, shadowOf(screen).getNextStartedActivity()).setup().get();
		assertEquals("起步 按要求起步", text(video, R.id.light_title_tv) + " " + text(video, R.id.tv_message));
		// The video's Video field is turned into a path under the web API's videos folder.
		assertEquals(ApplicationData.getWebApiUrl("videos/VEHICLE_START.mp4"), shadowOf((VideoView) video.findViewById(R.id.videoView)).getVideoURIString());

		// A message with no video shows the not-found text.
		video = Robolectric.buildActivity(LightVideoActivity.class, new Intent().putExtra("H5MESG", " ")).setup().get();
		assertEquals("没有找到要播放的视频", text(video, R.id.tv_message));
	}
}
