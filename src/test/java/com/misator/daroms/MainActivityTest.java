/*
 * Robolectric tests of MainActivity's drawer and category view. JUnit runs RunningApp's @Before
 * first, so every test starts with the catalog server running and storage mounted, and then
 * startApp launches a fresh activity and lets the device settle. The tests drive the drawer
 * through chooseInDrawer, read the fragment that categoryView finds, and compare titles, header
 * texts and row names with the catalog data.
 */
package com.misator.daroms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowEnvironment;

public class MainActivityTest extends RunningApp {
    private MainActivity mActivity;

    @Before
    public void startApp() throws Exception {
        mActivity = launchMain();
    }

    private CategoryViewFragment categoryView() {
        return (CategoryViewFragment) mActivity.getFragmentManager().findFragmentById(R.id.category_view_fragment);
    }

    /**
     * Each drawer item is compared with equals, so the name must match exactly. A name missing
     * from the drawer clicks nothing, and that alone fails no assertion.
     */
    private void chooseInDrawer(String category) throws Exception {
        ListView drawer = (ListView) mActivity.findViewById(R.id.left_drawer);
        for (int i = 0; i < drawer.getCount(); i++) {
            if (drawer.getItemAtPosition(i).equals(category)) {
                drawer.performItemClick(null, i, i);
            }
        }
    }

    @Test
    public void startsOnGameboyAdvanceAndTheDrawerSwitchesCategory() throws Exception {
        assertEquals("Gameboy Advance", mActivity.getTitle().toString());
        ListView drawer = (ListView) mActivity.findViewById(R.id.left_drawer);
        // Pins the number of drawer entries, so adding or removing a category breaks this check.
        assertEquals(12, drawer.getCount());

        chooseInDrawer("NES");
        assertEquals("NES", mActivity.getTitle().toString());
        // Reads the fragment's field directly, which works because the test shares the fragment's
        // package.
        assertEquals("NES", categoryView().mCategoryName);
    }

    @Test
    public void categoryViewShowsTheHeaderAndRowsOfEachChosenCategory() throws Exception {
        View view = categoryView().getView();
        assertEquals("Handheld games of the 32-bit era.", ((TextView) view.findViewById(R.id.category_view_header_description)).getText().toString());
        // the data file's ROMs of the category, most downloads first
        assertEquals(Arrays.asList("Pocket Rally", "Star Courier Advance", "Moss Knight"), rowNames((ListView) view.findViewById(R.id.category_view_list)));

        chooseInDrawer("NES");
        // Runs whatever the drawer click left pending before the new header and rows are read. The
        // first checks needed no settle because launchMain had already settled.
        Device.settle();
        // The root view fetched before the switch is read again here, so the test expects the
        // fragment's view to be refilled rather than replaced.
        assertEquals("Any NES emulator", ((TextView) view.findViewById(R.id.category_view_header_emulator_content)).getText().toString());
        assertEquals(Arrays.asList("Tunnel Hopper", "Star Quarry"), rowNames((ListView) view.findViewById(R.id.category_view_list)));
    }

    @Test
    public void withoutStorageTheCategoryViewShowsItsNoSdViewAndAsksNothing() throws Exception {
        // Storage is unmounted only after launch, so the missing storage first affects the
        // category chosen next.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        chooseInDrawer("NES");
        View view = categoryView().getView();
        assertEquals(View.VISIBLE, view.findViewById(R.id.category_view_no_sd).getVisibility());
        assertEquals(View.GONE, view.findViewById(R.id.category_view_list).getVisibility());
        // Null means the application has started no service at all since launch, not only since
        // the click, because nothing drains Robolectric's queue before this point.
        assertNull(shadowOf(mActivity.getApplication()).getNextStartedService());
    }
}
