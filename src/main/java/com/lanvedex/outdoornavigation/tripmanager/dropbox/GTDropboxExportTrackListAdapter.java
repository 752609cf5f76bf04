/*
 * Builds a list row for each track in the constructor, filling its color swatch, name, relative
 * date and length, and serves those same views from getView instead of recycling. Selection lives
 * in mSelectedIndex: setSelectedIndex marks the row view as selected, stores the chosen track and
 * a read-only flag in SGTSettings, and getView paints the selected row with tab_selected and all
 * others gray. mTracks holds the caller's list itself, so the caller's list and mViews stay
 * index-aligned only as long as that list is not changed after construction.
 */
package com.lanvedex.outdoornavigation.tripmanager.dropbox;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanvedex.outdoornavigation.R;
import com.lanvedex.outdoornavigation.common.SGTSettings;
import com.lanvedex.outdoornavigation.map.GTMapCompassView;
import com.lanvedex.outdoornavigation.track.GTTrack;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class GTDropboxExportTrackListAdapter implements ListAdapter {
    private final List<GTTrack> mTracks;
    private boolean mFirstIsROnly = false;
    /**
     * One prebuilt row per track, in the same order as mTracks.
     */
    private List<View> mViews = new ArrayList<View>();
    /**
     * -1 means no row is selected.
     */
    private int mSelectedIndex = -1;

    public GTDropboxExportTrackListAdapter( List<GTTrack> aTracks, Context aContext)
    {
        mTracks = aTracks;

        if (mTracks != null) {
            for (GTTrack track : mTracks) {
                View view = getFormattedView(track, null, aContext);
                mViews.add(view);
            }
        }
    }

    @Override
    public int getCount() {
        return mTracks.size();
    }

    @Override
    public Object getItem(int aPosition) {
        return mTracks.get(aPosition);
    }

    @Override
    public long getItemId(int aValue) {
        return 0;
    }

    @Override
    public int getItemViewType(int aValue) {
        return 0;
    }

    @Override
    public View getView(int aPosition, View aConvertView, ViewGroup aParent)
    {
        // aConvertView is ignored because every position already has its own view; the background
        // is set again on each call so the highlight follows mSelectedIndex after invalidateViews.
        View ret = mViews.get(aPosition);

        if (aPosition != mSelectedIndex) {
            ret.setBackgroundColor(0xffd5d5d5);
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

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
    }

    @Override
    public boolean areAllItemsEnabled() {
        return true;
    }

    @Override
    public boolean isEnabled(int position) {
        return true;
    }

    /**
     * Inflates a new row only when no view is passed in. A null track returns the layout unfilled.
     */
    private View getFormattedView ( GTTrack aTrack, View aConvertView, Context aContext) {
        View ret = aConvertView ;

        if (ret == null) {
            LayoutInflater vi = (LayoutInflater) aContext.getSystemService( Context.LAYOUT_INFLATER_SERVICE);
            ret = vi.inflate(R.layout.dropbox_export_track_list_item, null);
        }

        if (aTrack != null) {
            final ImageView imageViewWalking = (ImageView) ret.findViewById(R.id.walking);
            final TextView textViewTrackName = (TextView) ret.findViewById(R.id.trackName);
            final TextView textViewTimestamp = (TextView) ret.findViewById(R.id.timestamp);
            final TextView textViewDuration = (TextView) ret.findViewById(R.id.duration);
            final TextView textViewDurationUnit = (TextView) ret.findViewById(R.id.durationUnit);
            final TextView textViewLengthTime = (TextView) ret.findViewById(R.id.lengthTime);

            imageViewWalking.setBackgroundColor(aTrack.getColor());

            textViewTrackName.setText(aTrack.getTrackName());

            Date date = aTrack.getDate();
            // Times are shown with minute resolution and relative to now within two days; anything
            // older shows an absolute date and time.
            CharSequence chs = DateUtils.getRelativeDateTimeString(aContext, date.getTime(), DateUtils.MINUTE_IN_MILLIS, 2 * DateUtils.DAY_IN_MILLIS, 0);
            textViewTimestamp.setText(chs);

            textViewDuration.setText(aTrack.getLengthInUnit(aContext));
            textViewDurationUnit.setText(aTrack.getLengthUnitType(aContext));
            textViewLengthTime.setText(aTrack.getLengthTime(aContext));

            Bitmap compassBmp = BitmapFactory.decodeResource(aContext.getResources(), R.drawable.infobox_compass_arrow);
            GTMapCompassView compassView = new GTMapCompassView(aContext, compassBmp);
            compassView.setLayoutParams(new RelativeLayout.LayoutParams(compassBmp.getWidth(), compassBmp.getHeight()));
        }

        return ret;
    }

    public int getSelectedIndex() {
        return mSelectedIndex;
    }

    /**
     * Counts the prebuilt views, which equals the track count at construction.
     */
    public int getSize() {
        return mViews.size();
    }

    /**
     * When true, selecting row 0 marks the details screen read-only.
     */
    public void setFirstReadOnly (boolean aROnly) {
        mFirstIsROnly = aROnly;
    }
	
	/**
	 * aIndex must be -1 or a valid row, because any other value makes mViews.get throw
	 * IndexOutOfBoundsException.
	 */
	public void setSelectedIndex(int aIndex) {		
		// unselect the formerly selected
		if (mSelectedIndex != -1) {
			mViews.get(mSelectedIndex).setSelected(false);
		}
		// set the actual
		mSelectedIndex = aIndex;
		// and select this one
		if (aIndex != -1) {
			mViews.get(aIndex).setSelected(true);
            SGTSettings.getInstance().setSelTrackForDetails(mTracks.get(aIndex));

            // Example: with a live track, selecting row 0 stores read-only true and row 2 stores
            // false; without a live track, every row stores false.
            if (mFirstIsROnly) {
                SGTSettings.getInstance().setTrackDetailsReadOnly(aIndex == 0);
            }
            else {
                SGTSettings.getInstance().setTrackDetailsReadOnly(false);
            }
		}
    }
}
