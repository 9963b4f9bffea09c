/*
 * Click handler for the message screen's back button; it finishes the ContextActivity it was
 * given.
 */
package com.teltenix.manager;

import android.view.View;

class CloseContextListener implements android.view.View.OnClickListener {
  final ContextActivity activity;

  CloseContextListener(ContextActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(View v) {
    activity.finish();
  }
}
