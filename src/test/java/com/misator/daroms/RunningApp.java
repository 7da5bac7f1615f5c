package com.misator.daroms;

import android.os.Environment;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import romcatalog.CatalogServer;

/** What the tests and the start share: the catalog stand-in, storage mounted, and reading the ROM lists. */
@RunWith(RobolectricTestRunner.class)
public abstract class RunningApp {

    @Before
    public void startCatalogWithStorageMounted() throws Exception {
        CatalogServer.start();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /** MainActivity launched through the manifest, once the device has nothing pending. */
    static MainActivity launchMain() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Device.settle();
        return main;
    }

    /** The names in a ROM list's rows, in their order. */
    static List<String> rowNames(ListView list) {
        // The list has a header, so its adapter wraps the rows' adapter. Reading the wrapped one
        // leaves the header out.
        CategoryViewAdapter adapter = (CategoryViewAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // A null convertView makes each row freshly, so rows that aren't on screen are read
            // too.
            names.add(((TextView) adapter.getView(i, null, list).findViewById(R.id.category_view_row_name)).getText().toString());
        }
        return names;
    }

    /** Clicks a ROM list's row of a ROM, below the list's header. */
    static void clickRow(ListView list, String name) {
        // Position 0 is the header, hence the +1. A name not in the list gives indexOf -1, so the
        // header is clicked.
        list.performItemClick(null, rowNames(list).indexOf(name) + 1, 0);
    }
}
