package com.misator.daroms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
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

    private void chooseInDrawer(String category) throws Exception {
        ListView drawer = (ListView) mActivity.findViewById(R.id.left_drawer);
        for (int i = 0; i < drawer.getCount(); i++) {
            if (drawer.getItemAtPosition(i).equals(category)) {
                drawer.performItemClick(null, i, i);
            }
        }
    }

    /** The data file's ROM names of a category, most downloads first. */
    private static List<String> catalogNames(String category) throws Exception {
        JSONArray roms = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/catalog/catalog.json")), StandardCharsets.UTF_8)).getJSONArray("roms");
        List<JSONObject> inCategory = new ArrayList<>();
        for (int i = 0; i < roms.length(); i++) {
            if (roms.getJSONObject(i).getString("tags").equals(category)) {
                inCategory.add(roms.getJSONObject(i));
            }
        }
        inCategory.sort((a, b) -> b.optInt("downloads") - a.optInt("downloads"));
        List<String> names = new ArrayList<>();
        for (JSONObject rom : inCategory) {
            names.add(rom.optString("name"));
        }
        return names;
    }

    @Test
    public void startsOnGameboyAdvanceAndTheDrawerSwitchesCategory() throws Exception {
        assertEquals("Gameboy Advance", mActivity.getTitle().toString());
        ListView drawer = (ListView) mActivity.findViewById(R.id.left_drawer);
        assertEquals(12, drawer.getCount());

        chooseInDrawer("NES");
        assertEquals("NES", mActivity.getTitle().toString());
        assertEquals("NES", categoryView().mCategoryName);
    }

    @Test
    public void categoryViewShowsTheHeaderAndRowsOfEachChosenCategory() throws Exception {
        View view = categoryView().getView();
        assertEquals("Handheld games of the 32-bit era.", ((TextView) view.findViewById(R.id.category_view_header_description)).getText().toString());
        assertEquals(catalogNames("Gameboy Advance"), rowNames((ListView) view.findViewById(R.id.category_view_list)));

        chooseInDrawer("NES");
        Device.settle();
        assertEquals("Any NES emulator", ((TextView) view.findViewById(R.id.category_view_header_emulator_content)).getText().toString());
        assertEquals(catalogNames("NES"), rowNames((ListView) view.findViewById(R.id.category_view_list)));
    }

    @Test
    public void withoutStorageTheCategoryViewShowsItsNoSdViewAndAsksNothing() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        chooseInDrawer("NES");
        View view = categoryView().getView();
        assertEquals(View.VISIBLE, view.findViewById(R.id.category_view_no_sd).getVisibility());
        assertEquals(View.GONE, view.findViewById(R.id.category_view_list).getVisibility());
        assertNull(shadowOf(mActivity.getApplication()).getNextStartedService());
    }
}
