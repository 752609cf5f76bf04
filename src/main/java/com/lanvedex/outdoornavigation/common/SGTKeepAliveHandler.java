package com.lanvedex.outdoornavigation.common;

import android.content.Context;
import android.os.PowerManager;

/**
 * Singleton that holds a wake lock to keep the screen on.
 *
 */
public class SGTKeepAliveHandler {
	/** My handler. This is a singleton */
	private static SGTKeepAliveHandler mKeepAliveHandler = null; 
	
	/** Wake lock */
	private static PowerManager.WakeLock mWakeLock;
	
	/** Flag whether already started or not */
	private static boolean started = false;
	
	/**
	 * Get the only static instance of the keep alive handler
	 * @param aContext the context
	 * @return the only static instance of the keep alive handler
	 */
	public static SGTKeepAliveHandler getInstance(Context aContext) {
		// This lazy creation is not synchronized, so callers must stay on one thread. aContext is
		// used only on the first call.
		if (mKeepAliveHandler == null)
			mKeepAliveHandler = new SGTKeepAliveHandler(aContext);
		return mKeepAliveHandler;
	}
	
	/**
	 * Constructor
	 * @param aContext the context
	 */
	private SGTKeepAliveHandler(Context aContext) {
		PowerManager powerManager = (PowerManager)aContext.getSystemService(Context.POWER_SERVICE);
		mWakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK, "My Tag");
	}
	
	/**
	 * Request for locking the screen
	 */
	public void lockScreen() {
		// The started flag keeps lock and unlock paired. A default wake lock is reference counted,
		// so repeated acquires would need as many releases.
		if (!started) {
			mWakeLock.acquire();
			started = true;
		}
	}
	
	/**
	 * Request for unlocking the screen
	 */
	public void unlockScreen() {
		if (started) {
			mWakeLock.release();
			started = false;
		}
	}
}
