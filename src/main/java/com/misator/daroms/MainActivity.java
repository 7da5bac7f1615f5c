/*
 * Hosts a navigation drawer of twelve categories next to a CategoryViewFragment that shows the
 * selected one. A drawer tap passes the matching title and image to the fragment and updates the
 * title and mCurrentCategoryName, which becomes the action bar title again when the drawer closes.
 * The options menu opens the download list, and the search view is enabled only when external
 * storage is mounted. startActivity is overridden so search intents carry the category currently
 * shown.
 */
package com.misator.daroms;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

public class MainActivity extends Activity {

    /**
     * Kept so onDrawerClosed can put the category title back after "Choose category" was shown.
     */
    private String mCurrentCategoryName;
    private DrawerLayout mDrawerLayout;
    private ListView mDrawerList;
    private ActionBarDrawerToggle mDrawerToggle;
    private static Typeface mRobotoCondensedBold;

    /**
     * A parallel array to mCategoryImages: index n of each belongs to drawer position n, and both
     * hold 12 entries in the same order.
     */
    private String[] mCategoryTitles = {
            "Gameboy Advance", "Gameboy", "Sega Game Gear",
            "NES", "Nintendo 64", "Nintendo DS", "Sega Genesis",
            "Sega Master System", "Super Nintendo", "MAME",
            "PlayStation", "Dreamcast"
    };

    private Integer[] mCategoryImages = {
            R.drawable.gameboy_advance, R.drawable.gameboy, R.drawable.sega_game_gear,
            R.drawable.nes, R.drawable.nintendo_64, R.drawable.nintendo_ds,
            R.drawable.sega_genesis, R.drawable.sega_master_system, R.drawable.super_nintendo,
            R.drawable.mame, R.drawable.playstation, R.drawable.dreamcast
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        //onCreate gets called after screen rotation
        CategoryViewFragment fragment;
        fragment = (CategoryViewFragment) getFragmentManager().findFragmentById(R.id.category_view_fragment);
        // The selection is not saved across recreation, so every onCreate goes back to index 0,
        // Gameboy Advance.
        fragment.switchCategory("Gameboy Advance", R.drawable.gameboy_advance);
        mCurrentCategoryName = "Gameboy Advance";
        this.setTitle(mCurrentCategoryName);

        //set up Roboto condensed bold....
        mRobotoCondensedBold = Typeface.createFromAsset(getAssets(), "fonts/RobotoCondensed-Bold.ttf");

        //Roboto condensed bold for action bar title
        int titleId = getResources().getIdentifier("action_bar_title", "id", "android");
        // Uses the same lookup of the platform title view by name as DownloadList. A null result
        // leaves the default font in place.
        TextView title = (TextView) findViewById(titleId);
        if(title != null)
            title.setTypeface(mRobotoCondensedBold);

        //set up drawer layout
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        // Drawer positions index directly into both category arrays through selectItem.
        mDrawerList = (ListView) findViewById(R.id.left_drawer);

        // Set the adapter for the list view
        mDrawerList.setAdapter(new ArrayAdapter<String>(this,
                R.layout.drawer_item, mCategoryTitles));
        // Set the list's click listener
        mDrawerList.setOnItemClickListener(new DrawerItemClickListener());

        //set toggle
        mDrawerToggle = new ActionBarDrawerToggle(
                this,
                mDrawerLayout,
                R.drawable.ic_drawer,
                R.string.app_name,
                R.string.app_name
        ) {
            // Restores the category title that was replaced while the drawer was open.
            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);
                getActionBar().setTitle(mCurrentCategoryName);
            }

            /** Called when a drawer has settled in a completely open state. */
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                // The open drawer shows this prompt in place of the category title.
                getActionBar().setTitle("Choose category");
            }
        };

        //Set toggle in drawer
        mDrawerLayout.setDrawerListener(mDrawerToggle);
        // Together these let the toggle show the drawer indicator and receive home taps.
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setHomeButtonEnabled(true);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        // Syncs the indicator only after restore, so the drawer's open or closed state is read
        // correctly.
        super.onPostCreate(savedInstanceState);
        // Sync the toggle state after onRestoreInstanceState has occurred.
        mDrawerToggle.syncState();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);

        //only check for searchable if external file system is available

        if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
            // Get the SearchView and set the searchable configuration
            SearchManager searchManager =
                    (SearchManager) getSystemService(Context.SEARCH_SERVICE);
            // Binds the search view to this activity's own component, so searches come back as
            // ACTION_SEARCH intents.
            SearchView searchView =
                    (SearchView) menu.findItem(R.id.category_browse_menu_search).getActionView();
            // Assumes current activity is the searchable activity
            searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        }
        else{
            SearchView searchView =
                    (SearchView) menu.findItem(R.id.category_browse_menu_search).getActionView();
            // With no storage the search view is only disabled; the menu item itself stays.
            searchView.setEnabled(false);
        }


        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Stays true for the two cases handled here; otherwise the superclass result is returned.
        boolean toReturn = true;

        if (mDrawerToggle.onOptionsItemSelected(item)) {
            // A tap the toggle uses to open or close the drawer ends here, so the home case below
            // runs only when the toggle returns false.
            return true;
        }

        // Handle your other action bar items...
        switch (item.getItemId()) {
            case R.id.menu_downloads:
                // Goes through the startActivity override below, which adds nothing because this
                // is not a search intent.
                Intent intent = new Intent(getApplicationContext(), DownloadList.class);
                startActivity(intent);
                break;
            case android.R.id.home:
                // Navigates up with CLEAR_TOP and NEW_TASK, then finishes this activity.
                Intent parentActivityIntent = new Intent(this, CategoryBrowseFragment.class);
                parentActivityIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                        Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(parentActivityIntent);
                finish();
                break;
            default:
                toReturn = super.onOptionsItemSelected(item);
        }

        return toReturn;
    }

    @Override
    public void startActivity(Intent intent){
        CategoryViewFragment fragment;
        fragment = (CategoryViewFragment) getFragmentManager().findFragmentById(R.id.category_view_fragment);

        // check if search intent
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            if(fragment != null)
                intent.putExtra("CATEGORY", fragment.mCategoryName);
            else{
                // With no fragment found, the literal string "false" is sent as the category.
                intent.putExtra("CATEGORY", "false");
            }
        }
        super.startActivity(intent);
    }

    private class DrawerItemClickListener implements ListView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView parent, View view, int position, long id) {
            // The position is the index into the category arrays.
            selectItem(position);
        }
    }

    private void selectItem(int position) {
        // Highlight the selected item, update the title, and close the drawer
        CategoryViewFragment fragment;
        fragment = (CategoryViewFragment) getFragmentManager().findFragmentById(R.id.category_view_fragment);
        // Assumes the fragment exists; position must be within 0–11 to stay inside both arrays.
        fragment.switchCategory(mCategoryTitles[position], mCategoryImages[position]);
        mDrawerList.setItemChecked(position, true);
        setTitle(mCategoryTitles[position]);
        mCurrentCategoryName = mCategoryTitles[position];
        // Closing the drawer triggers onDrawerClosed, which sets the action bar title from
        // mCurrentCategoryName.
        mDrawerLayout.closeDrawer(mDrawerList);
    }

}
