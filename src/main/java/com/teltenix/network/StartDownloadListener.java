/*
 * Opens the progress dialog, which also starts the download, when the update prompt's confirm
 * button is pressed.
 */
package com.teltenix.network;

import android.content.DialogInterface;

class StartDownloadListener implements
		android.content.DialogInterface.OnClickListener {
	final AppUpdater owner;

	StartDownloadListener(AppUpdater appUpdater) {
		owner  = appUpdater;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		owner.showDownloadDialog();
	}
}
