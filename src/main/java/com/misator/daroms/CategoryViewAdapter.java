/*
 * Builds list rows for a category's games from mJSON, which callers replace and which alone sets
 * the row count. Each row shows name, size and a locale-formatted download count, plus a status
 * badge when its id matches a row in mDownloadCursor. The fonts, locale and inflater are static,
 * so constructing any adapter resets them for every instance.
 */
package com.misator.daroms;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Typeface;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.text.NumberFormat;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

// Shows the name, size, download count and download status of each game in a category view list.
public class CategoryViewAdapter extends BaseAdapter {
	
	private Context            mContext;
	/**
	 * Expected to carry an _id column and a status integer in column 1; getView moves the cursor's
	 * position.
	 */
	public Cursor mDownloadCursor;
	public String[]            mStrings = new String[]{};
	public JSONArray              mJSON;
	public boolean 			   mShowCategory;
	private static Locale mLocale;
	private static LayoutInflater mInflater;
	private static Typeface mRobotoCondensedRegular;
	private static Typeface mRobotoCondensedLight;
	
	public CategoryViewAdapter(Context c, Cursor downloadCursor, boolean showCategory) {
		mContext = c;
		mDownloadCursor = downloadCursor;
		mShowCategory = showCategory;
		mLocale = mContext.getResources().getConfiguration().locale;
		mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mRobotoCondensedRegular = Typeface.createFromAsset(mContext.getAssets(), "fonts/RobotoCondensed-Regular.ttf");
		mRobotoCondensedLight = Typeface.createFromAsset(mContext.getAssets(), "fonts/RobotoCondensed-Light.ttf");
		
		// Starts empty, so the list shows no rows until mJSON is replaced.
		mJSON = new JSONArray();
	}
	
    @Override
    public int getCount() {
        return mJSON.length();
    }

    @Override
    public Object getItem(int position) {
    	return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
	public View getView(int position, View convertView, ViewGroup parent) {
		RelativeLayout downloadRow = (RelativeLayout)convertView;
		TextView textName;
		TextView textSize;
		TextView textDls;
		TextView status;
		ProgressBar progressBar;
		
		// Fonts are set only when a row is inflated; recycled rows keep theirs.
		if (downloadRow == null) {
			downloadRow = (RelativeLayout)mInflater.inflate(R.layout.category_view_row, null);
			textName = (TextView) downloadRow.findViewById(R.id.category_view_row_name);
			textSize = (TextView) downloadRow.findViewById(R.id.category_view_row_size);
			textDls = (TextView) downloadRow.findViewById(R.id.category_view_row_dls);
			textName.setTypeface(mRobotoCondensedRegular);
			textDls.setTypeface(mRobotoCondensedLight);
			textSize.setTypeface(mRobotoCondensedLight);
		}
		
		textName = (TextView) downloadRow.findViewById(R.id.category_view_row_name);
		textSize = (TextView) downloadRow.findViewById(R.id.category_view_row_size);
		textDls = (TextView) downloadRow.findViewById(R.id.category_view_row_dls);
		status = (TextView) downloadRow.findViewById(R.id.category_view_row_status);
		// A recycled row may still show the previous game's status, so badge and progress bar are
		// hidden first and shown again only on a match.
		status.setVisibility(View.GONE);
		progressBar = (ProgressBar) downloadRow.findViewById(R.id.category_view_row_progress);
		progressBar.setVisibility(View.GONE);
		
		
		JSONObject row;
		try {
			// Get this row's JSON object
			row = this.mJSON.getJSONObject(position);
			// Every row walks the whole cursor from the first record, so each getView costs one
			// pass over all downloads.
			if (this.mDownloadCursor.getCount() > 0) {
				this.mDownloadCursor.moveToFirst();
				
				while (!this.mDownloadCursor.isAfterLast()) {
					int currentDownloadId = this.mDownloadCursor.getInt(this.mDownloadCursor.getColumnIndex("_id"));
					// Check for whether this row's ID equals one of the existing downloads.
					if (currentDownloadId == row.getInt("id")) {
						// Status 0 shows the progress bar with "Downloading"; 1, 2 and 3 all show
						// "Downloaded"; other values leave the badge hidden.
						switch(this.mDownloadCursor.getInt(1)) {
							// Download in progress
							case 0:
							progressBar.setVisibility(View.VISIBLE);
							status.setText("Downloading");
							status.setTypeface(mRobotoCondensedLight);
							status.setVisibility(View.VISIBLE);
							break;
							
							// Download finished
							case 1:
							case 2:
							case 3:
							status.setText("Downloaded");
							status.setVisibility(View.VISIBLE);
							break;
							
							default:
							break;
						}
					}
					// Move to the next row in the cursor
					this.mDownloadCursor.moveToNext();
				}
			}
			
			if (this.mShowCategory) {
				// Tags follow in grey italics, e.g. name Foo and tags NES render as Foo (NES);
				// both go through Html.fromHtml, so markup in them is interpreted.
				textName.setText(Html.fromHtml(row.getString("name") + " <font color='#aaaaaa'>(<i>" + row.getString("tags") + "</i>)</font>"));
			}
			else {
				textName.setText(Html.fromHtml(row.getString("name")));
			}
			
			textSize.setText(row.getString("filesize"));
			
			// In an English locale, 12345 downloads reads "12,345 dls".
			textDls.setText(NumberFormat.getNumberInstance(mLocale).format(row.getInt("downloads")) + " dls");
			
		}
		catch (Exception e) {
			// A missing key or bad JSON puts the exception message in the name field instead of
			// throwing.
			textName.setText(e.getMessage());
		}
		
		return downloadRow;
	}
}
