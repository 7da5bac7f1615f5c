/*
 * Builds the confirmation dialog from its arguments. Confirming removes the download from
 * DownloadManager and then passes its id to the hosting activity; the negative button only closes
 * the dialog.
 */
package com.misator.daroms;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

/**
 * Asks whether to cancel a running download. Expects DOWNLOAD_ID and DOWNLOAD_NAME arguments; the
 * host must implement DownloadCanceledListener.
 */
public class DownloadCancelDialogFragment extends DialogFragment {

	public interface DownloadCanceledListener {
		public void onDownloadCanceled(int downloadId);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Read as a long, the type of DownloadManager ids. It is narrowed to int for the listener,
		// the width the download records use for _id.
		final long downloadId = getArguments().getLong("DOWNLOAD_ID");
		String downloadName = getArguments().getString("DOWNLOAD_NAME");

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle("Cancel " + downloadName + "?");
		builder.setMessage(downloadName + " is still downloading. If you cancel it, the partial download is removed.");
		builder.setPositiveButton("Cancel Download", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				// The listener cast below throws ClassCastException if the activity does not
				// implement DownloadCanceledListener, and that happens only after the download is
				// removed.
				DownloadManager dm = (DownloadManager) getActivity().getSystemService(Context.DOWNLOAD_SERVICE);
				dm.remove(downloadId);
				((DownloadCanceledListener) getActivity()).onDownloadCanceled((int) downloadId);
			}
		});
		builder.setNegativeButton("Keep Downloading", null);
		return builder.create();
	}
}
