/*
 * Shows the unit choices for length, altitude, speed, acceleration and coordinate format as five
 * radio groups, and saves each choice to SGTSettings the moment a button becomes checked.
 * initViews finds and sizes the titles, groups and buttons and gives every button a listener.
 * getCurrentSettings copies the five stored choices into fields, and setValues checks the button
 * matching each one. The listeners have already written every change, so nothing needs saving
 * later. Because setChecked fires the listeners, setValues also writes the loaded values straight
 * back to SGTSettings, leaving them unchanged.
 */
package com.lanvedex.outdoornavigation.settings;

import android.os.Bundle;
import android.util.TypedValue;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.lanvedex.outdoornavigation.R;
import com.lanvedex.outdoornavigation.common.EGTLatLonFormat;
import com.lanvedex.outdoornavigation.common.EGTUnitType;
import com.lanvedex.outdoornavigation.common.SGTSettings;

public class GTSettingsUnitsActivity extends AGTSettingsBaseActivity {

	/**
	 * Length unit type
	 */
	private EGTUnitType					mLengthType;
	
	/**
	 * Altitude unit type
	 */
	private EGTUnitType					mAltitudeType;
	
	/**
	 * Speed unit type
	 */
	private EGTUnitType					mSpeedType;
	
	/**
	 * Acceleration unit type
	 */
	private EGTUnitType					mAccelType;
	
	/**
	 * Coordinate format type
	 */
	EGTLatLonFormat						mCoordFormat;
	
	/**
	 * Length and speed each offer imperial, metric and nautical buttons; altitude and acceleration
	 * offer only imperial and metric; coordinates offer three formats. A stored value with no
	 * matching button leaves its whole group unchecked in setValues.
	 */
	private RadioButton					mRadioButtonLengthImperial, mRadioButtonLengthMetric, mRadioButtonLengthNautical;
	private RadioButton					mRadioButtonAltitudeFeet, mRadioButtonAltitudeMeter;
	private RadioButton					mRadioButtonSpeedImperial, mRadioButtonSpeedMetric, mRadioButtonSpeedNautical;
	private RadioButton					mRadioButtonAccelImperial, mRadioButtonAccelMetric;
	private RadioButton					mRadioButtonCoordDecimal, mRadioButtonCoordMinutes, mRadioButtonCoordSeconds;
	/**
	 * Both arrays are indexed 0 length, 1 altitude, 2 speed, 3 acceleration, 4 coordinates, and
	 * the loop in initViews needs all five slots filled.
	 */
	private TextView[]					mTitles				= new TextView[5];
	RadioGroup[]						mGroups				= new RadioGroup[5];
	
	
	/**
	 * Contains all settings.
	 */
	private	SGTSettings					mSettings			= SGTSettings.getInstance();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		// The layout must be set before initViews, whose findViewById calls would otherwise find
		// no views.
		setContentView(R.layout.settings_units_tab);
		
