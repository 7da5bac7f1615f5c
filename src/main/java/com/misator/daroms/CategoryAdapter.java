/*
 * Builds one row per category, reusing a recycled row when the list passes one. It sets the title
 * from the name at that position, in a condensed font loaded from the app's assets, and the image
 * from the drawable id at the same index.
 */
package com.misator.daroms;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Rows of the category list: each category's image beside its name, paired by index.
 */
public class CategoryAdapter extends ArrayAdapter<String> {
	/**
	 * Parallel to the names array: entry n is the drawable for name n. It must be at least as long
	 * as the names, or getView throws for the positions beyond it.
	 */
	private Integer[] mImageIds;
	private LayoutInflater mInflater;
	/**
	 * Static, so all adapters share one typeface; each construction loads it again from the asset.
	 */
	private static Typeface mRobotoCondensedRegular;

	public CategoryAdapter(Context context, String[] names, Integer[] imageIds) {
		super(context, R.layout.category_row, names);
		mImageIds = imageIds;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mRobotoCondensedRegular = Typeface.createFromAsset(context.getAssets(), "fonts/RobotoCondensed-Regular.ttf");
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Only a null convertView needs inflating. The title, font and image below are all set
		// again, since a reused row still carries the previous position's values.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.category_row, parent, false);
		}
		TextView title = (TextView) convertView.findViewById(R.id.category_title);
		title.setText(getItem(position));
		title.setTypeface(mRobotoCondensedRegular);
		((ImageView) convertView.findViewById(R.id.category_image)).setImageResource(mImageIds[position]);
		return convertView;
	}
}
