/*
 * Robolectric tests of the charge tab and its card and Alipay screens. openTab signs in, waits for
 * the server settings and the account balance, and selects tab 2; open(i) taps a charge method and
 * starts the screen it launched. click() returns the toast that follows a click, so each step
 * checks the message the user sees. Server flags, paid state and request counts are set and read
 * on the test server. A finished screen's result is handed back to the main screen with
 * receiveResult, and resume() plays the pause and resume of returning to it.
 */
package com.teltenix.charge;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.alipay.android.app.sdk.AliPay;
import com.teltenix.AppStart;
import com.teltenix.AppTest;
import com.teltenix.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** J13 charge tab, J14 card charge, J15 Alipay charge, as a signed-in user runs them. */
public class ChargeTest extends AppTest {
	/**
	 * The signed-in user's number, also used to read that account's balance on the server.
	 */
	static final String TEL = "13800138000";
	Activity main;
	ListView list;

	@After
	public void unpay() {
		// AliPay's paid flag is static, so it is reset after each test to leave the next one
		// unpaid.
		AliPay.setPaid(false);
	}

	/** Signs in, lands on the main screen and taps the charge tab once the server settings are in. */
	private void openTab() throws Exception {
		AppStart.signIn(app, server, TEL, "secret");
		main = AppStart.land(app);
		// Version 1 shows the server settings have arrived, and the tab's method list depends on
		// them.
		AppStart.runUntil(() -> app.getUserSettings().getVersion() == 1);
		((GridView) main.findViewById(R.id.id_main_tabs)).performItemClick(null, 2, 0);
		// A positive amount shows the tab's account query has been answered.
		AppStart.runUntil(() -> app.getUserSession().getAmount() > 0);
		list = main.findViewById(R.id.id_charge_listview);
	}

	private String text(int id) {
		return ((TextView) main.findViewById(id)).getText().toString();
	}

	/** Taps charge method i and opens the screen it started. */
	private Activity open(int i) throws Exception {
		list.performItemClick(null, i, 0);
		return AppStart.launchNext(main);
	}

	/** Clicks the view and returns the toast that follows. */
	private String click(Activity a, int id) throws Exception {
		// Counting toasts before the click lets the wait catch a new toast even when its text
		// repeats the previous one.
		int n = ShadowToast.shownToastCount();
		a.findViewById(id).performClick();
		AppStart.runUntil(() -> ShadowToast.shownToastCount() > n);
		return ShadowToast.getTextOfLatestToast();
	}

