/*
 * Names the trip computer's grid layouts and maps a stored name back to its constant.
 */
package com.lanvedex.outdoornavigation.triptools;

public enum EGTTripToolLayout
{
	Layout_Undefined,
	Layout_3Rows,
	Layout_2Rows, 
	Layout_2Rows_Large;
	
    /**
     * Only an exact constant name matches; any other text yields Layout_Undefined.
     */
    public static EGTTripToolLayout fromString(String aValue) {
    	EGTTripToolLayout ret = Layout_Undefined;
    	if(Layout_3Rows.toString().compareTo(aValue) == 0) {
    		ret = Layout_3Rows;
    	} else if(Layout_2Rows.toString().compareTo(aValue) == 0) {
    		ret = Layout_2Rows;
    	} else if(Layout_2Rows_Large.toString().compareTo(aValue) == 0) {
    		ret = Layout_2Rows_Large;
    	}
    	return ret;
    }
};
