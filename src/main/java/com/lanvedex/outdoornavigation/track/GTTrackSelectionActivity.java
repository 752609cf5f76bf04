package com.lanvedex.outdoornavigation.track;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.lanvedex.outdoornavigation.Logger;
import com.lanvedex.outdoornavigation.R;
import com.lanvedex.outdoornavigation.common.AGTActivity;
import com.lanvedex.outdoornavigation.common.SGTSettings;

import java.util.List;

/**
 * Activity used to select tracks among all available
 * for display on the chart.
 *
 */
public class GTTrackSelectionActivity extends AGTActivity {

	private ListView mListView;
	private List<GTTrack> mTracks;
	private GTTracksListAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// The layout and list are set up before super.onCreate runs.
		setContentView(R.layout.tracklist);

		mListView = (ListView)findViewById(R.id.trackElementList);
		
		// Retrieve track list
		mTracks = SGTTrackManager.getInstance().getTrackList();
		
		// Set up custom listview with tracks list and charts
		mAdapter = new GTTracksListAdapter(this,
				mTracks,mListView,GTTracksListAdapter.EGTTracksListAdapterMode.CHART,SGTSettings.getInstance().getChartExtended());
		mListView.setAdapter(mAdapter);
		mListView.setItemsCanFocus(false);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View aActual,
					int arg2, long arg3) {

				// Clicks whose row is not a LinearLayout are ignored.
				if (aActual instanceof LinearLayout) {
					Logger.d("-> Track Selection - onItemClick/ INSTANCE OK");
					// The check box is the fifth child of the row layout
					GTCheckBox cb = (GTCheckBox)((LinearLayout)aActual).getChildAt(4);
					// Tapping anywhere on the row toggles its check box.
					cb.switchCheck();
				}

			}
		});
		
		// The hint toast appears only when extended chart mode is off.
		if (!SGTSettings.getInstance().getChartExtended()) {
			Toast.makeText(this, R.string.track_list_selone, Toast.LENGTH_LONG).show();
		}
		
		super.onCreate(savedInstanceState);
	}

	/**
	 * Handles click on OK button, which returns to parent activity
	 * after looping on selected tracks and marking them as visible.
	 * @param aView
	 */
	public void tracklistOkBtnClicked (View aView) {

		// Set all selected tracks as visible, others as hidden
		for (GTTrack track: mTracks) {
			// Every track needs mCheckBox set by the list adapter before OK. After it is read here
			// it is nulled, so visibility follows the final check state.
			boolean checked = track.mCheckBox.isChecked();
			// Force the reference to null in order to not disturb the serialization/deserialization
			track.mCheckBox = null;
			// Update the internal flag
			track.setVisibleOnChart(checked);						
		}	

		finish();
	}

	/**
	 * Handles click on CANCEL button, which returns to parent activity
	 * without modifying selected tracks.
	 * @param aView
	 */
	public void tracklistCancelBtnClicked (View aView) {
		// Cancel leaves the visibility flags untouched.
		for (GTTrack track: mTracks) {
			// Force the reference to null in order to not disturb the serialization/deserialization
			track.mCheckBox = null;
		}
		finish();
	}

	
}
