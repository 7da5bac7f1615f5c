/*
 * Robolectric tests of search. The search helper sends ACTION_SEARCH from a freshly launched
 * MainActivity and checks that the manifest resolves the captured intent to Search. It then builds
 * Search with that intent and settles the device. The tests take the adapter's first row as the
 * header and the rest through rowNames, and they check results limited to the shown category, the
 * text for no results, and the form that covers every category.
 */
package com.misator.daroms;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.SearchManager;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;

public class SearchTest extends RunningApp {

    /** Sends a search through MainActivity as its SearchView does, then opens the activity that the manifest picks for it. */
    private static Search search(String term) throws Exception {
        MainActivity main = launchMain();
        main.startActivity(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, term));
        // Robolectric records the started intent instead of delivering it, which is why Search is
        // built by hand below. setPackage keeps resolveActivity to this app.
        Intent sent = shadowOf(main).getNextStartedActivity().setPackage(main.getPackageName());
        assertEquals(Search.class.getName(), main.getPackageManager().resolveActivity(sent, 0).activityInfo.name);
        Search search = Robolectric.buildActivity(Search.class, sent).setup().get();
        Device.settle();
        return search;
    }

    private static String header(Search search) {
        ListView list = (ListView) search.findViewById(R.id.search_list);
        // Adapter position 0 is the header row, the same row that rowNames skips by unwrapping the
        // HeaderViewListAdapter.
        return ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.search_header_for)).getText().toString();
    }

    @Test
    public void searchesTheShownCategoryAndTellsWhenNothingMatches() throws Exception {
        Search found = search("star");
        assertEquals("Search Gameboy Advance", found.getTitle().toString());
        assertEquals("Best Result for star in Gameboy Advance", header(found));
        assertEquals(Arrays.asList("Star Courier Advance"), rowNames((ListView) found.findViewById(R.id.search_list)));

        // A second MainActivity and Search are launched in the same test, while the catalog server
        // stays the one started earlier in this JVM.
        assertEquals("No results for zzz in Gameboy Advance", header(search("zzz")));
    }

    @Test
    public void searchInEveryCategoryShowsEachRowsCategory() throws Exception {
        // Built without MainActivity. The string "false" matches what the catalog's search treats
        // as every category.
        Intent intent = new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "star").putExtra("CATEGORY", "false");
        Search search = Robolectric.buildActivity(Search.class, intent).setup().get();
        Device.settle();
        assertEquals("2 best results for star", header(search));
        assertEquals(Arrays.asList("Star Courier Advance (Gameboy Advance)", "Star Quarry (NES)"),
                rowNames((ListView) search.findViewById(R.id.search_list)));
    }
}
