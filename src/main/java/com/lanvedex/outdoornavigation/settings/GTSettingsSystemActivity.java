/*
 * Shows and edits the general system settings: location access, keeping the screen on, app
 * language, the Google mail account and its password, GPS-share upload options and Facebook
 * logout. initViews builds the views and wires every listener, then the getCurrentSettings and
 * setValues overrides copy stored values from the SGTSettings singleton into fields and then into
 * the widgets. Most listeners write each change straight back to SGTSettings, while the mail
 * password is only saved from the edit box in onPause. The field copies (mLanguage,
 * mMyEmailAddress, mSelectedAddress, mAvailableAccounts) are shared between the loading code and
 * the spinner listeners, which compare against them to decide whether to prompt or to clear the
 * password.
 */
package com.lanvedex.outdoornavigation.settings;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.facebook.Session;
import com.facebook.Session.StatusCallback;
import com.facebook.SessionState;
import com.lanvedex.outdoornavigation.GTMain;
import com.lanvedex.outdoornavigation.R;
import com.lanvedex.outdoornavigation.common.EGTLanguageType;
import com.lanvedex.outdoornavigation.common.SGTKeepAliveHandler;
import com.lanvedex.outdoornavigation.common.SGTSettings;
import com.lanvedex.outdoornavigation.cprovider.GTDBaseHandler;
import com.lanvedex.outdoornavigation.gpsshare.GTGpsShare;
import com.lanvedex.outdoornavigation.share.GTFacebook;
import com.lanvedex.outdoornavigation.track.SGTTrackManager;

import java.util.Arrays;

/**
 * This activity shows the General settings of the system. 
 */
public class GTSettingsSystemActivity extends AGTSettingsBaseActivity {

	/** The toggle button for access location */
	private ToggleButton mAccessLocationButton;
	/**
	 * Last known location-access state, loaded by getCurrentSettings and updated by the toggle's
	 * click handler.
	 */
	private boolean	mAccessLocation;
	/** The toggle button for keeping Screen on */
	private ToggleButton mKeepAliveButton;
	private boolean	mKeepAlive;
	/** The spinner for selecting language */
	private Spinner	mSpinnerLanguage;
    /**
     * Language stored for the next start; the language listener compares against it to decide
     * whether to show the restart notice.
     */
    private EGTLanguageType mLanguage;
	/** The spinner for selecting email account */
	private Spinner mSpinnerEmailAccount;
	/**
	 * Holds either every Google account name or a single placeholder text when none exist, so the
	 * spinner never has zero items.
	 */
	private GTEmailCustomAdapter	mMailAdapter;
    private String	mMyEmailAddress;
	/**
	 * Google account names in the order the account manager returned them, matching the adapter
	 * positions.
	 */
	private String[] mMailAccounts;
	/**
	 * Adapter position of the chosen account; -1 only while getCurrentSettings searches for the
	 * stored address.
	 */
	private int mSelectedAddress;
    private String	mMyEmailPassword;
    /** The edit text box for password of accounts of system */
    private EditText mEditMyEmailPwd;
    
    private Button mButtonGpsShareLogout;
    private TextView mTextViewGpsShareAskValue;
    private ToggleButton mToggleButtonGpsShareAsk;
    private TextView mTextViewGpsShareUploadModeTitle;
    
    private RadioButton mRadioButtonGpsShareUploadModePrivate;
    private RadioButton mRadioButtonGpsShareUploadModePublic;
    
    /** text views of titles */
    private TextView[] mToggleTitles = new TextView[2];
    private TextView mPwdTitle;
    private TextView[] mToggleHints = new TextView[2];
    private TextView[] mToggleValues = new TextView[2];
    /**
     * Index 0 is the language title, index 1 the account title.
     */
    private TextView[] mSpinnerTitles = new TextView[2];
    /**
     * True when at least one Google account exists; it disables the account spinner and password
     * box and makes the email listener ignore selections of the placeholder.
     */
    private boolean	mAvailableAccounts;
    
    /** Settings handler */
    private SGTSettings mSettings = SGTSettings.getInstance();
    /** Keep Alive handler */
    private SGTKeepAliveHandler mKeepAliveHandler = SGTKeepAliveHandler.getInstance(this);
    
