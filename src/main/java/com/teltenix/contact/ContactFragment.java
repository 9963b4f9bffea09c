/*
 * Shows the contact list held by TalkApplication in a ListView, with a search box filter, a letter
 * side bar that jumps to sections, tap to open details and long press for a view, edit or delete
 * menu. onActivityCreated finds the views, registers a ContactReceiver and wires the listeners, so
 * it must run before any other method here. displayContacts rebuilds the list on each resume and
 * on each "action.mytalk.contact" broadcast, always reapplying the current search text. Rows with
 * a negative contact id are letter headers, and the detail and menu paths skip them.
 */
package com.teltenix.contact;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.teltenix.R;
import com.teltenix.TalkApplication;

import java.util.ArrayList;
import java.util.List;

public class ContactFragment extends Fragment {

	/**
	 * Cached in onActivityCreated; every view below is found through the activity, so the ids must
	 * already be in the activity's view tree by then.
	 */
	private FragmentActivity activity;

	/**
	 * Non-null only between registerReceiver and onDestroy, which keeps unregistering to a single
	 * call.
	 */
	private BroadcastReceiver receiver = null;
	/**
	 * Package-private because the click listeners read it; stays null until contacts first reach
	 * displayContacts.
	 */
	ContactAdapter adapter = null;
	private ListView listView = null;
	EditText searchBox;
	TextView letterHint;
	private SimpleSideBar sideBar;
	/**
	 * One shared instance, so showLetter can cancel a pending hide before posting a new one.
	 */
	private HideLetterTask hideLetterTask = new HideLetterTask(this);
	private Handler handler = new Handler();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_contact, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		activity = getActivity();
		searchBox = (EditText) activity.findViewById(R.id.id_contact_search);
		listView = (ListView) activity.findViewById(R.id.id_contact_listview);
		searchBox.addTextChangedListener(new SearchTextWatcher(this));
		registerReceiver();
		setupSideBar();
		setupListeners();
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.i("ContactFragment", "onResume");
		// Reapplies the text still in the search box, so returning to the screen keeps the filter.
		displayContacts(searchBox.getText().toString());
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroy() {
		// Paired with the registration in onActivityCreated; the receiver stays active while the
		// fragment is stopped, so broadcasts still refresh the list.
		if (receiver != null) {
			activity.unregisterReceiver(receiver);
			receiver = null;
		}
		super.onDestroy();
	}

	private void setupListeners() {
		listView.setOnItemClickListener(new ItemClickListener(this));
		listView.setOnItemLongClickListener(new ItemLongClickListener(this));
	}

	private void setupSideBar() {
		letterHint = (TextView) activity.findViewById(R.id.id_letter);
		sideBar = (SimpleSideBar) activity.findViewById(R.id.id_sidebar);
		letterHint.setVisibility(View.INVISIBLE);
		sideBar.setOnContactTouchEvent(new SideBarListener(this));
	}

	void openDetail(long contactId) {
		Intent intent = new Intent(activity, ContactDetailActivity.class);
		intent.putExtra("id", contactId);
		activity.startActivity(intent);
	}

	void showDeleteDialog(long contactId, String name) {
		new AlertDialog.Builder(activity).setTitle(name).setMessage(R.string.contact_remove_prompt).setPositiveButton(
				R.string.button_ok, new DeleteClickListener(this, contactId)).setNegativeButton(R.string.button_cancel, null)
				.show();
	}

	void displayContacts(String filter) {
		// A null list means no load task has published yet; the method returns, and the later
		// broadcast calls it again.
		TalkApplication app = (TalkApplication) activity.getApplication();
		List<ContactItem> contacts = app.getContacts();
		if (contacts == null)
			return;
		// The adapter is made once and reused; each call gives it the full list and then filters
		// that list by the given text.
		if (adapter == null)
			adapter = new ContactAdapter(activity);
		Log.i("ContactFragment", "displayContacts");
		adapter.setContacts(contacts);
		listView.setAdapter(adapter);
		listView.setTextFilterEnabled(true);
		adapter.filter(filter);
	}

	void showContactMenu(int index) {
		ContactItem item = (ContactItem) adapter.getItem(index);
		// Letter headers carry contact id -1 and get no menu.
		if (item.getContactId() < 0)
			return;

		// The order of R.array.menu_contact must match the indexes 0, 1 and 2 that
		// MenuClickListener handles.
		new AlertDialog.Builder(activity).setTitle(item.getDisplayName())
				.setIcon(android.R.drawable.ic_dialog_info).setItems(R.array.menu_contact, new MenuClickListener(this, item))
				.show();
	}

	void editContact(long contactId) {
		Uri contactUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId);
		Intent intent = new Intent(Intent.ACTION_EDIT, contactUri);
		activity.startActivity(intent);
	}

	void showLetter(String letter) {
		letterHint.setText(letter);
		letterHint.setVisibility(View.VISIBLE);
		// Removing the pending hide first means the hint disappears 1000 ms after the last letter
		// touched, not the first.
		handler.removeCallbacks(hideLetterTask);
		handler.postDelayed(hideLetterTask, 1000);
		// contacts may not be loaded yet
		if (adapter == null)
			return;
		int pos = adapter.getLetterPosition(letter.charAt(0));
		listView.setSelection(pos);
	}

	void deleteContact(long contactId) {
		ContentResolver cr = activity.getContentResolver();
		ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
		// Raw contact rows and data rows are both selected by contact_id and removed in one batch;
		// a failure only prints a stack trace, so callers get no result.
		ops.add(ContentProviderOperation.newDelete(ContactsContract.RawContacts.CONTENT_URI).withSelection("contact_id=" + contactId, null)
				.build());
		ops.add(ContentProviderOperation.newDelete(ContactsContract.Data.CONTENT_URI).withSelection("contact_id=" + contactId, null)
				.build());
		try {
			cr.applyBatch(ContactsContract.AUTHORITY, ops);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void registerReceiver() {
		receiver = new ContactReceiver(this);
		IntentFilter filter = new IntentFilter();
		// Must equal the action the load tasks broadcast after publishing contacts.
		filter.addAction("action.mytalk.contact");
		activity.registerReceiver(receiver, filter);
	}
}
