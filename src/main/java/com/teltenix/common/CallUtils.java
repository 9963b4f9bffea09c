package com.teltenix.common;

import android.app.Activity;
import android.content.Intent;

import com.teltenix.OrderActivity;
import com.teltenix.ServerConfig;
import com.teltenix.TalkApplication;
import com.teltenix.voip.VoipActivity;

/**
 * The one way the app places a call: by the account's call mode it opens the VoIP call screen or
 * the callback order screen, which read the number and name from the application.
 */
public final class CallUtils {

	public static void call(Activity activity, String number, String name) {
		TalkApplication app = (TalkApplication) activity.getApplication();
		if (name == null) name = app.findContactName(number);
		app.setNumber(number);
		app.setName(name);
		// Same rule as MainActivity.updateVoipState: VoIP needs a SIP server, and mode 0 also
		// needs Wi-Fi; every other case is a callback.
		ServerConfig settings = app.getUserSettings();
		String uas = settings.getUas();
		int mode = app.getUserSession().getCallMode();
		boolean voip = uas != null && uas.length() != 0
				&& ((mode == 0 && app.isWifiConnected()) || (mode == 2 && app.hasNetwork()));
		Class<?> screen = voip ? VoipActivity.class : OrderActivity.class;
		activity.startActivity(new Intent(activity, screen));
	}
}
