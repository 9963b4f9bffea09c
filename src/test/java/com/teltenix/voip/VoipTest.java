/*
 * Tests the VoIP call screen. call() signs in, lands the app so that it fetches the SIP settings,
 * and configures the app's SIP client from them. It then sets Alice as the callee and opens
 * VoipActivity. SipManager.getLastCall returns the call the screen placed, and the tests push
 * states into it with reportState. They then check the state text, the call timer, the session's
 * pending flag and the newest call-log entry.
 */
package com.teltenix.voip;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.net.sip.SipAudioCall;
import android.net.sip.SipManager;
import android.os.Looper;
import android.provider.CallLog.Calls;
import android.widget.TextView;

import com.teltenix.AppStart;
import com.teltenix.AppTest;
import com.teltenix.R;
import com.teltenix.ServerConfig;
import com.teltenix.UserAccount;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class VoipTest extends AppTest {
	/**
	 * Kept so that a test can destroy the screen itself, as
	 * failedRegistrationClosesScreenAndStopsItsClock does.
	 */
	private ActivityController<VoipActivity> controller;

	/**
	 * Starts signed in with the server's SIP settings, configures the SIP client as
	 * MainActivity.updateVoipState does for VoIP (registering it or not) and opens the call screen
	 * for Alice as CallUtils does.
	 */
	private VoipActivity call(int port, boolean register) throws Exception {
		// Set before sign-in and landing, so the settings the app fetches while landing already
		// carry them.
		server.setSetting("uas", "sip.example");
		server.setSetting("uas_port", port);
		AppStart.signIn(app, server, "13800138000", "secret");
		AppStart.land(app);
		ServerConfig settings = app.getUserSettings();
		// A non-null uas means the settings reply has arrived and been stored.
		AppStart.runUntil(() -> settings.getUas() != null);
		UserAccount session = app.getUserSession();
		SipCallManager sip = app.getVoipClient();
		sip.setDomain(settings.getUas());
		sip.setPort(settings.getUasPort());
		sip.setUserName(session.getTelephone());
		sip.setPassword(session.getPassword());
		// When the client is left unregistered, the screen is expected to register it itself (the
		// second test checks registrationState 201).
		if (register) sip.register();
		app.setNumber("13912345678");
		app.setName("Alice Walker");
		controller = Robolectric.buildActivity(VoipActivity.class).setup();
		return controller.get();
	}

	/** The one call-log entry added after the first `after` as "number name type", else how many. */
	private String newestCall(int after) {
		// Rows are sorted by _id and only those above after are counted. The tests pass 5.
		Cursor c = app.getContentResolver().query(Calls.CONTENT_URI, new String[] { "number", "name", "type" },
				"_id>" + after, null, "_id");
		// Gives "number name type" only when exactly one row matches, e.g. "13912345678 Alice
		// Walker 2". Otherwise it gives "N entries", so a second row also fails the comparison.
		String s = c.getCount() == 1 && c.moveToNext() ? c.getString(0) + " " + c.getString(1) + " " + c.getInt(2) : c.getCount() + " entries";
		c.close();
		return s;
	}

	@Test
	public void answeredCallTalksAndLogsOutgoingOnHangUp() throws Exception {
		VoipActivity screen = call(5080, true);
		TextView state = screen.findViewById(R.id.id_call_state);
		TextView time = screen.findViewById(R.id.id_call_time);
		assertEquals("Alice Walker", ((TextView) screen.findViewById(R.id.id_call_name)).getText().toString());
		assertEquals("正在呼叫…", state.getText().toString());
		SipAudioCall far = SipManager.getLastCall();
		// Port 5080 appears in the URI. With 5060, the default SIP port, the second test expects
		// it left out.
		assertEquals("sip:13912345678@sip.example:5080", far.getPeerProfile().getUriString());
		far.reportState(6);
		// State changes are posted to the main looper, so the text updates only after idling.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("对方振铃…", state.getText().toString());
		far.reportState(8);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("通话中", state.getText().toString());
		assertTrue(far.isInCall());
		assertFalse(far.isMuted());
		// The timer follows real time, so this waits up to two seconds for the first tick.
		AppStart.runUntil(() -> time.getText().toString().equals("00:00:01"));
		assertEquals("00:00:01", time.getText().toString());
		screen.findViewById(R.id.id_btn_hangup).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("通话结束", state.getText().toString());
		assertEquals(SipAudioCall.READY_TO_CALL, far.getState());
		assertTrue(app.getUserSession().isPending());
		// Type 2 is CallLog.Calls.OUTGOING_TYPE. An answered call that is hung up is logged as
		// outgoing and leaves the session pending.
		assertEquals("13912345678 Alice Walker 2", newestCall(5));
		// The screen stays open briefly after hang-up and closes once a second of looper time has
		// passed.
		assertFalse(screen.isFinishing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(screen.isFinishing());
	}

	@Test
	public void unregisteredClientRegistersThenUnansweredOrBadCallFails() throws Exception {
		VoipActivity screen = call(5060, false);
		TextView state = screen.findViewById(R.id.id_call_state);
		assertEquals(201, app.getVoipClient().registrationState);
		SipAudioCall far = SipManager.getLastCall();
		assertEquals("sip:13912345678@sip.example", far.getPeerProfile().getUriString());
		// The call only rings (state 6) and never reaches state 8 before the hang-up, so it counts
		// as failed.
		far.reportState(6);
		screen.findViewById(R.id.id_btn_hangup).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("呼叫失败", state.getText().toString());
		assertEquals(SipAudioCall.READY_TO_CALL, far.getState());
		assertFalse(app.getUserSession().isPending());
		// Type 3 is CallLog.Calls.MISSED_TYPE. An unanswered call is logged as missed and does not
		// set pending.
		assertEquals("13912345678 Alice Walker 3", newestCall(5));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(screen.isFinishing());
		// A number the SIP stack cannot address fails at once and logs nothing.
		app.setNumber("139 1234 5678");
		screen = Robolectric.buildActivity(VoipActivity.class).setup().get();
		assertEquals("呼叫失败", ((TextView) screen.findViewById(R.id.id_call_state)).getText().toString());
		// The same call object as before means the new screen placed no call for this number.
		assertSame(far, SipManager.getLastCall());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertTrue(screen.isFinishing());
		// Still only the one entry from the first call: the unaddressable number added none.
		assertEquals("13912345678 Alice Walker 3", newestCall(5));
	}

	@Test
	public void failedRegistrationClosesScreenAndStopsItsClock() throws Exception {
		VoipActivity screen = call(5060, true);
		TextView time = screen.findViewById(R.id.id_call_time);
		// Reports the failure straight to the client's listener. The profile argument is null.
		app.getVoipClient().registrationListener.onRegistrationFailed(null, -4, "refused");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals("注册失败", ((TextView) screen.findViewById(R.id.id_call_state)).getText().toString());
		assertTrue(screen.isFinishing());
		// Destroyed explicitly, since Robolectric does not destroy a finishing activity by itself.
		controller.destroy();
		String shown = time.getText().toString();
		// Real time passes as well as looper time, so a timer still running on either would have
		// changed the text.
		Thread.sleep(1500);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(shown, time.getText().toString());
	}
}
