/*
 * Tests the contacts tab of the main screen. The @Before step signs in, selects tab 1 and waits
 * for 8 rows: four contacts, each under its own letter header. shown() renders a header, which has
 * a negative contact id, as its letter, and any other row as its display name. The cases cover
 * search filtering, the side letter bar, taps, the long-press menu, and deletion through the
 * contacts provider, after which the list reloads.
 */
package com.teltenix.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.teltenix.AppStart;
import com.teltenix.AppTest;
import com.teltenix.OrderActivity;
import com.teltenix.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** J12: the contacts tab of the main screen, over the device stand-in's contacts. */
public class ContactsTabTest extends AppTest {
	private Activity main;
	private ListView list;

	/** Signed in, the main screen's contacts tab selected as a user does, its list loaded. */
	@Before
	public void openContactsTab() throws Exception {
		AppStart.signIn(app, server, "13800138000", "secret");
		main = AppStart.land(app);
		GridView tabs = main.findViewById(R.id.id_main_tabs);
		// The tab's child view is passed as a user's tap would pass it.
		tabs.performItemClick(tabs.getChildAt(1), 1, 1);
		list = main.findViewById(R.id.id_contact_listview);
		// The list loads asynchronously, so the test waits for its 8 rows.
		AppStart.runUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 8);
	}

	private String shown() {
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			ContactItem item = (ContactItem) list.getAdapter().getItem(i);
			rows.add(item.getContactId() < 0 ? String.valueOf(item.getLetter()) : item.getDisplayName());
		}
		return rows.toString();
	}

	@Test
	public void tabListsSortedContactsSearchFiltersAndSideBarJumps() throws Exception {
		assertEquals("[A, Alice Walker, B, Bob Chen, L, 李娜, Z, 张伟]", shown());
		EditText search = main.findViewById(R.id.id_contact_search);
		// The search matches the pinyin sort key as well as the name.
		search.setText("zhang");
		assertEquals("[张伟]", shown());
		search.setText("");
		assertEquals(8, list.getAdapter().getCount());

		View bar = main.findViewById(R.id.id_sidebar);
		TextView hint = main.findViewById(R.id.id_letter);
		// With 27 equal slots on the bar, a touch at 25.5/27 of its height lands in the middle of
		// slot index 25, which is Z.
		bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, bar.getHeight() * 25.5f / 27, 0));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Z", hint.getText().toString());
		assertEquals(View.VISIBLE, hint.getVisibility());
		// Z's header is row 6, so the list jumps there.
		assertEquals(6, list.getSelectedItemPosition());
		// The letter hint hides again after a second.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(View.GONE, hint.getVisibility());
	}

	@Test
	public void tapOpensDetailWhoseNumberTapCalls() throws Exception {
		// Row 4 is the L header, so tapping it starts nothing.
		list.performItemClick(list.getChildAt(4), 4, -1);
		assertNull(shadowOf(main).getNextStartedActivity());
		list.performItemClick(list.getChildAt(5), 5, 3);
		Activity detail = AppStart.launchNext(main);
		assertEquals("李娜", ((TextView) detail.findViewById(R.id.id_detail_name)).getText().toString());
		ListView numbers = detail.findViewById(R.id.id_detail_numbers);
		assertEquals(2, numbers.getAdapter().getCount());
		// Tapping the detail's second number orders a callback to it and stores both the number
		// and the name on the app.
		numbers.performItemClick(numbers.getChildAt(1), 1, 1);
		assertEquals(OrderActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
		assertEquals("01062345678", app.getNumber());
		assertEquals("李娜", app.getName());
	}

	@Test
	public void longPressMenuOpensDetailEditsAndDeletesAfterConfirming() throws Exception {
		// A long press on a header opens no menu.
		list.getChildAt(4).performLongClick();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		// Each long press opens a new menu; items 0, 1 and 2 open the detail, edit the contact,
		// and ask to delete.
		for (int which = 0; which < 3; which++) {
			list.getChildAt(5).performLongClick();
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(which);
		}
		// Started last, seen first.
		Intent edit = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_EDIT, edit.getAction());
		// 3 is the contact id of row 5, also passed as the id extra.
		assertEquals("content://com.android.contacts/contacts/3", edit.getDataString());
		Intent detail = shadowOf(main).getNextStartedActivity();
		assertEquals(ContactDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(3, detail.getLongExtra("id", 0));

		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		// The negative button cancels the delete, so all 5 phone rows remain.
		confirm.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(5, phoneRows());
		list.getChildAt(5).performLongClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Both rows of 李娜 go; the service reloads the list on the change.
		assertEquals(3, phoneRows());
		// The reload is asynchronous, so the test waits for the 6 remaining rows.
		AppStart.runUntil(() -> list.getAdapter().getCount() == 6);
		assertEquals("[A, Alice Walker, B, Bob Chen, Z, 张伟]", shown());
	}

	private int phoneRows() {
		// Counts every phone row in the provider; try-with-resources closes the cursor.
		try (Cursor c = app.getContentResolver().query(Phone.CONTENT_URI, null, null, null, null)) {
			return c.getCount();
		}
	}
}
