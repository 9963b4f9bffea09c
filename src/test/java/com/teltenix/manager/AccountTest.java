/*
 * Drives the account screens (welcome, register, login and password change) under Robolectric
 * against the inherited server and app. Each test types into fields, taps a button, then waits for
 * a toast, a finished screen or a server request count. Several tests first feed bad input and
 * check that it is refused on the device, with the request count still zero, before anything
 * reaches the server. They then check the server's answers: either its error text shown verbatim
 * as a toast, or a sign-in that sets the user session and the "AccountProfile" preferences.
 */
package com.teltenix.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;

import com.teltenix.AppStart;
import com.teltenix.AppTest;
import com.teltenix.MainActivity;
import com.teltenix.R;
import com.teltenix.WelcomeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

public class AccountTest extends AppTest {
	/**
	 * The valid eleven-digit number. The ten-digit "1390013900" used below is the one the screens
	 * must refuse with login_error_phone.
	 */
	private static final String PHONE = "13900139000";

	/**
	 * Throws ClassCastException if the view with this id is not an EditText.
	 */
	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private void clickUntilToast(Activity a, int id, int toast) throws Exception {
		// Cleared first, so that a toast left over from an earlier step cannot satisfy the wait
		// below.
		ShadowToast.reset();
		a.findViewById(id).performClick();
		String want = a.getString(toast);
		// runUntil idles the main looper and sleeps 20 ms between checks, which lets background
		// requests finish and post their results. It returns quietly after two seconds.
		AppStart.runUntil(() -> want.equals(ShadowToast.getTextOfLatestToast()));
		// Needed because runUntil does not fail on timeout. Without this assertion, a missing
		// toast would pass unnoticed.
		assertEquals(want, ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void welcomeOpensLoginOrRegisterThenMain() {
		Activity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		welcome.findViewById(R.id.id_welcome_register).performClick();
		// Each call pops the next recorded intent, so the login tap below is read separately from
		// this one. Both screens are started for a result.
		IntentForResult reg = shadowOf(welcome).getNextStartedActivityForResult();
		assertEquals(RegisterActivity.class.getName(), reg.intent.getComponent().getClassName());
		welcome.findViewById(R.id.id_welcome_login).performClick();
		IntentForResult login = shadowOf(welcome).getNextStartedActivityForResult();
		assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
		// A cancelled login leaves the welcome screen open. Only RESULT_OK below starts
		// MainActivity and finishes the welcome screen.
		shadowOf(welcome).receiveResult(login.intent, Activity.RESULT_CANCELED, null);
		assertFalse(welcome.isFinishing());
		shadowOf(welcome).receiveResult(login.intent, Activity.RESULT_OK, null);
		assertEquals(MainActivity.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
		assertTrue(welcome.isFinishing());
	}

	@Test
	public void registerWithCodeSignsIn() throws Exception {
		// Registered in advance, so that asking for a code for it gives account_exist.
		server.addAccount("13700007777", "old", 0, 0, "");
		Activity reg = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		type(reg, R.id.id_reg_phone, "13700007777");
		clickUntilToast(reg, R.id.id_reg_getcode, R.string.account_exist);
		// A number already registered starts no wait: the corrected number gets its code at once.
		type(reg, R.id.id_reg_phone, PHONE);
		clickUntilToast(reg, R.id.id_reg_getcode, R.string.reg_hint);
		// A second tap within 30 seconds asks for no other code.
		reg.findViewById(R.id.id_reg_getcode).performClick();
		// Waits for a third m_query that must never come, so this wait always runs its full two
		// seconds. Exactly two queries are expected: one for the registered number and one for
		// PHONE.
		AppStart.runUntil(() -> server.requestCount("m_query") > 2);
		assertEquals(2, server.requestCount("m_query"));
		// The code the server made for PHONE. It is null if no code was requested.
		String code = server.lastCode(PHONE);
		assertNotNull(code);
		type(reg, R.id.id_reg_password, "pw1");
		type(reg, R.id.id_reg_ackpwd, "pw1");
		type(reg, R.id.id_reg_safecode, code);
		reg.findViewById(R.id.id_reg_execute).performClick();
		// Registration ends by finishing the screen with RESULT_OK, which is checked next.
		AppStart.runUntil(reg::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(reg).getResultCode());
		assertTrue(server.hasAccount(PHONE));
		// The password travels in the request body, not in the URL.
		assertFalse(String.valueOf(server.urlQuery("m_register")).contains("pw1"));
		assertTrue(app.getUserSession().isHasLogin());
		// Mode 0 is Context.MODE_PRIVATE. These are the same file and key that AppStart.signIn
		// writes.
		assertEquals(PHONE, app.getSharedPreferences("AccountProfile", 0).getString("MyTelephone", null));
	}

	@Test
	public void registerChecksFieldsAndKnownNumbers() throws Exception {
		// PHONE is already taken here, so getting a code for it must be refused.
		server.addAccount(PHONE, "old", 0, 0, "");
		Activity reg = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		type(reg, R.id.id_reg_phone, "1390013900");
		clickUntilToast(reg, R.id.id_reg_getcode, R.string.login_error_phone);
		// Both the code button and the register button check the number before anything else.
		clickUntilToast(reg, R.id.id_reg_execute, R.string.login_error_phone);
		type(reg, R.id.id_reg_phone, PHONE);
		// The checks run in order: number, password, confirmation, code. Each later toast appears
		// only once the earlier fields are fixed.
		clickUntilToast(reg, R.id.id_reg_execute, R.string.pwd_cant_empty);
		type(reg, R.id.id_reg_password, "pw1");
		type(reg, R.id.id_reg_ackpwd, "pw2");
		clickUntilToast(reg, R.id.id_reg_execute, R.string.pwd_err_ackpwd);
		type(reg, R.id.id_reg_ackpwd, "pw1");
		clickUntilToast(reg, R.id.id_reg_execute, R.string.reg_code_needed);
		// All four refusals above were made on the device. No registration request was sent.
		assertEquals(0, server.requestCount("m_register"));
		// A number already registered gets no code.
		clickUntilToast(reg, R.id.id_reg_getcode, R.string.account_exist);
		// The existence check did reach the server (one query), and no code was made for the taken
		// number.
		assertEquals(1, server.requestCount("m_query"));
		assertNull(server.lastCode(PHONE));
		// A wrong code is refused with the server's message.
		type(reg, R.id.id_reg_phone, "13900139001");
		// No code was ever issued for 13900139001, so any code fails the server's check.
		type(reg, R.id.id_reg_safecode, "1");
		reg.findViewById(R.id.id_reg_execute).performClick();
		// No reset here. The latest toast is still account_exist, so only the server's new message
		// can end the wait.
		AppStart.runUntil(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
		// A refused registration keeps the screen open so the user can retry.
		assertFalse(reg.isFinishing());
	}

	@Test
	public void loginSignsInAndForgotPasswordOrdersCall() throws Exception {
		// The balance of 5.5 is checked after sign-in through the session's getAmount.
		server.addAccount(PHONE, "secret", 5.5, 0, "2027-12-31");
		Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.id_login_phone, PHONE);
		// "Forgot password" needs only a valid number. It sends one m_order and toasts
		// login_calling.
		clickUntilToast(login, R.id.id_login_forget, R.string.login_calling);
		assertEquals(1, server.requestCount("m_order"));
		type(login, R.id.id_login_password, "secret");
		clickUntilToast(login, R.id.id_login_execute, R.string.login_success);
		assertTrue(login.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
		assertTrue(app.getUserSession().isHasLogin());
		assertEquals(5.5, app.getUserSession().getAmount(), 0.001);
		// The typed password is kept under MyPassword, and a later LoginActivity prefills its
		// field from it (see changePasswordThenOnlyNewOneWorks).
		assertEquals("secret", app.getSharedPreferences("AccountProfile", 0).getString("MyPassword", null));
	}

	@Test
	public void loginChecksFieldsAndServerRefusal() throws Exception {
		server.addAccount(PHONE, "secret", 0, 0, "");
		Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.id_login_phone, "1390013900");
		type(login, R.id.id_login_password, "secret");
		clickUntilToast(login, R.id.id_login_execute, R.string.login_error_phone);
		// Both buttons refuse the malformed number before sending anything.
		clickUntilToast(login, R.id.id_login_forget, R.string.login_error_phone);
		type(login, R.id.id_login_phone, PHONE);
		type(login, R.id.id_login_password, "");
		clickUntilToast(login, R.id.id_login_execute, R.string.login_error_password);
		// Neither the login request nor the order request went out for any of the refusals above.
		assertEquals(0, server.requestCount("m_login") + server.requestCount("m_order"));
		type(login, R.id.id_login_password, "wrong");
		login.findViewById(R.id.id_login_execute).performClick();
		// The text is the server's error message, shown unchanged.
		AppStart.runUntil(() -> "号码或密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("号码或密码错误", ShadowToast.getTextOfLatestToast());
		assertFalse(login.isFinishing());
		// A refused login leaves the session signed out.
		assertFalse(app.getUserSession().isHasLogin());
		// "Forgot password" for an unknown number shows the server's refusal.
		type(login, R.id.id_login_phone, "13900139001");
		login.findViewById(R.id.id_login_forget).performClick();
		AppStart.runUntil(() -> "该号码尚未注册".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("该号码尚未注册", ShadowToast.getTextOfLatestToast());
		// No server: the loading overlay goes and the network error shows.
		server.stop();
		clickUntilToast(login, R.id.id_login_execute, R.string.network_exception);
		// isShown is false if the overlay or any of its parents is hidden.
		assertFalse(login.findViewById(R.id.id_layout_loading).isShown());
	}

	@Test
	public void changePasswordThenOnlyNewOneWorks() throws Exception {
		// Sets up the state of an earlier sign-in: the server knows PHONE with "secret", and the
		// preferences and session hold it.
		AppStart.signIn(app, server, PHONE, "secret");
		Activity pwd = Robolectric.buildActivity(PasswordActivity.class).setup().get();
		type(pwd, R.id.id_pwd_old, "bad");
		type(pwd, R.id.id_pwd_new, "next");
		type(pwd, R.id.id_pwd_ack, "nxet");
		// The mismatch is caught on the device before the old password is ever checked, so
		// m_changepwd stays at zero.
		clickUntilToast(pwd, R.id.id_pwd_execute, R.string.pwd_err_ackpwd);
		assertEquals(0, server.requestCount("m_changepwd"));
		type(pwd, R.id.id_pwd_ack, "next");
		pwd.findViewById(R.id.id_pwd_execute).performClick();
		// A server refusal is shown as pwd_fail followed by ":" and the server's message.
		String refused = pwd.getString(R.string.pwd_fail) + ":原密码错误";
		AppStart.runUntil(() -> refused.equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(refused, ShadowToast.getTextOfLatestToast());
		type(pwd, R.id.id_pwd_old, "secret");
		clickUntilToast(pwd, R.id.id_pwd_execute, R.string.pwd_success);
		assertTrue(pwd.isFinishing());
		// A successful change also rewrites the stored password.
		assertEquals("next", app.getSharedPreferences("AccountProfile", 0).getString("MyPassword", null));
		// The server now takes the new password.
		Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// Nothing is typed here: the new login screen prefills "next" from the preferences, and
		// the server must accept it.
		assertEquals("next", ((EditText) login.findViewById(R.id.id_login_password)).getText().toString());
		clickUntilToast(login, R.id.id_login_execute, R.string.login_success);
	}
}
