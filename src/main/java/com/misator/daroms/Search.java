package com.misator.daroms;

import android.app.Activity;
import android.app.DownloadManager;
import android.app.SearchManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;
import java.net.URI;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Search results screen: sends the query to QueryService, lists results with their download state,
 * and on a click either opens the download list or asks the service for a link and enqueues the
 * download.
 */
public class Search extends Activity implements ApiResultReceiver.Receiver {
	private CategoryViewAdapter mViewAdapter;
	private ApiResultReceiver mReceiver;
	private RelativeLayout mSearchHeader;
	private LayoutInflater mInflater;
	private String mQuery, mCategory;
	private DatabaseHelper mDb;
	private DownloadManager mDm;
    public Cursor mDownloadCursor;
    private static Typeface mRobotoCondensedBold, mRobotoCondensedRegular;
    JSONArray mResults;
	
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
       
        mRobotoCondensedBold = Typeface.createFromAsset(getAssets(), "fonts/RobotoCondensed-Bold.ttf");
        mRobotoCondensedRegular = Typeface.createFromAsset(getAssets(), "fonts/RobotoCondensed-Regular.ttf");

        int titleId = getResources().getIdentifier("action_bar_title", "id", "android");
        TextView title = (TextView) findViewById(titleId);
        if (title != null)
            title.setTypeface(mRobotoCondensedBold);
        
        getActionBar().setDisplayHomeAsUpEnabled(true);
        
        registerReceiver(onDownloadComplete, new IntentFilter("com.misator.daroms.DOWNLOAD_COMPLETE"));
        
        /* Start Search. Query passed in by the search intent */
        
