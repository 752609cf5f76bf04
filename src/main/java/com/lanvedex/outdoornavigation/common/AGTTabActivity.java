/*
 * Tab-host base activity that applies the settings' language and country codes before the standard
 * creation runs, as the plain activity base does.
 */
package com.lanvedex.outdoornavigation.common;

import android.app.TabActivity;
import android.os.Bundle;

import com.lanvedex.outdoornavigation.GTMain;

public abstract class AGTTabActivity extends TabActivity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		GTMain.updateLanguage(this, SGTSettings.getInstance().getLanguageCode(), SGTSettings.getInstance().getCountryCode(this));
		
		super.onCreate(savedInstanceState);
	}
}
