/*
 * Tests the dialer screen. open() adds calls to the device call log, four values per call, and
 * then signs in. press() replays a script of key codes: a positive view id is a click, a negative
 * id is a long press, and 0 to 4 pick a menu item, with the main looper idled after each. The
 * cases cover typed digits and their tones, list filtering by the typed prefix, dialing through
 * OrderActivity, the number and call-log menus, the per-number history, and the list's merging,
 * ages and highlight.
 */
package com.teltenix.dialer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.CallLog.Calls;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.teltenix.AppStart;
import com.teltenix.AppTest;
import com.teltenix.OrderActivity;
import com.teltenix.R;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowToneGenerator;

public class DialerTest extends AppTest {
	/**
	 * Class name compared with the component of each started activity.
	 */
	private static final String ORDER = OrderActivity.class.getName();
	private static final int LIST = R.id.id_calllog_listview;
	private Activity main;
	private ListView list;
	private TextView number;

	/** Adds calls (number, minutes ago, type, seconds) to the device, then starts signed in. */
	private void open(Object... calls) throws Exception {
		for (int i = 0; i < calls.length; i += 4) {
			ContentValues v = new ContentValues();
			v.put(Calls.NUMBER, (String) calls[i]);
			// 60000L makes the product long, because 400 days ago is 400 × 1440 × 60000 =
			// 34,560,000,000 ms, which overflows int.
			v.put(Calls.DATE, System.currentTimeMillis() - (Integer) calls[i + 1] * 60000L);
			v.put(Calls.TYPE, (Integer) calls[i + 2]);
			v.put(Calls.DURATION, (Integer) calls[i + 3]);
			app.getContentResolver().insert(Calls.CONTENT_URI, v);
		}
		AppStart.signIn(app, server, "13800138000", "secret");
		main = AppStart.land(app);
		AppStart.runUntil(() -> app.getContacts() != null);
		list = main.findViewById(LIST);
		number = main.findViewById(R.id.id_number);
	}