    /**
     * Kept so dialog builders inside anonymous listeners can reach the activity as a Context.
     */
    private Context mContext = this;
    
    /**
     * Saved only so initViews can pass it to GTFacebook.getInstance.
     */
    private Bundle savedInstanceState;
    
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);

		setContentView(R.layout.settings_system_tab);
		// Must be stored before initViews runs, because the Facebook setup there reads this field.
		savedInstanceState = bundle;
		initViews();
		
	}

	@Override
	protected void onPause() {
		// The typed password is persisted only here and when the account changes, so edits survive
		// leaving the screen.
		mMyEmailPassword = mEditMyEmailPwd.getText().toString();
    	mSettings.setMyEmailPassword(mMyEmailPassword);
		super.onPause();
	}

	@Override
	protected void getCurrentSettings() {
        // Copies the stored settings into fields; mMailAdapter must already exist from initViews,
        // since it is cleared below.
        this.mAccessLocation = mSettings.isAccessingLocationAllowed();
        this.mKeepAlive = mSettings.isKeepAliveAllowed();
        this.mLanguage = mSettings.getNextLanguage();
        this.mMyEmailAddress = mSettings.getMyEmailAddress();
        this.mMyEmailPassword = mSettings.getMyEmailPassword();
        // Only accounts of type com.google are offered as mail accounts.
        Account[] accounts = AccountManager.get(this).getAccountsByType("com.google"); 
        mMailAdapter.clear();
        mSelectedAddress = -1;
        mAvailableAccounts = (accounts.length > 0); 
        if (mAvailableAccounts) {
        	mMailAccounts = new String[accounts.length];
        	int j=0;
        	for (Account account : accounts) {
        		if (mMyEmailAddress.toLowerCase().compareTo(account.name.toLowerCase()) == 0)
        			mSelectedAddress = j;
        		mMailAccounts[j++] = account.name;
        		mMailAdapter.add(account.name);
                }
        	if (mSelectedAddress < 0) {
        		mMyEmailAddress = (String)mMailAdapter.getItem(0);
            	mSettings.setMyEmailAddress(mMyEmailAddress);
        		mSelectedAddress = 0;
        	}
        } else {
        	// With no accounts a single placeholder entry is shown and selected; setValues then
        	// disables the spinner and password box.
        	mMailAdapter.add(this.getResources().getText(R.string.settings_account_empty));
        	mSelectedAddress = 0;
        }
	}
	
	@Override
	protected void setValues() {
		// Pushes the loaded fields into the widgets and re-applies the keep-alive lock so the
		// screen state matches the stored setting.
		mAccessLocationButton.setChecked(this.mAccessLocation);
		mKeepAliveButton.setChecked(this.mKeepAlive);
		
		if (mKeepAlive) {
			mKeepAliveHandler.lockScreen();
		}
		else {
			mKeepAliveHandler.unlockScreen();
		}
		
		if  (this.mAccessLocation)
			mToggleValues[0].setText(R.string.settings_On);
		else
			mToggleValues[0].setText(R.string.settings_Off);;

		if  (this.mKeepAlive)
			mToggleValues[1].setText(R.string.settings_On);
		else
			mToggleValues[1].setText(R.string.settings_Off);
		
		// Spinner position equals the enum ordinal, so language_array must list languages in the
		// same order as EGTLanguageType, which getLanguageTypeByID also maps by position.
		mSpinnerLanguage.setSelection(this.mLanguage.ordinal());
		mSpinnerEmailAccount.setEnabled(mAvailableAccounts);
		// mSelectedAddress is always a valid adapter position here, 0 in the no-account case.
		mSpinnerEmailAccount.setSelection(this.mSelectedAddress);
		mEditMyEmailPwd.setEnabled(mAvailableAccounts);
		mEditMyEmailPwd.setText(mMyEmailPassword);
	}
	
	private void initViews() {
		
        RelativeLayout anchor = (RelativeLayout) findViewById(R.id.RelativeLayout01);
        // Horizontal padding and all text sizes below come from base-class getters and are applied
        // in pixels.
        anchor.setPadding(getPaddingHorizontal(), 0, getPaddingHorizontal(), 0);

        mToggleTitles[0] = (TextView) findViewById(R.id.accessLocationText);
        mToggleTitles[1] = (TextView) findViewById(R.id.keepAliveText);
        mToggleHints[0] = (TextView) findViewById(R.id.accessLocationHintText);
        mToggleHints[1] = (TextView) findViewById(R.id.keepAliveHintText);
        mToggleValues[0] = (TextView) findViewById(R.id.accessLocationValue);
        mToggleValues[1] = (TextView) findViewById(R.id.keepAliveValue);
        mSpinnerTitles[0] = (TextView) findViewById(R.id.languageText);
        mSpinnerTitles[1] = (TextView) findViewById(R.id.accountText);
        mPwdTitle = (TextView) findViewById(R.id.pwdText);
        
        // Both loops rely on the fixed two-entry arrays filled just above.
        for (int i=0; i<2; i++) {
        	mToggleTitles[i].setPadding(0, getPaddingVertical(), 0, 0);
        	mToggleTitles[i].setTextSize(TypedValue.COMPLEX_UNIT_PX, getTextSize());
        	mToggleHints[i].setTextSize(TypedValue.COMPLEX_UNIT_PX, getHintTextSize());
        	mToggleValues[i].setTextSize(TypedValue.COMPLEX_UNIT_PX, getToggleValueTextSize());
        }
        for (int i=0; i<2; i++) {
        	mSpinnerTitles[i].setPadding(0, getPaddingVertical(), 0, 0);
        	mSpinnerTitles[i].setTextSize(TypedValue.COMPLEX_UNIT_PX, getTextSize());
        }
        mPwdTitle.setPadding(0, getPaddingVertical(), 0, 0);
        mPwdTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, getTextSize());
        
        mAccessLocationButton = (ToggleButton) findViewById(R.id.accessLocationButton);
        mAccessLocationButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View aView) {
                    // On click the ToggleButton has already changed state, so isChecked gives the
                    // new value the user asked for.
                    mAccessLocation = mAccessLocationButton.isChecked();
                    // Enabling takes effect at once; disabling first asks for confirmation.
                    if (mAccessLocation) {
                            mSettings.setAccessingLocationAllowed(true);
                            mToggleValues[0].setText(R.string.settings_On);
                            GTMain.updateAccessingLocationAllowed();
                    }
                    else {
                        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which){
                                case DialogInterface.BUTTON_POSITIVE:
                                        // Confirmed: store the setting, pause track recording if
                                        // it is running, and let GTMain react to the change.
                                        mSettings.setAccessingLocationAllowed(false);
                                        if (!SGTTrackManager.getInstance().isRecordingPaused())
                                                SGTTrackManager.getInstance().pauseRecording();
                                        mToggleValues[0].setText(R.string.settings_Off);
                                        GTMain.updateAccessingLocationAllowed();
                                        break;
                                case DialogInterface.BUTTON_NEGATIVE:
                                        // Declined: the toggle had already switched off, so it is
                                        // turned back on; the stored setting stays unchanged.
                                        mAccessLocationButton.setChecked(true);
                                        break;
                                }
                            }
                        };

                        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                        Resources res = getResources();
                        builder.setMessage(res.getText(R.string.settings_system_confirm))
                            .setPositiveButton(res.getText(R.string.settings_system_yes), dialogClickListener)
                            .setNegativeButton(res.getText(R.string.settings_system_no), dialogClickListener)
                            .setOnCancelListener(new DialogInterface.OnCancelListener() {
                                // Dismissing the dialog without a button is treated like declining
                                // and restores the checked state.
                                @Override
                                public void onCancel(DialogInterface dialog) {
                                        mAccessLocationButton.setChecked(true);
                                }
                            })
                            .show();
                    }
            }
        });
        
        mKeepAliveButton = (ToggleButton) findViewById(R.id.keepAliveButton);
        mKeepAliveButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View aView) {
				// The new state is stored immediately and the screen lock is applied or released
				// right away.
				mKeepAlive = mKeepAliveButton.isChecked();
				mSettings.setKeepAliveAllowed(mKeepAlive);
				if (mKeepAlive) {
					mToggleValues[1].setText(R.string.settings_On);
					mKeepAliveHandler.lockScreen();
				}
				else {
					mToggleValues[1].setText(R.string.settings_Off);
					mKeepAliveHandler.unlockScreen();
				}
			}
        });
        
        mSpinnerLanguage = (Spinner) findViewById(R.id.spinnerLanguage);
     
        Resources res = getResources();
        String[] mLanguages =  res.getStringArray(R.array.language_array);
     
        // Icon resource ids are read in array order, so icon_array needs at least as many entries
        // as language_array, since the adapter indexes icons by spinner position.
        TypedArray imgs = res.obtainTypedArray(R.array.icon_array);
        int[] iconArray = new int[imgs.length()];
        for (int i=0; i<iconArray.length; i++) {
        	iconArray[i] = imgs.getResourceId(i, 0); 
        }
        imgs.recycle();
        
        // When the locale's display name mentions the United States, the first icon is replaced by
        // the US English flag.
        if (res.getConfiguration().locale.getDisplayName().contains("United States"))
        		iconArray[0] =  com.lanvedex.outdoornavigation.R.drawable.flag_usenglish;
        
		mSpinnerLanguage.setAdapter(new GTLanguageCustomAdapter(this, mLanguages, iconArray));
		mSpinnerLanguage.setOnItemSelectedListener(new GTOnLanguageItemSelectedListener());

		mSpinnerEmailAccount = (Spinner) findViewById(R.id.spinnerEmailAccount);
		mMailAdapter = new GTEmailCustomAdapter(this);
		// The adapter builds its own rows, so this layout matches the one it inflates.
		mMailAdapter.setDropDownViewResource(R.layout.spinnericonrow);
		mSpinnerEmailAccount.setAdapter(mMailAdapter);
		mSpinnerEmailAccount.setOnItemSelectedListener(new GTOnEmailItemSelectedListener());
		
		mEditMyEmailPwd = (EditText) findViewById(R.id.editMyPwd);

		// GPS SHARE
		
		mButtonGpsShareLogout = (Button) findViewById(R.id.gpsshareLogoutButton);
		// The logout handler is attached only when already logged in; otherwise the button stays
		// disabled.
		if (GTGpsShare.isLoggedIn()) {
			mButtonGpsShareLogout.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					GTGpsShare.logout();
					// After logout the button is disabled so it cannot be pressed again.
					mButtonGpsShareLogout.setEnabled(false);
				}});
		}
		else
			mButtonGpsShareLogout.setEnabled(false);
		
		// FACEBOOK
		GTDBaseHandler dbh = new GTDBaseHandler(this);
		// The Facebook section is shown only when the database reports advanced sharing.
		boolean mHasAdvancedShare = dbh.checkAdvancedShare((Context)this);
		TextView mTextViewFacebookTitleText = (TextView)findViewById(R.id.facebookTitleText);
		final Button mButtonFacebookLogout = (Button) findViewById(R.id.facebookLogoutButton);
		
		if (mHasAdvancedShare) {
			final GTFacebook facebook = GTFacebook.getInstance(this, savedInstanceState);
			Session session = facebook.openActiveSession(false, Arrays.asList("publish_actions"),
					new StatusCallback() {

						@Override
						public void call(Session session, SessionState state, Exception exception) {
					        // The callback registers the session as the active one; the state
					        // switch takes no further action for any state.
					        Session.setActiveSession(session);
					        if (exception == null) {
					        	switch (state) {
								case OPENED:
									break;
								case CLOSED_LOGIN_FAILED:
									break;
								default:
									break;
					        	}
					        }
					     }
				});
			// Logout is offered only for a session that is already open at this point.
			if (session.isOpened()) 
				mButtonFacebookLogout.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// The button stays enabled when logout returns false, so the user can try
						// again.
						mButtonFacebookLogout.setEnabled(!facebook.logout());
					}});
			else
				mButtonFacebookLogout.setEnabled(false);
		}
		else {
			mTextViewFacebookTitleText.setVisibility(8);
			mButtonFacebookLogout.setVisibility(8);
		}

		mTextViewGpsShareAskValue = (TextView) findViewById(R.id.gpsshareAskValue);
		// The on/off label reuses the map-layer On and Off strings through getOnOffString.
		mTextViewGpsShareAskValue.setText(getOnOffString(this, mSettings.isGpsShareAskUploadMode()));
		
		mTextViewGpsShareUploadModeTitle = (TextView) findViewById(R.id.gpsshareTrackText);

		mToggleButtonGpsShareAsk = (ToggleButton) findViewById(R.id.gpsshareAskButton);
		mToggleButtonGpsShareAsk.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean aIsChecked) {
				mTextViewGpsShareAskValue.setText(getOnOffString(GTSettingsSystemActivity.this, aIsChecked));
				// Asking for the upload mode on each upload makes a fixed private/public choice
				// meaningless, so the radio buttons are disabled while asking is on.
				enableGpsShareRadioButtons(!aIsChecked);
				mSettings.setGpsShareAskUploadMode(aIsChecked);
			}});
		
		mRadioButtonGpsShareUploadModePrivate = (RadioButton) findViewById(R.id.radiobuttonPrivate);
		mRadioButtonGpsShareUploadModePrivate.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton aButtonView, boolean aIsChecked) {
				// Each radio listener writes only when its own button becomes checked, so the
				// unchecking of the other button never stores a second value.
				if (aIsChecked)
					mSettings.setGpsShareUploadPrivate(true);
			}});
		
		mRadioButtonGpsShareUploadModePublic = (RadioButton) findViewById(R.id.radiobuttonPublic);
		mRadioButtonGpsShareUploadModePublic.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton aButtonView, boolean aIsChecked) {
				if (aIsChecked)
					mSettings.setGpsShareUploadPrivate(false);
			}});
		
		// Listeners are already attached, so these calls also write the same stored value back to
		// the settings.
		mRadioButtonGpsShareUploadModePrivate.setChecked(mSettings.isGpsShareUploadPrivate());
		mRadioButtonGpsShareUploadModePublic.setChecked(!mSettings.isGpsShareUploadPrivate());
		// Called explicitly because setChecked below notifies the listener only when the toggle's
		// state actually changes.
		enableGpsShareRadioButtons(!mSettings.isGpsShareAskUploadMode());
		mToggleButtonGpsShareAsk.setChecked(mSettings.isGpsShareAskUploadMode());
		
	}
	
	/**
	 * Enabled rows are drawn in white, disabled rows in gray, and the buttons are made unclickable
	 * as well as disabled.
	 */
	private void enableGpsShareRadioButtons(boolean aEnabled) {
		if (aEnabled) {
			mTextViewGpsShareUploadModeTitle.setTextColor(Color.WHITE);
			mRadioButtonGpsShareUploadModePrivate.setEnabled(true);
			mRadioButtonGpsShareUploadModePrivate.setClickable(true);
			mRadioButtonGpsShareUploadModePrivate.setTextColor(Color.WHITE);
			mRadioButtonGpsShareUploadModePublic.setEnabled(true);
			mRadioButtonGpsShareUploadModePublic.setClickable(true);
			mRadioButtonGpsShareUploadModePublic.setTextColor(Color.WHITE);
		}
		else {
			mTextViewGpsShareUploadModeTitle.setTextColor(Color.GRAY);
			mRadioButtonGpsShareUploadModePrivate.setEnabled(false);
			mRadioButtonGpsShareUploadModePrivate.setClickable(false);
			mRadioButtonGpsShareUploadModePrivate.setTextColor(Color.GRAY);
			mRadioButtonGpsShareUploadModePublic.setEnabled(false);
			mRadioButtonGpsShareUploadModePublic.setClickable(false);
			mRadioButtonGpsShareUploadModePublic.setTextColor(Color.GRAY);
		}
	}
	
	private static String getOnOffString(Context aContext, boolean aSwitched) {
    	// Picks the On or Off string for the given state from the supplied context's resources.
    	return aContext.getString(aSwitched ? R.string.map_layers_on : R.string.map_layers_off);
    }
	
	
	/**
	 * Spinner adapter for mail accounts; drop-down and closed views share one row builder.
	 */
	public class GTEmailCustomAdapter extends ArrayAdapter<CharSequence> {

		public GTEmailCustomAdapter(Context aContext) {
			super(aContext, R.layout.spinnericonrow);
		}
		
		@Override
		public View getDropDownView(int position, View convertView,ViewGroup parent) {
			return getCustomView(position, convertView, parent);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return getCustomView(position, convertView, parent);
		}

		public View getCustomView(int position, View convertView, ViewGroup parent) {
			// Each call inflates a new spinnericonrow row and sets its text from the item at that
			// position.
			View row=getLayoutInflater().inflate(R.layout.spinnericonrow, parent, false);
			
			TextView label = (TextView) row.findViewById(R.id.langString);
			label.setText((CharSequence) getItem(position));

		    ((ImageView)row.findViewById(R.id.icon)).setImageResource(R.drawable.gmail);

			return row;
		}
	}

	/**
	 * Spinner adapter for languages that pairs each name with the icon at the same index.
	 */
	public class GTLanguageCustomAdapter extends ArrayAdapter<String> {

		private int[] mIcons;
		
		public GTLanguageCustomAdapter(Context aContext, String[] aObjects, int[] aIcons) {
			super(aContext, R.layout.spinnericonrow, aObjects);
			mIcons = aIcons;
		}
		
		@Override
		public View getDropDownView(int position, View convertView,ViewGroup parent) {
			return getCustomView(position, convertView, parent);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return getCustomView(position, convertView, parent);
		}

		public View getCustomView(int position, View convertView, ViewGroup parent) {
			View row=getLayoutInflater().inflate(R.layout.spinnericonrow, parent, false);
			
			TextView label = (TextView) row.findViewById(R.id.langString);
			label.setText((CharSequence) getItem(position));

		    ((ImageView)row.findViewById(R.id.icon)).setImageResource(mIcons[position]);

			return row;
		}
	}

	public class GTOnEmailItemSelectedListener implements OnItemSelectedListener {
		
		public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
			// Ignores selection when only the placeholder is listed, so its text is never stored
			// as an address.
			if (!mAvailableAccounts)
				return;
			String selectedAddress = (String)parent.getItemAtPosition(pos).toString();
	    	// Choosing a different account (compared ignoring case) clears the stored and
	    	// displayed password; reselecting the current one keeps it.
	    	if (mMyEmailAddress.toLowerCase().compareTo(selectedAddress.toLowerCase()) != 0) {
	    		mMyEmailPassword = "";
	    		mEditMyEmailPwd.setText(mMyEmailPassword);
	        	mSettings.setMyEmailPassword(mMyEmailPassword);
	    	}
        	mMyEmailAddress = selectedAddress; 
    		mSettings.setMyEmailAddress(mMyEmailAddress);
    		// Position is kept so later loads and the spinner stay in step with the chosen
    		// address.
    		mSelectedAddress = pos;
	      }
	      /**
	       * With nothing selected both the address and password are cleared and password entry is
	       * disabled.
	       */
	      public void onNothingSelected(AdapterView<?> parent) {
	    	mMyEmailAddress = "";
	    	mMyEmailPassword = "";
	    	mSettings.setMyEmailPassword(mMyEmailPassword);
	    	mSettings.setMyEmailAddress(mMyEmailAddress);
	    	mEditMyEmailPwd.setText(mMyEmailPassword);
	    	mEditMyEmailPwd.setEnabled(false);
	      }
	}

	public class GTOnLanguageItemSelectedListener implements OnItemSelectedListener {
		
		/**
		 * Maps the spinner position straight to a language type through getLanguageTypeByID.
		 */
		public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
			alertUserAndSet(EGTLanguageType.getLanguageTypeByID(pos));
	      }
	      public void onNothingSelected(AdapterView<?> parent) {
				// With nothing selected English is used.
				alertUserAndSet(EGTLanguageType.Language_Type_English);
	      }
	      
	      private void alertUserAndSet(EGTLanguageType aTempLanguage) {
				// The restart notice appears only for a real change, so reselecting the loaded
				// language on setup does not prompt.
				if (mLanguage != aTempLanguage) {
			    	AlertDialog restartBox = new AlertDialog.Builder(mContext).create();
			        Resources res = getResources();
			    	restartBox.setTitle(res.getText(R.string.settings_system_restart_title));
			    	restartBox.setMessage(res.getText(R.string.settings_system_restart_body));

		    		restartBox.setButton(res.getText(R.string.settings_system_restart_ok),
		    				new DialogInterface.OnClickListener() {
		    					@Override
		    					public void onClick(DialogInterface dialog, int which) {
		        					dialog.dismiss();
		    					}
		    				});

		    		restartBox.show();
				}
	    		// Stored as the next language whether or not the notice was shown; the switch
	    		// happens after a restart.
	    		mLanguage = aTempLanguage;
				mSettings.setNextLanguage(mLanguage);
	      }
	}

}
