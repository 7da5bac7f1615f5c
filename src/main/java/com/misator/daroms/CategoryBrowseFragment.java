/*
 * Lists the fixed game categories with their images and routes a tap either to a
 * CategoryViewFragment already in the layout or to a new CategoryView activity. One list position
 * indexes both parallel arrays, so the chosen name and image id match. Search intents launched
 * from this fragment are tagged as spanning all categories.
 */
package com.misator.daroms;

import android.app.DownloadManager;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

public class CategoryBrowseFragment extends Fragment {
	DatabaseHelper mDb;
	DownloadManager mDm;
	
	/**
	 * Parallel arrays: index n of one pairs with index n of the other, so entries must be added or
	 * reordered in both together, keeping equal lengths.
	 */
	private String       mCatStrings[]    = {"Gameboy Advance", "Gameboy", "Sega Game Gear", "NES", "Nintendo 64", "Nintendo DS", "Sega Genesis", "Sega Master System", "Super Nintendo", "MAME", "PlayStation", "Dreamcast"};
	private Integer      mCatImageIds[]   = {R.drawable.gameboy_advance, R.drawable.gameboy, R.drawable.sega_game_gear, R.drawable.nes, R.drawable.nintendo_64, R.drawable.nintendo_ds, R.drawable.sega_genesis, R.drawable.sega_master_system, R.drawable.super_nintendo, R.drawable.mame, R.drawable.playstation, R.drawable.dreamcast};
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_category_browse, container, false);
		
		ListView catlist = (ListView)v.findViewById(R.id.category_list);

		catlist.setAdapter(new CategoryAdapter(getActivity(), mCatStrings, mCatImageIds));
		catlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// isInLayout is true when the fragment came from this screen's layout, as on the
				// two-pane screen; then it is updated in place instead of opening a new activity.
				CategoryViewFragment cvFragment = (CategoryViewFragment) getFragmentManager().findFragmentById(R.id.category_view_fragment);
				// If the category view fragment exists, switch it to the new category
				if(cvFragment != null && cvFragment.isInLayout()) {
					cvFragment.switchCategory(mCatStrings[position], mCatImageIds[position]);
					
					// Switch to the new category title
					getActivity().setTitle(mCatStrings[position]);
				}
				// Otherwise, create a new CategoryView activity
				else {
					Intent intent = new Intent(getActivity(), CategoryView.class);
					// CategoryView reads these two extras to set its title and pick the category
					// shown.
					intent.putExtra("CATEGORY_NAME",mCatStrings[position]);
					intent.putExtra("CATEGORY_IMAGE_ID",mCatImageIds[position]);
					startActivity(intent);
				}
			}
		});
		
		return v;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		CategoryViewFragment cvFragment = (CategoryViewFragment) getFragmentManager().findFragmentById(R.id.category_view_fragment);
		// If the category view fragment exists, show the first category in it
        if(cvFragment != null && cvFragment.isInLayout()) {
        	// On the two-pane screen the first entry is shown at start so the detail pane is not
        	// empty.
        	getActivity().setTitle(mCatStrings[0]);
        	cvFragment.switchCategory(mCatStrings[0], mCatImageIds[0]);
        }
	}
	
	@Override
	public void startActivity(Intent intent) {
		// Marks search intents with the string "false" under CATEGORY, where CategoryView instead
		// puts its current category name under the same key.
		if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
			// Searches from the category list are not limited to one category
			intent.putExtra("CATEGORY", "false");
		}
	    super.startActivity(intent);
	}
}
