/*
 * Fills a list with one row per track from the given list, showing its colour, upload icon, name,
 * relative timestamp, length and time, plus a compass arrow and distance from the last known
 * location to the track's first location. getView reuses rows through a ViewHolder stored as each
 * row's tag, and setDataToView fills the holder from the track. updateDirectionLocation and
 * updateDirectionSensor store the newest location or sensor event and redraw every row.
 * setSelectedIndex records the chosen track in SGTSettings and redraws; while it runs, mSelectLock
 * stops the two update methods from calling notifyDataSetChanged.
 */
package com.lanvedex.outdoornavigation.tripmanager;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.SensorEvent;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanvedex.outdoornavigation.R;
import com.lanvedex.outdoornavigation.common.SGTSettings;
import com.lanvedex.outdoornavigation.common.SGTUtils;
import com.lanvedex.outdoornavigation.map.GTLocation;
import com.lanvedex.outdoornavigation.map.GTMapCompassView;
import com.lanvedex.outdoornavigation.track.GTTrack;

import java.util.Date;
import java.util.List;

public class GTTrackListAdapter extends BaseAdapter
{
    /**
     * Passed to getRelativeDateTimeString as minimum resolution and transition time in
     * milliseconds: 60000 is one minute and 172800000 is two days (2 × 86,400,000).
     */
    private static final int DATE_MIN = 60000;
    private static final int DATE_MAX = 172800000;
    private static final int FLAGS = 0;
    /**
     * The activity of this adapter. The view holders read it too.
     */
    private Activity mActivity;

    // -----------------------------------------------------------------------
    // mMembers
    // -----------------------------------------------------------------------
    private boolean mSelectLock;
    /**
     * When true, selecting position 0 marks the track details as read-only in settings; any other
     * position clears that flag.
     */
    private boolean mFirstIsROnly = false;
    /**
     * -1 means no row is selected; getView gives this row the tab_selected background.
     */
    private int mSelectedIndex = -1;
    private List<GTTrack> mTracks;
    /**
     * Origin for each row's bearing and distance, read from settings when the adapter is built and
     * replaced by updateDirectionLocation.
     */
    private GTLocation mLastLoc = SGTSettings.getInstance().getLastLocation();
    /**
     * Stays null until the first sensor update; after that its values[0] is subtracted from each
     * bearing.
     */
    private SensorEvent mLastSensor;
    private LayoutInflater mInflater;
    
    public GTTrackListAdapter(List<GTTrack> aTracks, Activity aActivity)
    {
    	mTracks = aTracks;
    	mActivity = aActivity;
    	mInflater = mActivity.getLayoutInflater();
    }

	@Override
	public int getCount() {
		return mTracks.size();
	}

	@Override
	public GTTrack getItem(int position) {
		return mTracks.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

    /**
     * Gets the currently selected index of an item
     * 
     * @return Returns -1, if no item is selected.
     */
    public int getSelectedIndex()
    {
        return mSelectedIndex;
    }

    /**
     * Gets the number of items
     */
    public int getSize()
    {
    	return mTracks.size();
    }

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
        View vi = convertView;
        // A holder is built only when a view is inflated, so findViewById and compass creation run
        // once per row view, not on every bind.
        if (convertView == null) {
	        vi = mInflater.inflate(R.layout.track_list_item, parent, false);
			vh = new ViewHolder(vi);
	        vi.setTag(vh);
        } else {
        	vh = (ViewHolder)vi.getTag();
        }
		
		// Set background color
		vi.setBackgroundColor(0xFFD5D5D5);
		vi.setSelected(false);
		if (position == mSelectedIndex) {
			vi.setBackgroundResource(R.drawable.tab_selected);
		}
		// The selected state follows the track chosen for details in settings, compared with
		// equals, not mSelectedIndex.
		GTTrack selectedTrack = SGTSettings.getInstance().getSelTrackForDetails();
		GTTrack track = getItem(position);
		if (selectedTrack != null && selectedTrack.equals(track)) {
			vi.setSelected(true);    		
		}		
		
		setDataToView(vh, position);

		return vi;
	}
	
