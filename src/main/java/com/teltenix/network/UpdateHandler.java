/*
 * Runs on the updater's handler thread: message 1 copies the download percentage into the progress
 * bar, message 2 installs the finished file, and any other message is ignored.
 */
package com.teltenix.network;

import android.os.Handler;
import android.os.Message;

class UpdateHandler extends Handler {
	final AppUpdater owner;
	
	UpdateHandler(AppUpdater appUpdater) {
		owner = appUpdater;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 1:
			owner.progressBar.setProgress(owner.progress);
			break;
		case 2:
			owner.installApk();
			break;
		default:
			break;
		}
	}
}
