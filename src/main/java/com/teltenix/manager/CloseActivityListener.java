/*
 * Click handler for the records page's back button; it finishes the CallLogListActivity it was
 * given.
 */
package com.teltenix.manager;

import android.view.View;

class CloseActivityListener implements
    android.view.View.OnClickListener {
  final CallLogListActivity activity;

  CloseActivityListener(CallLogListActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(View v) {
    activity.finish();
  }
}
