/*
 * Base activity that applies the language stored in the settings before creation and listens for
 * connectivity broadcasts only while in the foreground. onResume builds and registers a receiver,
 * and onPause unregisters it and sets it back to null.
 */
package com.lanvedex.outdoornavigation.common;

import android.app.Activity;
import android.content.IntentFilter;
import android.os.Bundle;

import com.lanvedex.outdoornavigation.GTMain;

public abstract class AGTActivity extends Activity implements IGTConnectionChangeReceiverObserver
{	
	GTConnectionChangeReceiver			mConnectionChangeReceiver = null;	
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{		
		// Runs before super.onCreate so the locale is already set while the rest of creation
		// proceeds.
		GTMain.updateLanguage(this, SGTSettings.getInstance().getLanguageCode(), SGTSettings.getInstance().getCountryCode(this));		
		
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected void onResume() 
	{		
		if(mConnectionChangeReceiver == null)
		{
			mConnectionChangeReceiver = new GTConnectionChangeReceiver(this, this);
		}
				
		registerReceiver(mConnectionChangeReceiver, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
		
		super.onResume();
	}


	@Override
	protected void onPause() 
	{
		unregisterReceiver(mConnectionChangeReceiver);
		
		mConnectionChangeReceiver = null;
		
		super.onPause();
	}


	/**
	 * Empty default that subclasses override to react to connection changes.
	 */
	@Override
	public void onNetChanged(boolean aNetworkAvailable) 
	{
		
	}


	public boolean isNetworkAvailable() 
	{
		// Between onPause and the next onResume the receiver is null, so both queries return false
		// then.
		return (mConnectionChangeReceiver != null) ? mConnectionChangeReceiver.isNetworkAvailable() : false;	 
	}
	
	public boolean isWifiAvailable() 
	{	
		return (mConnectionChangeReceiver != null) ? mConnectionChangeReceiver.isWifiAvailable() : false;
	}
}
