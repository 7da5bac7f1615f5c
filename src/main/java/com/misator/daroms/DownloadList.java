/*
 * Lists the downloads recorded in the app database, keeps those records in line with the files on
 * external storage, and shows live progress for downloads that are still running. When storage is
 * mounted, onResume opens the database, calls refreshDownloadList to prune and requery the mData
 * cursor, binds a new adapter and starts a progress task; onPause closes the database and cancels
 * that task. Each later event (a completion broadcast, a dialog callback, a progress tick) runs
 * the same steps: refresh, hand the new cursor to the adapter, then notify it. Tapping a row opens
 * either a cancel dialog or an extract dialog, depending on the row's status.
 */
package com.misator.daroms;

import android.app.DownloadManager;
import android.app.ListActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Implements the callback interfaces of the extract dialog, the extraction task and the cancel
 * dialog, so each of them can report back into this activity.
 */
public class DownloadList extends ListActivity implements ArchiveExtractDialogFragment.ArchiveItemListener, ArchiveExtractTask.ExtractionStatusListener, DownloadCancelDialogFragment.DownloadCanceledListener {


    //database
    Cursor mData;
    /**
     * Created again on each resume, and only when storage is mounted. Until the first such resume
     * it stays null, which the completion receiver checks for. It is closed in onPause.
     */
    DatabaseHelper mDb;

