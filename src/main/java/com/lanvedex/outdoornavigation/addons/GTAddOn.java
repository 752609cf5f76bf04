/*
 * One entry in the add-on list, holding a package, a name and a numeric id, with the id mapped to
 * a logo drawable and an enabled flag refreshed from the database handler. A button bound through
 * setButton starts gotoMarket. For non-pro users with at most three installed add-ons, it first
 * asks whether to get the pro version; the answer opens either the pro listing or this add-on's
 * listing. Pro users and those with four or more add-ons go straight to the add-on's market page.
 */
package com.lanvedex.outdoornavigation.addons;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.view.View;
import android.widget.Button;

import com.lanvedex.outdoornavigation.R;
import com.lanvedex.outdoornavigation.cprovider.GTDBaseHandler;

public class GTAddOn {

	private String mPackage = "";
	private String mName = "";
	private int mID = 0;
	/**
	 * -1 means no logo, and it stays so for ids outside 1 to 7.
	 */
	private int mLogoID = -1;
	private boolean mEnabled;
	private Button mButton = null;
	
	public GTAddOn(String aPackageName, String aName, int aID) {
		mID = aID;
		mPackage = aPackageName;
		mName = aName;
		mEnabled = false;
		switch(aID) { // set logo in relation to id
		case 1: mLogoID = R.drawable.addons_compass;break;
		case 2: mLogoID = R.drawable.addons_speedometer;break;
		case 3: mLogoID = R.drawable.addons_chart;break;
		case 4: mLogoID = R.drawable.addons_sos;break;
		case 5: mLogoID = R.drawable.addons_share;break;
		case 6: mLogoID = R.drawable.addons_terrain;break;
		case 7: mLogoID = R.drawable.addons_offlinemaps;break;
		}
	}
	
	public String getPackageName() {
		return mPackage;
	}
	
	public String getName() {
		return mName;
	}
	
	public int getID() {
		return mID;
	}
	
	public Uri getPackageNameAsUri() {
		return Uri.parse("market://details?id="+mPackage);
	}
	
	public boolean isEnabled() {
		return mEnabled;
	}
	
	public int getLogoID() {
		return mLogoID;
	}
	
	/**
	 * The flag is the inverse of checkAvailable for this id, so it is true exactly when the
	 * handler reports the id as not available.
	 */
	public void updateEnableFlag(GTDBaseHandler aHandler, Context aBase) {
		mEnabled = !aHandler.checkAvailable(aBase,mID);
	}
	
	public void gotoMarket(final Context aContext) {
		// Yes opens the pro listing and No falls through to this add-on's own listing. If no app
		// handles the market intent, an alert is shown whose OK button does nothing beyond closing
		// it.
		DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int which) {
		        switch (which){
		        case DialogInterface.BUTTON_POSITIVE:
		        	//Yes button clicked
		        	try {
			        	Intent addonint = new Intent(Intent.ACTION_VIEW);
			        	Uri uri = Uri.parse("market://details?id=com.lanvedex.outdoornavigation.pro");
			        	addonint.setData(uri);
			        	aContext.startActivity(addonint);
			        	break;
		        	} catch (ActivityNotFoundException e) {
		        		AlertDialog alertDialog = new AlertDialog.Builder(aContext).create();
		    	    	alertDialog.setTitle(aContext.getText(R.string.market_access_title));
		    	    	alertDialog.setMessage(aContext.getText(R.string.market_access_error));
		    	    	alertDialog.setButton(aContext.getText(R.string.market_ok), new DialogInterface.OnClickListener() {
		    	    	      public void onClick(DialogInterface dialog, int which) {
		    	    	      } });
		    	    	alertDialog.show();
		        	}
		        	break;
		        case DialogInterface.BUTTON_NEGATIVE:
		        	// No button clicked
		        	gotoMarketforAddon(aContext);	        	
		            break;
		        }
		    }
		};
		
		int numOfInstalledAddons = 0;

		GTDBaseHandler dbh = new GTDBaseHandler(aContext);
		
		// Six add-on checks are counted; with four installed, for example, the count is 4 > 3 and
		// the question dialog is skipped.
		if (!dbh.checkProVersion(aContext)) {
			if (dbh.checkCompass(aContext))
				numOfInstalledAddons++;			
			if (dbh.checkAdvancedCharts(aContext))
				numOfInstalledAddons++;			
			if (dbh.checkAdvancedShare(aContext))
				numOfInstalledAddons++;			
			if (dbh.checkAdvancedSOS(aContext))
				numOfInstalledAddons++;			
			if (dbh.checkSpeedoMeter(aContext))
				numOfInstalledAddons++;			
			if (dbh.checkAdvancedOfflineMaps(aContext))
				numOfInstalledAddons++;

			if (numOfInstalledAddons > 3) {
				gotoMarketforAddon(aContext);
			}
			else {
				AlertDialog.Builder builder = new AlertDialog.Builder(aContext);
				Resources res = aContext.getResources();
				builder.setTitle(res.getText(R.string.app_name));
				builder.setMessage(res.getText(R.string.pro_adv_question))
				       .setPositiveButton(res.getText(R.string.pro_adv_yes), dialogClickListener)
				       .setNegativeButton(res.getText(R.string.pro_adv_no), dialogClickListener).show();
			}
		}
		else {
			gotoMarketforAddon(aContext);
		}
	}
	
	/**
	 * Same fallback alert as the Yes branch, but for the listing built by getPackageNameAsUri.
	 */
	private void gotoMarketforAddon(Context aContext) {
		try {
        	Intent addonint = new Intent(Intent.ACTION_VIEW);
        	addonint.setData(getPackageNameAsUri());
        	aContext.startActivity(addonint);
    	} catch (ActivityNotFoundException e) {
    		AlertDialog alertDialog = new AlertDialog.Builder(aContext).create();
	    	alertDialog.setTitle(aContext.getText(R.string.market_access_title));
	    	alertDialog.setMessage(aContext.getText(R.string.market_access_error));
	    	alertDialog.setButton(aContext.getText(R.string.market_ok), new DialogInterface.OnClickListener() {
	    	      public void onClick(DialogInterface dialog, int which) {
	    	      } });
	    	alertDialog.show();
    	}
	}
	
	public void setButton(Button aButton) {
		mButton = aButton;
		// The click uses the pressed view's context, so the dialogs open in whichever screen hosts
		// the button.
		mButton.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View aView) {
				gotoMarket(aView.getContext());
			}
		});
	}
	
}
