package com.teltenix.contact;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;
import android.database.MatrixCursor;

import com.teltenix.AppTest;
import com.teltenix.common.SortKeyUtil;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/** The rules the contacts tab rests on: the load's grouping, sort and sections, the sort key, the filter. */
public class ContactRulesTest extends AppTest {

	/** Phone rows as the loader service queries them: data id, contact id, type, number, name. */
	private static List<ContactItem> load() {
		MatrixCursor rows = new MatrixCursor(new String[] { "_id", "contact_id", "data2", "data1", "display_name" });
		rows.addRow(new Object[] { 1, 5, 2, "138 0000-1111", "bob" });
		rows.addRow(new Object[] { 2, 5, 1, "222", "bob" });
		rows.addRow(new Object[] { 3, 6, 2, "333", "张三" });
		rows.addRow(new Object[] { 4, 7, 2, "444", "1号" });
		rows.addRow(new Object[] { 5, 8, 2, "555", "Ann" });
		rows.addRow(new Object[] { 6, 9, 2, "666", "Amy" });
		return new ContactLoadTask(null).loadContacts(rows);
	}

	private static String rows(List<ContactItem> items) {
		List<String> rows = new ArrayList<>();
		for (ContactItem item : items) {
			rows.add(item.getContactId() < 0 ? String.valueOf(item.getLetter()) : item.getDisplayName());
		}
		return rows.toString();
	}

	@Test
	public void loadGroupsNumbersSortsByKeyAndSectionsByLetter() throws Exception {
		List<ContactItem> contacts = load();
		// Digits sort first and go under '#'; lower-case and Chinese names sort by their upper-case key.
		assertEquals("[#, 1号, A, Amy, Ann, B, bob, Z, 张三]", rows(contacts));
		List<PhoneNumber> numbers = contacts.get(6).getNumbers();
		assertEquals(2, numbers.size());
		assertEquals("13800001111", numbers.get(0).getNumber());
		assertEquals("222", numbers.get(1).getNumber());
		assertEquals("ZHANGSAN", SortKeyUtil.getSortKey("张三"));
		assertEquals("BOB CHEN", SortKeyUtil.getSortKey("Bob Chen"));
		// A failed query, e.g. without the contacts permission, gives no cursor: no contacts.
		assertEquals(0, new ContactLoadTask(null).loadContacts((Cursor) null).size());
	}

	@Test
	public void filterMatchesNameKeyOrNumberAndLetterPositionFindsShownSection() throws Exception {
		ContactAdapter adapter = new ContactAdapter(app);
		adapter.setContacts(load());
		adapter.filter("");
		assertEquals(9, adapter.getCount());
		assertEquals(5, adapter.getLetterPosition('B'));
		assertEquals(-1, adapter.getLetterPosition('C'));
		adapter.filter("三");
		assertEquals("张三", ((ContactItem) adapter.getItem(0)).getDisplayName());
		assertEquals(1, adapter.getCount());
		adapter.filter("zhang");
		assertEquals(1, adapter.getCount());
		adapter.filter("1111");
		assertEquals("bob", ((ContactItem) adapter.getItem(0)).getDisplayName());
		assertEquals(1, adapter.getCount());
		// 1号, Amy, Ann and 张三 by their keys, and no sections.
		adapter.filter("a");
		assertEquals(4, adapter.getCount());
		assertEquals(-1, adapter.getLetterPosition('A'));
	}
}