	private void setDataToView(ViewHolder vh, int position) {
		GTTrack track = getItem(position);
		if (track != null) {
			vh.imageViewWalking.setBackgroundColor(track.getColor());			
			vh.imageViewWalking.setImageResource(track.isUploaded() ? R.drawable.walking_uploaded : R.drawable.walking);			
            vh.textViewTrackName.setText(track.getTrackName());
            Date date = track.getDate();
    		CharSequence chs = DateUtils.getRelativeDateTimeString(mActivity,
    			                   date.getTime(), DATE_MIN, DATE_MAX, FLAGS);
    		vh.textViewTimestamp.setText(chs);
    		vh.textViewDuration.setText(track.getLengthInUnit(mActivity));
    		vh.textViewDurationUnit.setText(track.getLengthUnitType(mActivity));
    		vh.textViewLengthTime.setText(track.getLengthTime(mActivity));
            GTLocation firstLoc = track.getFirstLocation();
            // Without a valid first location there is nothing to point at, so the arrow and the
            // distance are hidden.
            if (firstLoc.isValid()) {
                vh.compassView.setVisibility(View.VISIBLE);
                vh.textViewDistance.setVisibility(View.VISIBLE);
                // With a sensor event the arrow turns by bearing minus values[0]; for example a
                // bearing of 90 and values[0] of 30 gives an orientation of 60.
                float mDirections = (float)SGTUtils.bearing(mLastLoc.getLatitudeD(), mLastLoc.getLongitudeD(),
                		                                    firstLoc.getLatitudeD(), firstLoc.getLongitudeD());
                double mTrackDistance = SGTUtils.distance(mLastLoc.getLatitudeD(), mLastLoc.getLongitudeD(), 
                		                                  firstLoc.getLatitudeD(), firstLoc.getLongitudeD());
                if (mLastSensor != null) {
                	vh.compassView.setOrientation(-mLastSensor.values[0] + mDirections);
                } else {
                	vh.compassView.setOrientation(mDirections);
                }
                vh.textViewDistance.setText(SGTUtils.getFormattedLength(mActivity,
                		                                                SGTSettings.getInstance(),
                		                                                mTrackDistance));
            } else {
                vh.compassView.setVisibility(View.INVISIBLE);
                vh.textViewDistance.setVisibility(View.INVISIBLE);            	
            }
		}
	}
	
    public void setFirstReadOnly(boolean aROnly)
    {
        mFirstIsROnly = aROnly;
    }

    /**
     * Sets the selected item. The selected item is colored a bit.
     * 
     * @param v The view which is selected.
     *          If this is null, only the mSelectedIndex variable
     *          is changed, no view is selected.
     * @param position The position of the item which is selected
     */
    public void setSelectedIndex(View v, int position)
    {
        // Set for the whole method so that location or sensor updates arriving meanwhile skip
        // their own redraw; the single notifyDataSetChanged below covers them.
        mSelectLock = true;
        if (v != null) {
            if (mSelectedIndex != -1) {
                v.setSelected(false);
            }

            mSelectedIndex = position;

            if (position != -1) {
                // Apply the selected tab_selected to the list
            	v.setSelected(true);
                // Settings now holds the chosen track, which getView compares against to mark the
                // selected row.
                SGTSettings.getInstance().setSelTrackForDetails(mTracks.get(position));
                if (mFirstIsROnly) {
                    SGTSettings.getInstance().setTrackDetailsReadOnly(position == 0);
                } else {
                    SGTSettings.getInstance().setTrackDetailsReadOnly(false);
                }
            }
        }

        // Assigned even when v is null, so a null view only updates the index before the redraw.
        mSelectedIndex = position;
        notifyDataSetChanged();
        mSelectLock = false;
    }

    public void updateDirectionLocation(GTLocation aLocation)
    {
        mLastLoc = aLocation;
        // Each new location redraws every row so all arrows and distances use the new origin.
        if (!mSelectLock) {
            notifyDataSetChanged();
        }
    }

    public void updateDirectionSensor(SensorEvent aEvent)
    {
        mLastSensor = aEvent;
        // Each sensor event redraws all rows to turn the arrows, unless a selection is in
        // progress.
        if (!mSelectLock) {
            notifyDataSetChanged();
        }
    }
    
    /* ViewHolder Pattern, you don't have to call findViewById always */

    class ViewHolder {
        ImageView imageViewWalking;
        TextView textViewTrackName;
        TextView textViewTimestamp;
        TextView textViewDuration;
        TextView textViewDurationUnit;
        TextView textViewLengthTime;
        FrameLayout rlCompass;
        TextView textViewDistance;
        GTMapCompassView compassView;
        /**
         * Besides looking up the row's views, builds its compass view from the arrow bitmap, sized
         * to that bitmap and inserted at index 0 of rlCompass so it sits beneath the frame's other
         * children.
         */
        public ViewHolder(View v) {
            imageViewWalking = (ImageView) v.findViewById(R.id.walking);
            textViewTrackName = (TextView) v.findViewById(R.id.trackName);
            textViewTimestamp = (TextView) v.findViewById(R.id.timestamp);
            textViewDuration = (TextView) v.findViewById(R.id.duration);
            textViewDurationUnit = (TextView) v.findViewById(R.id.durationUnit);
            textViewLengthTime = (TextView) v.findViewById(R.id.lengthTime);
            rlCompass = (FrameLayout) v.findViewById(R.id.rlCompass);
            textViewDistance = (TextView) v.findViewById(R.id.textViewDistance);
            Bitmap compassBmp = BitmapFactory.decodeResource(mActivity.getResources(), R.drawable.infobox_compass_arrow);        
            compassView = new GTMapCompassView(mActivity, compassBmp);
            compassView.setLayoutParams(new RelativeLayout.LayoutParams(compassBmp.getWidth(), compassBmp.getHeight()));
            rlCompass.addView(compassView, 0);
        }
    }    
}
