/*
 * Lists the speedometer kinds and maps a stored constant name back to one of them; any unmatched
 * name, such as "AUTO" without the prefix, gives SPEEDOMETER_UNKNOWN.
 */
package com.lanvedex.outdoornavigation.speedometer;

public enum EGTSpeedometerType {
	SPEEDOMETER_UNKNOWN,
	SPEEDOMETER_AUTO,
	SPEEDOMETER_BIKE,
	SPEEDOMETER_PLANE;
	
	public static EGTSpeedometerType fromString(String aValue) {
		if( EGTSpeedometerType.SPEEDOMETER_AUTO.toString().compareTo(aValue)==0 )return EGTSpeedometerType.SPEEDOMETER_AUTO;
		if( EGTSpeedometerType.SPEEDOMETER_BIKE.toString().compareTo(aValue)==0 )return EGTSpeedometerType.SPEEDOMETER_BIKE;
		if( EGTSpeedometerType.SPEEDOMETER_PLANE.toString().compareTo(aValue)==0 )return EGTSpeedometerType.SPEEDOMETER_PLANE;
		return EGTSpeedometerType.SPEEDOMETER_UNKNOWN;
	}
}
