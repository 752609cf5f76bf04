/*
 * Runs the track-recording settings tab. onCreate inflates the layout, and initViews looks up
 * every widget, sizes it and wires the two toggle listeners. getCurrentSettings copies SGTSettings
 * into the fields, converting both distances to feet for non-metric units, and setValues pushes
 * those fields into the widgets. onPause goes the other way: getValues parses the four EditTexts
 * into the same fields, then setCurrentSettings writes them back in meters. The fields are the
 * state shared between these steps, so getValues must run before setCurrentSettings, and
 * getCurrentSettings needs initViews to have filled mUnits first.
 */
package com.lanvedex.outdoornavigation.settings;

import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.lanvedex.outdoornavigation.R;
import com.lanvedex.outdoornavigation.common.EGTUnitType;
import com.lanvedex.outdoornavigation.common.SGTSettings;
import com.lanvedex.outdoornavigation.common.SGTUtils;

/**
 * Settings tab for track recording. The two toggles are saved to SGTSettings as soon as they are
 * clicked. The four number fields are saved when the tab pauses or the filter is switched off, but
 * not while it is off, as they then show the defaults. Distances are stored in
 * meters and shown in feet whenever the length unit is not metric.
 */
public class GTSettingsTracksActivity extends AGTSettingsBaseActivity {
	
	private boolean				mAutoTrack;
	private boolean				mConfigure;
	private EGTUnitType			mUnitType;
    /**
     * With a non-metric mUnitType the two distances hold feet, so they must pass through the
     * conversion in setCurrentSettings before being stored.
     */
    private double				mMinimumAngle, mMinimumDistance, mMaximumDistance;
    private long				mMaximumTime;
	
    private ToggleButton		mAutoButton;
    private ToggleButton		mConfigureButton;
    /**
     * Index 0 belongs to the auto-track toggle and index 1 to the filter-configure toggle.
     */
    private TextView[]			mToggleTitles	= new TextView[2];
    private TextView[]			mToggleValues	= new TextView[2];
    private EditText			mEditMinimumAngle, mEditMinimumDistance, mEditMaximumDistance, mEditMaximumTime;
    /**
     * Both arrays are indexed 0 angle, 1 minimum distance, 2 maximum distance, 3 maximum time.
     */
    private TextView[]			mEditTitles		= new TextView[4];
    private TextView[]			mUnits			= new TextView[4];
	
