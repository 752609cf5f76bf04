/*
 * Supplies the shared behaviour of the settings tab screens. Static helpers size text and padding
 * for the current screen type. In the lifecycle, onResume has the subclass load its values from
 * the settings singleton and show them, and onPause saves them. The options menu offers a reset
 * that, once confirmed, restores the defaults and reruns the same load-and-show pair. Subclasses
 * implement getCurrentSettings and setValues, and every call site here runs them in that order.
 */
package com.lanvedex.outdoornavigation.settings;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.lanvedex.outdoornavigation.GTMain;
import com.lanvedex.outdoornavigation.R;
import com.lanvedex.outdoornavigation.common.AGTActivity;
import com.lanvedex.outdoornavigation.common.EGTScreenType;
import com.lanvedex.outdoornavigation.common.SGTSettings;

public abstract class AGTSettingsBaseActivity extends AGTActivity
{
	/**
	 * Both fields are static final and read once when the class is initialised, so the size
	 * helpers keep using that screen type even if the settings change later.
	 */
	private static final SGTSettings mSettings = SGTSettings.getInstance();
	private static final EGTScreenType mScreenType = mSettings.getScreenType();
		
	/**
	 * Pairs of pixel sizes for the two screen types with their own cases; each _480 value is also
	 * the base that other screens scale from.
	 */
	private static final float mTextSize_320 = 19.0f;
	private static final float mTextSize_480 = 28.0f;
	private static final float mHintTextSize_320 = 12.0f;
	private static final float mHintTextSize_480 = 18.0f;
	private static final int mPaddingHorizontal_320 = 16;
	private static final int mPaddingHorizontal_480 = 24;
	private static final int mPaddingVertical_320 = 24;
	private static final int mPaddingVertical_480 = 38;
	private static final int mGroupPaddingVertical_320 = 10;
	private static final int mGroupPaddingVertical_480 = 14;
	private static final float mToggleValueTextSize_320 = 24.0f;
	private static final float mToggleValueTextSize_480 = 36.0f;
	
	protected static float getTextSize()
	{
		float textSize = mTextSize_480;
		
		switch(mScreenType)
		{
		case SCREEN_TYPE_320x480:
			textSize = mTextSize_320;
			break;
		case SCREEN_TYPE_480x800:
			textSize = mTextSize_480;
			break;
		// Other screen types scale the 480 size by screen height over 800 and truncate to int. A
		// 1280-pixel-high screen gives 1.6 × 28 = 44.8, returned as 44.0. A 480x854 screen has no
		// case of its own here, so it lands in this branch too and gets 29.0.
		default:
			// Scale relative to the 480x800 reference height
			double scale = (double)(mSettings.getScreenHeight())/(double)(800);
			textSize = (int) (scale*mTextSize_480);
			break;
		}
		
		return textSize;
	}
	
	protected static float getHintTextSize()
	{
		float hintTextSize = mHintTextSize_480;
		
		switch(mScreenType)
		{
		case SCREEN_TYPE_320x480:
			hintTextSize = mHintTextSize_320;
			break;
		case SCREEN_TYPE_480x800:
			hintTextSize = mHintTextSize_480;
			break;
		default:
			double scale = (double)(mSettings.getScreenHeight())/(double)(800);			
			hintTextSize = (int) (scale*mHintTextSize_480);
			break;
		}
		
		return hintTextSize;
	}	
	
	protected static int getPaddingHorizontal()
	{
		int paddingHorizontal = mPaddingHorizontal_480;
		
		switch(mScreenType)
		{
		case SCREEN_TYPE_320x480:
			paddingHorizontal = mPaddingHorizontal_320;
			break;
		case SCREEN_TYPE_480x800:
			paddingHorizontal = mPaddingHorizontal_480;
			break;
		// Horizontal padding scales by width over 480 instead of height, so a 720-pixel-wide
		// screen gets 1.5 × 24 = 36.
		default:
			double scale = (double)(mSettings.getScreenWidth())/(double)(480);
			paddingHorizontal = (int) (scale*mPaddingHorizontal_480);
			break;
		}
		
		return paddingHorizontal;
	}
	
