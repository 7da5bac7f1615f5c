package com.misator.daroms;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;

import com.quararex.Andro7z.Andro7za;

import java.io.File;
import java.util.ArrayList;

/**
 * Dialog for one downloaded archive. MAME archives can only be cleared from the list; other
 * categories offer extracting chosen entries or deleting the file. Expects ARCHIVE_NAME,
 * ARCHIVE_PATH, ARCHIVE_CATEGORY and ARCHIVE_ID arguments.
 */
public class ArchiveExtractDialogFragment extends DialogFragment {
	Activity mActivity;
	String mArchiveName;
	String mArchivePath;
	String mArchiveCategory;
	ArrayList<Integer> mIndicesSelected;
	String[] mArchiveContentsString;
	ArchiveItemListener mArchiveItemListener;
	int mArchiveId;
	
	public interface ArchiveItemListener {
		public void onListItemDelete();
		public void onListItemClear(int downloadId);
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.mActivity = activity;
		// The hosting activity must implement ArchiveItemListener, or this cast throws
		// ClassCastException.
		this.mArchiveItemListener = (ArchiveItemListener)this.mActivity;
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		this.mArchiveName = getArguments().getString("ARCHIVE_NAME");
		this.mArchivePath = getArguments().getString("ARCHIVE_PATH");
		this.mArchiveCategory = getArguments().getString("ARCHIVE_CATEGORY");
		// getInt gives 0 when ARCHIVE_ID is absent.
		this.mArchiveId = getArguments().getInt("ARCHIVE_ID");
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this.mActivity);
		
		// A missing ARCHIVE_CATEGORY argument makes this throw NullPointerException.
		if (this.mArchiveCategory.equals("MAME")) {
			builder.setTitle("Clear download?");
			builder.setMessage(this.mArchiveCategory + " " +
							   this.getString(R.string.no_extract_text) + ". " +
							   "If you clear this download, the archive will not be deleted.");
			builder.setPositiveButton("Clear Archive", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					mArchiveItemListener.onListItemClear(mArchiveId);
				}
			});
		}
		else {
			// Created only in this branch, so it stays null for MAME and the Cancel handler must
			// check for that.
			this.mIndicesSelected = new ArrayList<Integer>();
			builder.setTitle("Pick versions to extract");
		
			// Populate the list with the archive contents as its selections
			Andro7za a7z = new Andro7za();
			// Path and name are joined with no separator, so ARCHIVE_PATH must end with one.
			this.mArchiveContentsString = a7z.listContents(this.mArchivePath+this.mArchiveName);
			// No item starts checked. Checked positions are kept in tap order and index into
			// mArchiveContentsString.
			builder.setMultiChoiceItems(this.mArchiveContentsString, null, new DialogInterface.OnMultiChoiceClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which, boolean isChecked) {
						if (isChecked) {
							// If the user checked the item, add it to the selected items
							mIndicesSelected.add(which);
						}
						else if (mIndicesSelected.contains(which)) {
							// Else, if the item is already in the array, remove it 
							mIndicesSelected.remove(Integer.valueOf(which));
						}
					}
			});
		
			builder.setPositiveButton("Extract", new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int id) {
		        	   // We have to build the parameters for the extraction task
		        	   // Length: 2 separate parameters + one for each item we have
		        	   String[] taskParams = new String[(2+mIndicesSelected.size())];
		        	   
		        	   // The path of the full archive
		        	   taskParams[0] = mArchivePath+mArchiveName;
		        	   // The path of the desired extraction location, as a directory
		        	   taskParams[1] = mArchivePath+mArchiveCategory+"/";
		        	    
		        	   
		        	   // Entry names follow the two fixed slots in the order they were checked.
		        	   // Checking items 3 then 0 gives [archive, dir, contents[3], contents[0]].
		        	   // With nothing checked, only the two fixed slots are passed.
		        	   int paramIterator = 2;
		        	   for(int i : mIndicesSelected) {
		        		   taskParams[paramIterator] = mArchiveContentsString[i];
		        		   paramIterator++;
		        	   }
		        	   
		        	   // The task casts mActivity to ExtractionStatusListener, so the host must
		        	   // implement that as well.
		        	   ArchiveExtractTask extractTask = new ArchiveExtractTask(mActivity, mArchiveId);
		        	   extractTask.execute(taskParams);
		           }
			});
		
			// Create the "Delete Archive" button (which deletes the archive file)
			builder.setNeutralButton("Delete Archive", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					File fileToDelete = new File(mArchivePath+mArchiveName);
					// onListItemDelete runs only when the file was really removed; on failure the
					// list is left unchanged.
					if(!fileToDelete.delete()) {
						Log.e("Deletion failed", "Could not delete archive");
					}
					else {
						mArchiveItemListener.onListItemDelete();
					}
				}
			});
		}
		// Create the "Cancel" button (which closes this dialog)
		builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
	           public void onClick(DialogInterface dialog, int id) {
	        	   // Null when the archive is MAME.
	        	   if(mIndicesSelected != null)
	        		 mIndicesSelected.clear();
	           }
	    });
		return builder.create();
	}
}
