/*
 * Concrete compass screen that inflates its layout, sizes the base compass to the screen type and
 * attaches it to the layout's compass slot. The compass is set up before super.onCreate runs. The
 * screen also forces an overflow menu by clearing a platform flag through reflection, and its
 * shopping-cart item opens the first add-on page.
 */
package com.lanvedex.outdoornavigation.compass;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

import com.lanvedex.outdoornavigation.R;
import com.lanvedex.outdoornavigation.addons.SGTAddOnManager;
import com.lanvedex.outdoornavigation.common.SGTSettings;

import java.lang.reflect.Field;

public class GTCompassActivity extends AGTCompassActivity
{
	// Called when the activity is first created.
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		setContentView(R.layout.compass);
		// Init main layout
		LinearLayout place = (LinearLayout) findViewById(R.id.compass_place);

		// Attach compass view depending on resolution
		SGTSettings tempSettings = SGTSettings.getInstance();
		switch (tempSettings.getScreenType())
		{
		case SCREEN_TYPE_320x480:
			// The height is 20 pixels less than the screen height, the same gap as in the 480x800
			// case.
			initCompass(320, 460, EGTCompassResType.COMPASS_BASE, place);
			break;
		case SCREEN_TYPE_480x800:
			initCompass(480, 780, EGTCompassResType.COMPASS_BASE, place);
			break;
		default:
			// Other screens scale the 480x800 sizes; a 720x1280 screen gives multipliers 1.5 and
			// 1.6, which makes a 720 by 1248 view.
			double widthMult = tempSettings.getScreenWidth() / 480.0;
			double heightMult = tempSettings.getScreenHeight() / 800.0;

			initCompass((int) (widthMult * 480.0), (int) (heightMult * 780.0), EGTCompassResType.COMPASS_BASE, place);
			break;
		}
		super.onCreate(savedInstanceState);
		getOverflowMenu();
	}

	private void getOverflowMenu()
	{
		try
		{
			ViewConfiguration config = ViewConfiguration.get(this);
			// Clearing this hidden ViewConfiguration field makes the overflow button appear even
			// on devices with a hardware menu key; any failure is only logged.
			Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
			if (menuKeyField != null)
			{
				menuKeyField.setAccessible(true);
				menuKeyField.setBoolean(config, false);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.compass_base, menu);
		return true;
	}

	private void startAddons()
	{
		SGTAddOnManager com = SGTAddOnManager.getInstance(this);
		com.startAddonPage(1, this);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// Handle item selection
		switch (item.getItemId())
		{
		// This item opens add-on page 1; every other item goes to the default handling.
		case R.id.Menu_ShoppingCart:
			startAddons();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}
}