        Intent intent = getIntent();
        // Defaults used when the activity was not started by a search intent: an empty term and
        // the "false" category marker.
        mQuery = "";
        mCategory = "false";
        
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            mQuery = intent.getStringExtra(SearchManager.QUERY);
            mCategory = intent.getStringExtra("CATEGORY");
        }
        
        // The string "false" means no category; any other value names the category searched in.
        if (!mCategory.equals("false")){
	        setTitle("Search " + mCategory);
        } else {
	        setTitle("Search DaRoms");
        }
        
        mReceiver = new ApiResultReceiver(new Handler());
        mReceiver.setReceiver(this);
        
        Intent searchintent = new Intent(Intent.ACTION_SYNC, null, Search.this, QueryService.class);
		
		/* Start the service and make it run in the background */
		searchintent.putExtra("receiver", mReceiver);
		searchintent.putExtra("command", "search");
		searchintent.putExtra("term", mQuery);
		searchintent.putExtra("category", mCategory);
		startService(searchintent);
		
        LinearLayout ll = (LinearLayout)findViewById(R.id.search_layout);
        // Top and bottom padding are zeroed so the header row sits flush with the layout.
        ll.setPadding(ll.getPaddingLeft(), 0, ll.getPaddingRight(), 0);
        
        /* Inflate search header row */
        mInflater = (LayoutInflater) getSystemService
			      (Context.LAYOUT_INFLATER_SERVICE);
	    mSearchHeader = (RelativeLayout) mInflater.inflate(R.layout.search_header, null);
	    
	    /* Create list and add header */
	    ListView filelist = (ListView) findViewById(R.id.search_list);
	    // The header must be added before setAdapter, which is why it comes ahead of the adapter
	    // setup.
	    filelist.addHeaderView(mSearchHeader);
	    filelist.setHeaderDividersEnabled(false);
	    
	    // The adapter gets showCategory=true only for searches across all categories.
	    boolean showCategory = true;
	    
	    /* Start formatting the search title from the query and category */
	    String forHtml = "Searching <font color='#aaaaaa'><small><i>for</i></small></font> "+mQuery;
	    
	    if (!mCategory.equals("false")){
		    showCategory = false;
		    forHtml += " <font color='#aaaaaa'><small><i>in</i></small></font> "+mCategory;
	    }
	    
        TextView forTextView = (TextView)mSearchHeader.findViewById(R.id.search_header_for);
        forTextView.setText(Html.fromHtml(forHtml));
		forTextView.setTypeface(mRobotoCondensedRegular);
		
        /* Set up category list */
        mDm = (DownloadManager) this.getSystemService(Context.DOWNLOAD_SERVICE);
        mDb = new DatabaseHelper(this);
		mDownloadCursor = mDb.getDaromsDownloadIds();
		mViewAdapter = new CategoryViewAdapter(this, mDownloadCursor, showCategory);
        filelist.setAdapter(mViewAdapter);
        
        /* On-click act as a download button */
        filelist.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			public void onItemClick(AdapterView<?> adapter, View v,
                    int position, long id) {
				
				try{
					// The list has a header view at position 0, so list position n maps to result
					// n-1; a click on the header gives index -1, which throws and lands in the
					// catch below.
					JSONObject clickedObject = mResults.getJSONObject(position-1);
					// Walks every tracked download and compares its id with the clicked result's
					// "id"; a match means the ROM is already known, so the download list opens
					// instead of starting a second download.
					mDownloadCursor.moveToFirst();
					while (!mDownloadCursor.isAfterLast()){
						if (mDownloadCursor.getInt(mDownloadCursor.getColumnIndex(DownloadManager.COLUMN_ID)) == clickedObject.getInt("id")){
							Intent intent = new Intent(getApplicationContext(), DownloadList.class);
					        startActivity(intent);
					        return;
						}
						mDownloadCursor.moveToNext();
					}
					
					// Only reached when no tracked download matched; the service answers with
					// result code 3 carrying the link.
					Intent intent = new Intent(Intent.ACTION_SYNC, null, getApplicationContext(), QueryService.class);
					
					/* Start the service and make it run in the background */
					intent.putExtra("receiver", mReceiver);
					intent.putExtra("command", "get-link");
					intent.putExtra("id", clickedObject.getString("id"));
					intent.putExtra("key", clickedObject.getString("key"));
					startService(intent);
					
				} catch (Exception e){
					Log.e("DOWNLOAD CLICKED", "COULD NOT PARSE JSON: "+e.getMessage());
				}
				
			}
        });
	}
	
	public void onResume(){
		super.onResume();
	
		// The cursor is rebuilt only while external storage is mounted; otherwise the adapter
		// keeps its previous cursor.
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
	        // Query the database for a list of all Daroms downloads as a Cursor, notify list of changes
			mDownloadCursor.close();
			mDownloadCursor = mDb.getDaromsDownloadIds();
			mViewAdapter.mDownloadCursor = mDownloadCursor;
			mViewAdapter.notifyDataSetChanged();
		}
	}
    
    public void onDestroy() {
		super.onDestroy();
		mDownloadCursor.close();
		mDb.close();
		// Pairs with the registerReceiver call in onCreate; both run exactly once per activity.
		unregisterReceiver(onDownloadComplete);
    }

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    switch (item.getItemId()) {
			// Respond to the action bar's Up/Home button
			case android.R.id.home:
				this.finish();
				return true;
		}
	    return super.onOptionsItemSelected(item);
	}
    
    /* When a ROM is downloaded, this function will refresh the Database Cursor */
	BroadcastReceiver onDownloadComplete = new BroadcastReceiver() {
        @Override
        public void onReceive(Context c, Intent i) {
        	// Query the database for a list of all Daroms downloads as a Cursor, notify list of changes
			mDownloadCursor.close();
			mDownloadCursor = mDb.getDaromsDownloadIds();
			mViewAdapter.mDownloadCursor = mDownloadCursor;
			mViewAdapter.notifyDataSetChanged();
        }
    };
    
    /* Handle all the Query Results */
    
    @Override
    public void onReceiveResult(int resultCode, Bundle resultData) {
    	JSONObject mJson;
    	
    	// Result codes from QueryService: 2 carries search results, 3 carries a download link, and
    	// 99 carries an error message.
    	switch (resultCode){
    		case 2:
    			try{
    				
    				// mResults is set here and read by the click handler; a click before this
    				// arrives finds it null and only logs.
    				mResults = new JSONArray(resultData.getString("results"));
    				mViewAdapter.mJSON = mResults;
    				mViewAdapter.notifyDataSetChanged();
    				
    				String resultString;
    				
    				// The header text follows the count: 0 gives "No results", 1 gives "Best
    				// Result", and 5 gives "5 best results".
    				if (mResults.length() == 0){
    					resultString = "No results";
    				} else if (mResults.length() == 1) {
    					resultString = "Best Result";
    				} else {
    					resultString = mResults.length()+" best results";
    				}
    				
    			    String forHtml = resultString+" <font color='#aaaaaa'><small><i>for</i></small></font> "+mQuery;
    				
    				if (!mCategory.equals("false")){
    				    forHtml += " <font color='#aaaaaa'><small><i>in</i></small></font> "+mCategory;
    				}
    				
    			    TextView forTextView = (TextView)mSearchHeader.findViewById(R.id.search_header_for);
    			    forTextView.setText(Html.fromHtml(forHtml));
    				
    			} catch (Exception e){
    				Log.e("SERVICE STATUS", "COULD NOT PARSE JSON: "+e.getMessage());
    			}
    			break;
    		case 99:
    			// Status code is returned as error
    			String error = resultData.getString("error");
    			Log.e("SERVICE STATUS", error);
    			break;
    		case 3:
    			try{
    				
    				mJson = new JSONObject(resultData.getString("results"));
    				
    				/* This URI is returned from the service and is ready to download */
    				URI uri = new URI(mJson.getString("link"));
    				
    				// Set up DM request
    		        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(uri.toString()));

    		        String pathString = "daroms/";
    		        
    		        /* Fix file names with HTML entities */
    		        String filename = Html.fromHtml(mJson.getString("filename")).toString();
    		        
    		        /* Sort MAME downloads into a directory called "daroms/MAME" */
    		        if (mJson.getString("tags").equals("MAME")) {
        		        pathString += "MAME/";
    		        }
    		        
    		        // Create path
    		        File path = Environment.getExternalStorageDirectory( );
					File dir=new File(path, pathString);
					if ( !dir.exists() ) {
						dir.mkdirs();
					}
    		        
    		        /* Finished setting file name and directory, create destination path */
    		        File destFile = new File(path, pathString + filename);
    		        // Canonical paths resolve ".." and similar parts, so a filename that would
    		        // escape the daroms folder (or its MAME subfolder) is rejected before anything
    		        // is enqueued.
    		        if (!destFile.getCanonicalPath().startsWith(dir.getCanonicalPath() + File.separator)) {
    		        	throw new IllegalArgumentException("Invalid file name: " + filename);
    		        }
    		        Uri destination = Uri.fromFile(destFile);
    				
    		        request.setDestinationUri(destination);
    		        request.setVisibleInDownloadsUi(false);
    				
    				/* Request the download */
    		        int dlid = (int) mDm.enqueue(request);
    		        
    		        /* Add the ROM download to the database */
    		        mDb.addDownload(dlid, Html.fromHtml(mJson.getString("name")).toString(), mJson.getString("filename"),  mJson.getString("filesizeRaw"), mJson.getString("filesize"), mJson.getString("tags"), mJson.getInt("id"));

    		        // Query the database for a list of all Daroms downloads as a Cursor, notify list of changes
					mDownloadCursor.close();
					mDownloadCursor = mDb.getDaromsDownloadIds();
    				mViewAdapter.mDownloadCursor = mDownloadCursor;
    				mViewAdapter.notifyDataSetChanged();
    				
    			} catch (Exception e){
    				Log.e("SERVICE STATUS - 3", "COULD NOT PARSE JSON: "+e.getMessage());
    			}
    		
    	}
    }
    
}