		initViews();
	}
	
	/**
	 * Initializes all widgets
	 */
	private void initViews() {

		/**
		 * Gets section titles
		 */
		mTitles[0] = (TextView) findViewById(R.id.lengthText);
		mTitles[1] = (TextView) findViewById(R.id.altitudeText);
		mTitles[2] = (TextView) findViewById(R.id.speedText);
		mTitles[3] = (TextView) findViewById(R.id.accelText);
		mTitles[4] = (TextView) findViewById(R.id.coordText);
		
		mGroups[0] = (RadioGroup) findViewById(R.id.radioUnitsLengthGroup);
		mGroups[1] = (RadioGroup) findViewById(R.id.radioUnitsAltitudeGroup);
		mGroups[2] = (RadioGroup) findViewById(R.id.radioUnitsSpeedGroup);
		mGroups[3] = (RadioGroup) findViewById(R.id.radioUnitsAccelGroup);
		mGroups[4] = (RadioGroup) findViewById(R.id.radioUnitsCoordGroup);
		
		LinearLayout layout = (LinearLayout) findViewById(R.id.LinearLayout02);
		layout.setPadding(getPaddingHorizontal(), 0, getPaddingHorizontal(), 0);
		
		// Read once and reused for the five titles and all thirteen buttons.
		float	textSize = getTextSize();
		
		for (int i = 0; i < 5; i++) {
			
			mTitles[i].setPadding(0, getPaddingVertical(), 0, 0);
			
			mTitles[i].setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
			
			// Groups get their own vertical padding, separate from the title padding above.
			mGroups[i].setPadding(0, getGroupPaddingVertical(), 0, 0);
		}
		
		mRadioButtonLengthImperial = (RadioButton) findViewById(R.id.unitsLengthImperial);
		mRadioButtonLengthImperial.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		mRadioButtonLengthImperial.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton aButtonView, boolean aIsChecked) {
				
				// Unchecking a button also fires its listener, with false. Only the newly checked
				// button acts, so each switch writes to the settings once.
				if (aIsChecked) {
					
					mLengthType = EGTUnitType.Unit_Type_Imperial;
					// The field and the stored setting are updated together, with no separate save
					// step.
					mSettings.setUnitLengthType(mLengthType);
				}
			}
		});
		
		mRadioButtonLengthMetric = (RadioButton) findViewById(R.id.unitsLengthMetric);
		mRadioButtonLengthMetric.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		mRadioButtonLengthMetric.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton aButtonView, boolean aIsChecked) {
				
				if (aIsChecked) {
					
					mLengthType = EGTUnitType.Unit_Type_Metric;
					mSettings.setUnitLengthType(mLengthType);
				}
			}
		});
		
		mRadioButtonLengthNautical = (RadioButton) findViewById(R.id.unitsLengthNautical);
		mRadioButtonLengthNautical.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		mRadioButtonLengthNautical.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton aButtonView, boolean aIsChecked) {
				
				if (aIsChecked) {
					
					mLengthType = EGTUnitType.Unit_Type_Nautical;
					mSettings.setUnitLengthType(mLengthType);
				}
			}
		});
		
		mRadioButtonAltitudeFeet = (RadioButton) findViewById(R.id.unitsAltitudeFeet);
		mRadioButtonAltitudeFeet.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		mRadioButtonAltitudeFeet.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton aButtonView, boolean aIsChecked) {
				
				if (aIsChecked) {
					
					mAltitudeType = EGTUnitType.Unit_Type_Imperial;
					// Altitude maps feet and meters onto the Imperial and Metric types; no button
					// sets it to Nautical.
					mSettings.setUnitAlitudeType(mAltitudeType);
				}
			}
		});
		
		mRadioButtonAltitudeMeter = (RadioButton) findViewById(R.id.unitsAltitudeMeter);
		mRadioButtonAltitudeMeter.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		mRadioButtonAltitudeMeter.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton aButtonView, boolean aIsChecked) {
				
				if (aIsChecked) {
					
					mAltitudeType = EGTUnitType.Unit_Type_Metric;
					mSettings.setUnitAlitudeType(mAltitudeType);
				}
			}
		});
		
		// The speed buttons use the mph, km/h and knot ids but map to the shared Imperial, Metric
		// and Nautical types.
		mRadioButtonSpeedImperial = (RadioButton) findViewById(R.id.unitsSpeedMph);
		mRadioButtonSpeedImperial.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		mRadioButtonSpeedImperial.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton aButtonView, boolean aIsChecked) {
				
				if (aIsChecked) {
					
					mSpeedType = EGTUnitType.Unit_Type_Imperial;
					mSettings.setUnitSpeedType(mSpeedType);
				}
			}
		});
		
		mRadioButtonSpeedMetric = (RadioButton) findViewById(R.id.unitsSpeedKmh);
		mRadioButtonSpeedMetric.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		mRadioButtonSpeedMetric.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton aButtonView, boolean aIsChecked) {
				
				if (aIsChecked) {
					
					mSpeedType = EGTUnitType.Unit_Type_Metric;
					mSettings.setUnitSpeedType(mSpeedType);
				}
			}
		});
		
		mRadioButtonSpeedNautical = (RadioButton) findViewById(R.id.unitsSpeedKnot);
		mRadioButtonSpeedNautical.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		mRadioButtonSpeedNautical.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton aButtonView, boolean aIsChecked) {
				
				if (aIsChecked) {
					
					mSpeedType = EGTUnitType.Unit_Type_Nautical;
					mSettings.setUnitSpeedType(mSpeedType);
				}
			}
		});
		
		// Acceleration buttons use ids from the speed naming; the feet-per-second-squared button
		// maps to Imperial and the meter-per-second-squared button to Metric.
		mRadioButtonAccelImperial = (RadioButton) findViewById(R.id.unitsSpeedFeetPerS2);
		mRadioButtonAccelImperial.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		mRadioButtonAccelImperial.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton aButtonView, boolean aIsChecked) {
				
				if (aIsChecked) {
					
					mAccelType = EGTUnitType.Unit_Type_Imperial;
					mSettings.setUnitAccelType(mAccelType);
				}
			}
		});
		
		mRadioButtonAccelMetric = (RadioButton) findViewById(R.id.unitsSpeedMPerS2);
		mRadioButtonAccelMetric.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		mRadioButtonAccelMetric.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton aButtonView, boolean aIsChecked) {
				
				if (aIsChecked) {
					
					mAccelType = EGTUnitType.Unit_Type_Metric;
					mSettings.setUnitAccelType(mAccelType);
				}
			}
		});
		
		mRadioButtonCoordDecimal = (RadioButton) findViewById(R.id.unitsCoordDecimal);
		mRadioButtonCoordDecimal.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		mRadioButtonCoordDecimal.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton aButtonView, boolean aIsChecked) {
				
				if (aIsChecked) {
					
					// Coordinate formats use EGTLatLonFormat rather than EGTUnitType; D, DM and
					// DMS are the only three values handled here.
					mCoordFormat = EGTLatLonFormat.D;
					mSettings.setUnitCoordType(mCoordFormat);
				}
			}
		});
		
		mRadioButtonCoordMinutes = (RadioButton) findViewById(R.id.unitsCoordMinutes);
		mRadioButtonCoordMinutes.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		mRadioButtonCoordMinutes.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton aButtonView, boolean aIsChecked) {
				
				if (aIsChecked) {
					
					mCoordFormat = EGTLatLonFormat.DM;
					mSettings.setUnitCoordType(mCoordFormat);
				}
			}
		});
		
		mRadioButtonCoordSeconds = (RadioButton) findViewById(R.id.unitsCoordSeconds);
		mRadioButtonCoordSeconds.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		mRadioButtonCoordSeconds.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton aButtonView, boolean aIsChecked) {
				
				if (aIsChecked) {
					
					mCoordFormat = EGTLatLonFormat.DMS;
					mSettings.setUnitCoordType(mCoordFormat);
				}
			}
		});
		
	}
	
	@Override
	protected void getCurrentSettings() {
		
		// Reads the five stored choices into fields only; nothing appears on screen until
		// setValues runs, so the two must be called in this order.
		mLengthType = mSettings.getUnitLengthType();
		
		mAltitudeType = mSettings.getUnitAltitudeType();
		
		mSpeedType = mSettings.getUnitSpeedType();
		
		mAccelType = mSettings.getUnitAccelType();
		
		mCoordFormat = mSettings.getUnitCoordType();
	}
	
	@Override
	protected void setValues() {
		
		// Each button is checked exactly when its value matches. setChecked(true) fires that
		// button's listener, which writes the same value back to SGTSettings, while
		// setChecked(false) on an already unchecked button fires nothing.
		mRadioButtonLengthImperial.setChecked(mLengthType == EGTUnitType.Unit_Type_Imperial);
		mRadioButtonLengthMetric.setChecked(mLengthType == EGTUnitType.Unit_Type_Metric);
		mRadioButtonLengthNautical.setChecked(mLengthType == EGTUnitType.Unit_Type_Nautical);
		
		mRadioButtonAltitudeFeet.setChecked(mAltitudeType == EGTUnitType.Unit_Type_Imperial);
		mRadioButtonAltitudeMeter.setChecked(mAltitudeType == EGTUnitType.Unit_Type_Metric);
		
		mRadioButtonSpeedImperial.setChecked(mSpeedType == EGTUnitType.Unit_Type_Imperial);
		mRadioButtonSpeedMetric.setChecked(mSpeedType == EGTUnitType.Unit_Type_Metric);
		mRadioButtonSpeedNautical.setChecked(mSpeedType == EGTUnitType.Unit_Type_Nautical);
		
		mRadioButtonAccelImperial.setChecked(mAccelType == EGTUnitType.Unit_Type_Imperial);
		mRadioButtonAccelMetric.setChecked(mAccelType == EGTUnitType.Unit_Type_Metric);

		// If mCoordFormat matches none of D, DM and DMS, all three buttons stay unchecked and
		// nothing is written.
		mRadioButtonCoordDecimal.setChecked(mCoordFormat == EGTLatLonFormat.D);
		mRadioButtonCoordMinutes.setChecked(mCoordFormat == EGTLatLonFormat.DM);
		mRadioButtonCoordSeconds.setChecked(mCoordFormat == EGTLatLonFormat.DMS);
	}
}