	/**
	 * A view id clicks that view; minus an id long-presses it as a finger does (minus the list id
	 * long-presses the row given next); 0 to 4 pick that item of the menu shown.
	 */
	private void press(int... keys) {
		for (int i = 0; i < keys.length; i++) {
			if (keys[i] == -LIST) {
				// The row index follows the list id in the script, so i is advanced past it, and
				// the listener is called directly with no view.
				list.getOnItemLongClickListener().onItemLongClick(list, null, keys[++i], 0);
			} else if (keys[i] < 0) {
				View view = main.findViewById(-keys[i]);
				// Down, then one second of looper time, then up at t+1000 gives the view's handler
				// time to see a long press.
				long t = SystemClock.uptimeMillis();
				view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
				view.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, 5, 5, 0));
			} else if (keys[i] < 5) {
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(keys[i]);
			} else {
				main.findViewById(keys[i]).performClick();
			}
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	@Test
	public void keypadTypesWithTonesFiltersAndDials() throws Exception {
		open();
		// Clears recorded tones so their indices line up with this test's key presses.
		ShadowToneGenerator.reset();
		press(R.id.num1, R.id.num2, R.id.num3, R.id.num4, R.id.num5, R.id.num6, R.id.num7, R.id.num8,
				R.id.num9, R.id.num0, R.id.star);
		// The 11th digit brings the full-number toast; the hash typed after it shows no second
		// toast.
		assertEquals("号码已满11位，点击号码即可拨打", ShadowToast.getTextOfLatestToast());
		press(R.id.hash);
		assertEquals(1, ShadowToast.shownToastCount());
		assertEquals("1234567890*#", number.getText().toString());
		// Each digit plays its own value as its tone, star plays 10 and hash plays 11.
		int[] tones = { 1, 2, 3, 4, 5, 6, 7, 8, 9, 0, 10, 11 };
		for (int i = 0; i < tones.length; i++)
			assertEquals(tones[i], ShadowToneGenerator.getPlayedTones().get(i).type());
		// Long-pressing backspace clears the whole number and brings back all 4 rows.
		press(-R.id.id_backspace);
		assertEquals("", number.getText().toString());
		assertEquals(4, list.getAdapter().getCount());
		// Tapping an empty number dials nothing.
		press(R.id.id_number);
		assertNull(shadowOf(main).getNextStartedActivity());
		// The prefix 139 matches one row, and backspacing to 13 matches two.
		press(R.id.num1, R.id.num3, R.id.num9);
		assertEquals(1, list.getAdapter().getCount());
		press(R.id.id_backspace);
		assertEquals("13", number.getText().toString());
		assertEquals(2, list.getAdapter().getCount());
		press(R.id.id_hide_show);
		assertEquals(View.GONE, main.findViewById(R.id.id_keyboard).getVisibility());
		press(R.id.id_hide_show);
		assertEquals(View.VISIBLE, main.findViewById(R.id.id_keyboard).getVisibility());
		// Tapping the number dials it even when it is short, such as "13".
		press(R.id.id_number);
		assertEquals(ORDER, shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		assertEquals("13", app.getNumber());
	}

	@Test
	public void numberMenuPastesCallsTextsAndCopies() throws Exception {
		open();
		ClipboardManager clip = main.getSystemService(ClipboardManager.class);
		// Item 3 of the number menu pastes; with an empty clipboard it shows a toast.
		press(-R.id.id_number, 3);
		assertEquals("剪贴板为空", ShadowToast.getTextOfLatestToast());
		// Pasting drops the plus sign, spaces and dashes, leaving 11 digits that filter the list
		// to one row.
		clip.setPrimaryClip(ClipData.newPlainText("n", "+138 0013-8000"));
		press(-R.id.id_number, 3);
		assertEquals("13800138000", number.getText().toString());
		assertEquals(1, list.getAdapter().getCount());
		press(-R.id.id_number);
		assertEquals("13800138000", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		// The long press opens the menu only; it does not dial as well.
		assertNull(shadowOf(main).getNextStartedActivity());
		press(0);
		assertEquals(ORDER, shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		assertEquals("张伟", app.getName());
		// Item 1 opens an smsto: message and item 2 copies the number.
		press(-R.id.id_number, 1);
		assertEquals("smsto:13800138000", shadowOf(main).getNextStartedActivity().getDataString());
		press(-R.id.id_number, 2);
		assertEquals("13800138000", clip.getPrimaryClip().getItemAt(0).getText());
	}

	@Test
	public void callLogTapCallsAndMenuActs() throws Exception {
		open();
		shadowOf(list).performItemClick(1);
		assertEquals(ORDER, shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		assertEquals("13912345678", app.getNumber());
		assertEquals("Alice Walker", app.getName());
		// Long-press row 2 and pick item 0 to dial that number.
		press(-LIST, 2, 0);
		assertEquals(ORDER, shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		assertEquals("15011112222", app.getNumber());
		press(-LIST, 2, 3);
		Intent insert = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_INSERT, insert.getAction());
		assertEquals("15011112222", insert.getStringExtra("phone"));
		// Row 3's number is already a contact, so adding it shows a toast and starts nothing.
		press(-LIST, 3, 3);
		assertEquals("该号码已在通讯录中", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(main).getNextStartedActivity());
		press(-LIST, 0, 1);
		assertEquals("smsto:13800138000", shadowOf(main).getNextStartedActivity().getDataString());
		// Item 2 opens the history, passing the number and the contact's name as extras.
		press(-LIST, 0, 2);
		Intent history = shadowOf(main).getNextStartedActivity();
		assertEquals("13800138000", history.getStringExtra("tel"));
		assertEquals("张伟", history.getStringExtra("name"));
		// Item 4 deletes after the confirm; the list reloads with one row fewer, and the next
		// number moves to the top.
		press(-LIST, 0, 4);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppStart.runUntil(() -> list.getAdapter().getCount() == 3);
		assertEquals("13912345678", ((CallRecord) list.getAdapter().getItem(0)).getNumber());
	}

	@Test
	public void historyListsEachCallOfOneNumber() throws Exception {
		// Adds two older calls of the top number, 4000 and 5000 minutes ago, to its two existing
		// ones.
		open("13800138000", 4000, Calls.MISSED_TYPE, 45, "13800138000", 5000, Calls.OUTGOING_TYPE, 3725);
		press(-LIST, 0, 2);
		Activity history = AppStart.launchNext(main);
		assertEquals("张伟", ((TextView) history.findViewById(R.id.id_calllog_title)).getText().toString());
		ListView rows = history.findViewById(LIST);
		// Durations drop leading zero units, so 45 s shows as 45秒, while 3725 s gives 1小时2分5秒.
		String[] durations = { "2分5秒", "1分0秒", "45秒", "1小时2分5秒" };
		int[] icons = { R.drawable.call_log_type_in, R.drawable.call_log_type_out, R.drawable.call_log_type_miss,
				R.drawable.call_log_type_out };
		assertEquals(4, rows.getAdapter().getCount());
		for (int i = 0; i < 4; i++) {
			View row = rows.getAdapter().getView(i, null, rows);
			assertEquals(durations[i], ((TextView) row.findViewById(R.id.id_calllog_timelong)).getText().toString());
			assertEquals(icons[i], shadowOf(row.findViewById(R.id.id_calllog_director).getBackground()).getCreatedFromResId());
		}
		history.findViewById(R.id.id_calllog_back).performClick();
		assertTrue(history.isFinishing());
	}

	@Test
	public void listMergesPrivateCallsAgesAndHighlightsMatches() throws Exception {
		// Null and "-1" numbers show as private; the null calls now and one minute ago merge into
		// a row counting 2, and ages of 40 and 400 days show as a month and a year.
		open(null, 0, Calls.MISSED_TYPE, 0, null, 1, Calls.INCOMING_TYPE, 0, "-1", 40 * 1440, Calls.INCOMING_TYPE, 0,
				"075512345678", 400 * 1440, Calls.OUTGOING_TYPE, 0);
		String[] shown = { "私人号码 私人号码 刚才 2", "张伟 13800138000 15分钟前 2", "Alice Walker 13912345678 90分钟前 1",
				"15011112222 15011112222 4小时前 1", "李娜 01062345678 1天前 1", "私人号码 私人号码 1个月前 1",
				"075512345678 075512345678 1年前 1" };
		int[] icons = { R.drawable.icon_log_missed, R.drawable.icon_log_incoming, R.drawable.icon_log_outgoing,
				R.drawable.icon_log_missed };
		assertEquals(7, list.getAdapter().getCount());
		for (int i = 0; i < 7; i++) {
			View row = list.getAdapter().getView(i, null, list);
			String text = "";
			for (int id : new int[] { R.id.id_calllog_name, R.id.id_calllog_number, R.id.id_calllog_recent, R.id.id_calllog_count })
				text += " " + ((TextView) row.findViewById(id)).getText();
			assertEquals(" " + shown[i], text);
			// The count badge's background follows the row's call type.
			if (i < 4)
				assertEquals(icons[i], shadowOf(row.findViewById(R.id.id_calllog_count).getBackground()).getCreatedFromResId());
		}
		// Typing 13 wraps every occurrence of the prefix in the matched number in a red font tag.
		press(R.id.num1, R.id.num3);
		assertEquals(2, list.getAdapter().getCount());
		CallRecord first = (CallRecord) list.getAdapter().getItem(0);
		String red = "<font color='#cc0000'>13</font>";
		assertEquals(red + "800" + red + "8000", first.getHighlightedText());
		// Clearing the filter sets the highlighted text back to null and brings back all 7 rows.
		press(-R.id.id_backspace);
		assertEquals(7, list.getAdapter().getCount());
		assertNull(first.getHighlightedText());
	}
}
