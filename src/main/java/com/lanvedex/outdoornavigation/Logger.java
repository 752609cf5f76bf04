/*
 * Thin wrappers over Android debug and error logging, all under one tag.
 */
package com.lanvedex.outdoornavigation;

import android.util.Log;

public class Logger {
	
	private static final String APP = "ON";
	private static final int BUFFER_SIZE = 1024;
	
	public static void d(String aMsg) {
		Log.d(APP,aMsg);
	}
	
	/**
	 * Splits long messages into 1024-character pieces; a 2500-character message logs its length
	 * and then pieces of 1024, 1024 and 452.
	 */
	public static void dl(String aMsg) {
		final int len = aMsg.length();
		if (len > 1024)
			d("LENGTH: "+Integer.toString(len));
		for (int i=0; i<len; i+=BUFFER_SIZE) {
			d(aMsg.substring(i, Math.min(i+BUFFER_SIZE, len)));
		}
	}
	
	public static void d(boolean aCondition, String aMsg) {
		if (aCondition) Log.d(APP,aMsg);
	}
	
	public static void e(String aMsg) {
		Log.e(APP,aMsg);
	}
}
