/*
 * Unit tests of UserAccount and ServerConfig. A UserAccount is filled from a JSON reply, saved to
 * and loaded back from the app's preferences, and takes the SIM line number when none is saved.
 * ServerConfig parsing is checked for its defaults and for the bounds it puts on callback_interval
 * and uas_port.
 */
package com.teltenix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.telephony.TelephonyManager;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;

public class SettingsRulesTest extends AppTest {

	@Test
	public void accountParsesReplyAndSurvivesSaveAndLoad() throws Exception {
		UserAccount account = new UserAccount();
		try {
			// Without uid, parsing throws JSONException before the account is marked as logged in.
			account.parseFromJson(new JSONObject().put("amount", 3));
			fail("uid is required");
		} catch (JSONException expected) {
			assertFalse(account.isHasLogin());
		}
		// Unquoted keys and single-quoted strings are accepted by org.json's lenient parser.
		account.parseFromJson(new JSONObject("{uid:7,amount:12.5,duration:30,expired:'2027-01-01',enable_show:true}"));
		assertTrue(account.isHasLogin());
		assertTrue(account.isCallerEnable());
		account.setTelephone("13800138000");
		account.setPassword("pw");
		// showCaller is stored separately from callerEnable, so false here must survive the save
		// and load while callerEnable stays true.
		account.setShowCaller(false);
		account.saveToPreferences(app);
		UserAccount loaded = new UserAccount();
		loaded.loadFromPreferences(app);
		assertEquals("13800138000", loaded.getTelephone());
		assertEquals("pw", loaded.getPassword());
		assertTrue(loaded.isHasLogin());
		assertEquals(12.5, loaded.getAmount(), 0.001);
		assertEquals(30, loaded.getDuration());
		assertEquals("2027-01-01", loaded.getExpired());
		assertTrue(loaded.isCallerEnable());
		assertFalse(loaded.isShowCaller());
		// Missing values: -1 amount and duration, no expiry, no caller display.
		loaded.parseFromJson(new JSONObject().put("uid", 8));
		assertEquals(-1, loaded.getAmount(), 0);
		assertEquals(-1, loaded.getDuration());
		assertEquals("", loaded.getExpired());
		assertFalse(loaded.isCallerEnable());
	}

	@Test
	public void accountWithoutSavedNumberTakesSimNumber() {
		TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		// The SIM number carries the +86 prefix; the loaded account keeps only the 11 digits after
		// it.
		shadowOf(tm).setLine1Number("+8613700137000");
		UserAccount account = new UserAccount();
		account.loadFromPreferences(app);
		assertEquals("13700137000", account.getTelephone());
		assertFalse(account.isHasLogin());
		// With nothing saved, caller display defaults to shown.
		assertTrue(account.isShowCaller());
	}

	@Test
	public void serverConfigDefaultsAndClamps() throws Exception {
		ServerConfig config = new ServerConfig();
		// callback_interval 2 is below range and is raised to 5, while port 65534 is kept.
		config.parseFromJson(new JSONObject("{version:3,alipay:true,forward_msg:'hi',callback_interval:2,uas:'sip.example',uas_port:65534}"));
		assertEquals(3, config.getVersion());
		assertTrue(config.isAlipayEnabled());
		assertEquals("hi", config.getForwardMsg());
		assertEquals(5, config.getCallbackInterval());
		assertEquals("sip.example", config.getUas());
		assertEquals(65534, config.getUasPort());
		// 61 is lowered to 60, but port 65535 is not clamped: it falls back to 5060.
		config.parseFromJson(new JSONObject("{callback_interval:61,uas_port:65535}"));
		assertEquals(60, config.getCallbackInterval());
		assertEquals(5060, config.getUasPort());
		// Missing keys fall back, except the version, which is kept.
		assertEquals(3, config.getVersion());
		assertFalse(config.isAlipayEnabled());
		assertNull(config.getForwardMsg());
		assertNull(config.getUas());
		// Boundary values: interval 60 and port 1 are kept, interval 5 is kept and port 0 falls
		// back to 5060.
		config.parseFromJson(new JSONObject("{callback_interval:60,uas_port:1}"));
		assertEquals(60, config.getCallbackInterval());
		assertEquals(1, config.getUasPort());
		config.parseFromJson(new JSONObject("{callback_interval:5,uas_port:0}"));
		assertEquals(5, config.getCallbackInterval());
		assertEquals(5060, config.getUasPort());
		// An absent callback_interval defaults to 30.
		config.parseFromJson(new JSONObject());
		assertEquals(30, config.getCallbackInterval());
	}
}
