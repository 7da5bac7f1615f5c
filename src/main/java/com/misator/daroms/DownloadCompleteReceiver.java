package com.misator.daroms;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Marks a finished download as downloaded and tells the open lists to refresh.
 */
public class DownloadCompleteReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		// Without the extra, the id is -1. No record matches, so only the refresh broadcast has an
		// effect.
		long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
		DatabaseHelper db = new DatabaseHelper(context);
		db.setDownloadStatus((int) id, 1);
		db.close();
		context.sendBroadcast(new Intent("com.misator.daroms.DOWNLOAD_COMPLETE"));
	}
}
