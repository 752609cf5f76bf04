/*
 * Shows the disclaimer; the OK button closes it and, only when the settings mark a first run,
 * clears that flag, saves the settings and launches the main menu.
 */
package com.lanvedex.outdoornavigation.info;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.lanvedex.outdoornavigation.R;
import com.lanvedex.outdoornavigation.common.AGTActivity;
import com.lanvedex.outdoornavigation.common.SGTSettings;

public class GTDisclaimer extends AGTActivity {
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.disclaimer);
        
		/* Get logo image view */
        ImageView view = (ImageView) findViewById(R.id.ONLogo);
	}
	
	public void onOKButtonClicked (View aView) {
		finish();
		
		SGTSettings settings = SGTSettings.getInstance();
		if (settings.isFirstTime()) {
			// The flag is cleared and stored before the main menu starts, so later OK presses only
			// close this screen instead of opening the menu again.
			settings.setFirstTime(false);
			settings.storeData();
			
			Intent i = new Intent();
        	i.setClassName("com.lanvedex.outdoornavigation",
        		           "com.lanvedex.outdoornavigation.mainmenu.GTMainMenuActivity");
            startActivity(i);
		}
	}
}
