/*
 * Handles confirming the first update dialog: with forceUpdate set it opens the download dialog at
 * once, otherwise a second prompt whose confirm starts the download.
 */
package com.teltenix.network;

import android.content.DialogInterface;

class UpdatePromptListener implements android.content.DialogInterface.OnClickListener {
	final AppUpdater owner;

	
	UpdatePromptListener(AppUpdater appUpdater) {
		owner = appUpdater;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (!owner.forceUpdate) {
			owner.showUpdatePrompt();
		} else {
			// 显示下载进度
			owner.showDownloadDialog();
		}
	}
}
