/*
 * Binds a list of tracks to list rows showing colour, name, a relative date, length with its unit,
 * a time text and an import-mark checkbox. Users can flip each track's mark. getView recycles rows
 * through a ViewHolder kept in the tag, then setDataToView fills it from the track at that
 * position. The checkbox is not clickable, so toggleCheckbox alone changes a mark. It stores the
 * mark on the GTTrack object in the list passed in and copies it onto the row's checkbox. A shared
 * limit stops new marks once 1000 tracks are marked.
 */
package com.lanvedex.outdoornavigation.tripmanager;

import android.app.Activity;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvedex.outdoornavigation.R;
import com.lanvedex.outdoornavigation.track.GTCheckBox;
import com.lanvedex.outdoornavigation.track.GTTrack;

import java.util.Date;
import java.util.List;

public class GTGpsShareTrackAdapter extends BaseAdapter {

	private Activity mActivity;
	private List<GTTrack> mTracks;
	private LayoutInflater mInflater;

	// maximum number of tracks that can be selected
	private static final int DOWNLOAD_LIMIT = 1000;

	/**
	 * No extra formatting flags are passed to DateUtils.getRelativeDateTimeString.
	 */
	private static final int FLAGS = 0;
	/**
	 * This is the minimum resolution: a track dated a few seconds ago is reported in whole
	 * minutes, such as "0 minutes ago".
	 */
	private static final int DATE_MIN = 1000 * 60; //milliseconds to 1min
	/**
	 * This is the transition resolution: after 2 days (172,800,000 ms, which still fits an int)
	 * the date is shown absolutely rather than relatively.
	 */
	private static final int DATE_MAX = 1000 * 60 * 60 * 24 * 2; //milliseconds to 2days


	public GTGpsShareTrackAdapter(Activity activity, List<GTTrack> t) {
		mTracks = t;
		mActivity = activity;
		mInflater = activity.getLayoutInflater();
	}

	public int getCount() {
		return mTracks.size();
	}

	public GTTrack getItem(int position) {
		return mTracks.get(position);
	}

	public long getItemId(int position) {
		// The position doubles as the id, so ids shift if the list order changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View vi=convertView;

		ViewHolder vh;

		// Inflates and looks up views only for a new row. A recycled row reuses the holder stored
		// in its tag.
		if(convertView==null) {
			vi = mInflater.inflate(R.layout.map_layers_tab_tracks, parent, false);
			vh = new ViewHolder(vi);
			vi.setTag(vh);
		} else {
			vh = (ViewHolder) vi.getTag();
		}

		setDataToView(vh, position);

		return vi;
	}


	private void setDataToView(ViewHolder vh, int position) {

		GTTrack track = getItem(position);
		if (track != null) {

			// The track's colour is applied as is, without the red fallback the POI rows use.
			vh.icon.setBackgroundColor(track.getColor());
			vh.trackName.setText(track.getTrackName());

			// getDate must return a date here. Its epoch milliseconds are compared with the
			// current time to build text such as "5 minutes ago".
			Date d = track.getDate();  
			CharSequence chs = DateUtils.getRelativeDateTimeString(mActivity,
					d.getTime(), DATE_MIN, DATE_MAX, FLAGS);
			vh.timestamp.setText(chs);

			vh.checkBox.setChecked(track.isMarkedForImport());
			// Stops the box from taking the tap, so marks change only through toggleCheckbox.
			vh.checkBox.setClickable(false);
			// The view held in duration shows the length value, durationUnit shows its unit, and
			// lengthTime shows the time text.
			vh.duration.setText(track.getLengthInUnit(mActivity));
			vh.durationUnit.setText(track.getLengthUnitType(mActivity));
			vh.lengthTime.setText(track.getLengthTime(mActivity));
		}
	}

	static class ViewHolder {

		ImageView icon;
		TextView trackName;
		TextView timestamp;
		GTCheckBox checkBox;
		TextView duration;
		TextView durationUnit;
		TextView lengthTime;

		public ViewHolder(View anRootView) {
			icon = (ImageView)anRootView.findViewById(R.id.walking);
			trackName = (TextView)anRootView.findViewById(R.id.trackName);
			timestamp= (TextView)anRootView.findViewById(R.id.timestamp);
			duration= (TextView)anRootView.findViewById(R.id.duration);
			durationUnit= (TextView)anRootView.findViewById(R.id.durationUnit);
			lengthTime= (TextView)anRootView.findViewById(R.id.lengthTime);
			checkBox = (GTCheckBox)anRootView.findViewById(R.id.visibleCheckBox);
		}
	}

	/**
	 * v must come from getView so its tag is a ViewHolder. An imported track is always unmarked,
	 * with a toast. Otherwise the mark flips if fewer than 1000 are marked, or if this track is
	 * already marked, so unmarking always works.
	 */
	public void toggleCheckbox(View v, int position) {
		
		GTTrack track = getItem(position);
		
		if (track.isImported()) {
			Toast.makeText(mActivity, R.string.tripmanager_gpsshare_already_imported, Toast.LENGTH_SHORT).show();
			track.setMarkedForImport(false);
			ViewHolder vh = (ViewHolder)v.getTag();
			vh.checkBox.setChecked(false);
		} else {
			
			if (isSelectedItemsCountUnderLimit() || track.isMarkedForImport()) {
				if (track != null) {
					track.setMarkedForImport(!track.isMarkedForImport());
					ViewHolder vh = (ViewHolder)v.getTag();
					vh.checkBox.setChecked(track.isMarkedForImport());
				}
			} else {
				String msg = String.format(mActivity.getString(R.string.tripmanager_share_too_much_selected), DOWNLOAD_LIMIT);
				Toast.makeText(mActivity, msg, Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	/**
	 * Counts marked tracks by scanning the whole list each call. With 999 marked it returns true;
	 * at 1000 it returns false.
	 */
	private boolean isSelectedItemsCountUnderLimit() {
		int count = 0;
		for (GTTrack t : mTracks) {
			if (t.isMarkedForImport()) {
				count++;
			}
		}
		return count < DOWNLOAD_LIMIT;
	}
}
