package com.lanvedex.outdoornavigation.map;

import android.content.Context;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvedex.outdoornavigation.R;
import com.lanvedex.outdoornavigation.track.GTTrack;

import java.util.Date;
import java.util.List;

/**
 * Builds the list rows of the track layer tab, one per track in aTracks.
 */
public class GTTrackLayerAdapter extends ArrayAdapter<GTTrack> {

	private final Context mContext;
	private final List<GTTrack> mTracks;
	
	/** Default constructor for track adapter. */
	public GTTrackLayerAdapter(Context aContext, int aTrackResourceId, 
			                   List<GTTrack> aTracks) {

		super(aContext, aTrackResourceId, aTracks);
		this.mContext = aContext;
		this.mTracks = aTracks;
	}

	/** 
	 * Build one line of the list view for a track. 
	 * 
	 * @param aPosition The position of the track in the list
	 * @param aConvertView The old view to reuse, or null
	 * @param aParent The parent view of current line
	 * @return Line layout which is added to the list
	 */
	@Override 
	public View getView(int aPosition, View aConvertView, ViewGroup aParent) {
		
		// Reuse the old view if available
		View v = aConvertView;
		if (v == null) {
			// No view to reuse, inflate a new one
			LayoutInflater vi = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Inflated with a null parent, so the layout params of the row root are ignored.
			v = vi.inflate(R.layout.map_layers_tab_tracks, null);
		}

		// Define one track item in list
		GTTrack t = mTracks.get(aPosition);
		// A null entry returns the view unchanged, so a recycled view keeps the content it last
		// showed.
		if (t != null) {
			ImageView imageViewWalking = (ImageView) v.findViewById(R.id.walking);
			TextView textViewTrackName = (TextView) v.findViewById(R.id.trackName);
			TextView textViewTimestamp = (TextView) v.findViewById(R.id.timestamp);
			TextView textViewDuration = (TextView) v.findViewById(R.id.duration);
			TextView textViewDurationUnit = (TextView) v.findViewById(R.id.durationUnit);
			TextView textViewLengthTime = (TextView) v.findViewById(R.id.lengthTime);

			// Set UI components to use selected track specific data 
			imageViewWalking.setBackgroundColor(t.getColor());
			textViewTrackName.setText(t.getTrackName());
			Date date = t.getDate();
			// Relative date with minute resolution, absolute date after two days
			int flags = 0;
			// 60000 ms is one minute of resolution. 172800000 ms is 48 hours; older dates switch
			// to absolute form.
			CharSequence chs = DateUtils.getRelativeDateTimeString(mContext, date.getTime(), 60000, 172800000, flags); 
			textViewTimestamp.setText(chs);
			
			// Length and time (how long track is)
			textViewDuration.setText(t.getLengthInUnit(mContext));
			textViewDurationUnit.setText(t.getLengthUnitType(mContext));
			textViewLengthTime.setText(t.getLengthTime(mContext));
		}

		return v;
	}


}
