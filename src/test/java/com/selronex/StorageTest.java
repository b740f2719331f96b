/*
 * Checks local storage on a fresh application: asset databases copied at start, server config
 * overridden by local parameters per site, routes, logs and articles read back from their tables,
 * signal settings replaced on import, and version records appended to a file. setUp empties the
 * singletons and selects site-1 for the site-scoped reads.
 */
package com.selronex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;

import com.selronex.common.AppApplication;
import com.selronex.common.ApplicationCache;
import com.selronex.common.ApplicationResources;
import com.selronex.common.Parameter;
import com.selronex.dao.ArticleDAL;
import com.selronex.dao.CfgIPCSignal;
import com.selronex.dao.ErrorLogDAL;
import com.selronex.dao.HttpDataDAL;
import com.selronex.dao.LineInfoDAL;
import com.selronex.dao.OperLogDAL;
import com.selronex.dao.VersionDAL;
import com.selronex.entity.Article;
import com.selronex.entity.Line;
import com.selronex.entity.LineInfo;
import com.selronex.entity.Point;
import com.selronex.entity.VersionInfo;
import com.selronex.entity.http.HttpUpdateData;
import com.selronex.entity.signal.StatusReversal;
import com.selronex.entity.signal.VehicleSignal;
import com.selronex.entity.signal.VehicleSignalList;
import com.selronex.enums.OPERATION_TYPE;
import com.selronex.enums.SINGAL_TYPE;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileWriter;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StorageTest {
	@Before
	public void setUp() throws Exception {
		TestSupport.resetSingletons();
		ApplicationCache.SGUID = "site-1";
	}

	@Test
	public void applicationStartsAndCopiesTheAssetDatabases() {
		Application app = RuntimeEnvironment.getApplication();
		// Robolectric creates the manifest's Application, which registers itself in both places.
		assertSame(app, AppApplication.getInstance());
		assertSame(app, ApplicationCache.Context);

		File root = ApplicationResources.getRootPath();
		assertTrue(new File(root, "db/AutoDriver.db").isFile());
		assertTrue(new File(root, "db/.AutoDriverHttp.db").isFile());
		assertTrue(new File(root, "cfg/versions.cfg").isFile());
	}

	@Test
	public void localParameterOverridesTheServerConfigOfTheSite() {
		// A server Config row for site-1 giving MaxSpeed 40 and IsPlayDeduct true.
		HttpUpdateData config = new HttpUpdateData();
		config.SGUID = "site-1";
		config.Type = "Config";
		config.Date = "2026-01-01 00:00:00";
		config.Content = "[{\"Name\":\"MaxSpeed\",\"Value\":\"40\"},{\"Name\":\"IsPlayDeduct\",\"Value\":\"true\"}]";
		HttpDataDAL.getSingleton().InsertAfterDelete(Collections.singletonList(config));

		// The default also sets the type read back: 0 gives an int, false a boolean.
		assertEquals(40, Parameter.GetInstance().getValue("MaxSpeed", 0));
		// Two local writes; the later one, 35, wins.
		Parameter.GetInstance().setValue("MaxSpeed", 30);
		Parameter.GetInstance().setValue("MaxSpeed", 35);

		// A fresh instance reads the stored rows back
		Parameter.param = null;
		assertEquals(35, Parameter.GetInstance().getValue("MaxSpeed", 0));
		assertTrue(Parameter.GetInstance().getValue("IsPlayDeduct", false));
		assertEquals("none", Parameter.GetInstance().getValue("Missing", "none"));

		// Another site, whose server Config is empty, sees neither the server value nor the local one
		config.SGUID = "site-2";
		config.Content = "";
		HttpDataDAL.getSingleton().InsertAfterDelete(Collections.singletonList(config));
		ApplicationCache.SGUID = "site-2";
		assertEquals(0, Parameter.GetInstance().getValue("MaxSpeed", 0));
	}

	@Test
	public void routeIsStoredAndReadBackWithItsPoints() throws Exception {
		Line line = new Line();
		line.Title = "一号线";
		Point point = new Point();
		// Project is the second declared constant, read back after the JSON round trip.
		point.Project = OPERATION_TYPE.values()[1];
		point.Latitude = 30.63;
		line.Points.add(point);

		LineInfo info = new LineInfo();
		info.SGUID = "site-1";
		info.Title = line.Title;
		// The line travels as its JSON in Content, with its title kept alongside for the lookup by
		// name.
		info.Content = line.toJSON();
		LineInfoDAL dal = LineInfoDAL.getSingleton(RuntimeEnvironment.getApplication());
		// doInsert returns a positive value on success.
		assertTrue(dal.doInsert(info) > 0);

		// Read back two ways: names by site, then the whole line by name with its point's project
		// and latitude.
		assertEquals(Collections.singletonList("一号线"), dal.queryLineNameBySiteId("site-1"));
		Line read = dal.queryLineByName("一号线");
		assertEquals(1, read.Points.size());
		assertEquals(point.Project, read.Points.get(0).Project);
		assertEquals(30.63, read.Points.get(0).Latitude, 1e-9);
	}

	@Test
	public void logsAndArticlesAreReadBackFromTheTablesTheyAreWrittenTo() {
		Application app = RuntimeEnvironment.getApplication();
		// A new DAL is built for each read, so the values come from the table, not from an object.
		new ErrorLogDAL(app).Insert("连接失败", "E01", "u1");
		assertEquals("连接失败", new ErrorLogDAL(app).getAllErrorLog().get(0).Message);
		new OperLogDAL(app).Insert("Login", "u1");
		assertEquals("Login", new OperLogDAL(app).getAllOperLog().get(0).OperCode);

		ArticleDAL articles = new ArticleDAL(app);
		Bitmap image = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
		// The returned int becomes the article's GUID as text; the 2×2 image is stored as the
		// bytes convertImgToByte makes of it.
		int guid = articles.Insert("标题", "内容", "c", "t", image, "p", "驾校", 1, 2, 3, 4, "u1");
		Article article = articles.getAllArticle().get(0);
		assertEquals(String.valueOf(guid), article.GUID);
		assertEquals("驾校", article.From);
		assertArrayEquals(articles.convertImgToByte(image), article.publishImage);
	}

	@Test
	public void signalSettingsImportReplacesEveryItem() throws Exception {
		// The file starts with three items at indexes 0 to 2 before the import.
		FileWriter file = new FileWriter(new File(ApplicationResources.getSettingBasePath(), "IPCSignal.cfg"));
		file.write("<Cfg><IPC><Item Index='0' Value='1' Reverse='0'/><Item Index='1' Value='2' Reverse='0'/>"
				+ "<Item Index='2' Value='3' Reverse='0'/></IPC></Cfg>");
		file.close();
		VehicleSignal signal = new VehicleSignal();
		signal.StatusIndex = 5;
		signal.ProgramEnum = 4;
		signal.IsHighEffective = true;
		VehicleSignalList list = new VehicleSignalList();
		list.getVehicleSignals().add(signal);
		CfgIPCSignal.GetInstance().ImportSignalSettings(list);

		StatusReversal reversal = new StatusReversal(false);
		// Index 1 was in the file but not in the import, and now reads None: every item was
		// replaced.
		assertEquals(SINGAL_TYPE.None, CfgIPCSignal.GetInstance().GetSignalType(1, reversal));
		// Index 5 maps to type 4, and the call sets reversal.IsTrue for the signal marked
		// IsHighEffective.
		assertEquals(SINGAL_TYPE.forValue(4), CfgIPCSignal.GetInstance().GetSignalType(5, reversal));
		assertTrue(reversal.IsTrue);
	}

	@Test
	public void versionRecordsAppendedToTheFileAreReadBack() throws Exception {
		// Built without setup, used only as a Context.
		Activity activity = Robolectric.buildActivity(Activity.class).get();
		VersionInfo version = new VersionInfo();
		version.Type = "001001";
		version.Version = "1.2";
		version.Content = "新规则";
		version.Date = "2026-01-01";
		// The same object goes in twice with only the version changed; both records are appended,
		// in order.
		VersionDAL.getInstantiation(activity).doInsertVersion(version);
		version.Version = "1.3";
		VersionDAL.getInstantiation(activity).doInsertVersion(version);

		String path = new File(ApplicationResources.getSettingBasePath(), "versions.cfg").getPath();
		List<VersionInfo> read = VersionDAL.getInstantiation(activity).doGetVersionEnty(path);
		assertEquals(2, read.size());
		assertEquals("1.3", read.get(1).Version);
		assertEquals("新规则", read.get(1).Content);
	}
}
