/*
 * settle alternates two pumps until one pass finds no work. runServices runs each recorded
 * startService intent as QueryService and idles the main looper, so results reach their receivers.
 * runDownloads completes each unfinished DownloadManager request by copying its URL to its
 * destination and broadcasting ACTION_DOWNLOAD_COMPLETE. A result or broadcast can start further
 * services or downloads, which is why the pumps loop. DeviceDownloadManager turns the shadow's
 * query into a cursor with four fixed columns, which runDownloads reads by index.
 */
package com.misator.daroms;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.Looper;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDownloadManager;

/**
 * The device's part under Robolectric: runs the services the app started through QueryService,
 * carries out the downloads it enqueued on DownloadManager, and idles the main looper, until
 * nothing is pending.
 */
public final class Device {

    public static void settle() throws Exception {
        // The non-short-circuit | runs both pumps on every pass. With ||, a pass that ran services
        // would skip downloads until the services ran dry.
        while (runServices() | runDownloads(RuntimeEnvironment.getApplication())) {
        }
    }

    /** Runs each intent that startService recorded through QueryService, then idles the main looper. */
    public static boolean runServices() {
        Application app = RuntimeEnvironment.getApplication();
        boolean ran = false;
        // Idling first runs anything already posted to the main thread, which may start services,
        // before the queue is drained.
        shadowOf(Looper.getMainLooper()).idle();
        for (Intent service; (service = shadowOf(app).getNextStartedService()) != null; ran = true) {
            // handleIntent runs the service's work on the test thread. The idle after it delivers
            // the ResultReceiver callback posted to the main handler.
            Robolectric.buildIntentService(QueryService.class, service).create().handleIntent();
            shadowOf(Looper.getMainLooper()).idle();
        }
        return ran;
    }

    /** Fetches each enqueued request to its destination, then tells the app it is complete. */
    private static boolean runDownloads(Application app) throws Exception {
        DownloadManager dm = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        Cursor downloads = dm.query(new DownloadManager.Query());
        boolean ran = false;
        // Columns are read by index in DeviceDownloadManager's order: 0 is the id, 1 the status.
        for (boolean more = downloads.moveToFirst(); more; more = downloads.moveToNext()) {
            // Finished requests are skipped, so a second pass over the same downloads reports no
            // work and lets settle stop.
            if (downloads.getInt(1) == DownloadManager.STATUS_SUCCESSFUL) {
                continue;
            }
            long id = downloads.getLong(0);
            DownloadManager.Request request = shadowOf(dm).getRequest(id);
            File destination = new File(shadowOf(request).getDestination().getPath());
            try (InputStream in = new URL(shadowOf(request).getUri().toString()).openStream()) {
                // REPLACE_EXISTING lets the copy overwrite a file already at the destination.
                Files.copy(in, destination.toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
            // Total and downloaded sizes are both set to the file's length, so the progress reads
            // 100 percent.
            shadowOf(request).setTotalSize(destination.length());
            shadowOf(request).setBytesSoFar(destination.length());
            shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
            // The broadcast carries the request id the app recorded, so the app can mark that
            // record as downloaded.
            app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
            ran = true;
        }
        downloads.close();
        return ran;
    }

    /** DownloadManager's query, answered with a cursor the app can walk to its end. */
    @Implements(DownloadManager.class)
    public static class DeviceDownloadManager extends ShadowDownloadManager {
        /**
         * This order fixes the column indexes that runDownloads depends on.
         */
        private static final String[] COLUMNS = {DownloadManager.COLUMN_ID, DownloadManager.COLUMN_STATUS,
                DownloadManager.COLUMN_TOTAL_SIZE_BYTES, DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR};

        @Implementation
        @Override
        protected Cursor query(DownloadManager.Query query) {
            // The shadow's own cursor is copied row by row, with columns looked up by name, and
            // then closed.
            Cursor requests = super.query(query);
            MatrixCursor result = new MatrixCursor(COLUMNS);
            for (boolean more = requests.moveToFirst(); more; more = requests.moveToNext()) {
                result.addRow(new Object[] {requests.getLong(requests.getColumnIndex(COLUMNS[0])),
                        requests.getInt(requests.getColumnIndex(COLUMNS[1])),
                        requests.getLong(requests.getColumnIndex(COLUMNS[2])),
                        requests.getLong(requests.getColumnIndex(COLUMNS[3]))});
            }
            requests.close();
            return result;
        }
    }
}
