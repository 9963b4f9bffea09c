/*
 * Checks which screen the app lands on at start: WelcomeActivity when signed out, and MainActivity
 * listing the device's merged call log when signed in.
 */
package com.teltenix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;

import com.teltenix.dialer.CallRecord;

import org.junit.Test;

public class StartTest extends AppTest {

	@Test
	public void signedOutStartOpensWelcome() throws Exception {
		Activity screen = AppStart.land(app);
		assertTrue(screen instanceof WelcomeActivity);
		// The call logs are loaded even when the user lands on the welcome screen.
		assertTrue(app.getCallLogs() != null);
	}

	@Test
	public void signedInStartOpensDialerListingDeviceCalls() throws Exception {
		AppStart.signIn(app, server, "13800138000", "secret");
		Activity screen = AppStart.land(app);
		assertTrue(screen instanceof MainActivity);
		ListView list = screen.findViewById(R.id.id_calllog_listview);
		// Five calls, the two of 13800138000 merged, newest first.
		assertEquals(4, list.getAdapter().getCount());
		assertEquals("13800138000", ((CallRecord) list.getAdapter().getItem(0)).getNumber());
		// The top row stands for both calls of its number.
		assertEquals(2, ((CallRecord) list.getAdapter().getItem(0)).getCount());
	}
}
