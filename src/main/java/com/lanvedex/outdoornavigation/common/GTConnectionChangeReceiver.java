package com.lanvedex.outdoornavigation.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/***
 * The network change broadcast listener class.
 * Receives the broadcast messages from OS.
 * Tells to it's observer about the event.
 * 
 *
 */
public class GTConnectionChangeReceiver extends BroadcastReceiver   {

    /***
     * Observer that will be notify about new messages via it's onNetChanged callback
     */
	IGTConnectionChangeReceiverObserver mObserver;
	NetworkInfo mActiveNetInfo = null;
	
	 /***
	  * The public constructor
	  * @param aContext - parent context 
	  * @param aObserver - the observer of broadcast event
	  */
	public GTConnectionChangeReceiver(Context aContext,
			IGTConnectionChangeReceiverObserver aObserver) {
		super();
		mObserver = aObserver;
        // Read once at construction so isNetworkAvailable gives an answer before the first
        // broadcast arrives.
        mActiveNetInfo = getActiveNetInfo(aContext);
	}

	/***
	 * Catches the broadcast message
	 * @param aContext - parent context
	 * @param aIntent - sent parameters
	 */
	@Override
	public void onReceive(Context aContext, Intent aIntent) {
		// Refreshed before notifying, so the observer sees the new state if it queries back.
		// mObserver must be non-null, or this throws.
		mActiveNetInfo = getActiveNetInfo(aContext);
		mObserver.onNetChanged(isNetworkAvailable());
	}
	
	/***
	 * Returns is the network settings are available now 
	 * @return true if available
	 */
	public boolean isNetworkAvailable()
	{
		// Checks only for a non-null active NetworkInfo, not whether it reports itself connected.
		return mActiveNetInfo != null;
	}
	
	/***
	 * Returns is the wifi network settings are available now 
	 * @return true if available
	 */
	public boolean isWifiAvailable()
	{
		return (mActiveNetInfo != null) && (mActiveNetInfo.getType() == ConnectivityManager.TYPE_WIFI);
	}

	/***
	 * Returns currently available network info
	 * @param aContext - parent context 
	 */
	private NetworkInfo getActiveNetInfo(Context aContext)
	{
		ConnectivityManager connectivityManager = 
            (ConnectivityManager) aContext.getSystemService(Context.CONNECTIVITY_SERVICE); 
		NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
		return activeNetInfo;		
	}
	
	
	
}