	/**
	 * Contains all GT settings.
	 */
	private	SGTSettings			mSettings		= SGTSettings.getInstance();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.settings_tracks_tab);
		
		initViews();
	}
	
	/**
	 * getValues must come first, because setCurrentSettings stores only the fields; without it,
	 * text typed since the last refresh would be lost.
	 */
	@Override
	protected void onPause() {
		
		/**
		 * Gets current user inputs.
		 */
		getValues();
		
		/**
		 * Sends values to settings data pool.
		 */
		setCurrentSettings();
		
		super.onPause();
	}
	
	@Override
	protected void getCurrentSettings() {
		
		mAutoTrack = mSettings.getAutoTrackOn();
		
		mConfigure = mSettings.getTrackFilterSetEnabled();
		
		mUnitType = mSettings.getUnitLengthType();
		
		mMinimumAngle = mSettings.getTrackFilterMinAngle();
		
		mMinimumDistance = mSettings.getTrackFilterMinDist();
		
		mMaximumDistance = mSettings.getTrackFilterMaxDist();
		
		// Only Unit_Type_Metric keeps meters; any other length type, nautical included, shows and
		// edits the distances in feet. mUnits[1] and [2] must already exist, so initViews has to
		// run before this method.
		if (mUnitType == EGTUnitType.Unit_Type_Metric) {
			
			mUnits[1].setText(R.string.settings_Tracks_DistanceMeter);
			mUnits[2].setText(R.string.settings_Tracks_DistanceMeter);
			
		} else {
			
			mMinimumDistance = SGTUtils.convertMeterToFeet(mMinimumDistance);
			
			mMaximumDistance = SGTUtils.convertMeterToFeet(mMaximumDistance);
			
			mUnits[1].setText(R.string.settings_Tracks_DistanceFeet);
			mUnits[2].setText(R.string.settings_Tracks_DistanceFeet);
		}
		
		mMaximumTime = mSettings.getTrackFilterMaxTime();
	}
	
	protected void setCurrentSettings() {
		
		// The angle, both distances and the time are skipped together, so a filter that is off
		// leaves all four stored values as they were.
		if (!mConfigure) return;
		
		mSettings.setTrackFilterMinAngle(mMinimumAngle);
		
		double	meterMinDistance, meterMaxDistance;
		
		if (mUnitType == EGTUnitType.Unit_Type_Metric) {
			
			meterMinDistance = mMinimumDistance;
			
			meterMaxDistance = mMaximumDistance;
			
		} else {
			
			// Reverses the feet conversion from getCurrentSettings so the stored values stay in
			// meters; for example, a shown 33 is stored as convertFeetToMeter(33).
			meterMinDistance = SGTUtils.convertFeetToMeter(mMinimumDistance);
			
			meterMaxDistance = SGTUtils.convertFeetToMeter(mMaximumDistance);
		}
		
		mSettings.setTrackFilterMinDist(meterMinDistance);
		
		mSettings.setTrackFilterMaxDist(meterMaxDistance);
		
		mSettings.setTrackFilterMaxTime(mMaximumTime);
	}
	
	/**
	 * Each field falls back to 0 when its text is not a whole number, so an empty box or a decimal
	 * such as 2.5 becomes 0. Because the values are parsed as long, fractions can never be
	 * entered.
	 */
	protected void getValues() {
		
		try {
			mMinimumAngle = Long.parseLong(mEditMinimumAngle.getText().toString());
			
		} catch (NumberFormatException nfe) {
			
			mMinimumAngle = 0.0;
		}
		
		try {
			mMinimumDistance = Long.parseLong(mEditMinimumDistance.getText().toString());
			
		} catch (NumberFormatException nfe) {
			
			mMinimumDistance = 0.0;
		}
		
		try {
			mMaximumDistance = Long.parseLong(mEditMaximumDistance.getText().toString());
			
		} catch (NumberFormatException nfe) {
			
			mMaximumDistance = 0.0;
		}
		
		try {
			mMaximumTime = Long.parseLong(mEditMaximumTime.getText().toString());
			
		} catch (NumberFormatException nfe) {
			
			mMaximumTime = 0;
		}
	}
	
	@Override
	protected void setValues() {
		
		mAutoButton.setChecked(mAutoTrack);
		mConfigureButton.setChecked(mConfigure);
		// The angle cast drops the fraction. Distances are rounded: a converted 32.8 ft is shown as
		// "33" and saved back as 33 ft, which later visits show and save unchanged.
		mEditMinimumAngle.setText(Long.toString((long) mMinimumAngle));
		mEditMinimumDistance.setText(Long.toString(Math.round(mMinimumDistance)));
		mEditMaximumDistance.setText(Long.toString(Math.round(mMaximumDistance)));
		mEditMaximumTime.setText(Long.toString(mMaximumTime));
		
		/**
		 * Sets auto track toggle button texts
		 */
		if (mAutoTrack) {
			
			mToggleValues[0].setText(R.string.settings_On);
			
		} else {
			
			mToggleValues[0].setText(R.string.settings_Off);
		}
		
		/**
		 * Sets configure track toggle button texts
		 */
		if (mConfigure) {
			
			mToggleValues[1].setText(R.string.settings_On);
			
		} else {
			
			mToggleValues[1].setText(R.string.settings_Off);
		}
		
		// Runs last, so the enabled state and the label colours match the toggle state just drawn.
		refreshEnabled();
	}
	
	private void initViews() {
		
		RelativeLayout layout = (RelativeLayout) findViewById(R.id.RelativeLayout01);
		layout.setPadding(getPaddingHorizontal(), 0, getPaddingHorizontal(), 0);
		
		mToggleTitles[0] = (TextView) findViewById(R.id.autoStartText);
		
		mToggleTitles[1] = (TextView) findViewById(R.id.configParamText);
		
		mToggleValues[0] = (TextView) findViewById(R.id.autoStartValue);
		
		mToggleValues[1] = (TextView) findViewById(R.id.configParamValue);
		
		mEditTitles[0] = (TextView) findViewById(R.id.minimumAngleText);
		
		mEditTitles[1] = (TextView) findViewById(R.id.minimumDistanceText);
		
		mEditTitles[2] = (TextView) findViewById(R.id.maximumDistanceText);
		
		mEditTitles[3] = (TextView) findViewById(R.id.maximumTimeText);
		
		mUnits[0] = (TextView) findViewById(R.id.minimumAngleUnitText);
		
		mUnits[1] = (TextView) findViewById(R.id.minimumDistanceUnitText);
		
		mUnits[2] = (TextView) findViewById(R.id.maximumDistanceUnitText);
		
		mUnits[3] = (TextView) findViewById(R.id.maximumTimeUnitText);
		
		for (int i = 0; i < 2; i++) {
			
			mToggleTitles[i].setPadding(0, getPaddingVertical(), 0, 0);
			
			mToggleTitles[i].setTextSize(TypedValue.COMPLEX_UNIT_PX, getTextSize());
			
			mToggleValues[i].setTextSize(TypedValue.COMPLEX_UNIT_PX, getToggleValueTextSize());
		}
		
		for (int i = 0; i < 4; i++) {
			
			mEditTitles[i].setPadding(0, getPaddingVertical(), getPaddingHorizontal(), 0);
			
			mEditTitles[i].setTextSize(TypedValue.COMPLEX_UNIT_PX, getTextSize());
			
			mUnits[i].setPadding(getPaddingHorizontal()/ 2, 0, 0, 0);
			
			mUnits[i].setTextSize(TypedValue.COMPLEX_UNIT_PX, getTextSize());
		}
		
		// Angle and time units are fixed here; the distance units at indices 1 and 2 depend on the
		// length type and are set in getCurrentSettings.
		mUnits[0].setText(R.string.settings_Tracks_MinimumAngleUnit);
		mUnits[3].setText(R.string.settings_Tracks_MaximumTimeUnit);
		
		mAutoButton = (ToggleButton) findViewById(R.id.autoStartButton);
		
		mAutoButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View aView) {
				
				// Stored at once, unlike the filter values, which wait for onPause or the
				// configure toggle.
				mAutoTrack = mAutoButton.isChecked();
				mSettings.setAutoTrackOn(mAutoTrack);
				
				if (mAutoTrack) {
					
					mToggleValues[0].setText(R.string.settings_On);
					
				} else {
					
					mToggleValues[0].setText(R.string.settings_Off);
				}
			}
		});
		
		mConfigureButton = (ToggleButton) findViewById(R.id.configParamButton);
	
		mConfigureButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View aView) {
				
				// These two calls run before mConfigure changes. When switching off, they still
				// see true and save the typed values. When switching on, they see false, so
				// setCurrentSettings returns early and the off-state values on screen do not
				// overwrite the stored ones.
				getValues();
				setCurrentSettings();
				mConfigure = mConfigureButton.isChecked();
				mSettings.setTrackFilterSetEnabled(mConfigure);
				// Shows the stored values once the filter is on again, the defaults while it is off;
				// setValues also sets the On/Off text and the enabled fields.
				getCurrentSettings();
				setValues();
			}
		});
		
		mEditMinimumAngle = (EditText) findViewById(R.id.editMinimumAngle);
		
		mEditMinimumDistance = (EditText) findViewById(R.id.editMinimumDistance);
		
		mEditMaximumDistance = (EditText) findViewById(R.id.editMaximumDistance);
		
		mEditMaximumTime = (EditText) findViewById(R.id.editMaximumTime);
		
		// Uses whatever mConfigure holds now; refreshEnabled sets the same flag again, plus the
		// label colours, each time setValues runs.
		mEditMinimumAngle.setEnabled(mConfigure);
		mEditMinimumDistance.setEnabled(mConfigure);
		mEditMaximumDistance.setEnabled(mConfigure);
		mEditMaximumTime.setEnabled(mConfigure);
	}
	
	private void refreshEnabled() {
		
		mEditMinimumAngle.setEnabled(mConfigure);
		mEditMinimumDistance.setEnabled(mConfigure);
		mEditMaximumDistance.setEnabled(mConfigure);
		mEditMaximumTime.setEnabled(mConfigure);
		
		for (int i = 0; i < 4; i++) {
			
			// Grey gives the disabled look and is replaced by white when the filter is on; the
			// titles and unit labels of all four rows follow it.
			int color = Color.rgb(128, 128, 128);
			
			if (mConfigure) {
			
				color = Color.rgb(255,255,255);
			}
			
			mEditTitles[i].setTextColor(color);
			mUnits[i].setTextColor(color);
		}
	}
}
