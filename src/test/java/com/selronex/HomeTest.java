/*
 * Drives MainActivity under Robolectric through its home tabs, the entries that need a login or a
 * site, the side menu, the data-update mark, start-up work, push extras and the exit prompt. Each
 * test starts with empty singletons, the API server running and IsUpdateData cleared. Each builds
 * the activity through start(), which idles 200 ms so start-up work can post its results.
 * storeLogin() writes the preferences the app reads as a signed-in user, so whether it runs before
 * a click or a start decides which path the app takes.
 */
package com.selronex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;

import com.selronex.activity.DrivingSubjectThreeActivity;
import com.selronex.activity.LoginActivity;
import com.selronex.activity.MainActivity;
import com.selronex.activity.SelectExamPlaceActivity;
import com.selronex.activity.WebViewActivity;
import com.selronex.activity.fragment.CoachFragment;
import com.selronex.activity.fragment.DiscoveryFragment;
import com.selronex.activity.fragment.DrivingExamFragment;
import com.selronex.activity.fragment.DrivingGroupFragment;
import com.selronex.common.ApplicationCache;
import com.selronex.common.Parameter;
import com.selronex.dao.ExamDAL;
import com.selronex.dao.HttpDataDAL;
import com.selronex.entity.ExamResult;
import com.wunderlist.slidinglayer.SlidingLayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import stubserver.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
	/**
	 * Kept so the start-up test can compare how many exam results the server holds before and
	 * after.
	 */
	private ApiServer server;

	@Before
	public void setUp() throws Exception {
		TestSupport.resetSingletons();
		server = TestSupport.server();
		ApplicationCache.IsUpdateData = false;
	}

	/**
	 * A null intent launches with no extras; setup() takes the activity through create, start and
	 * resume before the idle.
	 */
	private MainActivity start(Intent intent) throws Exception {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		TestSupport.idleFor(200);
		return activity;
	}

	/** Stores a login as LoginActivity does after the server accepts it */
	private void storeLogin() {
		// commit() writes synchronously, so the app sees the login on its very next read.
		RuntimeEnvironment.getApplication().getSharedPreferences("userInfo", 0).edit()
				.putString("UGUID", "b1f0c9a2-52d4-4a58-9c1e-6f0d2a7e3b41").putString("Password", "e14fcd72fc01736928c70c08a0328de5")
				.putString("userPhoneNum", "13800000000").putString("userName", "小王").commit();
	}

	/**
	 * Casts the view to TextView; an id of another view type throws ClassCastException.
	 */
	private String text(MainActivity activity, int id) {
		return ((android.widget.TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void homeTabShowsSubjectThreeAndTheTabsSwitch() throws Exception {
		MainActivity activity = start(null);
		assertEquals("驾培通", text(activity, R.id.Title_TextView));
		assertTrue(activity.getSupportFragmentManager().findFragmentByTag("fragment") instanceof DrivingExamFragment);
		assertTrue(activity.findViewById(R.id.tv_site_name).isShown());
		assertTrue(activity.findViewById(R.id.tv_driving_exam).isSelected());

		// Each row is a tab view id, the title it must set and the fragment class it must show
		// under the tag "fragment".
		Object[][] tabs = {{R.id.tv_coach, "教练", CoachFragment.class},
				{R.id.tv_driving_exam_group, "驾考圈", DrivingGroupFragment.class},
				{R.id.tv_discovery, "发现", DiscoveryFragment.class}};
		for (Object[] tab : tabs) {
			activity.findViewById((Integer) tab[0]).performClick();
			// Idling lets the fragment swap and title change settle before the asserts.
			TestSupport.idleFor(50);
			assertEquals(tab[1], text(activity, R.id.Title_TextView));
			assertSame(tab[2], activity.getSupportFragmentManager().findFragmentByTag("fragment").getClass());
			assertTrue(activity.findViewById((Integer) tab[0]).isSelected());
			// Only the clicked tab stays selected; the home tab loses its selection.
			assertFalse(activity.findViewById(R.id.tv_driving_exam).isSelected());
			if (tab[2] == DrivingGroupFragment.class) {
				WebView page = (WebView) activity.findViewById(R.id.webView_drivinggrop);
				assertEquals(ApplicationCache.DRIVING_CIRCLE, shadowOf(page).getLastLoadedUrl());
				// One press of back, key down then up as the page's key listener gets them, goes one page back
				shadowOf(page).setCanGoBack(true);
				// View has no public getter for its key listener, so it is read through the
				// framework's private mListenerInfo and mOnKeyListener fields; a change to those
				// field names breaks this line.
				View.OnKeyListener keys = org.robolectric.util.ReflectionHelpers.getField(org.robolectric.util.ReflectionHelpers.getField(page, "mListenerInfo"), "mOnKeyListener");
				keys.onKey(page, KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
				keys.onKey(page, KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
				// Down and up together count as a single goBack, not two.
				assertEquals(1, shadowOf(page).getGoBackInvocations());
			}
		}
	}

	@Test
	public void subjectThreeEntriesGoThroughLoginAndSiteChoice() throws Exception {
		MainActivity activity = start(null);
		// Logged out, the entry opens LoginActivity with the target page and a title as extras.
		activity.findViewById(R.id.tv_simulate_driving).performClick();
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("DrivingSubjectThreeActivity", next.getStringExtra("jumpPage"));
		assertEquals("2", next.getStringExtra("Title"));

		// Logged in but with no SiteId set yet, the next entry opens the site choice instead.
		storeLogin();
		activity.findViewById(R.id.tv_light_operation).performClick();
		assertEquals(SelectExamPlaceActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

		// With a site chosen, the practice records entry goes straight to
		// DrivingSubjectThreeActivity, naming its fragment in AllTag with a trailing &.
		Parameter.GetInstance().setValue("SiteId", ApplicationCache.SGUID);
		activity.findViewById(R.id.tv_practice_records).performClick();
		next = shadowOf(activity).getNextStartedActivity();
		assertEquals(DrivingSubjectThreeActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(next.getStringExtra("AllTag").contains("PracticeRecordsFragment&"));
		assertEquals("3", next.getStringExtra("Title"));

		activity.findViewById(R.id.tv_3d_test).performClick();
		next = shadowOf(activity).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(ApplicationCache.D3_SIMULATION_TEST, next.getStringExtra("url"));
	}

	@Test
	public void sideMenuOpensWithTheProfileAndBackClosesIt() throws Exception {
		MainActivity activity = start(null);
		SlidingLayer layer = (SlidingLayer) activity.findViewById(R.id.slidingLayer);
		// Logged out, the opened menu shows the login area and hides the user area, with the
		// background image visible.
		activity.findViewById(R.id.lin_more_menu).performClick();
		TestSupport.idleFor(500);
		assertTrue(layer.isOpened());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.img_background).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.linearlayout_login).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.linearlayout_user).getVisibility());

		// Back while the menu is open closes the menu instead of starting the exit prompt.
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		TestSupport.idleFor(500);
		assertFalse(layer.isOpened());
		assertEquals(View.GONE, activity.findViewById(R.id.img_background).getVisibility());
		assertFalse("back with the menu open does not exit", activity.isFinishing());

		storeLogin();
		// A new activity started after storeLogin shows the user area filled with the stored name.
		MainActivity loggedIn = start(null);
		assertEquals(View.VISIBLE, loggedIn.findViewById(R.id.linearlayout_user).getVisibility());
		assertEquals("小王", text(loggedIn, R.id.tv_user_name));
	}

	@Test
	public void dataUpdateOnTheServerShowsTheMarkAndTappingStoresIt() throws Exception {
		MainActivity activity = start(null);
		// The start-up update stores the site's rows
		TestSupport.idleUntil(() -> HttpDataDAL.getSingleton().checkSiteIsExist(ApplicationCache.SGUID));
		// Pushing the server's Config.json modification time 2 s past both its own time and now
		// makes its date strictly newer than the stored one, even when the file's time is already
		// ahead of the clock.
		File config = new File("stubs/server/data/sites/" + ApplicationCache.SGUID + "/Config.json");
		config.setLastModified(Math.max(config.lastModified(), System.currentTimeMillis()) + 2000);

		// The expected date, cut to whole seconds as the pattern prints them.
		final String newer = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(config.lastModified() / 1000 * 1000);

		activity.findViewById(R.id.lin_more_menu).performClick();
		// Earlier checks from the start may answer later; wait for the one that sees the change
		final com.selronex.activity.fragment.MineInfoFragment menu = (com.selronex.activity.fragment.MineInfoFragment)
				activity.getSupportFragmentManager().findFragmentById(R.id.map_container);
		// The fragment's UpdateDataList field is read by reflection; the wait ends when its text
		// contains the new date.
		TestSupport.idleUntil(() -> String.valueOf(TestSupport.field(menu, "UpdateDataList")).contains(newer));
		View mark = activity.findViewById(R.id.imageView_tip_data_update);
		assertEquals(View.VISIBLE, mark.getVisibility());

		// Tapping the row stores the new dates: a toast appears, the mark is hidden, and the
		// Config row's stored date equals the server's.
		activity.findViewById(R.id.rl_data_update).performClick();
		assertEquals("数据已更新", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, mark.getVisibility());
		String stored = null;
		// Keeps the date of the last Config row found; it stays null if there is none, which fails
		// the assert.
		for (com.selronex.entity.http.HttpDataDate date : HttpDataDAL.getSingleton().GetDataDate()) {
			if ("Config".equals(date.Type)) stored = date.Date;
		}
		assertEquals(newer, stored);
	}

	@Test
	public void startUpUploadsResultsChecksTheVersionAndCollectsGps() throws Exception {
		storeLogin();
		ExamDAL exams = ExamDAL.getSingleton(RuntimeEnvironment.getApplication());
		// Two results, scores 90 and 89, go in unuploaded before the activity starts, so start-up
		// picks them up.
		for (int i = 0; i < 2; i++) {
			ExamResult result = new ExamResult();
			result.Date = "2026-12-01";
			result.Score = 90 - i;
			exams.Insert(result);
		}
		// Baseline, so only the uploads of this start-up are counted.
		int uploadedBefore = server.examResultCount();
		MainActivity activity = start(null);

		// Both results are marked uploaded once the server has them
		TestSupport.idleUntil(() -> exams.getUnUploadExam().isEmpty());
		assertEquals(uploadedBefore + 2, server.examResultCount());

		// The version check answers later than start(); its dialog text must offer a new version.
		TestSupport.idleUntil(() -> ShadowDialog.getLatestDialog() != null);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(TestSupport.screenText(dialog.getWindow().getDecorView()).contains("发现新版本"));

		// No device saved: the phone's GPS is used
		assertEquals(9, ApplicationCache.ConStatus);
		// One simulated phone fix changes ConStatus from 9 to 8 and posts notification 100 with
		// the fix ticker.
		LocationManager locations = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(30.63);
		fix.setLongitude(104.12);
		fix.setTime(System.currentTimeMillis());
		shadowOf(locations).simulateLocation(fix);
		TestSupport.idleFor(200);
		assertEquals(8, ApplicationCache.ConStatus);
		NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals("GPS定位成功", String.valueOf(shadowOf(notifications).getNotification(100).tickerText));
	}

	@Test
	public void pushExtrasRefreshTheDataOrShowTheUpdate() throws Exception {
		// A DataUpdate push tag makes the app refresh the data at launch, ending in the
		// data-updated toast.
		start(new Intent().putExtra("JPushTag", "DataUpdate"));
		TestSupport.idleUntil(() -> "数据已更新".equals(ShadowToast.getTextOfLatestToast()));

		// Singletons are emptied between launches so each one starts from fresh state.
		TestSupport.resetSingletons();
		// The push extra carries the release as JSON; its version must appear in the update
		// dialog's text.
		Intent software = new Intent().putExtra("JPushTag", "SoftwareUpdate").putExtra(
				cn.jpush.android.api.JPushInterface.EXTRA_EXTRA,
				"{\"version\":\"2.0\",\"reldate\":\"2026-12-10\",\"fsize\":2048,\"upinfo\":\"修正错误\",\"url\":\"http://127.0.0.1/a.apk\"}");
		start(software);
		TestSupport.idleFor(100);
		boolean shown = false;
		// Every shown dialog is searched, not only the latest, so another dialog shown at start-up
		// cannot hide the match.
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			shown |= TestSupport.screenText(dialog.getWindow().getDecorView()).contains("版 本   号 ：2.0");
		}
		assertTrue(shown);

		// The token the push hands over is kept
		TestSupport.resetSingletons();
		start(new Intent().putExtra("Token", "7d3f2a9c41e8"));
		assertEquals("7d3f2a9c41e8", ApplicationCache.TOKEN);
	}

	@Test
	public void backTwiceExits() throws Exception {
		MainActivity activity = start(null);
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// The first back only shows the prompt; a second back with no idle in between finishes the
		// activity. The same KeyEvent is reused for both.
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertTrue(activity.isFinishing());
	}
}
