/*
 * Runs downloadApk on a new thread, keeping the transfer off the UI thread.
 */
package com.teltenix.network;

class DownloadThread extends Thread {
	final AppUpdater owner;

	DownloadThread(AppUpdater appUpdater) {
		owner = appUpdater;
	}

	@Override
	public void run() {
		owner.downloadApk();
	}
}
