/*
 * Feeds a list view with one row per saved map area, each showing the name, map type and download
 * progress. All rows are inflated once in the constructor, and getView returns the prebuilt row
 * for a position. convertView is therefore ignored, and rows follow the list's order at
 * construction. Each row installs its own download observer on its area, so progress reaches the
 * row directly. The row chosen through setSelectedIndex is drawn with a tab drawable, and the
 * others in grey.
 */
package com.lanvedex.outdoornavigation.map.download;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lanvedex.outdoornavigation.R;
import com.lanvedex.outdoornavigation.map.GTOnlineMap;
import com.lanvedex.outdoornavigation.map.SGTOnlineMapStore;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class GTMapDownloadListAdapter implements ListAdapter {
	
	private List<View> mViews = new ArrayList<View>();
	
	/**
	 * -1 means no row is selected.
	 */
	private int mSelectedIndex = -1;
	
	/**
	 * The list is held weakly; getCount and getItem read through it on each call.
	 */
	private final WeakReference<List<GTMapArea>> mMapAreas;
	
	public GTMapDownloadListAdapter(Context aContext, List<GTMapArea> aMapAreas) {
		
		mMapAreas  = new WeakReference<List<GTMapArea>>(aMapAreas);
		
		for (GTMapArea mapArea : mMapAreas.get()) {
			View v = getFormattedView(mapArea, null, aContext);
			mViews.add(v);
		}
	}

	@Override
	public boolean areAllItemsEnabled() {
		return true;
	}

	@Override
	public boolean isEnabled(int position) {
		return true;
	}

	@Override
	public int getCount() {
		return mMapAreas.get().size();
	}

	@Override
	public Object getItem(int aPosition) {
		return mMapAreas.get().get(aPosition);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public int getItemViewType(int position) {
		return 0;
	}

	@Override
	public View getView(int aPosition, View aConvertView, ViewGroup aParent) {
		// The background is set on every call, so a row that lost the selection gets the grey
		// back.
		View ret = mViews.get(aPosition);
		if (aPosition != mSelectedIndex) {
			ret.setBackgroundColor(0xffd5d5d5); //other elements
			
		}
		else {
			ret.setBackgroundResource(R.drawable.tab_selected);
		}
		return ret;
	}

	@Override
	public int getViewTypeCount() {
		return 1;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isEmpty() {
		return false;
	}

	/**
	 * Data-set observers are not kept; rows change only through their own download observers.
	 */
	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		
	}

	private View getFormattedView(final GTMapArea aMapArea, View aConvertView, Context aContext) {

		View view = aConvertView;
		if (view == null) {
			LayoutInflater inflater = (LayoutInflater) aContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(R.layout.map_download_list_item, null);
		}

		if (aMapArea != null) {
			final TextView textViewName = (TextView) view.findViewById(R.id.mapAreaName);
			final TextView textViewTimestamp = (TextView) view.findViewById(R.id.timestamp);
			final ProgressBar progressBarDownloadMap = (ProgressBar) view.findViewById(R.id.progressBarDownloadMap);
			final TextView textViewDownloadMap = (TextView) view.findViewById(R.id.textViewDownloadMap);

			textViewName.setText(aMapArea.getName());
			GTOnlineMap onlinemap  = SGTOnlineMapStore.getInstance().getOnlineMap(aMapArea.getMapId());
			if (onlinemap != null)
				textViewTimestamp.setText(onlinemap.getName());
			// The tile maximum is narrowed to int for the progress bar.
			final int max = (int) aMapArea.getMax();
			progressBarDownloadMap.setMax(max);
			// Paused, downloading and deleting areas show partial progress. Downloaded areas show
			// a full bar, deleted ones an empty bar, and other states leave the bar's progress
			// untouched.
			switch (aMapArea.getStatus()) {

			case PAUSED:
			case DOWNLOADING:
			case DELETING:
				int downloaded = aMapArea.getDownloaded();
				progressBarDownloadMap.setProgress(downloaded);			

				if (max > 0)
					textViewDownloadMap.setText(downloaded*100/max+"% ("+downloaded+"/"+max+")");
				break;
			case DOWNLOADED:
				progressBarDownloadMap.setMax(max);
				progressBarDownloadMap.setProgress(max);
				textViewDownloadMap.setText(R.string.map_download_downloaded);
				break;
			case DELETED:
				progressBarDownloadMap.setMax(max);
				progressBarDownloadMap.setProgress(0);
				textViewDownloadMap.setText("Deleted");
				break;
			default:
				break;
			}
			IGTMapAreaDownloaderObserver observer = new IGTMapAreaDownloaderObserver() {
				// Starts at the area's stored maximum and is replaced by the total reported in
				// onStarted, so percentages follow a restarted download.
				long mMax = max;
				
				@Override
				public void onStarted(long aMax, int aMaxZoom) {
					this.mMax = aMax;
					progressBarDownloadMap.setMax((int) aMax);
				}
				
				@Override
				public void onMapTileDownloaded(boolean aSuccess, String aUrl, long aCreatedTime) {
					int downloaded = aMapArea.getDownloaded();
					progressBarDownloadMap.setProgress(downloaded);
					progressBarDownloadMap.requestLayout();
					if (mMax > 0) 
						textViewDownloadMap.setText(downloaded*100/mMax+"% ("+downloaded+"/"+mMax+")");
					textViewDownloadMap.requestLayout();	
				}
				
				@Override
				public void onFinished(boolean aSuccess) {
					// A deleted area keeps the Deleted label whatever the success flag.
					if (aMapArea.getStatus() == GTMapArea.EGTMapAreaStatus.DELETED) 
						textViewDownloadMap.setText("Deleted");
					else
						textViewDownloadMap.setText(aSuccess? R.string.map_download_downloaded: R.string.map_download_failed);
					textViewDownloadMap.requestLayout();				
					
				}
			}; 
			// Attaches the row's observer to the area, so the area's download progress updates
			// this row.
			aMapArea.setObserver(observer);
		}
		return view;
	}

	public int getSelectedIndex() {
		return mSelectedIndex;
	}

	public int getSize() {
		return mViews.size();
	}
	
	/**
	 * The previous row's selected state is cleared before the new one is set; passing -1 just
	 * clears the selection.
	 */
	public void setSelectedIndex(int aIndex) {
		if (mSelectedIndex != -1)
			mViews.get(mSelectedIndex).setSelected(false);
		mSelectedIndex = aIndex;
		if (aIndex != -1) {
			mViews.get(aIndex).setSelected(true);
		}
	}
}
