/*
 * Long-pressing a call-log row opens an action menu for that record. The listener first picks a
 * dialog title, then builds a list dialog from the menu_calllog array, and a CallLogMenuListener
 * bound to the record handles the chosen item.
 */
package com.teltenix.dialer;

import android.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.teltenix.R;

class CallLogItemLongClickListener implements AdapterView.OnItemLongClickListener {
  final DialerFragment fragment;

  CallLogItemLongClickListener(DialerFragment fragment) {
  	this.fragment = fragment;
  }

  @Override
  public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
      long id) {
    Log.i("DialerFragment", "onItemLongClick");
    final CallRecord record = (CallRecord) fragment.adapter.getItem(position);
    String title = record.getName();
    // The title falls back from the name to the number, and to a fixed label when the number is
    // empty or starts with '-'.
    if (title == null || title.length() == 0) {
      title = record.getNumber();
      if (title == null || title.length() == 0 || title.charAt(0) == '-') {
        title = "私人号码";
      }
    }
    new AlertDialog.Builder(fragment.activity)
        .setTitle(title)
        .setIcon(android.R.drawable.ic_dialog_info)
        .setItems(R.array.menu_calllog,
            new CallLogMenuListener(this, record)).show();
    return true;
  }
}
