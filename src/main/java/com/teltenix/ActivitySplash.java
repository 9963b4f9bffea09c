/*
 * Shows the splash layout and moves on once TalkApplication holds a call log list. If the list
 * already exists, the next screen opens at once. Otherwise a receiver is registered for the
 * "action.mytalk.calllog" broadcast. openNextScreen opens MainActivity when the stored session
 * reports a login and WelcomeActivity otherwise. The receiver is kept in a field so onDestroy can
 * unregister it exactly once.
 */
package com.teltenix;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Window;

public class ActivitySplash extends Activity {
	private BroadcastReceiver receiver = null;
	@SuppressLint("HandlerLeak")
	Handler handler = new SplashHandler(this);
	
	/**
	 * finish() after startActivity takes the splash off the back stack, so Back on the next screen
	 * does not return here.
	 */
	final void openNextScreen() {
		if (app.getUserSession().isHasLogin()) {
			Log.i("ActivitySplash", "into MainActivity");
			startActivity(new Intent(this, MainActivity.class));
		} else {
			Log.i("ActivitySplash", "into WelcomeActivity");
			startActivity(new Intent(this, WelcomeActivity.class));
		}
		finish();
	}
	
	TalkApplication app;

	@Override
	public void onBackPressed() {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_splash);
		// app must be set before the call log check and before openNextScreen, which reads the
		// login session from it.
		app = ((TalkApplication)getApplication());
		if(app.getCallLogs() != null) {
			Log.i("ActivitySplash", "enter MainActivity");
			openNextScreen();
		} else if (app.getCallLogs() == null) {
			// wait until the call log has been loaded
			receiver = new CallLogReceiver(this);
			IntentFilter filter = new IntentFilter();
			if(app.getCallLogs() == null) filter.addAction("action.mytalk.calllog");
			registerReceiver(receiver, filter);
		}
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Null when the call log was already loaded in onCreate, because no receiver was
		// registered then.
		if(receiver != null) {
			unregisterReceiver(receiver);
			receiver = null;
		}
	}
}
