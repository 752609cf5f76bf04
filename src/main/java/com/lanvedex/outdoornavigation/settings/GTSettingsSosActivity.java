/*
 * Edits the four SOS fields held in the shared SGTSettings singleton: an emergency phone number,
 * an emergency email, and the user's own name and phone number. Values go from settings into the
 * String fields in getCurrentSettings, then into the edit texts in setValues, both overriding
 * hooks of the base activity. On pause they flow back from the edit texts to the fields and into
 * settings. Without telephony the emergency phone field is disabled and never written back.
 */
package com.lanvedex.outdoornavigation.settings;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.TypedValue;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvedex.outdoornavigation.R;
import com.lanvedex.outdoornavigation.common.SGTSettings;

/**
 * The class shows the SOS settings.
 */
public class GTSettingsSosActivity extends AGTSettingsBaseActivity 
{
	/** SOS phone number. */
	private String mSosPhoneNumber;

	/** SOS email. */
	private String mSosEmail;
	
	/** User's name. */
	private String mSosMyName;
	
	/** User's phone number. */
	private String mSosMyPhoneNumber;

	/**
	 * Shared singleton, so values saved here are visible to any other code reading SGTSettings.
	 */
	private SGTSettings mSettings = SGTSettings.getInstance();

	/** Title views. */
	private TextView[] mTitles = new TextView[4];
	
	/** Phone number edit text. */
	private EditText mEditPhoneNumber;
	
	/** Email edit text. */
	private EditText mEditEmail;
	
	/** User's name edit text. */
	private EditText mEditMyName;

	/** User's phone number edit text. */
	private EditText mEditMyPhoneNumber;
	
	/**
	 * Set once in onCreate and used by the load, display and save steps to decide how the
	 * emergency phone field is handled.
	 */
	private boolean mHasTelephony;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings_sos_tab);
		// Checked before the settings are loaded, since getCurrentSettings and setValues depend on
		// it.
		mHasTelephony = getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY);		
		initViews();
	}

	@Override
	protected void onPause()
	{
		// The fields must be refreshed from the edit texts first, or setCurrentSettings would
		// write back the values as they were when loaded.
		getValues(); 
		setCurrentSettings();
		super.onPause();
	}	
	
	@Override
	protected void getCurrentSettings() 
	{
		if (mHasTelephony == true)
		{
			mSosPhoneNumber = mSettings.getSosPhoneNumber();
		}
		else
		{
			// The disabled phone field shows this text; it is not stored as the SOS phone number.
			mSosPhoneNumber = getResources().getString(R.string.SMSNotAvailable);
		}
		mSosEmail = mSettings.getSosEmail();
		mSosMyName = mSettings.getSosMyName();
		mSosMyPhoneNumber = mSettings.getSosMyPhoneNumber();
	}

	protected void setCurrentSettings() 
	{
		// Without telephony mSosPhoneNumber holds the placeholder text, so skipping the write
		// keeps the stored number unchanged.
		if (mHasTelephony == true)
		{
			mSettings.setSosPhoneNumber(mSosPhoneNumber);
		}
		mSettings.setSosEmail(mSosEmail);
		mSettings.setSosMyName(mSosMyName);
		mSettings.setSosMyPhoneNumber(mSosMyPhoneNumber);
	}

	protected void getValues() 
	{
		mSosPhoneNumber = mEditPhoneNumber.getText().toString();
		mSosEmail = mEditEmail.getText().toString();
		mSosMyName = mEditMyName.getText().toString();
		mSosMyPhoneNumber = mEditMyPhoneNumber.getText().toString();
	}

	@Override
	protected void setValues()
	{
		mEditPhoneNumber.setText(mSosPhoneNumber);
		mEditPhoneNumber.setEnabled(mHasTelephony);
		mEditEmail.setText(mSosEmail);
		mEditMyName.setText(mSosMyName);
		mEditMyPhoneNumber.setText(mSosMyPhoneNumber);
	}

	/**
	 * Initializes views.
	 */	
	private void initViews() 
	{
		// Text views.
		mTitles[0] = (TextView) findViewById(R.id.phoneNumberText);
		mTitles[1] = (TextView) findViewById(R.id.emailText);
		mTitles[2] = (TextView) findViewById(R.id.myNameText);
		mTitles[3] = (TextView) findViewById(R.id.myPhoneText);
		
		LinearLayout linearLayout = (LinearLayout)findViewById(R.id.LinearLayout02);
		linearLayout.setPadding(getPaddingHorizontal(), 0, getPaddingHorizontal(), 0);
		
		// The bound of 4 matches the length of mTitles.
		for (int i = 0; i < 4; ++i)
		{
			mTitles[i].setPadding(0, getPaddingVertical(), 0, 0);
			// COMPLEX_UNIT_PX makes the size be taken as raw pixels.
			mTitles[i].setTextSize(TypedValue.COMPLEX_UNIT_PX, getTextSize());
		}
		
		// Edit texts.
		mEditPhoneNumber = (EditText) findViewById(R.id.editPhoneNumber);
		mEditEmail = (EditText) findViewById(R.id.editEmail);
		mEditMyName = (EditText) findViewById(R.id.editMyName);
		mEditMyPhoneNumber = (EditText) findViewById(R.id.editMyPhone);
	}

}
