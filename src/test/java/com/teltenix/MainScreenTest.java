/*
 * Drives MainActivity under Robolectric against the test API server. It covers the tabs and pager,
 * the options menu, the More tab's rows signed in and signed out, the caller display choice,
 * settings polling on network broadcasts, and the update download. signedIn logs in through
 * AppStart and takes the activity it lands on. Tests then run the main looper with idle or
 * AppStart.runUntil so posted work and server replies are handled before each assertion. Started
 * activities are read from the shadow's queue of started intents, and each read takes one, so
 * checks must follow the order of the clicks.
 */
package com.teltenix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.provider.CallLog;
import android.view.Menu;
import android.widget.GridView;
import android.widget.TextView;

import com.teltenix.manager.CallLogListActivity;
import com.teltenix.manager.LoginActivity;
import com.teltenix.manager.PasswordActivity;
import com.teltenix.manager.SingleWebActivity;
import com.teltenix.network.ApiUrls;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

public class MainScreenTest extends AppTest {

	private MainActivity signedIn() throws Exception {
		AppStart.signIn(app, server, "13800138000", "secret");
		return (MainActivity) AppStart.land(app);
	}

	/**
	 * Runs every task queued on the main looper, so click handlers, pager changes and broadcast
	 * receivers finish before the next assertion.
	 */
	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Takes the next queued start and checks its class and "url" extra. It returns the "title"
	 * extra for the callers that check it.
	 */
	private static String started(MainActivity main, Class<?> cls, String url) {
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(cls.getName(), next.getComponent().getClassName());
		assertEquals(url, next.getStringExtra("url"));
		return next.getStringExtra("title");
	}

	private static void click(MainActivity main, int id) {
		main.findViewById(id).performClick();
		idle();
	}

