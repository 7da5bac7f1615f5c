/*
 * Turns each row of the downloads cursor into a download_row view, filling in name, size and
 * category and choosing status text and a progress bar from the status code. Status 0 shows
 * "Downloading" with a 0–100 bar, whose value comes from mDownloadProgress keyed by record id.
 * Status 1 hides both the status text and the bar; 2 shows "Extracting" with an indeterminate bar;
 * 3 shows "Extracted". The owning activity replaces mData and mDownloadProgress directly and then
 * calls notifyDataSetChanged.
 */
package com.misator.daroms;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

public class DownloadListAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * Static fields, reloaded from assets by each constructor call.
     */
    private static Typeface mRobotoCondensedRegular,mRobotoCondensedLight;
    private LayoutInflater mInflater;
    /**
     * Public so the activity can swap it after a refresh. It must be open whenever getCount or
     * getView runs.
     */
    public Cursor mData;
    /**
     * Maps record id to percent done. It starts empty, so downloading rows show 0 until the first
     * poll.
     */
    public HashMap<Long, Float> mDownloadProgress = new HashMap<Long, Float>();

    public DownloadListAdapter(Context context, Cursor data){
        mContext = context;
        mData = data;
        mInflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mRobotoCondensedRegular = Typeface.createFromAsset(context.getAssets(), "fonts/RobotoCondensed-Regular.ttf");
        mRobotoCondensedLight = Typeface.createFromAsset(context.getAssets(), "fonts/RobotoCondensed-Light.ttf");
    }

    @Override
    public int getCount() {
        // The row count always follows the current cursor, so swapping mData and notifying changes
        // the list length.
        return mData.getCount();
    }

    @Override
    public Object getItem(int position) {
        // No item object or stable id is provided; the activity reads the cursor by position
        // instead.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView textName, textSize, textCategory, textStatus;
        ProgressBar mProgress;

        // Fonts are set only on newly inflated rows; recycled rows keep the fonts set when they
        // were created.
        if(convertView == null){
            //inflate new view
            convertView = mInflater.inflate(R.layout.download_row, null);
            textName = (TextView)convertView.findViewById(R.id.download_row_name);
            textSize = (TextView)convertView.findViewById(R.id.download_row_size);
            textCategory = (TextView)convertView.findViewById(R.id.download_row_category);
            textStatus = (TextView)convertView.findViewById(R.id.download_row_status);

            textName.setTypeface(mRobotoCondensedRegular);
            textCategory.setTypeface(mRobotoCondensedLight);
            textStatus.setTypeface(mRobotoCondensedLight);
            textSize.setTypeface(mRobotoCondensedLight);
        }

        //get children
        textName = (TextView)convertView.findViewById(R.id.download_row_name);
        // Looked up again on every call, so this code covers both new and recycled rows.
        textSize = (TextView)convertView.findViewById(R.id.download_row_size);
        textCategory = (TextView)convertView.findViewById(R.id.download_row_category);
        textStatus = (TextView)convertView.findViewById(R.id.download_row_status);

        // Moves the shared cursor, so any reader of this cursor must set its own position before
        // reading.
        mData.moveToPosition(position);

        //set text
        textName.setText(mData.getString(mData.getColumnIndex("name")));
        textSize.setText(mData.getString(mData.getColumnIndex("nicesize")));
        textCategory.setText(mData.getString(mData.getColumnIndex("category")));

        // Status codes 0 to 3 are the only ones handled. They are written by the activity (2 and
        // 3) and read there (0, 1, 3).
        switch (mData.getInt(mData.getColumnIndex("status"))){
            case 0:
                //in progress
                textStatus.setText("Downloading");
                textStatus.setVisibility(View.VISIBLE);
                //show progress bar
                mProgress = (ProgressBar)convertView.findViewById(R.id.download_row_progress);
                mProgress.setIndeterminate(false);
                mProgress.setMax(100);
                //a recycled row may show another download's progress
                mProgress.setProgress(0);

                // A linear search over the map. The Long key is unboxed before == compares it with
                // the long id. For example, with {42 → 37.8}, row 42 shows 37, because intValue
                // truncates.
                for(Map.Entry<Long, Float> entry : mDownloadProgress.entrySet()){
                    if(entry.getKey() == mData.getLong(mData.getColumnIndex("_id"))) {
                        mProgress.setProgress(entry.getValue().intValue());
                        break;
                    }
                }
                mProgress.setVisibility(View.VISIBLE);
                break;

            // A completed download shows no status line, unlike the extracted state.
            case 1:
                //completed
                textStatus.setVisibility(View.GONE);
                mProgress = (ProgressBar)convertView.findViewById(R.id.download_row_progress);
                mProgress.setVisibility(View.GONE);
                break;

            case 2:
                //extracting
                mProgress = (ProgressBar)convertView.findViewById(R.id.download_row_progress);
                // Extraction reports no fraction, so the bar animates without a value.
                mProgress.setIndeterminate(true);
                mProgress.setVisibility(View.VISIBLE);
                //set status
                textStatus.setText("Extracting");
                textStatus.setVisibility(View.VISIBLE);
                break;

            case 3:
                //extracted already
                mProgress = (ProgressBar)convertView.findViewById(R.id.download_row_progress);
                mProgress.setVisibility(View.GONE);
                //set status
                textStatus.setText("Extracted");
                textStatus.setVisibility(View.VISIBLE);
                break;

        }

        return convertView;
    }
}
