/*
 * Known screen sizes named by their pixel dimensions, plus an unknown value.
 */
package com.lanvedex.outdoornavigation.common;

public enum EGTScreenType 
{
	SCREEN_TYPE_UNKNOWN,
	SCREEN_TYPE_320x480,
	SCREEN_TYPE_480x800,
	SCREEN_TYPE_480x854,
	SCREEN_TYPE_540x960,
	SCREEN_TYPE_600x976,
	SCREEN_TYPE_600x1024,
}
