/*
 * Robolectric tests of category browsing in the running app. On a large screen, a category click
 * updates the category view inside the main activity. A standalone CategoryView shows its
 * category, tags searches with it and goes up to MainActivity.
 */
package com.misator.daroms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.SearchManager;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;

public class CategoryBrowseTest extends RunningApp {

    /**
     * Under the large qualifier, both the category list and the category view are found in
     * MainActivity. A click must therefore update the view in place, with no activity started.
     */
    @Test
    @Config(qualifiers = "large")
    public void twoPaneClickSwitchesTheCategoryViewInPlace() throws Exception {
        MainActivity main = launchMain();
        ListView categories = (ListView) main.findViewById(R.id.category_list);
        assertEquals(12, categories.getCount());
        // getView is called directly with no recycled row, so CategoryAdapter inflates a fresh
        // one.
        View row = categories.getAdapter().getView(6, null, categories);
        assertEquals("Sega Genesis", ((TextView) row.findViewById(R.id.category_title)).getText().toString());
        assertEquals(R.drawable.sega_genesis, shadowOf(((ImageView) row.findViewById(R.id.category_image)).getDrawable()).getCreatedFromResId());
        assertEquals("Gameboy Advance", main.getTitle().toString());

        categories.performItemClick(row, 6, 6);
        // settle runs the getCategoryInfo query started by the click and delivers its result,
        // which fills the list with that category's ROMs.
        Device.settle();
        assertEquals("Sega Genesis", main.getTitle().toString());
        assertEquals(Arrays.asList("Blade Coast"), rowNames((ListView) main.findViewById(R.id.category_view_list)));
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void categoryViewShowsItsCategorySearchesInItAndGoesUp() throws Exception {
        // CategoryView reads the category name and image id from these two extras.
        Intent intent = new Intent().putExtra("CATEGORY_NAME", "NES").putExtra("CATEGORY_IMAGE_ID", R.drawable.nes);
        CategoryView nes = Robolectric.buildActivity(CategoryView.class, intent).setup().get();
        Device.settle();
        assertEquals("NES", nes.getTitle().toString());
        assertEquals("8-bit home console games.", ((TextView) nes.findViewById(R.id.category_view_header_description)).getText().toString());
        assertEquals(Arrays.asList("Tunnel Hopper", "Star Quarry"), rowNames((ListView) nes.findViewById(R.id.category_view_list)));

        nes.startActivity(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "star"));
        // The search intent that is actually started must carry the category name as its CATEGORY
        // extra.
        assertEquals("NES", shadowOf(nes).getNextStartedActivity().getStringExtra("CATEGORY"));

        // android.R.id.home is the action-bar up button; selecting it is expected to start
        // MainActivity.
        nes.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertEquals(MainActivity.class.getName(), shadowOf(nes).getNextStartedActivity().getComponent().getClassName());
    }
}
