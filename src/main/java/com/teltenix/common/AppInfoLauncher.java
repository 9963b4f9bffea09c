/*
 * Each public method gives openPage a title string resource and a URL from ApiUrls. openPage
 * resolves the title and starts SingleWebActivity with the "title" and "url" extras.
 */
package com.teltenix.common;

import android.app.Activity;
import android.content.Intent;

import com.teltenix.R;
import com.teltenix.manager.SingleWebActivity;
import com.teltenix.network.ApiUrls;

/**
 * Opens the about and help pages in SingleWebActivity.
 */
public final class AppInfoLauncher {

	public static void showAbout(Activity activity) {
		openPage(activity, R.string.action_about, ApiUrls.getVersionUrl());
	}

	public static void showHelp(Activity activity) {
		openPage(activity, R.string.more_item_help, ApiUrls.getHelpUrl());
	}

	private static void openPage(Activity activity, int titleId, String url) {
		Intent intent = new Intent(activity, SingleWebActivity.class);
		// The title is resolved here, so the extra carries the text itself, not the resource id.
		intent.putExtra("title", activity.getString(titleId));
		intent.putExtra("url", url);
		activity.startActivity(intent);
	}
}
