/*
 * Checks the stub server's account functions directly, with no screen: an SMS code, registration
 * and login. Answers are parsed into the app's own ResultMSG and UserInfo types, so both the
 * server's replies and those entity classes are exercised.
 */
package com.selronex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selronex.common.ApplicationData;
import com.selronex.entity.ResultMSG;
import com.selronex.entity.UserInfo;
import com.selronex.unitl.MD5Security;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

import stubserver.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {
	private final Gson gson = new Gson();
	private ApiServer server;

	@Before
	public void setUp() throws Exception {
		server = TestSupport.server();
	}

	private ResultMSG<Object> call(String fun, Object... keyValues) throws Exception {
		Map<String, Object> params = new HashMap<String, Object>();
		for (int i = 0; i < keyValues.length; i += 2) params.put((String) keyValues[i], keyValues[i + 1]);
		// The anonymous TypeToken keeps ResultMSG's type argument at runtime. With Object as that
		// argument, Gson reads Tag into generic maps and lists.
		return gson.fromJson(TestSupport.post(ApplicationData.getWebApiUrl(fun), params),
				new TypeToken<ResultMSG<Object>>() {}.getType());
	}

	@Test
	public void registerThenLogin() throws Exception {
		String phone = "13912345678";
		// Leading "/" as LoginActivity sends it
		assertTrue(call("/020/02/smscode", "Phone", phone, "type", "").IsSuccess);
		// A code the server never sent is refused.
		ResultMSG<Object> wrongCode = call("020/02/register", "phone", phone, "pass", MD5Security.toMD5("secret"),
				"code", "x", "type", "002001");
		assertFalse(wrongCode.IsSuccess);

		ResultMSG<Object> registered = call("020/02/register", "phone", phone, "pass", MD5Security.toMD5("secret"),
				"code", server.lastSmsCode(phone), "type", "002001");
		assertTrue(registered.ErrorMsg, registered.IsSuccess);
		// Once a phone is registered, a new code request for it fails.
		assertFalse("a phone registers once", call("/020/02/smscode", "Phone", phone, "type", "").IsSuccess);

		assertFalse(call("020/02/login", "phone", phone, "password", MD5Security.toMD5("wrong")).IsSuccess);
		ResultMSG<Object> login = call("020/02/login", "phone", phone, "password", MD5Security.toMD5("secret"));
		assertTrue(login.IsSuccess);
		// LoginActivity reads Tag as an object
		UserInfo user = gson.fromJson(gson.toJson(login.Tag), UserInfo.class);
		assertEquals(phone, user.Phone);
		assertEquals("002001", user.Type);
		assertNotNull(user.GUID);
	}
}
