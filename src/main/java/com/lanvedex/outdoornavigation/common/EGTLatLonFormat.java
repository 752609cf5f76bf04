/*
 * Coordinate formats; fromString maps any text other than "D" or "DM" to DMS.
 */
package com.lanvedex.outdoornavigation.common;

public enum EGTLatLonFormat 
{
	D,
	DM,
	DMS;
	
    static EGTLatLonFormat fromString(String aValue)
    {   	
    	return "D".compareTo(aValue) == 0 ? D : ("DM".compareTo(aValue) == 0 ? DM : DMS);
    }
}
