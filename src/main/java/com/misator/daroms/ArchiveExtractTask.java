/*
 * Extracts chosen entries of an archive with Andro7za on a background thread, telling the host
 * activity by archive id when extraction begins and ends. Params are the archive path, the
 * destination directory, then entry names.
 */
package com.misator.daroms;

import android.app.Activity;
import android.os.AsyncTask;

import com.quararex.Andro7z.Andro7za;

public class ArchiveExtractTask extends AsyncTask<String, Void, Boolean> {
	ExtractionStatusListener mExtractionStatusListener;
	int mArchiveId;
	
	public interface ExtractionStatusListener {
		public void onExtractionBegin(int archiveId);
		public void onExtractionComplete(int archiveId);
	}
	
	public ArchiveExtractTask(Activity a, int archiveId) {
		// The host activity must implement ExtractionStatusListener, or this cast throws
		// ClassCastException when the task is built.
		mExtractionStatusListener = (ExtractionStatusListener) a;
		mArchiveId = archiveId;
	}
	
	@Override
	protected Boolean doInBackground(String... params) {
		String archivePath = params[0];
		String archiveDestination = params[1];
		
		// Entry names start at index 2, so five params give three entry names.
		String[] filesToExtract = new String[params.length-2];
		
		// The remaining parameters are the files to extract
		for(int i = 0; i < params.length-2; i++) {
			filesToExtract[i] = params[i+2];
		}
		
		Andro7za a7z = new Andro7za();
		a7z.extractContents(archivePath, "-o"+archiveDestination, filesToExtract);
		
		return true;
	}
	
	@Override
	protected void onPreExecute() {
		this.mExtractionStatusListener.onExtractionBegin(mArchiveId);
	}
	
	@Override
	protected void onPostExecute(Boolean complete) {
		this.mExtractionStatusListener.onExtractionComplete(mArchiveId);
	}
}
