/*
 * Sets the updater's cancelled flag from the download dialog's cancel button; downloadApk stops
 * after its current chunk.
 */
package com.teltenix.network;

import android.content.DialogInterface;

class CancelDownloadListener implements
		android.content.DialogInterface.OnClickListener {
	final AppUpdater owner;

	CancelDownloadListener(AppUpdater appUpdater) {
		this.owner = appUpdater;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		owner.cancelled  = true;
	}
}
