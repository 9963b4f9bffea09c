/*
 * Tests NotifyService's daily notice. One test creates the service and follows the posted
 * notification to the ContextActivity page that shows its text. The other runs MorningReminderTask
 * directly at chosen local times, then feeds handleNotifyResult replies with a link, without a
 * link and with an error. Every notice is checked under notification id 10.
 */
package com.teltenix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.teltenix.manager.ContextActivity;

import java.util.SimpleTimeZone;
import java.util.TimeZone;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowNotificationManager;

/**
 * The daily notice is asked for between 9:00 and 9:14 local time. The clock stays real: the
 * device's time zone is chosen so that local time is the wanted one now.
 */
public class NoticeTest extends AppTest {
	/**
	 * Saved when each test instance is created and restored after the test, so a shifted zone does
	 * not carry into other tests.
	 */
	private final TimeZone zone = TimeZone.getDefault();

	@After
	public void restoreZone() {
		TimeZone.setDefault(zone);
	}

	private static void localTime(int hour, int minute) {
		long day = 24 * 3600000L;
		// This is the offset that turns now's UTC time of day into the wanted one. At 01:00 UTC,
		// wanting 9:05 gives 545 - 60 = 485 minutes. At 20:00 UTC it gives 785 minutes, which is
		// over half a day, so it becomes -655, keeping the zone within twelve hours of UTC.
		long offset = Math.floorMod((hour * 60 + minute) * 60000L - System.currentTimeMillis() % day, day);
		TimeZone.setDefault(new SimpleTimeZone((int) (offset > day / 2 ? offset - day : offset), "device"));
	}

	private ShadowNotificationManager notices() {
		return shadowOf(manager());
	}

	private NotificationManager manager() {
		return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	@Test
	public void morningNoticeOpensItsText() throws Exception {
		AppStart.signIn(app, server, "13800138000", "secret");
		localTime(9, 5);
		Robolectric.buildService(NotifyService.class).create();
		AppStart.runUntil(() -> notices().size() > 0);
		Notification n = notices().getNotification(10);
		assertEquals("系统通知", n.extras.getString(Notification.EXTRA_TITLE));
		Intent open = shadowOf(n.contentIntent).getSavedIntent();
		// Building ContextActivity with the saved intent shows the page a tap on the notice would
		// open; its body holds the notice text from the server.
		ContextActivity page = Robolectric.buildActivity(ContextActivity.class, open).setup().get();
		assertEquals("本周末系统维护，回拨服务将暂停两小时。", ((TextView) page.findViewById(R.id.id_context_body)).getText().toString());
	}

	@Test
	public void noticeAskedOnlyFromNineToQuarterPastWhenSignedIn() throws Exception {
		NotifyService service = Robolectric.buildService(NotifyService.class).get();
		localTime(9, 5);
		// These runs are signed out at 9:05, then signed in at 8:59, 9:15 and 21:05; none of them
		// may ask the server for a notice.
		new MorningReminderTask(service).run();// signed out
		AppStart.signIn(app, server, "13800138000", "secret");
		for (int[] t : new int[][] { { 8, 59 }, { 9, 15 }, { 21, 5 } }) {
			localTime(t[0], t[1]);
			new MorningReminderTask(service).run();
		}
		// The wait only gives a stray request time to arrive and is expected to give up with the
		// count still zero.
		AppStart.runUntil(() -> server.requestCount("m_get_notify") > 0);
		assertEquals(0, server.requestCount("m_get_notify"));
		// 9:14 is the last minute inside the window, so this run asks once and posts a notice.
		localTime(9, 14);
		new MorningReminderTask(service).run();
		AppStart.runUntil(() -> notices().size() > 0);
		assertEquals(1, server.requestCount("m_get_notify"));
		// A notice with a link opens the link; an error reply shows nothing.
		service.handleNotifyResult(new JSONObject().put("error", 0).put("subject", "s").put("content", "c").put("url", "http://x.example/n"));
		assertEquals("http://x.example/n", shadowOf(notices().getNotification(10).contentIntent).getSavedIntent().getDataString());
		// A later notice without a link opens its own text, not the first one's.
		service.handleNotifyResult(new JSONObject().put("error", 0).put("subject", "s").put("content", "c"));
		assertEquals("c", shadowOf(notices().getNotification(10).contentIntent).getSavedIntent().getStringExtra("context"));
		// Cancelling first means the null check shows that the error reply posted nothing, instead
		// of finding the earlier notice.
		manager().cancelAll();
		service.handleNotifyResult(new JSONObject().put("error", 1).put("errmsg", "暂无通知"));
		assertNull(notices().getNotification(10));
	}
}