	/**
	 * Always acts on the newest dialog, so dialogs must be clicked in the order they appear.
	 */
	private static void clickDialog(int button) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		idle();
	}

	@Test
	public void tabsPagerMenuAndBackTwice() throws Exception {
		MainActivity main = signedIn();
		GridView tabs = main.findViewById(R.id.id_main_tabs);
		// Position 1 is the second tab. The asserts check that the pager moved there and that the
		// grid marked it as selected.
		tabs.performItemClick(tabs.getChildAt(1), 1, 1);
		idle();
		assertEquals(1, main.pager.getCurrentItem());
		assertEquals(1, main.gridAdapter.getSelectedIndex());
		// On tab 1 the menu has insert but not remove. After moving back to tab 0, the same menu
		// is prepared again and holds five items, remove among them.
		Menu menu = new RoboMenu(main);
		main.onPrepareOptionsMenu(menu);
		assertNotNull(menu.findItem(MainActivity.MENU_ID_INSERT));
		assertNull(menu.findItem(MainActivity.MENU_ID_REMOVE));
		main.pager.setCurrentItem(0);
		idle();
		assertEquals(0, main.gridAdapter.getSelectedIndex());
		main.onPrepareOptionsMenu(menu);
		assertEquals(5, menu.size());
		assertNotNull(menu.findItem(MainActivity.MENU_ID_REMOVE));

		// Menu items are clicked by id: 1 is about and 2 is help here, and 9 is exit below. Each
		// of the first two opens SingleWebActivity with its URL from ApiUrls.
		shadowOf(main).clickMenuItem(1);
		assertEquals(main.getString(R.string.action_about), started(main, SingleWebActivity.class, ApiUrls.getVersionUrl()));
		shadowOf(main).clickMenuItem(2);
		started(main, SingleWebActivity.class, ApiUrls.getHelpUrl());
		// Remove, confirmed, empties the device's call log.
		shadowOf(main).clickMenuItem(MainActivity.MENU_ID_REMOVE);
		clickDialog(DialogInterface.BUTTON_POSITIVE);
		// Clearing the log finishes asynchronously, so the test waits for the count to reach zero
		// before asserting it.
		AppStart.runUntil(() -> callCount() == 0);
		assertEquals(0, callCount());
		// Exit, cancelled, keeps the screen; back once only warns, twice leaves.
		shadowOf(main).clickMenuItem(9);
		clickDialog(DialogInterface.BUTTON_NEGATIVE);
		// The first back press only shows the sys_finish toast; the second, straight after,
		// finishes the activity.
		main.onBackPressed();
		assertEquals(main.getString(R.string.sys_finish), ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
		main.onBackPressed();
		assertTrue(main.isFinishing());
	}

	@Test
	public void exitMenuConfirmedLeaves() throws Exception {
		MainActivity main = signedIn();
		shadowOf(main).clickMenuItem(9);
		clickDialog(DialogInterface.BUTTON_POSITIVE);
		assertTrue(main.isFinishing());
	}

	/**
	 * Counts every row in the device call log, which AppTest seeds before each test.
	 */
	private int callCount() {
		try (Cursor c = app.getContentResolver().query(CallLog.Calls.CONTENT_URI, null, null, null, null)) {
			return c.getCount();
		}
	}

	@Test
	public void networkChangePollsServerSettings() throws Exception {
		server.setSetting("callback_interval", 90);
		// A newer version on the server makes the poll report an update, which shows the
		// version_update_new toast.
		server.setSetting("version", 2);
		signedIn();// sends a connectivity change
		// The forward message being set is taken as the sign that the first poll's reply has been
		// stored.
		AppStart.runUntil(() -> app.getUserSettings().getForwardMsg() != null);
		assertEquals(1, server.requestCount("m_check"));
		assertEquals(60, app.getUserSettings().getCallbackInterval());
		assertTrue(app.getUserSettings().isAlipayEnabled());
		assertEquals(app.getString(R.string.version_update_new), ShadowToast.getTextOfLatestToast());
		// The VoIP action reaches the same receiver as a connectivity change, so it polls once
		// more.
		app.sendBroadcast(new Intent("action.mytalk.voip"));
		AppStart.runUntil(() -> server.requestCount("m_check") == 2);
		assertEquals(2, server.requestCount("m_check"));
		// Offline: nothing is polled.
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Marking the mobile network disconnected makes the next connectivity broadcast skip the
		// poll.
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.DISCONNECTED));
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		// runUntil returns when it gives up even if the condition is still false. This wait only
		// gives a request time to arrive, and the assert then checks that none did.
		AppStart.runUntil(() -> server.requestCount("m_check") > 2);
		assertEquals(2, server.requestCount("m_check"));
	}

	@Test
	public void moreTabRows() throws Exception {
		MainActivity main = signedIn();
		// Index 3 is the More tab, whose rows are checked here while signed in.
		main.pager.setCurrentItem(3);
		idle();
		assertEquals(3, main.gridAdapter.getSelectedIndex());
		assertEquals("13800138000", text(main, R.id.id_my_telephone));
		assertEquals("回拨", text(main, R.id.id_show_callmode));
		// The server's accounts have no caller display.
		assertEquals(main.getString(R.string.account_not_support), text(main, R.id.id_show_caller));
		// An account without caller display only gets a toast from this row.
		click(main, R.id.id_layout_caller);
		assertEquals(main.getString(R.string.dialer_caller_disable), ShadowToast.getTextOfLatestToast());
		click(main, R.id.id_layout_changepwd);
		assertEquals(PasswordActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		click(main, R.id.id_layout_cdr);
		assertEquals(CallLogListActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		click(main, R.id.id_layout_account);
		started(main, SingleWebActivity.class, ApiUrls.getUserInfoUrl("13800138000"));
		click(main, R.id.id_layout_help);
		assertEquals(main.getString(R.string.more_item_help), started(main, SingleWebActivity.class, ApiUrls.getHelpUrl()));
		// Tapping call mode gives the sys_callback_only toast instead of offering a choice.
		click(main, R.id.id_layout_callmode);
		assertEquals(main.getString(R.string.sys_callback_only), ShadowToast.getTextOfLatestToast());
		// The invite SMS body is the forward message from the polled settings, so the test waits
		// for the poll before tapping invite.
		AppStart.runUntil(() -> app.getUserSettings().getForwardMsg() != null);
		click(main, R.id.id_layout_invite);
		Intent sms = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals(app.getUserSettings().getForwardMsg(), sms.getStringExtra("sms_body"));
	}

	@Test
	public void callerDisplayChosenWhenAccountAllowsIt() throws Exception {
		MainActivity main = signedIn();
		// Enabling caller display on the server has no effect until the app queries the account
		// again. The wait below ends once the session reports it.
		server.setCallerEnabled("13800138000", true);
		main.pager.setCurrentItem(2);// the charge tab queries the empty account
		AppStart.runUntil(() -> app.getUserSession().isCallerEnable());
		main.pager.setCurrentItem(3);
		idle();
		click(main, R.id.id_layout_caller);
		// Item 1 of the choice dialog shows the caller and item 0 hides it. The choice is kept
		// both in the session and in the AccountProfile preferences under ShowCaller.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		idle();
		assertTrue(app.getUserSession().isShowCaller());
		assertTrue(app.getSharedPreferences("AccountProfile", 0).getBoolean("ShowCaller", false));
		assertEquals(main.getString(R.string.account_caller_show), text(main, R.id.id_show_caller));
		click(main, R.id.id_layout_caller);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		idle();
		assertEquals(main.getString(R.string.account_caller_hidden), text(main, R.id.id_show_caller));
	}

	@Test
	public void moreTabAsksSignedOutUserToLogIn() throws Exception {
		// The activity is built without signing in, so the More tab shows the signed-out label.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.pager.setCurrentItem(3);
		idle();
		assertEquals(main.getString(R.string.account_logout), text(main, R.id.id_my_telephone));
		click(main, R.id.id_layout_login);
		assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		// Each account row shows login_please and starts nothing while signed out. Resetting
		// toasts first stops an earlier toast from satisfying the check.
		for (int row : new int[] { R.id.id_layout_changepwd, R.id.id_layout_cdr, R.id.id_layout_caller }) {
			ShadowToast.reset();
			click(main, row);
			assertEquals(main.getString(R.string.login_please), ShadowToast.getTextOfLatestToast());
			assertNull(shadowOf(main).getNextStartedActivity());
		}
		// Signed in elsewhere (register): the account broadcast refreshes the label.
		AppStart.signIn(app, server, "13800138000", "secret");
		app.sendBroadcast(new Intent("action.mytalk.account"));
		idle();
		assertEquals("13800138000", text(main, R.id.id_my_telephone));
	}

	@Test
	public void updateDownloadsButRefusesForeignFile() throws Exception {
		// External storage must be mounted for the download to be written to its download folder.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		MainActivity main = signedIn();
		main.pager.setCurrentItem(3);
		idle();
		String latest = main.getString(R.string.version_update_lasted);
		click(main, R.id.id_layout_update);
		// With the server's default version the check finds nothing newer and shows the
		// version_update_lasted toast.
		AppStart.runUntil(() -> latest.equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(latest, ShadowToast.getTextOfLatestToast());
		server.setSetting("version", 2);
		click(main, R.id.id_layout_update);
		AppStart.runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		clickDialog(DialogInterface.BUTTON_POSITIVE);// update now
		clickDialog(DialogInterface.BUTTON_POSITIVE);// second prompt: ok
		// The downloading dialog closes when the download ends, which the wait below uses as its
		// signal.
		AlertDialog download = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(main.getString(R.string.version_update_downloading), shadowOf(download).getTitle().toString());
		AppStart.runUntil(() -> !download.isShowing());
		assertEquals(1, server.requestCount("download/update.apk"));
		// The archive fails the signature check: deleted, never installed.
		File dir = new File(Environment.getExternalStorageDirectory(), "download");
		assertEquals(0, dir.list().length);
		assertNull(shadowOf(main).getNextStartedActivity());
		// With the server stopped, the update check fails and shows the network_exception toast.
		server.stop();
		String failed = main.getString(R.string.network_exception);
		click(main, R.id.id_layout_update);
		AppStart.runUntil(() -> failed.equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(failed, ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Reads the current text of a TextView in the activity's layout.
	 */
	private static String text(MainActivity main, int id) {
		return ((TextView) main.findViewById(id)).getText().toString();
	}
}
