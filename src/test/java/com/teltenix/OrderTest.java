/*
 * Robolectric tests of the callback order screen. Each case signs in against the test server
 * inherited from AppTest and opens OrderActivity, either from a call-log tap or directly. Most
 * cases then wait for the countdown text to appear before acting. The phone helper drives the
 * app's call-state handling through the telephony shadow and a PHONE_STATE broadcast, so each
 * app.getCallState() assertion follows one simulated transition. Server effects are checked by
 * counting m_order and m_cancel requests, and UI effects by isFinishing, toasts and the dialer's
 * call-log adapter.
 */
package com.teltenix;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.provider.CallLog.Calls;
import android.telephony.TelephonyManager;
import android.widget.ListView;
import android.widget.TextView;

import com.teltenix.dialer.CallRecord;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class OrderTest extends AppTest {
	/**
	 * The main screen opened by order(), kept so a test can still read its call-log list after the
	 * order screen has closed.
	 */
	private Activity main;

	/** Taps Alice's row in the dialer's call log and opens the callback screen it starts. */
	private OrderActivity order() throws Exception {
		AppStart.signIn(app, server, "13800138000", "secret");
		main = AppStart.land(app);
		// Contacts must be loaded first so call-log rows carry names; the order screen later shows
		// the name next to the number.
		AppStart.runUntil(() -> app.getContacts() != null);
		// Row 1 is the second merged entry of the call log, not the top one.
		shadowOf((ListView) main.findViewById(R.id.id_calllog_listview)).performItemClick(1);
		OrderActivity order = (OrderActivity) AppStart.launchNext(main);
		TextView timeout = order.findViewById(R.id.id_order_timeout);
		// The countdown text only starts with this prefix once the order reply is in, so the
		// m_order count below is checked after the request has completed.
		AppStart.runUntil(() -> timeout.getText().toString().startsWith("回拨成功"));
		assertEquals(1, server.requestCount("m_order"));
		return order;
	}

	/** The phone's call state as the system broadcasts it. */
	private void phone(int state) {
		// The state is set before the broadcast so the receiver reads the new state, and idling
		// the main looper delivers the broadcast before the caller asserts.
		shadowOf(app.getSystemService(TelephonyManager.class)).setCallState(state);
		app.sendBroadcast(new Intent("android.intent.action.PHONE_STATE"));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void callbackRingsClosesOrderAndRewritesCallLog() throws Exception {
		OrderActivity order = order();
		assertEquals("Alice Walker(13912345678)", ((TextView) order.findViewById(R.id.id_order_username)).getText().toString());
		// Another call ending before the callback rings leaves the call log and the wait alone.
		phone(TelephonyManager.CALL_STATE_IDLE);
		// An IDLE that arrives before any ring keeps the app in callback mode, still waiting.
		assertEquals(CallReceiver.CallStatusCallbackMode, app.getCallState());
		assertFalse(order.isFinishing());
		// The first RINGING while waiting is taken as the callback, so the order screen closes and
		// the state moves to online.
		phone(TelephonyManager.CALL_STATE_RINGING);
		assertTrue(order.isFinishing());
		assertEquals(CallReceiver.CallStatusOnline, app.getCallState());
		// The newest broadcast the app sent must be a MEDIA_BUTTON intent, sent when the callback
		// rings.
		assertEquals("android.intent.action.MEDIA_BUTTON", shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1).getAction());
		// Puts the callback's incoming entry into the call log so that the app has an incoming row
		// to rewrite after the call ends.
		ContentValues ring = new ContentValues();
		ring.put(Calls.NUMBER, "95013");
		ring.put(Calls.TYPE, Calls.INCOMING_TYPE);
		ring.put(Calls.DATE, System.currentTimeMillis());
		app.getContentResolver().insert(Calls.CONTENT_URI, ring);
		// OFFHOOK then IDLE ends the call; only after that is the state idle and the dialed number
		// cleared.
		phone(TelephonyManager.CALL_STATE_OFFHOOK);
		phone(TelephonyManager.CALL_STATE_IDLE);
		assertEquals(CallReceiver.CallStatusIdle, app.getCallState());
		assertNull(app.getNumber());
		// The session is left pending, and ending the call sends no m_cancel.
		assertTrue(app.getUserSession().isPending());
		assertEquals(0, server.requestCount("m_cancel"));
		ListView list = main.findViewById(R.id.id_calllog_listview);
		// The call log is rewritten asynchronously, so the test waits until the top row is the
		// dialed number.
		AppStart.runUntil(() -> ((CallRecord) list.getAdapter().getItem(0)).getNumber().equals("13912345678"));
		// The callback's incoming entry is now the outgoing call to Alice; older incoming ones stay.
		CallRecord alice = (CallRecord) list.getAdapter().getItem(0);
		// Type 2 is Calls.OUTGOING_TYPE, and count 2 shows the rewritten entry merged with the
		// earlier call to the same number.
		assertEquals("13912345678 Alice Walker 2 2", alice.getNumber() + " " + alice.getName() + " " + alice.getType() + " " + alice.getCount());
		assertEquals(Calls.INCOMING_TYPE, ((CallRecord) list.getAdapter().getItem(1)).getType());
	}

	@Test
	public void cancelButtonCancelsConfirmedOrderAtServer() throws Exception {
		OrderActivity order = order();
		order.findViewById(R.id.id_order_cancel).performClick();
		// The call state goes idle at once on the click, while the screen only finishes after the
		// cancel request, hence the wait.
		assertEquals(CallReceiver.CallStatusIdle, app.getCallState());
		AppStart.runUntil(order::isFinishing);
		assertTrue(order.isFinishing());
		assertEquals(1, server.requestCount("m_cancel"));
		// With the order cancelled, a later ring is not taken for the callback.
		phone(TelephonyManager.CALL_STATE_RINGING);
		assertEquals(CallReceiver.CallStatusIdle, app.getCallState());
		// The last broadcast must not carry the order action, showing the ring was not passed on
		// to an order screen.
		assertNotEquals("action.mytalk.order", shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1).getAction());
	}

	@Test
	public void countdownShowsDownToZeroThenCancels() throws Exception {
		OrderActivity order = order();
		TextView timeout = order.findViewById(R.id.id_order_timeout);
		// Strips every non-digit from the countdown text to get the seconds left; for example a
		// text ending "(30)" gives 30.
		int left = Integer.parseInt(timeout.getText().toString().replaceAll("\\D", ""));
		// Message 20 is one countdown tick, dispatched synchronously, so exactly left ticks bring
		// the display to zero.
		for (int i = 0; i < left; i++) order.handler.dispatchMessage(order.handler.obtainMessage(20));
		assertEquals("回拨成功，请等待来电(0)", timeout.getText().toString());
		assertFalse(order.isFinishing());
		// One tick past zero makes the screen cancel the order: it finishes and sends m_cancel
		// once.
		order.handler.dispatchMessage(order.handler.obtainMessage(20));
		AppStart.runUntil(() -> order.isFinishing() && server.requestCount("m_cancel") == 1);
		assertTrue(order.isFinishing());
		assertEquals(1, server.requestCount("m_cancel"));
	}

	@Test
	public void screenClosedBySystemStopsCountdownAndReceiver() throws Exception {
		AppStart.signIn(app, server, "13800138000", "secret");
		// The number is set directly and the activity built on its own, so only the order screen's
		// own lifecycle is exercised.
		app.setNumber("13912345678");
		ActivityController<OrderActivity> screen = Robolectric.buildActivity(OrderActivity.class).setup();
		TextView timeout = screen.get().findViewById(R.id.id_order_timeout);
		AppStart.runUntil(() -> timeout.getText().toString().startsWith("回拨成功"));
		// After destroy, a real 1.5 second pause followed by an idle would run any tick still
		// queued; an unchanged text shows the countdown stopped.
		screen.destroy();
		String shown = timeout.getText().toString();
		Thread.sleep(1500);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(shown, timeout.getText().toString());
		// No receiver for the order action may stay registered once the screen is destroyed.
		assertTrue(shadowOf(app).getReceiversForIntent(new Intent("action.mytalk.order")).isEmpty());
	}

	@Test
	public void refusedOrFailedOrderClosesWithMessage() throws Exception {
		// Not signed in: the server refuses the order and its message is shown.
		app.setNumber("13912345678");
		// setup() runs create through resume, which sends the order request.
		OrderActivity order = Robolectric.buildActivity(OrderActivity.class).setup().get();
		AppStart.runUntil(order::isFinishing);
		assertTrue(order.isFinishing());
		assertEquals("该号码尚未注册", ShadowToast.getTextOfLatestToast());
		order.findViewById(R.id.id_order_cancel).performClick();
		// No network: the request fails.
		AppStart.signIn(app, server, "13800138000", "secret");
		// Clearing http.proxyHost makes the order request fail, which gives the network-error
		// toast.
		System.clearProperty("http.proxyHost");
		order = Robolectric.buildActivity(OrderActivity.class).setup().get();
		AppStart.runUntil(order::isFinishing);
		assertTrue(order.isFinishing());
		assertEquals("网络异常", ShadowToast.getTextOfLatestToast());
		// A failed order puts the call state back to idle and sends no cancel.
		assertEquals(CallReceiver.CallStatusIdle, app.getCallState());
		assertEquals(0, server.requestCount("m_cancel"));
	}
}
