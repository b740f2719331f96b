/*
 * Drives the account screens under Robolectric against the stub API server. Tests type into views,
 * click, wait for the expected toast, and then check one or more of: the activity started next,
 * the "userInfo" shared preferences, Parameter values, or the server's own records. setUp reaches
 * the server, resets singletons and fixes the current site before each test; tearDown always
 * points the API back at the server. Two kinds of setup are shared: storeLogin writes a logged-in
 * user straight into the preferences, while register and login go through the server's HTTP
 * functions with no screen. Bridge tests fetch the object a WebView exposes to script and call its
 * methods as the page would.
 */
package com.selronex;

import static org.junit.Assert.*;
import static com.selronex.TestSupport.idleUntil;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.*;
import android.content.pm.*;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.provider.MediaStore;
import android.view.*;
import android.webkit.WebView;
import android.widget.*;

import com.google.gson.*;
import com.selronex.activity.*;
import com.selronex.common.*;
import com.selronex.dao.HttpDataDAL;
import com.selronex.unitl.MD5Security;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;

import java.util.*;

/** Login, profile, Mine, settings, school and exam-site screens, through their views and page bridges */
@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest {
	/**
	 * The site every test starts on: setUp copies it into ApplicationCache.SGUID. The exam-site
	 * test expects tapping the first listed site for city code 510100 to select it.
	 */
	static final String SITE = "5acac3ea-bd6f-4018-b91d-cfc47df9909f";
	/**
	 * The GUID the stub server holds for phone 13800000000 with password 123456; the login test
	 * checks it, and storeLogin writes it for the other tests.
	 */
	static final String GUID = "b1f0c9a2-52d4-4a58-9c1e-6f0d2a7e3b41";

	@Before
	public void setUp() throws Exception {
		// Makes sure the stub server is up; tests later read SMS codes back from the same server
		// through lastSmsCode.
		TestSupport.server();
		TestSupport.resetSingletons();
		ApplicationCache.SGUID = SITE;
		// Cleared so that a test waiting on IsUpdateData sees only an update it started, not one
		// left from an earlier test.
		ApplicationCache.IsUpdateData = false;
	}

	/**
	 * Read once when the class loads, so it keeps the server base even while apiAnswersAPage has
	 * the property pointing at a page.
	 */
	private static final String API = System.getProperty("api.base");

	/** From here the API answers with a web page, as a proxy's error page would; false brings the server back */
	private static void apiAnswersAPage(boolean page) {
		// Both branches build from the API value captured at load, so repeated calls with true
		// never stack page paths.
		System.setProperty("api.base", page ? API + "H5/3d.html?" : API);
	}

	@After
	public void tearDown() {
		// Runs even when a test fails midway, so an error-page base never carries into the next
		// test.
		apiAnswersAPage(false);
	}

	/**
	 * The preference file that holds the logged-in user; mode 0 is MODE_PRIVATE.
	 */
	private static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("userInfo", 0);
	}

	private static String pref(String key) {
		// A missing key reads as an empty string, so assertions on an unset value compare with ""
		// and never with null.
		return prefs().getString(key, "");
	}

	private static void storeLogin() {
		storeLogin(GUID, "13800000000", "123456");
	}

	/**
	 * Writes the keys a successful login leaves, with the password stored as its MD5 hash. commit
	 * writes synchronously, so the next activity started sees them.
	 */
	private static void storeLogin(String guid, String phone, String password) {
		prefs().edit().putString("UGUID", guid).putString("Password", MD5Security.toMD5(password))
				.putString("userPhoneNum", phone).putString("userName", "小王").putString("TYPE", "002001").commit();
	}

	private static Parameter param() {
		return Parameter.GetInstance();
	}

	private static <T extends Activity> T start(Class<T> type, Intent intent) {
		// setup() takes the activity through create, start, post-create, resume and visible, so
		// its views and listeners are ready on return.
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	private static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Clicks, then waits for the toast if one is named */
	private static void click(Activity activity, int id, String toast) throws Exception {
		// When toast is null, the caller checks the outcome itself, for example through next or
		// idleUntil.
		activity.findViewById(id).performClick();
		if (toast != null) waitToast(toast);
	}

	private static void waitToast(String text) throws Exception {
		idleUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
		// Reset so the next wait can't match a toast left from this one, since two steps in a row
		// may show the same text.
		ShadowToast.reset();
	}

	private static Intent next(Activity activity, Class<?> type) {
		// Pops the next started activity. If nothing was started, the null intent fails with a
		// NullPointerException; a different target fails the assertion.
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/** The dialog's text; then its button is clicked */
	private static String dialog(String button) {
		// Idles the main looper first, so a dialog that was posted rather than shown at once is
		// the latest one.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		View view = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		// The text is read before the click, since the button may dismiss the dialog.
		String shown = TestSupport.screenText(view);
		ArrayList<View> found = new ArrayList<View>();
		view.findViewsWithText(found, button, View.FIND_VIEWS_WITH_TEXT);
		// Clicks the first match; if no view matches the button text, this throws
		// IndexOutOfBoundsException.
		found.get(0).performClick();
		return shown;
	}

	private static JsonObject call(String fun, Object... keyValues) throws Exception {
		Map<String, Object> params = new HashMap<String, Object>();
		// Arguments come as name, value pairs. An odd count throws ArrayIndexOutOfBoundsException,
		// and a repeated name keeps the later value.
		for (int i = 0; i < keyValues.length; i += 2) params.put((String) keyValues[i], keyValues[i + 1]);
		// Posts straight to the stub server with no activity involved, so tests can set up
		// accounts or read server state.
		return JsonParser.parseString(TestSupport.post(ApplicationData.getWebApiUrl(fun), params)).getAsJsonObject();
	}

	/** A user registered on the server; returns its GUID */
	private static String register(String phone, String password) throws Exception {
		// Asks for a code first so the server has one for lastSmsCode to hand back. Registration
		// then uses it with the MD5 of the password and user type 002001.
		call("020/02/smscode", "Phone", phone, "type", "");
		return call("020/02/register", "phone", phone, "pass", MD5Security.toMD5(password), "code",
				TestSupport.server().lastSmsCode(phone), "type", "002001").getAsJsonObject("Tag").get("GUID").getAsString();
	}

	private static boolean login(String phone, String password) throws Exception {
		// Looks only at the server's IsSuccess flag; tests use it to prove which password the
		// server now holds.
		return call("020/02/login", "phone", phone, "password", MD5Security.toMD5(password)).get("IsSuccess").getAsBoolean();
	}

	@Test
	public void logInStoresTheUserFetchesTheProfileAndGoesOn() throws Exception {
		// jumpPage and Title tell LoginActivity where to go after login; the end of the test
		// checks that Title passes through unchanged.
		Intent subjectThree = new Intent().putExtra("jumpPage", "DrivingSubjectThreeActivity").putExtra("Title", "2");
		LoginActivity login = start(LoginActivity.class, subjectThree);
		// The tries follow the page's checks in order. A number starting with 12 is refused on
		// format even while the password is still empty. An empty password is refused next. A
		// wrong password reaches the server and fails there.
		type(login, R.id.et_phonenum, "12800000000");
		click(login, R.id.tv_login, "手机号码格式不正确");
		type(login, R.id.et_phonenum, "13800000000");
		click(login, R.id.tv_login, "请输入您的登录密码");
		type(login, R.id.et_password_code, "654321");
		click(login, R.id.tv_login, "登录失败:手机号或密码错误");
		type(login, R.id.et_password_code, "123456");
		click(login, R.id.tv_login, "登录成功~");
		// The preferences are filled only after a successful login: UGUID from the server, the MD5
		// of the password, and the user name.
		assertEquals(GUID, pref("UGUID"));
		assertEquals(MD5Security.toMD5("123456"), pref("Password"));
		assertEquals("小王", pref("userName"));
		// Subject three: the exam site first, as none is chosen
		next(login, SelectExamPlaceActivity.class);
		// The profile follows: the student record's GUID, sex and type
		idleUntil(() -> "4f3a9c0e1b2d4e6f8a7b9c0d1e2f3a4b".equals(pref("GUID")));
		// Sex and user type come from the fetched profile, written to the preferences along with
		// the student GUID waited for above.
		assertEquals("男", pref("sex"));
		assertEquals("学员", pref("userType"));

		// With SiteId set, the second login skips the exam-site page and goes straight to the page
		// named by jumpPage.
		param().setValue("SiteId", SITE);
		login = start(LoginActivity.class, subjectThree);
		type(login, R.id.et_phonenum, "13800000000");
		type(login, R.id.et_password_code, "123456");
		click(login, R.id.tv_login, "登录成功~");
		assertEquals("2", next(login, DrivingSubjectThreeActivity.class).getStringExtra("Title"));
	}

	@Test
	public void registerWithTheSmsCodeAndLogIn() throws Exception {
		LoginActivity login = start(LoginActivity.class, null);
		click(login, R.id.tv_showregister, null);
		TextView getCode = (TextView) login.findViewById(R.id.tv_getcode);
		// A registered phone gets no code, and the button comes back at once
		type(login, R.id.register_et_phonenum, "13800000000");
		click(login, R.id.tv_getcode, "验证码获取失败:该手机号已注册");
		idleUntil(() -> getCode.isEnabled() && "获取手机验证码".equals(getCode.getText().toString()));

		// Each test that registers uses its own phone number, so one test's registration can't
		// leave another's number already taken.
		String phone = "15900000001";
		type(login, R.id.register_et_phonenum, phone);
		click(login, R.id.tv_getcode, "验证码已发送,请注意查收");
		type(login, R.id.register_et_verification_code, "x");
		type(login, R.id.register_et_password_code, "abc123");
		// A wrong code is refused by the server, and nothing is stored in the preferences.
		click(login, R.id.tv_register, "注册失败:验证码错误");

		// The code the server actually sent for this phone, read back from the stub.
		type(login, R.id.register_et_verification_code, TestSupport.server().lastSmsCode(phone));
		click(login, R.id.tv_register, "登录成功~");
		assertEquals(MD5Security.toMD5("abc123"), pref("Password"));
		// After registering, the app logs in and opens the profile editor tagged LOGIN.
		assertEquals("LOGIN", next(login, EditUserInfoActivity.class).getStringExtra("jumpTAG"));
		// A new user has no student record: the app makes one and keeps its GUID
		idleUntil(() -> pref("GUID").matches("[0-9a-f]{32}"));
		// Reads the student record back from the server, to prove the GUID in the preferences is
		// the one the app created there.
		JsonObject student = call("020/02/get", "guid", pref("UGUID")).getAsJsonObject("Tag").getAsJsonObject("Student");
		assertEquals(pref("GUID"), student.get("GUID").getAsString());
		stopCountdown(login);
	}

	/** The code button counts down for a minute; stopped, it can't tick into a later test's start */
	private static void stopCountdown(Activity page) {
		((Timer) ReflectionHelpers.getField(page, "mTimer")).cancel();
	}

	@Test
	public void findPasswordWithTheSmsCode() throws Exception {
		String phone = "15900000002";
		// Registered through the API only; the screen sees just an existing account with a known
		// password.
		register(phone, "forgot1");
		FindPasswordActivity find = start(FindPasswordActivity.class, null);
		type(find, R.id.et_phonenum, phone);
		click(find, R.id.tv_getcode, "验证码已发送,请注意查收");
		// Back asks first; cancel stays
		find.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(dialog("取消").contains("确定放弃找回密码？"));
		assertFalse(find.isFinishing());

		type(find, R.id.et_code, TestSupport.server().lastSmsCode(phone));
		// While the API answers with a page, completing fails with the network toast. The typed
		// code stays in place for the retry right after.
		apiAnswersAPage(true);
		click(find, R.id.btn_complete, "初始化失败，请检查网络连接是否正常！");
		apiAnswersAPage(false);
		click(find, R.id.btn_complete, "找回密码成功，请重新登录！");
		next(find, LoginActivity.class);
		// Completing also replaced the server's password, so the one given at registration no
		// longer logs in.
		assertFalse("the old password is gone", login(phone, "forgot1"));
		stopCountdown(find);
	}

	@Test
	public void changePasswordFromTheProfilePage() throws Exception {
		String phone = "15900000003";
		// Registers on the server and stores that login, so the profile page has a real account
		// behind it.
		storeLogin(register(phone, "oldpw1"), phone, "oldpw1");
		EditUserInfoActivity profile = start(EditUserInfoActivity.class, null);
		click(profile, R.id.change_passwroid_layout, null);
		// The change page is started with the intent the profile page sent, so it gets the same
		// extras.
		ChangePassWordActivity change = start(ChangePassWordActivity.class, next(profile, ChangePassWordActivity.class));
		// Each row is old password, new password, confirmation and expected toast. Only the last
		// row succeeds and changes the server's password, so every earlier check runs against
		// oldpw1.
		String[][] tries = {{"oldpw1", "newpw1", "newpw1", "初始化失败，请检查网络连接是否正常！"}, {"wrong", "newpw1", "newpw1", "原始密码错误！"}, {"oldpw1", "newpw1", "newpw2", "前后密码不一致！"},
				{"oldpw1", "oldpw1", "oldpw1", "密码一样无需修改！"}, {"oldpw1", "newpw1", "newpw1", "修改密码成功,请重新登录~"}};
		for (String[] t : tries) {
			// The first answer is an error page: the old password still holds for the tries after it
			apiAnswersAPage(t == tries[0]);
			type(change, R.id.old_password_ed, t[0]);
			type(change, R.id.new_password_ed, t[1]);
			type(change, R.id.sure_password_ed, t[2]);
			click(change, R.id.btn_save_user, t[3]);
			// The progress bar is hidden again after every outcome, failure or success.
			assertEquals(View.GONE, change.findViewById(R.id.progressBar).getVisibility());
		}
		// Success also writes the new password's MD5 into the preferences before the page sends
		// the user to log in again.
		assertEquals(MD5Security.toMD5("newpw1"), pref("Password"));
		next(change, LoginActivity.class);
		assertTrue(login(phone, "newpw1"));
	}

	@Test
	public void editProfileSavesToServerAndPrefs() throws Exception {
		String guid = register("15900000004", "pw1234");
		// Its password was reset since this login: the save keeps the new one
		storeLogin(guid, "15900000004", "pw0000");
		// jumpTAG LOGIN is the value the register flow passes, checked in
		// registerWithTheSmsCodeAndLogIn.
		EditUserInfoActivity profile = start(EditUserInfoActivity.class, new Intent().putExtra("jumpTAG", "LOGIN"));
		type(profile, R.id.userNameTv, "阿明");
		type(profile, R.id.email_et, "aming@example.com");
		((Spinner) profile.findViewById(R.id.sex_sp)).setSelection(1);
		// A photo from the camera
		ResolveInfo camera = new ResolveInfo();
		camera.activityInfo = new ActivityInfo();
		camera.activityInfo.packageName = camera.activityInfo.name = "camera";
		// Gives the capture intent an activity to resolve to, so the page can start it for a
		// result.
		shadowOf(profile.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
		click(profile, R.id.head_image, null);
		// Picks item 0 of the photo chooser, which starts the capture request answered below.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Bitmap photo = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
		// Fills each of the 400 × 300 = 120000 pixels, at x = p % 400 and y = p / 400, with an
		// opaque colour built from p * 37. The photo therefore has varied content, not a single
		// colour.
		for (int p = 0; p < 120000; p++) photo.setPixel(p % 400, p / 400, 0xff000000 | p * 37);
		// Answers the pending capture request with the bitmap under the "data" extra.
		shadowOf(profile).receiveResult(shadowOf(profile).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().putExtra("data", photo));

		click(profile, R.id.btn_save_user, "个人资料已保存");
		// Spinner position 1 is saved as this sex value.
		assertEquals("女", pref("sex"));
		String head = pref("headImageByte");
		assertTrue("each + of the photo's text is escaped", !head.contains("+") && head.contains("10101010"));
		JsonObject saved = call("020/02/get", "guid", guid).getAsJsonObject("Tag");
		assertEquals("阿明", saved.get("NickName").getAsString());
		// The server still accepts the registered password, not the pw0000 held in the
		// preferences.
		assertTrue(login("15900000004", "pw1234"));
		// The server keeps the avatar text exactly as the preferences hold it, escaping included.
		assertEquals(head, saved.getAsJsonObject("Student").get("Headportrait").getAsString());
		// The Mine page shows the 160-pixel avatar, its + put back
		ImageView avatar = (ImageView) start(MineActivity.class, null).findViewById(R.id.imageview_profile);
		assertEquals(160, ((BitmapDrawable) avatar.getDrawable()).getBitmap().getWidth());
	}

	@Test
	public void carModelShowsOnTheMinePage() throws Exception {
		storeLogin();
		MineActivity mine = start(MineActivity.class, null);
		click(mine, R.id.layout_car_model, null);
		DrivingExamCarModelActivity model = start(DrivingExamCarModelActivity.class, next(mine, DrivingExamCarModelActivity.class));
		// Saving needs a licence type and then a car model, each refused in turn until picked;
		// item 1 is chosen in each list.
		click(model, R.id.btn_save_car_model, "请选择驾照类型");
		shadowOf((ListView) model.findViewById(R.id.lv_license_type)).performItemClick(1);
		click(model, R.id.btn_save_car_model, "请选择车型");
		shadowOf((ListView) model.findViewById(R.id.lv_car_mode)).performItemClick(1);
		click(model, R.id.btn_save_car_model, "已选择 C2自动挡越野车");
		// A freshly started Mine page shows the choice, so it was persisted and not only kept in
		// the old page's views.
		assertEquals("C2自动挡越野车", text(start(MineActivity.class, null), R.id.tv_car_type));
	}

	@Test
	public void mineRowsAndDataUpdate() throws Exception {
		MineActivity mine = start(MineActivity.class, null);
		int[] rows = {R.id.layout_mymsg, R.id.layout_car_model, R.id.layout_select_driving_school};
		String[] pages = {"MineActivity", "DrivingExamCarModelActivity", "SelectDrivingSchoolActivity"};
		// While logged out, each row opens the login page with jumpPage naming where to return;
		// for the messages row this is MineActivity itself.
		for (int i = 0; i < rows.length; i++) {
			click(mine, rows[i], null);
			assertEquals(pages[i], next(mine, LoginActivity.class).getStringExtra("jumpPage"));
		}

		storeLogin();
		mine = start(MineActivity.class, null);
		click(mine, R.id.layout_mymsg, "暂无消息哦~");
		// This phone has none of the site's data yet
		View mark = mine.findViewById(R.id.imageView_tip_data_update);
		// The update mark appears after an asynchronous check, so the test waits for it.
		idleUntil(() -> mark.getVisibility() == View.VISIBLE);
		click(mine, R.id.rl_data_update, "数据已更新");
		assertEquals(View.GONE, mark.getVisibility());
		// After the update, the local store holds the site's data.
		assertTrue(HttpDataDAL.getSingleton().checkSiteIsExist(SITE));
		// A second update right after finds nothing newer on the server.
		click(mine, R.id.rl_data_update, "数据暂时无更新");

		// An error page for an answer: the check ends, its progress bar gone
		apiAnswersAPage(true);
		MineActivity paged = start(MineActivity.class, null);
		// Only the progress bar is checked here: the check must end with the bar gone even when
		// the answer is not usable.
		idleUntil(() -> paged.findViewById(R.id.progressBar).getVisibility() == View.GONE);
	}

	@Test
	public void settingsRowsVersionPageAndLogOut() throws Exception {
		SettingActivity settings = start(SettingActivity.class, null);
		// While logged out, the log-out row is hidden.
		assertEquals(View.GONE, settings.findViewById(R.id.rl_exit).getVisibility());
		int[] rows = {R.id.rl_param_setting, R.id.rl_function_introduction, R.id.rl_suggestion_feedback, R.id.rl_privacy_and_disclaimer};
		Class<?>[] pages = {SettingParamsActivity.class, VersionDescriptionActivity.class, SuggestionFeedbackActivity.class,
				PrivacyAndDisclaimerActivity.class};
		for (int i = 0; i < rows.length; i++) {
			click(settings, rows[i], null);
			Intent page = next(settings, pages[i]);
			// The version page shows the placeholder without a description
			if (i == 1) assertTrue(start(VersionDescriptionActivity.class, page).findViewById(R.id.layout).isShown());
		}
		// The site's data brings its description
		com.selronex.unitl.UpdateUnitl.GetInstance().UpdateAllDataFromServer();
		// The version description is part of the site data, so the test waits until the update has
		// finished.
		idleUntil(() -> ApplicationCache.IsUpdateData);
		VersionDescriptionActivity version = start(VersionDescriptionActivity.class, null);
		assertFalse(version.findViewById(R.id.layout).isShown());
		// The text shown is the VersionDescription entry of the cached config map.
		assertEquals(HttpDataCache.GetInstance().GetConfigMap().get("VersionDescription").Value, text(version, R.id.VersionDer_tv));

		storeLogin();
		settings = start(SettingActivity.class, null);
		click(settings, R.id.rl_exit, null);
		assertTrue(dialog("确认退出").contains("您确认要退出当前账号吗？"));
		waitToast("退出账号成功");
		// Logging out empties every key of the preference file, not just the user's.
		assertTrue(prefs().getAll().isEmpty());
		next(settings, MainActivity.class);
	}

	@Test
	public void parameterPageBridge() throws Exception {
		// The phone stored here is what the bridge reports and what the server files the upload
		// under.
		storeLogin(GUID, "15900000005", "123456");
		param().setValue("GearMaxSpeed1", "20");
		SettingParamsActivity page = start(SettingParamsActivity.class, null);
		WebView web = (WebView) page.findViewById(R.id.webView);
		// The activity itself is the object exposed to script under "Settings", so its methods are
		// called on it directly.
		SettingParamsActivity bridge = (SettingParamsActivity) shadowOf(web).getJavascriptInterface("Settings");
		// The site id and the stored phone, joined by a comma.
		assertEquals(SITE + ",15900000005", bridge.getSiteIdAndPhone());
		JsonArray items = JsonParser.parseString(bridge.getSetting()).getAsJsonArray();
		// Element 1 is GearMaxSpeed1 as a Key/Value object; its position depends on the order in
		// which getSetting lists parameters.
		assertEquals("{\"Key\":\"GearMaxSpeed1\",\"Value\":\"20\"}", items.get(1).toString());

		click(page, R.id.setting_save_btn, null);
		// The save button only asks the page to run SaveSetting; the test then plays that script's
		// part.
		assertEquals("javascript:SaveSetting()", shadowOf(web).getLastLoadedUrl());
		// The page's SaveSetting(): the edited values back, then the upload
		items.get(1).getAsJsonObject().addProperty("Value", "35");
		bridge.saveSetting(items.toString());
		waitToast("参数保存成功");
		assertEquals("35", param().getValue("GearMaxSpeed1"));
		// The upload finishes after the toast, so the server is polled. The stored data is JSON
		// text held inside the JSON answer, hence the escaped quotes in the match.
		idleUntil(() -> call("020/22/getdata", "phone", "15900000005", "site", SITE, "type", "SysSetParam")
				.toString().contains("{\\\"Key\\\":\\\"GearMaxSpeed1\\\",\\\"Value\\\":\\\"35\\\"}"));
	}

	@Test
	public void drawerDataUpdateRestoresTheBackup() throws Exception {
		storeLogin(GUID, "15900000006", "123456");
		MainActivity main = start(MainActivity.class, null);
		// The drawer's settings row opens the settings page.
		click(main, R.id.rl_settting, null);
		next(main, SettingActivity.class);
		// An error page for an answer changes nothing; the upload below waits past that answer
		apiAnswersAPage(true);
		click(main, R.id.rl_data_update, null);
		apiAnswersAPage(false);
		// Stores a newer value on the server under this phone and site, which the next data update
		// fetches.
		call("020/22/upload", "phone", "15900000006", "site", SITE, "type", "SysSetParam",
				"data", "[{\"Key\":\"GearMaxSpeed1\",\"Value\":\"33\"}]");
		click(main, R.id.rl_data_update, "参数已更新");
		// The update copied the server's value into Parameter.
		assertEquals("33", param().getValue("GearMaxSpeed1"));
	}

	@Test
	public void feedbackNeedsText() throws Exception {
		SuggestionFeedbackActivity feedback = start(SuggestionFeedbackActivity.class, null);
		// Empty feedback is refused before anything is sent.
		click(feedback, R.id.btn_commit, "请在输入框中填入您的宝贵意见！");
		type(feedback, R.id.edit_suggestiondiscription, "希望多一些考场");
		click(feedback, R.id.btn_commit, "感谢您为我们提供宝贵的意见，谢谢您的使用和支持！");
		// After a successful send the page closes itself.
		assertTrue(feedback.isFinishing());
	}

	private static SelectDrivingSchoolActivity schoolBridge(Activity page) {
		WebView web = (WebView) page.findViewById(R.id.webView);
		return (SelectDrivingSchoolActivity) shadowOf(web).getJavascriptInterface("SelectDrivingSchoolActivity");
	}

	@Test
	public void schoolPageBridge() throws Exception {
		// JumpName tells the page which caller it serves; for this caller, picking a school
		// finishes the page and keeps the choice.
		SelectDrivingSchoolActivity page = start(SelectDrivingSchoolActivity.class, new Intent().putExtra("JumpName", "SelectDrivingSchoolActivity"));
		SelectDrivingSchoolActivity bridge = schoolBridge(page);
		// An empty string until a school is chosen.
		assertEquals("", bridge.getCityAndSchoolName());
		// The JSON keys as the page sends them, schoollName included.
		bridge.setDrivingExamCarType("{\"city\":\"成都\",\"cityCode\":\"510100\",\"schoollName\":\"蓉城驾校\",\"schoolCode\":\"CD001\"}");
		assertTrue(page.isFinishing());
		// City and school name, joined by a comma.
		assertEquals("成都,蓉城驾校", bridge.getCityAndSchoolName());
		assertEquals("510100", param().getValue("CityCode"));
		storeLogin();
		// The Mine page shows the chosen school name once a user is logged in.
		assertEquals("蓉城驾校", text(start(MineActivity.class, null), R.id.tv_driving_school));
		// From the exam-site page only the city is picked, and handed back
		page = start(SelectDrivingSchoolActivity.class, new Intent().putExtra("JumpName", "SelectExamPlaceActivity"));
		// A comma-separated code, name and flag, as the page passes them.
		schoolBridge(page).getCityInfo("110100,北京,true");
		assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
		assertEquals("北京", param().getValue("City"));
	}

	@Test
	public void examSiteListOfTheCityAndATapSwitchesTheSite() throws Exception {
		storeLogin();
		// A stored SiteId other than SITE; with it, the main page still shows no site chosen.
		prefs().edit().putString("SiteId", "9d2c4b7e-0a1f-4c3e-8b5d-2e6f7a8b9c0d").commit();
		MainActivity main = start(MainActivity.class, null);
		assertEquals("考场：未选择", text(main, R.id.tv_site_name));
		param().setValue("City", "成都");
		param().setValue("CityCode", "510100");
		SelectExamPlaceActivity place = start(SelectExamPlaceActivity.class, null);
		assertEquals("成都", text(place, R.id.tv_cur_city));
		ListView list = (ListView) place.findViewById(R.id.listview);
		// screenText joins the rows' texts, each ended by a newline, so this also checks their
		// order.
		idleUntil(() -> TestSupport.screenText(list).equals("成都市龙泉驿考场\n成都市新都考场\n"));
		// Fetched again, as a change of city does: the list lays out (a little taller) while the request is out
		place.getExamPlace("510100");
		// Changes the list's height so it lays out again while the request is out; the count must
		// settle at 2 rather than double.
		list.layout(0, 0, list.getWidth(), list.getHeight() + 1);
		idleUntil(() -> list.getAdapter().getCount() == 2);
		// setUp did not download this site's data, so choosing it must start the download waited
		// for at the end.
		assertFalse(HttpDataDAL.getSingleton().checkSiteIsExist(SITE));

		shadowOf(list).performItemClick(0);
		assertTrue(place.isFinishing());
		assertEquals(SITE, ApplicationCache.SGUID);
		assertEquals(SITE, pref("SiteId"));
		assertEquals("510100", param().getValue("CityCode"));
		// The main page, still running, updates its label to the chosen site.
		idleUntil(() -> "考场：成都市龙泉驿考场".equals(text(main, R.id.tv_site_name)));
		idleUntil(() -> ApplicationCache.IsUpdateData && HttpDataDAL.getSingleton().checkSiteIsExist(SITE));
	}
}
