/*
 * Shows the about screen: it pads the layout to suit the screen size, fills in the app's version
 * name from the package manager, and shows the stored registration key or a not-registered text.
 * Its options menu opens the disclaimer and registration screens by explicit class name in the
 * same package.
 */
package com.lanvedex.outdoornavigation.info;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanvedex.outdoornavigation.R;
import com.lanvedex.outdoornavigation.common.AGTActivity;
import com.lanvedex.outdoornavigation.common.SGTSettings;

public class GTAbout extends AGTActivity {
	
	private SGTSettings mSettings = SGTSettings.getInstance();
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.about);

        /* Get logo image view */
        ImageView view = (ImageView) findViewById(R.id.ONLogo);

        // Horizontal padding in pixels is 10 for 320x480 and 16 for 480x800 and 480x854; other
        // screens get 16 scaled by height over 800, so a 1280-high screen gets (int)(16 * 1.6) =
        // 25.
        int paddingHorizontal = 10;
        switch (SGTSettings.getInstance().getScreenType()) {
        case SCREEN_TYPE_320x480:
        	paddingHorizontal = 10;
            break;
        case SCREEN_TYPE_480x800:
        case SCREEN_TYPE_480x854:
        	paddingHorizontal = 16;
            break;
        default:
        	double ratio = mSettings.getScreenHeight() / 800.0;
        	paddingHorizontal = (int) (16.0 * ratio);
        	break;
        }
		RelativeLayout layout = (RelativeLayout) findViewById(R.id.about);
        layout.setPadding(paddingHorizontal, 0, paddingHorizontal, 0);

        /* Get version name */
        PackageManager packageManager = this.getPackageManager();
        try {
			// Looks up this app's own package; if the name is not found, the stack trace is
			// printed and the version text is left unchanged.
			PackageInfo pi = packageManager.getPackageInfo("com.lanvedex.outdoornavigation", 0); 
			
			TextView tv = (TextView) findViewById(R.id.versionbody);
			tv.setText(pi.versionName);
			
		} catch (PackageManager.NameNotFoundException e) { 
			e.printStackTrace();
		}
    }
    
    @Override
    public void onStart() {
        TextView tv = (TextView) findViewById(R.id.registrationbody);
        String regKey = mSettings.getRegKeyForAdvertise();
        // The key is read in onStart rather than onCreate, so it is read again each time this
        // screen comes to the front; an empty key or the one fixed key in this check counts as
        // unregistered.
        if (regKey.compareTo("") != 0 && regKey.compareTo("1234-5678-9abc-defg") != 0) {
        	tv.setText(regKey);
        } else {
        	tv.setText(getResources().getText(R.string.serial_not_registered));
        }
        
        super.onStart();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.about, menu);
        return true;
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns true for the two handled items; any other id is passed to the base class.
        switch (item.getItemId()) {
        case R.id.Menu_Disclaimer:
            {
            	Intent i = new Intent();
            	i.setClassName("com.lanvedex.outdoornavigation",
            		           "com.lanvedex.outdoornavigation.info.GTDisclaimer");
                startActivity(i);
            }
            return true;
        case R.id.Menu_Register:
            {
            	Intent i = new Intent();
            	i.setClassName("com.lanvedex.outdoornavigation",
            		           "com.lanvedex.outdoornavigation.info.GTRegistration");
                startActivity(i);
            }
            return true;
        default:
        	return super.onOptionsItemSelected(item);
        }
    }

}
