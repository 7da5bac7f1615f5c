/*
 * Tests what the download list offers for a downloaded archive: extracting chosen entries,
 * deleting the archive, and clearing a MAME download. AsyncTask work runs on a paused executor, so
 * a test sees the Extracting state before letting the work run. Each test downloads one ROM
 * through downloadAndOpen, which leaves that row's dialog open.
 */
package com.misator.daroms;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import romcatalog.CatalogServer;

public class ExtractTest extends RunningApp {
    private MainActivity mMain;
    /**
     * Holds background tasks until runAll, so the test decides when extraction happens.
     */
    private final PausedExecutorService mBackground = new PausedExecutorService();

    @Before
    public void startApp() throws Exception {
        // Set before launch, so every AsyncTask the app starts goes to the paused executor.
        ShadowPausedAsyncTask.overrideExecutor(mBackground);
        mMain = launchMain();
    }

    /** Downloads a ROM of the shown category, then opens the download list and clicks its row. */
    private ListView downloadAndOpen(String name) throws Exception {
        clickRow((ListView) mMain.findViewById(R.id.category_view_list), name);
        Device.settle();
        ListView list = Robolectric.buildActivity(DownloadList.class).setup().get().getListView();
        // The new download is the only record, at position 0; clicking it and idling opens its
        // dialog.
        list.performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        return list;
    }

    private static void press(int button) {
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String status(ListView list) {
        return ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.download_row_status)).getText().toString();
    }

    @Test
    public void extractsTheTwoCheckedEntries() throws Exception {
        ListView downloads = downloadAndOpen("Star Courier Advance");
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ListView entries = dialog.getListView();
        List<String> listed = new ArrayList<>();
        for (int i = 0; i < entries.getCount(); i++) {
            listed.add(entries.getItemAtPosition(i).toString());
        }
        // Sorted before comparing, since the dialog's entry order is not asserted.
        Collections.sort(listed);
        assertEquals(Arrays.asList("Star Courier Advance (E).gba", "Star Courier Advance (J).gba", "Star Courier Advance (U).gba"), listed);

        List<String> checked = new ArrayList<>();
        // Checks the first two listed entries, whichever they are, and keeps their names for the
        // check after extraction.
        for (int i = 0; i < 2; i++) {
            entries.performItemClick(null, i, i);
            checked.add(entries.getItemAtPosition(i).toString());
        }
        press(DialogInterface.BUTTON_POSITIVE);
        // Extracting shows at once while the task waits in the paused executor. runAll then runs
        // it, and idling delivers its completion.
        assertEquals("Extracting", status(downloads));
        mBackground.runAll();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Extracted", status(downloads));

        File folder = new File(Environment.getExternalStorageDirectory(), "daroms/Gameboy Advance");
        // Extraction writes into a folder named after the category, and only the checked entries
        // must appear there.
        List<String> extracted = new ArrayList<>(Arrays.asList(folder.list()));
        Collections.sort(extracted);
        Collections.sort(checked);
        assertEquals(checked, extracted);
        for (String entry : checked) {
            // Each extracted file must equal that entry's content as CatalogServer builds it.
            assertArrayEquals(CatalogServer.entryContent("Star Courier Advance", entry), Files.readAllBytes(new File(folder, entry).toPath()));
        }
    }

    @Test
    public void deleteRemovesTheArchiveOnlyWhileItIsThere() throws Exception {
        ListView downloads = downloadAndOpen("Moss Knight");
        File archive = new File(Environment.getExternalStorageDirectory(), "daroms/Moss Knight.7z");
        // While the archive is moved away, the neutral button leaves the row in the list.
        archive.renameTo(new File(archive.getPath() + ".away"));
        press(DialogInterface.BUTTON_NEUTRAL);
        assertEquals(1, downloads.getCount());

        // Once the archive is back, the same button deletes the file and removes the row.
        new File(archive.getPath() + ".away").renameTo(archive);
        downloads.performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        press(DialogInterface.BUTTON_NEUTRAL);
        assertTrue(!archive.exists());
        assertEquals(0, downloads.getCount());
    }

    @Test
    public void aMameDownloadIsClearedAndItsFileKept() throws Exception {
        ListView drawer = (ListView) mMain.findViewById(R.id.left_drawer);
        // Drawer position 9 switches to the category holding Neon Brawlers, whose archive goes to
        // daroms/MAME.
        drawer.performItemClick(null, 9, 9);
        Device.settle();
        ListView downloads = downloadAndOpen("Neon Brawlers");
        // For a MAME download, the positive button reads Clear Archive.
        assertEquals("Clear Archive", ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        // Clearing removes the row, while the archive file stays on storage.
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, downloads.getCount());
        assertTrue(new File(Environment.getExternalStorageDirectory(), "daroms/MAME/neonbrwl.7z").exists());
    }
}