	private void resume() {
		// Pause then resume, as when returning to the main screen; idling runs whatever onResume
		// posts, such as a balance query.
		ShadowInstrumentation.getInstrumentation().callActivityOnPause(main);
		ShadowInstrumentation.getInstrumentation().callActivityOnResume(main);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void chargeTabShowsServerBalanceAndMethods() throws Exception {
		openTab();
		// The balance is shown with two decimals.
		assertEquals("账户余额： 10.00 元", text(R.id.id_account_amount));
		assertEquals("有效期至： 2027-12-31", text(R.id.id_account_expired));
		// With the default flags there are two methods: card at position 0 and Alipay at position
		// 1.
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("支付宝充值", ((ChargeItem) list.getAdapter().getItem(1)).label);
	}

	@Test
	public void cardChargeRefusedUnpaidThenCredited() throws Exception {
		openTab();
		Activity card = open(0);
		((EditText) card.findViewById(R.id.id_charge_number)).setText("880000000001");
		((EditText) card.findViewById(R.id.id_charge_password)).setText("135790");
		// While billing is unpaid, the card is refused and the screen stays open.
		assertEquals("充值卡无效或支付未完成", click(card, R.id.id_charge_execute));
		assertFalse(card.isFinishing());

		server.setBillingPaid(true);
		assertEquals("充值成功", click(card, R.id.id_charge_execute));
		assertTrue(card.isFinishing());
		// The balance goes from 10 to 60 on the server; handing the card screen's result to the
		// main screen redraws the balance from that.
		assertEquals(60.0, server.amountOf(TEL), 1e-9);
		shadowOf(main).receiveResult(card.getIntent(), shadowOf(card).getResultCode(), null);
		assertEquals("账户余额： 60.00 元", text(R.id.id_account_amount));
	}

	@Test
	public void alipayChargeCancelledUnpaidThenPaidRequeries() throws Exception {
		openTab();
		Activity pay = open(1);
		Spinner spinner = pay.findViewById(R.id.spinner);
		AppStart.runUntil(() -> spinner.getAdapter() != null);
		// The spinner lists the three packages of the server's pay list.
		assertEquals(3, spinner.getAdapter().getCount());
		// While AliPay is unpaid it reports a cancel by the user, and the screen stays open.
		assertEquals("用户中途取消", click(pay, R.id.id_alipay_charge));
		assertFalse(pay.isFinishing());

		AliPay.setPaid(true);
		pay.findViewById(R.id.id_alipay_charge).performClick();
		AppStart.runUntil(pay::isFinishing);
		// After paying, the session is pending until a later query confirms the balance.
		assertTrue(app.getUserSession().isPending());
		// The server credits a payment on its own; the app learns of it by querying again.
		server.addAccount(TEL, "secret", 40.0, 0, "2027-12-31");
		shadowOf(main).receiveResult(pay.getIntent(), shadowOf(pay).getResultCode(), null);
		// On resume the pending session sends a second m_query, which reads the new 40.00 balance.
		resume();
		AppStart.runUntil(() -> text(R.id.id_account_amount).contains("40.00"));
		assertEquals("账户余额： 40.00 元", text(R.id.id_account_amount));
		assertEquals(2, server.requestCount("m_query"));
	}

	/** Sends the tab an account query reply, as HttpTask does. */
	private void reply(String json) throws Exception {
		((ChargeListAdapter) list.getAdapter()).fragment.handler.obtainMessage(5, new JSONObject(json)).sendToTarget();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void balanceShowsMoneyOrMinutesRedrawnOnlyOnRealChange() throws Exception {
		openTab();
		resume();
		// Resuming with a positive balance sends no further query, so the count is still the one
		// from opening the tab.
		assertEquals(1, server.requestCount("m_query"));
		// 10.000001 is no real change from 10, so nothing is redrawn and the old expiry stays even
		// though the reply carries a new one.
		reply("{error:0,uid:1,amount:10.000001,duration:0,expired:'2029-01-01'}");
		assertEquals("有效期至： 2027-12-31", text(R.id.id_account_expired));
		// A reply without amount but with 90 minutes switches the balance line to minutes, and the
		// expiry is updated.
		reply("{error:0,uid:1,duration:90,expired:'2029-01-01'}");
		assertEquals("剩余时长： 90 分钟", text(R.id.id_account_amount));
		assertEquals("有效期至： 2029-01-01", text(R.id.id_account_expired));
		reply("{error:0,uid:1,duration:91}");
		assertEquals("剩余时长： 91 分钟", text(R.id.id_account_amount));
		// A reply with error 1 is ignored and the display is left unchanged.
		reply("{error:1,uid:1,amount:3}");
		assertEquals("剩余时长： 91 分钟", text(R.id.id_account_amount));
		// minutes left: not an empty balance, so no query
		resume();
		assertEquals(1, server.requestCount("m_query"));
	}

	@Test
	public void chargeListFollowsServerFlags() throws Exception {
		// Alipay is turned off and three other methods on; the list shows them in a fixed order
		// after the card.
		server.setSetting("alipay", false);
		server.setSetting("weixin", true);
		server.setSetting("cmcc", true);
		server.setSetting("ctc", true);
		openTab();
		String labels = "";
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			labels += ((ChargeItem) list.getAdapter().getItem(i)).label + ";";
		}
		// The card label quotes the app name.
		assertEquals("\"" + main.getString(R.string.app_name) + "\"充值卡充值;微信充值;移动充值卡;电信充值卡;", labels);
		// only card and Alipay open a screen
		list.performItemClick(null, 1, 0);
		// Positions 1 and 3 have no screen of their own, so tapping them starts nothing.
		list.performItemClick(null, 3, 0);
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void cardFormChecksFieldsInOrderAndCreditsOnlyOwnNumber() throws Exception {
		openTab();
		Activity card = open(0);
		EditText phone = card.findViewById(R.id.id_charge_phone);
		EditText number = card.findViewById(R.id.id_charge_number);
		EditText password = card.findViewById(R.id.id_charge_password);
		// Fields are checked in order, and each failing field takes focus; a 10-digit phone fails
		// first, and no m_charge is sent until all of them pass.
		phone.setText("1390013900");
		assertEquals("请输入正确的充值号码", click(card, R.id.id_charge_execute));
		assertTrue(phone.isFocused());
		phone.setText("13900139000");
		assertEquals("请输入充值卡卡号", click(card, R.id.id_charge_execute));
		assertTrue(number.isFocused());
		number.setText("880000000002");
		assertEquals("请输入充值卡密码", click(card, R.id.id_charge_execute));
		assertTrue(password.isFocused());
		assertEquals(0, server.requestCount("m_charge"));

		password.setText("246800");
		server.addAccount("13900139000", "other", 0, 0, "");
		server.setBillingPaid(true);
		JSONArray cards = new JSONArray("[{number:'880000000002',password:'246800',value:100}]");
		server.setSetting("cards", new JSONArray("[1]")); // the server fails
		assertEquals("网络异常", click(card, R.id.id_charge_execute));
		// The loading overlay is hidden again after the failed request.
		assertEquals(View.GONE, card.findViewById(R.id.id_layout_loading).getVisibility());
		server.setSetting("cards", cards);
		// another number: credited there, the screen closes without touching the user's account
		assertEquals("充值成功", click(card, R.id.id_charge_execute));
		assertTrue(card.isFinishing());
		assertEquals(100.0, server.amountOf("13900139000"), 1e-9);
		// Charging another number finishes with RESULT_CANCELED, so the user's own amount stays
		// 10.
		assertEquals(Activity.RESULT_CANCELED, shadowOf(card).getResultCode());
		assertEquals(10.0, app.getUserSession().getAmount(), 1e-9);
	}

	@Test
	public void alipayRefusesBeforeListThenPaysPackageAtPosition() throws Exception {
		openTab();
		server.setSetting("paylist", new JSONArray("[1]")); // the server fails
		Activity pay = open(1);
		AppStart.runUntil(() -> pay.findViewById(R.id.id_layout_loading).getVisibility() == View.GONE);
		// With the pay list failing there is no package to pick, so the submit is refused before
		// any other check.
		assertEquals("请选择充值套餐", click(pay, R.id.id_alipay_charge));
		((EditText) pay.findViewById(R.id.id_alipay_phone)).setText("1380013800");
		// A 10-digit phone is rejected, and no m_pay request has been sent yet.
		assertEquals("请输入正确的手机号码", click(pay, R.id.id_alipay_charge));
		assertEquals(0, server.requestCount("m_pay"));

		server.setSetting("paylist", new JSONArray("[{payid:7,title:A,price:5},{payid:3,title:B,price:9}]"));
		// The start time is the lower bound for the clock part of the trade ids checked below.
		long start = System.currentTimeMillis();
		Activity pay2 = open(1);
		Spinner spinner = pay2.findViewById(R.id.spinner);
		AppStart.runUntil(() -> spinner.getAdapter() != null);
		// package A is withdrawn once the list is read: only B (payid 3) gets an order
		server.setSetting("paylist", new JSONArray("[{payid:3,title:B,price:9}]"));
		// Position 1 is package B, still on the server, so its order reaches AliPay, which reports
		// a cancel while unpaid; position 0 is A, now withdrawn, so its order fails.
		spinner.setSelection(1);
		assertEquals("用户中途取消", click(pay2, R.id.id_alipay_charge));
		spinner.setSelection(0);
		assertEquals("支付宝下单失败", click(pay2, R.id.id_alipay_charge));
		// each submit makes a trade id of 15 digits, led by the millisecond clock
		int ids = 0;
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("ChargeAlipayActivity")) {
			if (item.msg.startsWith("TradeID:")) {
				ids++;
				assertTrue(item.msg, item.msg.matches("TradeID:\\d{15}"));
				// Characters 8 to 21 are the 13-digit millisecond clock that follows "TradeID:",
				// leaving 2 further digits.
				long clock = Long.parseLong(item.msg.substring(8, 21));
				assertTrue(clock >= start && clock <= System.currentTimeMillis());
			}
		}
		// Both submits log a trade id, including the one whose order failed.
		assertEquals(2, ids);
	}
}
