/*
 * Shows one category's ROM list and drives downloads through two services: QueryService fetches
 * data and answers through mReceiver, and DownloadManager carries out the transfers.
 * switchCategory uses the views and receiver made in onCreateView, so it must be called after it.
 * Download state is kept by DatabaseHelper. The adapter reads that state through a cursor of ROM
 * ids, which is closed and queried again when a download is added or a completion broadcast
 * arrives. Result 99 reports a service error and only brings the list back.
 */
package com.misator.daroms;

import android.app.DownloadManager;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;

import org.json.JSONObject;

/**
 * One category: a header with its image and texts over its ROMs, with their download state. The
 * ROMs come from QueryService's getCategoryInfo (result 1); a click on a ROM opens the download
 * list when the ROM is already tracked, else asks for its link (result 3) and enqueues it.
 */
public class CategoryViewFragment extends Fragment implements ApiResultReceiver.Receiver {
	String mCategoryName;
	private ApiResultReceiver mReceiver;
	private CategoryViewAdapter mViewAdapter;
	private DatabaseHelper mDb;
	private DownloadManager mDm;
	/**
	 * These three swap visibility. switchCategory hides the list and shows either the no-SD notice
	 * or the spinner; results 1 and 99 hide the spinner and show the list.
	 */
	private View mHeader, mList, mLoading, mNoSd;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_category_view, container, false);
		ListView list = (ListView) v.findViewById(R.id.category_view_list);
		mList = list;
		mLoading = v.findViewById(R.id.category_view_loading);
		mNoSd = v.findViewById(R.id.category_view_no_sd);

		// The header sits at list position 0, so ROM n is at position n+1
		mHeader = inflater.inflate(R.layout.category_view_header, list, false);
		list.addHeaderView(mHeader, null, false);

		mDm = (DownloadManager) getActivity().getSystemService(Context.DOWNLOAD_SERVICE);
		mDb = new DatabaseHelper(getActivity());
		// The adapter starts with the cursor of ROM ids and statuses of existing downloads. The
		// fragment swaps it in refreshDownloads and closes the current one in onDestroyView.
		mViewAdapter = new CategoryViewAdapter(getActivity(), mDb.getDaromsDownloadIds(), false);
		list.setAdapter(mViewAdapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				try {
					// position - 1 undoes the header offset, so a click at list position 1 reads
					// ROM 0 of mJSON.
					JSONObject clickedObject = mViewAdapter.mJSON.getJSONObject(position - 1);
					Cursor downloads = mViewAdapter.mDownloadCursor;
					// Scans every download record. A ROM whose catalog id is already recorded, in
					// any status, opens the download list instead of being downloaded again.
					for (downloads.moveToFirst(); !downloads.isAfterLast(); downloads.moveToNext()) {
						if (downloads.getInt(0) == clickedObject.getInt("id")) {
							startActivity(new Intent(getActivity(), DownloadList.class));
							return;
						}
					}
					// Otherwise the service is asked for the ROM's link. The answer comes back as
					// result 3 in onReceiveResult, which enqueues the download.
					Intent intent = queryIntent("get-link");
					intent.putExtra("id", clickedObject.getString("id"));
					intent.putExtra("key", clickedObject.getString("key"));
					getActivity().startService(intent);
				} catch (Exception e) {
					Log.e("DOWNLOAD CLICKED", "COULD NOT PARSE JSON: " + e.getMessage());
				}
			}
		});

		// The Handler binds to the looper of the thread creating the view, so service results are
		// delivered on that thread.
		mReceiver = new ApiResultReceiver(new Handler());
		mReceiver.setReceiver(this);
		// Registered here and unregistered in onDestroyView, so completion broadcasts refresh the
		// list only while the view exists.
		getActivity().registerReceiver(onDownloadComplete, new IntentFilter("com.misator.daroms.DOWNLOAD_COMPLETE"));
		return v;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		getActivity().unregisterReceiver(onDownloadComplete);
		// Closes the cursor the adapter holds now, which refreshDownloads may have replaced since
		// creation.
		mViewAdapter.mDownloadCursor.close();
		mDb.close();
	}

	public void switchCategory(String name, int imageId) {
		mCategoryName = name;
		((ImageView) mHeader.findViewById(R.id.category_view_header_image)).setImageResource(imageId);
		mList.setVisibility(View.GONE);

		// Without mounted external storage, no query is sent, because downloads are written to
		// that storage.
		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			mLoading.setVisibility(View.GONE);
			mNoSd.setVisibility(View.VISIBLE);
			return;
		}
		mNoSd.setVisibility(View.GONE);
		mLoading.setVisibility(View.VISIBLE);

		Intent intent = queryIntent("getCategoryInfo");
		intent.putExtra("category", name);
		getActivity().startService(intent);
	}

	private Intent queryIntent(String command) {
		// Every query carries this fragment's receiver, so results come back to onReceiveResult,
		// plus a command string that selects the service's action.
		Intent intent = new Intent(Intent.ACTION_SYNC, null, getActivity(), QueryService.class);
		intent.putExtra("receiver", mReceiver);
		intent.putExtra("command", command);
		return intent;
	}

	private void refreshDownloads() {
		// The old cursor is closed before it is replaced, so each refresh leaves one cursor open.
		// notifyDataSetChanged then redraws the rows against the new statuses.
		mViewAdapter.mDownloadCursor.close();
		mViewAdapter.mDownloadCursor = mDb.getDaromsDownloadIds();
		mViewAdapter.notifyDataSetChanged();
	}

	BroadcastReceiver onDownloadComplete = new BroadcastReceiver() {
		@Override
		public void onReceive(Context c, Intent i) {
			// DownloadCompleteReceiver sends this broadcast after it sets the record's status to
			// 1, so the new query sees the download as finished.
			refreshDownloads();
		}
	};

	@Override
	public void onReceiveResult(int resultCode, Bundle resultData) {
		try {
			switch (resultCode) {
				case 1:
					mLoading.setVisibility(View.GONE);
					mList.setVisibility(View.VISIBLE);
					JSONObject info = new JSONObject(resultData.getString("results"));
					((TextView) mHeader.findViewById(R.id.category_view_header_description)).setText(Html.fromHtml(info.getString("description")));
					((TextView) mHeader.findViewById(R.id.category_view_header_emulator_content)).setText(Html.fromHtml(info.getString("emulator")));
					((TextView) mHeader.findViewById(R.id.category_view_header_info_content)).setText(Html.fromHtml(info.getString("info")));
					// The roms array replaces the adapter's data. Each element needs id and key
					// for a click to request its link.
					mViewAdapter.mJSON = info.getJSONArray("roms");
					mViewAdapter.notifyDataSetChanged();
					break;
				case 3:
					JSONObject rom = new JSONObject(resultData.getString("results"));
					// MAME downloads go to "daroms/MAME"
					File dir = new File(Environment.getExternalStorageDirectory(), rom.getString("tags").equals("MAME") ? "daroms/MAME/" : "daroms/");
					dir.mkdirs();
					// The name is HTML-decoded for the path on disk, while the record below stores
					// the filename as received.
					String filename = Html.fromHtml(rom.getString("filename")).toString();
					File destFile = new File(dir, filename);
					// A file name that would leave the download folder is rejected before anything is enqueued
					if (!destFile.getCanonicalPath().startsWith(dir.getCanonicalPath() + File.separator)) {
						throw new IllegalArgumentException("Invalid file name: " + filename);
					}
					DownloadManager.Request request = new DownloadManager.Request(Uri.parse(rom.getString("link")));
					request.setDestinationUri(Uri.fromFile(destFile));
					request.setVisibleInDownloadsUi(false);
					// The long download id is narrowed to int and used as the record's _id.
					// DownloadCompleteReceiver narrows the broadcast id the same way to find that
					// record.
					int dlid = (int) mDm.enqueue(request);
					// The record starts at status 0 and holds the ROM's catalog id, which the
					// click scan compares against.
					mDb.addDownload(dlid, Html.fromHtml(rom.getString("name")).toString(), rom.getString("filename"), rom.getString("filesizeRaw"), rom.getString("filesize"), rom.getString("tags"), rom.getInt("id"));
					refreshDownloads();
					break;
				case 99:
					mLoading.setVisibility(View.GONE);
					mList.setVisibility(View.VISIBLE);
					Log.e("SERVICE STATUS", resultData.getString("error"));
					break;
			}
		} catch (Exception e) {
			// Failures in any case, the rejected file name included, are logged with their result
			// code. For result 1, the spinner is already hidden by the time parsing fails.
			Log.e("SERVICE STATUS - " + resultCode, "COULD NOT PARSE JSON: " + e.getMessage());
		}
	}
}
