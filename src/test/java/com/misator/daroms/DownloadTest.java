/*
 * Tests a ROM click end to end. The first click enqueues the download and records it. Once
 * completed, the archive holds the served bytes and the row shows Downloaded. A second click opens
 * the download list. A link request with a wrong key leaves nothing enqueued or recorded.
 */
package com.misator.daroms;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.database.Cursor;
import android.os.Environment;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;

public class DownloadTest extends RunningApp {
    private MainActivity mActivity;
    private ListView mList;

    @Before
    public void startApp() throws Exception {
        mActivity = launchMain();
        mList = (ListView) mActivity.findViewById(R.id.category_view_list);
    }

    private String rowStatus(String name) {
        int index = rowNames(mList).indexOf(name);
        // index + 1 skips the header at list position 0, the reverse of the fragment's position -
        // 1.
        return ((TextView) mList.getAdapter().getView(index + 1, null, mList).findViewById(R.id.category_view_row_status)).getText().toString();
    }

    @Test
    public void clickDownloadsTheRomThenASecondClickOpensTheDownloadList() throws Exception {
        clickRow(mList, "Star Courier Advance");
        // Running only services leaves the download enqueued but not fetched, so the row reads
        // Downloading.
        Device.runServices();
        assertEquals("Downloading", rowStatus("Star Courier Advance"));
        Device.settle();

        File archive = new File(Environment.getExternalStorageDirectory(), "daroms/Star Courier Advance.7z");
        // The saved archive must match, byte for byte, what the catalog serves for ROM 101.
        try (InputStream served = new URL("http://romcatalog.example/archive/101").openStream()) {
            assertArrayEquals(served.readAllBytes(), Files.readAllBytes(archive.toPath()));
        }
        assertEquals("Downloaded", rowStatus("Star Courier Advance"));
        Cursor records = new DatabaseHelper(mActivity).getDownloads();
        records.moveToFirst();
        assertEquals(1, records.getCount());
        // The record keys the ROM by catalog id 101 and holds status 1 after the completion
        // broadcast.
        assertEquals(101, records.getInt(records.getColumnIndex("romid")));
        assertEquals(1, records.getInt(records.getColumnIndex("status")));

        clickRow(mList, "Star Courier Advance");
        Device.settle();
        assertEquals(DownloadList.class.getName(), shadowOf(mActivity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aRefusedLinkEnqueuesNothing() throws Exception {
        // The list wraps its adapter to add the header, so the ROM data is in the inner adapter.
        CategoryViewAdapter adapter = (CategoryViewAdapter) ((HeaderViewListAdapter) mList.getAdapter()).getWrappedAdapter();
        // With the first ROM's key changed, the test expects the link request to be refused, so no
        // download is enqueued.
        adapter.mJSON.getJSONObject(0).put("key", "wrong");
        // Position 1 is the first ROM, just after the header.
        mList.performItemClick(null, 1, 0);
        Device.settle();

        DownloadManager dm = (DownloadManager) mActivity.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(0, shadowOf(dm).getRequestCount());
        assertEquals(0, new DatabaseHelper(mActivity).getDownloads().getCount());
    }
}
