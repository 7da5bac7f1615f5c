package com.misator.daroms;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Environment;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.SearchView;
import android.widget.TextView;

/**
 * Single-pane host for CategoryViewFragment, started with CATEGORY_NAME and CATEGORY_IMAGE_ID
 * extras.
 */
public class CategoryView extends Activity {
	/**
	 * Static, so each onCreate reloads it from assets and replaces the shared instance.
	 */
	private static Typeface mRobotoCondensedBold;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_category_view);
		
		mRobotoCondensedBold = Typeface.createFromAsset(getAssets(), "fonts/RobotoCondensed-Bold.ttf");
		
		// Make the Up button on the action bar actually work
		getActionBar().setDisplayHomeAsUpEnabled(true);
		
		// The layout must declare category_view_fragment; otherwise the switchCategory call below
		// throws NullPointerException.
		CategoryViewFragment cvFragment = (CategoryViewFragment) getFragmentManager().findFragmentById(R.id.category_view_fragment);
		
		// Set activity-wide values to intent ones.
		Intent intent = getIntent();
		// A missing CATEGORY_NAME extra gives a null title. The image falls back to the Gameboy
		// drawable.
		setTitle(intent.getStringExtra("CATEGORY_NAME"));
		
		// Finds the framework's action bar title view by name. If no such id exists, getIdentifier
		// returns 0 and the lookup yields null, so the title keeps its font.
		int actionbarTitleId = getResources().getIdentifier("action_bar_title", "id", "android");
		TextView cvTitle = (TextView)findViewById(actionbarTitleId);
		if (cvTitle != null)
			cvTitle.setTypeface(mRobotoCondensedBold);
		
		// Render the correct category in the fragment
		cvFragment.switchCategory(intent.getStringExtra("CATEGORY_NAME"), intent.getIntExtra("CATEGORY_IMAGE_ID", R.drawable.gameboy));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_category_view, menu);
		
		// If the state of the external storage is "mounted", enable search
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			// Search is wired up only while external storage is mounted; otherwise the search view
			// is disabled.
			SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
			SearchView searchView = (SearchView) menu.findItem(R.id.category_view_menu_search).getActionView();
			searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
		}
		else {
			SearchView searchView = (SearchView) menu.findItem(R.id.category_view_menu_search).getActionView();
			searchView.setEnabled(false);
		}
		
		return true;
	}
	
	// When the Up button in the action bar is pressed, go back to the main screen
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId())
        {
            // Respond to Up navigation
            case android.R.id.home:
                Intent intent = new Intent(this, MainActivity.class);
                // CLEAR_TOP returns to an existing MainActivity and closes everything above it
                // instead of stacking a new one. finish() drops this activity as well.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }
	
	@Override
	public void startActivity(Intent intent) {
		// If the start activity is triggered via a search, append the current category only to the search intent
		CategoryViewFragment cvFragment = (CategoryViewFragment) getFragmentManager().findFragmentById(R.id.category_view_fragment);
		if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
			// Searches from here are limited to the shown category; CategoryBrowseFragment sends
			// "false" instead.
			intent.putExtra("CATEGORY", cvFragment.mCategoryName);
		}
	    super.startActivity(intent);
	}
}