    /**
     * Replaced on each resume. Every refresh path must assign the new mData to it, because
     * refreshDownloadList closes the cursor the adapter was reading.
     */
    DownloadListAdapter downloadListAdapter;
    /**
     * Only started from onResume, and only when storage is mounted.
     */
    DownloadProgressTask mProgressTask;
    DownloadManager mDm;
    /**
     * Static fields, reloaded from assets each time onCreate runs.
     */
    public static Typeface mRobotoCondensedBold, mRobotoCondensedLight;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_download_list);

        //set up Roboto condensed bold and light
        mRobotoCondensedBold = Typeface.createFromAsset(getAssets(), "fonts/RobotoCondensed-Bold.ttf");
        mRobotoCondensedLight = Typeface.createFromAsset(getAssets(), "fonts/RobotoCondensed-Light.ttf");

        //Roboto condensed bold for action bar title
        int titleId = getResources().getIdentifier("action_bar_title", "id", "android");
        // Looks up the platform's action bar title view by resource name. If the id or the view is
        // not found, the result is null and the title keeps its default font.
        TextView title = (TextView) findViewById(titleId);
        if(title != null)
            title.setTypeface(mRobotoCondensedBold);

        getActionBar().setDisplayHomeAsUpEnabled(true);
        this.setTitle("Download List");

        //set up empty view
        TextView empty = (TextView) getListView().getEmptyView();
        // Assumes the layout supplies a TextView as the ListActivity empty view. Its text is
        // chosen below by storage state.
        empty.setTypeface(mRobotoCondensedLight);

        //check for external storage
        if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
            // Shown when the list is empty. If storage is unmounted no adapter is ever set, so the
            // no_sd_access text stays visible.
            empty.setText(R.string.download_list_no_downloads);
        }
        else{
            empty.setText(R.string.no_sd_access);
        }

        // Used by the progress task to query byte counts for the ids taken from the download
        // records.
        mDm = (DownloadManager)getSystemService(DOWNLOAD_SERVICE);

        // Listens for the app's own completion action. It is registered here and unregistered in
        // onDestroy, so it stays registered while the activity is paused.
        registerReceiver(onDownloadComplete, new IntentFilter("com.misator.daroms.DOWNLOAD_COMPLETE"));
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Skipping this block leaves mDb, mData and the adapter unset, so the handlers that use
        // them must not run while storage is unavailable.
        if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
            //open database
            mDb = new DatabaseHelper(this);

            //refresh/get fresh downloads list and build cursor
            refreshDownloadList();

            //open downloads adapter and set to list view
            downloadListAdapter = new DownloadListAdapter(this, mData);
            setListAdapter(downloadListAdapter);

            //start async task to get progress of downloads
            mProgressTask = new DownloadProgressTask();
            // Polls about once a second until the task is cancelled or no record has status 0 any
            // more.
            mProgressTask.execute();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        //close database
        if(mDb != null){
            // The field is not set back to null, so it keeps pointing at the closed helper until
            // the next resume replaces it.
            mDb.close();
        }

        if(mProgressTask != null){
            // Passing false does not interrupt the background thread. The loop checks isCancelled
            // after each pass, so it stops within about one sleep interval.
            mProgressTask.cancel(false);
        }
    }

    @Override
    protected void onDestroy(){
        super.onDestroy();

        // Matches the registerReceiver call in onCreate.
        unregisterReceiver(onDownloadComplete);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean toReturn;
        switch (item.getItemId()){
            case android.R.id.home:
                // Navigates up to MainActivity, clearing the activities above it, and finishes
                // this one so it is not left on the back stack.
                Intent parentActivityIntent = new Intent(this, MainActivity.class);
                parentActivityIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                        Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(parentActivityIntent);
                finish();
                toReturn = true;
                break;
            default:
                toReturn = super.onOptionsItemSelected(item);
        }

        return toReturn;
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);

        // The list position matches the cursor row, because the adapter draws row n from this same
        // cursor at position n.
        mData.moveToPosition(position);

        //If download not complete, prompt for cancelation
        if(mData.getInt(mData.getColumnIndex("status")) == 0){
            // Status 0 means still downloading. The dialog receives the record id as a long
            // together with the display name.
            DownloadCancelDialogFragment newFragment = new DownloadCancelDialogFragment();
            Bundle args = new Bundle();
            args.putLong("DOWNLOAD_ID", mData.getLong(mData.getColumnIndex("_id")));
            args.putString("DOWNLOAD_NAME", mData.getString(mData.getColumnIndex("name")));
            newFragment.setArguments(args);
            newFragment.show(getFragmentManager(), "cancelation");
        }

        //If download is finished, prompt for extraction
        else if(mData.getInt(mData.getColumnIndex("status")) == 1
                || mData.getInt(mData.getColumnIndex("status")) == 3){
            //get path to download destination on sdcard
            File sdCard = Environment.getExternalStorageDirectory();

            //create new dialog fragment for prompting extraction
            ArchiveExtractDialogFragment newFragment = new ArchiveExtractDialogFragment();

            //create arguments to pass values to fragment
            Bundle args = new Bundle();
            // Taken when status is 1 (completed) or 3 (extracted); rows with status 2 (extracting)
            // ignore taps. The base daroms folder and the category are passed as separate values.
            // The id is passed as an int, while the cancel dialog receives it as a long.
            args.putString("ARCHIVE_NAME", mData.getString(mData.getColumnIndex("filename")));
            args.putString("ARCHIVE_PATH", sdCard.getPath() + "/daroms/");
            args.putString("ARCHIVE_CATEGORY", mData.getString(mData.getColumnIndex("category")));
            args.putInt("ARCHIVE_ID", mData.getInt(mData.getColumnIndex("_id")));
            newFragment.setArguments(args);

            // The fragment tag separates this dialog from the cancel dialog shown above.
            newFragment.show(getFragmentManager(), "extraction");
        }
    }

    /**
     * Walks every record and builds its expected path: sdcard/daroms/, plus MAME/ when the
     * category equals "MAME". Missing folders are created, and a record whose file is gone is
     * deleted unless its status is 0. For example, a MAME row named pac.zip with status 1 and no
     * file at daroms/MAME/pac.zip is removed, while the same row with status 0 is kept. Finally
     * the old mData is closed and requeried. The stored filename is HTML-decoded, and "" + turns
     * the Spanned result into a String. The category is read by fixed column index 5.
     */
    private void refreshDownloadList() {
        File sdCard, downloadFile;
        String filename, downloadPath, category;

        //get path to download destination on sdcard
        sdCard = Environment.getExternalStorageDirectory();

        //get list of downloads
        Cursor downloads = mDb.getDownloads();

        //loop and make sure each download file exists
        downloads.moveToFirst();
        // On an empty cursor, moveToFirst leaves it after the last row, so the loop does not run.
        while(!downloads.isAfterLast()) {
            //set default path
            downloadPath = "daroms/";

            //grab filename from database cursor
            filename = "" + Html.fromHtml(downloads.getString(downloads.getColumnIndex("filename")));

            //grab category name
            category = downloads.getString(5);

            //add to path if necessary
            if (category.equals("MAME"))
                downloadPath += "MAME/";

            //check to see if directory exists
            File f = new File(sdCard, downloadPath);
            // Creating the folder here means later downloads and extractions into this category
            // path find it in place.
            if (!f.exists())
                f.mkdirs();

            //build file descriptor
            downloadFile = new File(sdCard, downloadPath + filename);

            //check to see if file in fs.  If not, remove item from database
            if (!downloadFile.exists()) {
                //if not still downloading, remove
                if (downloads.getInt(downloads.getColumnIndex("status")) != 0) {
                    // A status 0 row can have no file yet because it is still in progress, so only
                    // rows with other statuses are removed.
                    mDb.removeDownload(downloads.getInt(downloads.getColumnIndex("_id")));
                }
            }
            downloads.moveToNext();
        }
        // The scan cursor is closed here. The cursor the UI uses is replaced separately below.
        downloads.close();

        // Closes the cursor the adapter may still hold. Callers must assign the new mData to the
        // adapter before it draws again.
        if(mData != null)
            mData.close();
        mData = mDb.getDownloads();
    }

    /**
     * Runs when a completion broadcast arrives. It rebuilds the list so a finished download's new
     * status, or a removed record, shows up.
     */
    BroadcastReceiver onDownloadComplete = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            //nothing is listed while external storage was not mounted at resume
            if(mDb == null)
                return;
            // Uses the same refresh, reassign and notify sequence as the dialog and extraction
            // callbacks below.
            refreshDownloadList();
            downloadListAdapter.mData = mData;
            downloadListAdapter.notifyDataSetChanged();
        }
    };

    @Override
    public void onListItemDelete() {
        refreshDownloadList();
        downloadListAdapter.mData = mData;
        downloadListAdapter.notifyDataSetChanged();
    }

    /**
     * Removes the record by id without touching the file, then redraws the list.
     */
    @Override
    public void onListItemClear(int archiveId) {
        //call removeDownload methods from DatabaseHelper
        mDb.removeDownload(archiveId);

        refreshDownloadList();
        downloadListAdapter.mData = mData;
        downloadListAdapter.notifyDataSetChanged();
    }

    /**
     * Sets status 2, which the adapter shows as "Extracting" with an indeterminate bar.
     */
    @Override
    public void onExtractionBegin(int archiveId) {
        //update in Download List, status is Extracting
        mDb.setDownloadStatus(archiveId, 2);

        refreshDownloadList();
        downloadListAdapter.mData = mData;
        downloadListAdapter.notifyDataSetChanged();
    }

    /**
     * Sets status 3, which the adapter shows as "Extracted"; tapping the row still offers
     * extraction.
     */
    @Override
    public void onExtractionComplete(int archiveId) {
        //update in Download List, status is Extracted
        mDb.setDownloadStatus(archiveId, 3);

        refreshDownloadList();
        downloadListAdapter.mData = mData;
        downloadListAdapter.notifyDataSetChanged();
    }

    /**
     * Only the database record is removed here. The record _id is also the id this activity passes
     * to DownloadManager queries.
     */
    @Override
    public void onDownloadCanceled(int downloadId) {
        mDb.removeDownload(downloadId);

        refreshDownloadList();
        downloadListAdapter.mData = mData;
        downloadListAdapter.notifyDataSetChanged();
    }

    /**
     * Runs in the background, reading byte counts from DownloadManager for every status 0 record,
     * then redraws the list on the UI thread.
     */
    private class DownloadProgressTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected Void doInBackground(Void... params) {
            // The loop ends when cancelled, or when records exist but none has status 0. An empty
            // table does not set done, so polling continues until the task is cancelled.
            boolean done = false;
            //own database and cursor: the UI thread moves, replaces and closes mData, and closes mDb on pause
            DatabaseHelper db = new DatabaseHelper(DownloadList.this);

            while(!done){
                ArrayList<Long> activeDownloads = new ArrayList<Long>();
                //get list of downloads, add active downloads to arraylist
                Cursor data = db.getDownloads();
                // Collects the ids of records with status 0; these are the only rows that show a
                // progress bar.
                if(data.getCount() > 0) {
                    data.moveToFirst();
                    while (!data.isAfterLast()) {
                        if (data.getInt(data.getColumnIndex("status")) == 0) {
                            activeDownloads.add(data.getLong(data.getColumnIndex("_id")));
                        }
                        data.moveToNext();
                    }

                    //query for each, calculate percentage complete
                    if (activeDownloads.size() > 0) {
                        // Unboxes the list into the long[] that setFilterById requires.
                        long[] ids = new long[activeDownloads.size()];

                        for (int i = 0; i < activeDownloads.size(); i++) {
                            ids[i] = activeDownloads.get(i);
                        }

                        DownloadManager.Query query = new DownloadManager.Query();
                        query.setFilterById(ids);
                        // The record ids are used directly as DownloadManager ids.
                        Cursor downloadProgressCursor = mDm.query(query);

                        int totalIndex, soFarIndex, downloadIdIndex;
                        long total, soFar;
                        float percentDownloaded;
                        Long downloadId;

                        HashMap<Long, Float> downloadProgress = new HashMap<Long, Float>();

                        downloadProgressCursor.moveToFirst();
                        while (!downloadProgressCursor.isAfterLast()) {
                            totalIndex = downloadProgressCursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES);
                            total = downloadProgressCursor.getLong(totalIndex);

                            soFarIndex = downloadProgressCursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR);
                            soFar = downloadProgressCursor.getLong(soFarIndex);

                            // Percent done is soFar divided by total, times 100. For example,
                            // 2,500,000 of 10,000,000 bytes gives 25.0.
                            percentDownloaded = ((float) soFar / (float) total) * 100;

                            downloadIdIndex = downloadProgressCursor.getColumnIndex(DownloadManager.COLUMN_ID);
                            downloadId = downloadProgressCursor.getLong(downloadIdIndex);

                            //map percentage to downloadId in hashtable
                            downloadProgress.put(downloadId, percentDownloaded);

                            downloadProgressCursor.moveToNext();
                        }

                        downloadProgressCursor.close();

                        // Replaces the adapter's whole map rather than changing entries in place.
                        // publishProgress then schedules onProgressUpdate on the UI thread.
                        downloadListAdapter.mDownloadProgress = downloadProgress;

                        publishProgress();
                    }
                    else{
                        // Records exist but none is downloading, so there is nothing left to poll.
                        done = true;
                    }
                }
                // Closed on every pass, because each pass opens a new cursor.
                data.close();

                if(isCancelled()){
                    done = true;
                }
                else{
                    try {
                        // Sets the polling interval of about one second between DownloadManager
                        // queries.
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
            // Closes only this task's own helper; the activity's mDb is closed in onPause.
            db.close();
            return null;
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            // Runs on the UI thread. Refreshing also picks up status changes, so a row whose
            // download finished stops showing the bar.
            refreshDownloadList();
            downloadListAdapter.mData = mData;
            downloadListAdapter.notifyDataSetChanged();
            super.onProgressUpdate(values);
        }
    }
}
