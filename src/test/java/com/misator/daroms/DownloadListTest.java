/*
 * Tests the download list with downloads the app really made. ROMs are clicked in the main
 * activity's category view and carried out through Device. One test checks the rows, the live
 * progress of a running download, the removal of a row whose file vanished, and canceling through
 * the dialog. The other checks that a record with a missing file is deleted and the empty text
 * shows.
 */
package com.misator.daroms;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

public class DownloadListTest extends RunningApp {
    private ListView mCategoryList;

    @Before
    public void startApp() throws Exception {
        // Clicks go to the main activity's category view, whose ROMs are those of the category
        // shown at launch.
        mCategoryList = (ListView) launchMain().findViewById(R.id.category_view_list);
    }

    /** The texts of a download row: name, size, category and, when shown, status. */
    private static String row(ListView list, int position) {
        // Building the row with no recycled view reflects the adapter's current state on each
        // call.
        View row = list.getAdapter().getView(position, null, list);
        TextView status = (TextView) row.findViewById(R.id.download_row_status);
        return ((TextView) row.findViewById(R.id.download_row_name)).getText() + " | "
                + ((TextView) row.findViewById(R.id.download_row_size)).getText() + " | "
                + ((TextView) row.findViewById(R.id.download_row_category)).getText()
                + (status.getVisibility() == View.VISIBLE ? " | " + status.getText() : "");
    }

    @Test
    public void listsDownloadsWithTheProgressOfTheRunningOneWhichCanBeCanceled() throws Exception {
        clickRow(mCategoryList, "Star Courier Advance");
        clickRow(mCategoryList, "Moss Knight");
        // settle completes the first two downloads, so their rows later show no status.
        Device.settle();
        // The third download is enqueued, and the device has fetched a quarter of it
        clickRow(mCategoryList, "Pocket Rally");
        // Only services run, not downloads, so Pocket Rally is enqueued but never fetched.
        Device.runServices();
        DownloadManager dm = (DownloadManager) mCategoryList.getContext().getSystemService(Context.DOWNLOAD_SERVICE);
        Cursor records = new DatabaseHelper(mCategoryList.getContext()).getDownloads();
        // The test takes the last record to be Pocket Rally's; its _id is the DownloadManager id.
        records.moveToLast();
        long running = records.getLong(0);
        // With a total of 1000 and 250 bytes fetched, 250/1000 means the row's progress should
        // reach 25.
        shadowOf(shadowOf(dm).getRequest(running)).setTotalSize(1000);
        shadowOf(shadowOf(dm).getRequest(running)).setBytesSoFar(250);

        ActivityController<DownloadList> controller = Robolectric.buildActivity(DownloadList.class).setup();
        ListView list = controller.get().getListView();
        assertEquals(3, list.getCount());
        assertEquals("Star Courier Advance | 74.0 KB | Gameboy Advance", row(list, 0));
        assertEquals("Moss Knight | 40.0 KB | Gameboy Advance", row(list, 1));
        assertEquals("Pocket Rally | 36.4 KB | Gameboy Advance | Downloading", row(list, 2));
        ProgressBar progress = (ProgressBar) list.getAdapter().getView(2, null, list).findViewById(R.id.download_row_progress);
        // Progress updates on the list's own timing, so the test polls up to 50 times, 100 ms
        // apart, rebuilding the row on each pass.
        for (int i = 0; i < 50 && progress.getProgress() != 25; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
            progress = (ProgressBar) list.getAdapter().getView(2, null, list).findViewById(R.id.download_row_progress);
        }
        assertEquals(View.VISIBLE, progress.getVisibility());
        assertEquals(25, progress.getProgress());

        // A finished download's file is deleted while the list shows: a progress update drops its row
        new File(Environment.getExternalStorageDirectory(), "daroms/Star Courier Advance.7z").delete();
        // Polls again until the adapter's count drops from 3 to 2.
        for (int i = 0; i < 50 && list.getAdapter().getCount() != 2; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("Moss Knight | 40.0 KB | Gameboy Advance", row(list, 0));
        assertEquals("Pocket Rally | 36.4 KB | Gameboy Advance | Downloading", row(list, 1));

        // Position 1 is now Pocket Rally; clicking a running download opens the cancel dialog.
        list.performItemClick(null, 1, 0);
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("Cancel Pocket Rally?", shadowOf(dialog).getTitle().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Two requests remain: confirming removed Pocket Rally's request, and its row left the
        // list, leaving Moss Knight alone.
        assertEquals(2, shadowOf(dm).getRequestCount());
        assertEquals(1, list.getCount());
        controller.pause();
    }

    @Test
    public void dropsARecordWhoseFileIsGoneAndThenShowsTheEmptyText() throws Exception {
        clickRow(mCategoryList, "Moss Knight");
        Device.settle();
        // Deleting the archive after settle leaves a downloaded record with no file.
        new File(Environment.getExternalStorageDirectory(), "daroms/Moss Knight.7z").delete();

        DownloadList downloads = Robolectric.buildActivity(DownloadList.class).setup().get();
        // Opening the list alone must delete the stale record from the database, not just hide its
        // row.
        assertEquals(0, new DatabaseHelper(downloads).getDownloads().getCount());
        assertEquals(0, downloads.getListView().getCount());
        assertEquals("No downloads yet", ((TextView) downloads.getListView().getEmptyView()).getText().toString());
    }
}