	protected static int getPaddingVertical()
	{
		int paddingVertical = mPaddingVertical_480;
		
		switch(mScreenType)
		{
		case SCREEN_TYPE_320x480:
			paddingVertical = mPaddingVertical_320;
			break;
		case SCREEN_TYPE_480x800:
			paddingVertical = mPaddingVertical_480;
			break;
		default:
			double scale = (double)(mSettings.getScreenHeight())/(double)(800);
			paddingVertical = (int) (scale*mPaddingVertical_480);
			break;
		}
		
		return paddingVertical;
	}
	
	protected static int getGroupPaddingVertical()
	{
		int groupPaddingVertical = mGroupPaddingVertical_480;
		
		switch(mScreenType)
		{
		case SCREEN_TYPE_320x480:
			groupPaddingVertical = mGroupPaddingVertical_320;
			break;
		case SCREEN_TYPE_480x800:
			groupPaddingVertical = mGroupPaddingVertical_480;
			break;
		default:
			double scale = (double)(mSettings.getScreenHeight())/(double)(800);
			groupPaddingVertical = (int) (scale*mGroupPaddingVertical_480);
			break;
		}
		
		return groupPaddingVertical;
	}	
	
	protected static float getToggleValueTextSize()
	{
		float textSize = mToggleValueTextSize_480;
		
		switch(mScreenType)
		{
		case SCREEN_TYPE_320x480:
			textSize = mToggleValueTextSize_320;
			break;
		case SCREEN_TYPE_480x800:
			textSize = mToggleValueTextSize_480;
			break;
		default:
			double scale = (double)(mSettings.getScreenHeight())/(double)(800);
			textSize = (int) (scale*mToggleValueTextSize_480);
			break;
		}
		
		return textSize;
	}		

	// Method for calling when activity is started or restarted
	@Override
	protected void onResume() 
	{
		// The reload runs on every resume so the views match the shared settings.
		// getCurrentSettings must come first because setValues only reads the fields it fills.
		super.onResume();
		getCurrentSettings();
		setValues();
	}
	
	//Method for data storage when activity is paused
    @Override
	protected void onPause() 
	{
		super.onPause();
		// The shared settings are written out each time the screen leaves the foreground, keeping
		// what the subclass's listeners changed.
		mSettings.storeData();
    }		
    
    @Override
	public boolean onCreateOptionsMenu(Menu menu) 
    {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.settings, menu);
		return true;
	}
        
    @Override
	public boolean onOptionsItemSelected(MenuItem item)
    {
		boolean result = true;
		switch (item.getItemId())
		{				
			case R.id.Menu_Settings:
			{
				// One listener serves both dialog buttons; which tells them apart.
				DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
				    @Override
					public void onClick(DialogInterface dialog, int which) {
				        switch (which){
				        // BUTTON1 is the positive button, the one registered below with the "yes"
				        // text.
				        case DialogInterface.BUTTON1:
				            //Reset button is clicked
				            SGTSettings.getInstance().resetSettings();
				            // GTMain is told to update its location-access state before this tab
				            // reloads and redraws itself with the restored defaults.
				            GTMain.updateAccessingLocationAllowed();
				            getCurrentSettings();
				            setValues();
				            break;

				        case DialogInterface.BUTTON2:
				            //Cancel button is clicked
				            break;
				        }
				    }
				};
				
				AlertDialog.Builder builder = new AlertDialog.Builder(AGTSettingsBaseActivity.this);
				Resources res = getResources();
				builder.setMessage(res.getText(R.string.settings_reset_confirm)).setPositiveButton(res.getText(R.string.settings_reset_yes), dialogClickListener)
				.setNegativeButton(res.getText(R.string.settings_reset_no), dialogClickListener).show();
				result = true;
				break;
			}
			default:
				// Any other item is left to the platform's default handling.
				result = super.onOptionsItemSelected(item);
		}
		return result;
	}
    
	/**
	 * Copies the current values from the settings singleton into the subclass's fields; called
	 * before setValues, both on resume and after a reset.
	 */
	protected  abstract void getCurrentSettings();
	/**
	 * Pushes the fields loaded by getCurrentSettings into the screen's views.
	 */
	protected  abstract void setValues();
}
