/*
 * Drives one junction exam item over simulated phone GPS fixes and checks what it reports. setUp
 * empties the singletons, starts the API server, selects SiteDataTest.SITE and waits for a full
 * data download, which the test needs for the TRUN_LEFT template. drive() hands the location
 * manager one fix per simulated second. Every progress report reaches the reports list through the
 * listener, and ends() and the deduction count scan that list afterwards.
 */
package com.selronex;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.speech.tts.TextToSpeech;

import com.google.gson.Gson;
import com.selronex.common.ApplicationCache;
import com.selronex.common.HttpDataCache;
import com.selronex.controller.Interaction;
import com.selronex.entity.EvaluateDevice;
import com.selronex.entity.Point;
import com.selronex.enums.OPERATION_STATUS;
import com.selronex.eventargs.ProgressReportEventArgs;
import com.selronex.listener.IProgressReportListener;
import com.selronex.unitl.UpdateUnitl;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ExamTest {
	/**
	 * Filled by the listener in arrival order; the assertions index into it and scan it.
	 */
	private final List<ProgressReportEventArgs> reports = new ArrayList<ProgressReportEventArgs>();
	private LocationManager locations;
	private long time = System.currentTimeMillis();
	/**
	 * Advanced by each drive call: at 10 m/s a fix moves 10 / 111000 ≈ 0.00009 degrees north,
	 * about 10 m at roughly 111 km per degree.
	 */
	private double latitude = 30.63;

	@Before
	public void setUp() throws Exception {
		TestSupport.resetSingletons();
		TestSupport.server();
		ApplicationCache.SGUID = SiteDataTest.SITE;
		// Cleared first so the wait below ends only when this download sets it, not on a value
		// left from before.
		ApplicationCache.IsUpdateData = false;
		UpdateUnitl.GetInstance().UpdateAllDataFromServer();
		TestSupport.idleUntil(() -> ApplicationCache.IsUpdateData);
		locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
	}

	private void drive(float metresPerSecond) throws Exception {
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		// Each fix is a second and the distance covered at that speed further on
		fix.setLatitude(latitude += metresPerSecond / 111000.0);
		fix.setLongitude(104.12);
		fix.setSpeed(metresPerSecond);
		// Fix times step 1000 ms apart, matching the one-second idle below.
		fix.setTime(time += 1000);
		// The app asks for a fix at most once a second
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
		fix.setElapsedRealtimeNanos(android.os.SystemClock.elapsedRealtimeNanos());
		shadowOf(locations).simulateLocation(fix);
		// The app adds up the distance by the wall-clock time between fixes
		TestSupport.idleFor(1000);
	}

	@Test
	public void junctionScriptDeductsTooFastAndEndsAfterItsDistance() throws Exception {
		Interaction exam = Interaction.getInstantiation();
		exam.addTestResaultEvent(new IProgressReportListener() {
			@Override
			public void ProgressReport(ProgressReportEventArgs args) {
				reports.add(args);
			}
		});
		EvaluateDevice phone = new EvaluateDevice();
		phone.DT = "GPS";
		exam.StartCollect(phone);
		// Gives the collector a standing first fix before the item starts.
		drive(0);

		// The item is the TRUN_LEFT template's Content parsed as a Point, read from the cache
		// filled in setUp.
		Point junction = new Gson().fromJson(HttpDataCache.GetInstance().GetTemplateMap().get("TRUN_LEFT").Content, Point.class);
		exam.StartSingle(junction);
		// Speech is readied and the looper idled 100 ms before the start report and the prompt are
		// read back.
		TestSupport.speechReady();
		TestSupport.idleFor(100);
		assertEquals(OPERATION_STATUS.SINGLE_OPERATION_START, reports.get(0).getOperationStatus());
		assertEquals("前方路口左转", shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText());

		// 36 km/h is over the site's MinimumSpeed of 20: the script deducts 41001 once. The item's
		// 50 m count from its first fix, so 40 m on it still runs.
		for (int i = 0; i < 5; i++) drive(10);
		assertEquals(0, ends());
		for (int i = 0; i < 2; i++) drive(10);
		// Counts reports carrying marking code 41001; reports without a marking project are
		// skipped by the null check, so a repeated deduction shows as a count above 1.
		int deductions = 0;
		for (ProgressReportEventArgs report : reports) {
			if (report.getMarkingProjects() != null && "41001".equals(report.getMarkingProjects().Code)) deductions++;
		}
		assertEquals(1, deductions);
		assertEquals("the item ends, once, when the car has covered its distance", 1, ends());
	}

	/**
	 * Counts SINGLE_OPERATION_END reports so far; it must be 0 mid-drive and exactly 1 at the end,
	 * so a second end report fails the test.
	 */
	private int ends() {
		int ends = 0;
		for (ProgressReportEventArgs report : reports) {
			if (report.getOperationStatus() == OPERATION_STATUS.SINGLE_OPERATION_END) ends++;
		}
		return ends;
	}
}
