package com.lanvedex.outdoornavigation.track;

import android.content.Context;
import android.database.DataSetObserver;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvedex.outdoornavigation.Logger;
import com.lanvedex.outdoornavigation.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class GTTracksListAdapter implements ListAdapter {

	/**
	 * Enum class to distinguish the Tracks View and logic that is associated with the context it was called in.
	 */ 
	public enum EGTTracksListAdapterMode {MAP, CHART, SHARE, GPS_SHARE};
	

	/** the mode the list is shown in; decides how the checkboxes behave */
	private EGTTracksListAdapterMode mMode;

	/** list of tracks shown in the list */
	private final List<GTTrack> mTracks;

	/** prepared row views, one per non-null track */
	private List<View> mViews = new ArrayList<View>();
	
	/** List of tracks' checkboxes */
	private List<GTCheckBox> mChecks = new ArrayList<GTCheckBox>();
	
	/** set the limit of selectable checkboxes in chart mode */
	private int mLimit = 1;
	
	/** selected checkboxes' counter that will be set when a user click to select/deselect itself */
	private int mSelCounter = 0;
	
	private CompoundButton.OnCheckedChangeListener mCCListener = new CompoundButton.OnCheckedChangeListener() {
		public void onCheckedChanged(final CompoundButton aButtonView, final boolean aIsChecked) {
		
			Logger.d("-> Track Selection - checkbox onCheckedChanged"); //$NON-NLS-1$
			if (mMode == EGTTracksListAdapterMode.CHART) {
				if (aIsChecked) {
					// A check is counted only while the count is below the limit. At the limit,
					// the remaining boxes are already disabled.
					if (mSelCounter + 1 <= mLimit) {
						mSelCounter++;
						if (mSelCounter == mLimit) {
							for (GTCheckBox c : mChecks) {
								if (!c.isChecked()) {
									c.setEnable(false);
								}
							}
						}
					}	
				} else {
					// The counter never drops below zero. Any uncheck re-enables all boxes,
					// because the count is now under the limit.
					if (mSelCounter - 1 > -1) {
						mSelCounter--;
						for (GTCheckBox c : mChecks) {
							c.setEnable(true);
						}
					}
				}
			}
			if (aButtonView != null) {
				aButtonView.requestLayout();
			}
		}
	};
	

	/**
	 * Constructor
	 * 
	 * @param aContext A valid parent Context object
	 * @param aTracks List of GTTrack objects to display
	 * @param aListView The list view showing the tracks
	 * @param aMode The mode the tracks are shown in
	 * @param fEnabled indicates if up to 5 tracks may be selected in chart mode instead of 1
	 */
	public GTTracksListAdapter(final Context aContext,
			final List<GTTrack> aTracks, final ListView aListView,
			final EGTTracksListAdapterMode aMode, final boolean fEnabled) {
		mTracks = aTracks;
		mMode = aMode;
		for (GTTrack track : mTracks) {
			if (track != null) {
				View v = getFormattedView(track, null, aContext);
				mViews.add(v);
				// This must come after getFormattedView, which reassigns track.mCheckBox; adding
				// it earlier would store the track's previous checkbox.
				mChecks.add(track.mCheckBox);
			}
		}
		
		if (aMode == EGTTracksListAdapterMode.CHART) {
			if (fEnabled) {
				// In chart mode this raises the selection limit from 1 to 5.
				mLimit = 5;
			}
				
			// Preselected boxes are counted up to the limit and any beyond it are cleared. For
			// example, with a limit of 1 and three checked tracks, the first stays checked and the
			// other two are unchecked.
			boolean reachlimit = false;
			for (GTTrack track : mTracks) {
				if (track.mCheckBox.isChecked()) {
					if (mSelCounter + 1 <= mLimit) {
						mSelCounter++;
					} else {
						track.mCheckBox.setChecked(false);
					}
					if (mSelCounter == mLimit) {
						reachlimit = true;
					}
				}
				
			}
			
			// Once the limit is reached, every unchecked box is disabled, so no further selection
			// can be made.
			if (reachlimit) {
				for (GTCheckBox c : mChecks) {
					if (!c.isChecked()) {
						c.setEnable(false);
					}
				}
			}
				

		}
	}

	/** {@inheritDoc} */
	public boolean areAllItemsEnabled() {
		return true;
	}

	/** {@inheritDoc} */
	public boolean isEnabled(final int position) {
		return true;
	}

	/** {@inheritDoc} */
	public int getCount() {
		return mTracks.size();
	}

	/** {@inheritDoc} */
	public Object getItem(int aPosition) {
		return mTracks.get(aPosition);
	}

	/** {@inheritDoc} */
	public long getItemId(final int position) {
		return 0;
	}

	/** {@inheritDoc} */
	public int getItemViewType(final int position) {
		return 0;
	}

	/** {@inheritDoc} */
	public View getView(final int aPosition, final View aConvertView, final ViewGroup aParent) {
		View lView = null;
		try {
			// Positions index the prepared views, which skip null tracks. Any out-of-range access
			// is caught and returns null.
			if (aPosition >= 0 || aPosition < mViews.size()) {
				lView = mViews.get(aPosition);
			}
		}catch(Exception e) {
			lView = null;
		}
		return lView;
	}

	/** {@inheritDoc} */
	public int getViewTypeCount() {
		return 1;
	}

	/** {@inheritDoc} */
	public boolean hasStableIds() {
		return false;
	}

	/** {@inheritDoc} */
	public boolean isEmpty() {
		return false;
	}

	/** {@inheritDoc} */
	public void registerDataSetObserver(final DataSetObserver observer) {
	}

	/** {@inheritDoc} */
	public void unregisterDataSetObserver(final DataSetObserver observer) {
	}

	/**
	 * Draws one row of data into a view pointed by a convert view.
	 * 
	 * @param aTrack GTTrack object which holds the values
	 * @param aConvertView ConvertView which can be null
	 * @param aContext A valid parent Context object
	 * 
	 * @return The view which has been created
	 */
	private View getFormattedView(final GTTrack aTrack, final View aConvertView, final Context aContext) {
		View v = aConvertView;
		if (v == null) {
			LayoutInflater vi = (LayoutInflater) aContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.map_layers_tab_tracks, null);
		}
		if (aTrack != null) {
			ImageView imageViewWalking = (ImageView) v.findViewById(R.id.walking);
			TextView textViewTrackName = (TextView) v.findViewById(R.id.trackName);
			TextView textViewTimestamp = (TextView) v.findViewById(R.id.timestamp);
			TextView textViewDuration = (TextView) v.findViewById(R.id.duration);
			TextView textViewDurationUnit = (TextView) v.findViewById(R.id.durationUnit);
			TextView textViewLengthTime = (TextView) v.findViewById(R.id.lengthTime);
			GTCheckBox imageViewChkbox = (GTCheckBox) v.findViewById(R.id.visibleCheckBox);
			
			// The track's checkbox reference is replaced by the one in this row's view, so the
			// adapter's checkbox list and the track both refer to the box that is shown.
			aTrack.mCheckBox = imageViewChkbox;
			aTrack.mCheckBox.setClickable(false);
			imageViewWalking.setBackgroundColor(aTrack.getColor());
			imageViewWalking.setImageResource(aTrack.isUploaded() ? R.drawable.walking_uploaded : R.drawable.walking);
			textViewTrackName.setText(aTrack.getTrackName());
			Date date = aTrack.getDate();
			long dateMin = 60000;
			// This is 172,800,000 ms, or two days. Older timestamps are shown as an absolute date,
			// while dateMin rounds to one-minute resolution.
			long dateMax = 60000 * 60 * 24 * 2;
			int flags = 0;
			CharSequence chs = DateUtils.getRelativeDateTimeString(aContext, date.getTime(), dateMin, dateMax, flags);
			textViewTimestamp.setText(chs);
			textViewDuration.setText(aTrack.getLengthInUnit(aContext));
			textViewDurationUnit.setText(aTrack.getLengthUnitType(aContext));
			textViewLengthTime.setText(aTrack.getLengthTime(aContext));
			if (mMode == EGTTracksListAdapterMode.CHART) {
				// The initial state is set before any listener is attached below, so it does not
				// change the selection counter; the constructor counts preselected boxes instead.
				aTrack.mCheckBox.setChecked(aTrack.isVisibleOnChart());
			} else if (mMode == EGTTracksListAdapterMode.MAP) {
				aTrack.mCheckBox.setChecked(aTrack.isVisible());
			}
			// In map mode there is no limit, and each toggle writes the track's visibility
			// directly.
			if (mMode == EGTTracksListAdapterMode.MAP) {
			aTrack.mCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					public void onCheckedChanged(final CompoundButton aButtonView, final boolean aIsChecked) {
						Logger.d("-> Track Selection - checkbox clicked"); //$NON-NLS-1$
						aTrack.setVisible(aIsChecked);
						if (aButtonView != null) {
							aButtonView.requestLayout();
						}
					}
				});
			} else {
				aTrack.mCheckBox.setOnCheckedChangeListener(mCCListener);
			}
			if (mMode == EGTTracksListAdapterMode.GPS_SHARE && aTrack.isImported()) {
				aTrack.mCheckBox.setEnable(false);
				aTrack.mCheckBox.setOnClickListener(new View.OnClickListener() {
					
					public void onClick(View v) {
						Toast.makeText(aContext, R.string.tripmanager_gpsshare_already_imported, Toast.LENGTH_SHORT).show();						
					}
				});
			}
		}
		return v;
	}

}
