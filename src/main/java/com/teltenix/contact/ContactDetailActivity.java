/*
 * Finds the contact whose id matches the "id" extra in the application's loaded contact list. It
 * shows the name and a plain list of the contact's numbers, and passes a tapped number with the
 * name to CallUtils.call. The numbers list is both the adapter's data and what onItemClick
 * indexes, so positions always line up.
 */
package com.teltenix.contact;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.teltenix.R;
import com.teltenix.TalkApplication;
import com.teltenix.common.CallUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * One contact's name and numbers, from the loaded contacts; a tap on a number calls it.
 */
public class ContactDetailActivity extends Activity implements View.OnClickListener,
		AdapterView.OnItemClickListener {
	private ContactItem contact;
	private List<String> numbers = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_contact_detail);
		// The default is -1 when the extra is missing. The non-negative check in the loop means
		// such an id cannot match a header row, which also has a negative id.
		long id = getIntent().getLongExtra("id", -1);
		List<ContactItem> contacts = ((TalkApplication) getApplication()).getContacts();
		if (contacts != null) {
			for (ContactItem item : contacts) {
				// The loop does not stop at a match, so if ids repeat, the last matching entry
				// wins.
				if (item.getContactId() >= 0 && item.getContactId() == id) contact = item;
			}
		}
		// With no match the name stays unset and the list is empty, so no row can be tapped and
		// onItemClick never reads the null contact.
		if (contact != null) {
			((TextView) findViewById(R.id.id_detail_name)).setText(contact.getDisplayName());
			for (PhoneNumber number : contact.getNumbers()) numbers.add(number.getNumber());
		}
		ListView list = (ListView) findViewById(R.id.id_detail_numbers);
		list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, numbers));
		list.setOnItemClickListener(this);
		findViewById(R.id.id_detail_back).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		finish();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		CallUtils.call(this, numbers.get(position), contact.getDisplayName());
	}
}
