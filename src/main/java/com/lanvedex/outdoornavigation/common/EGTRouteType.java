/*
 * Route modes with a parser for their stored names.
 */
package com.lanvedex.outdoornavigation.common;

public enum EGTRouteType
{
	ROUTE_TYPE_CAR,
	ROUTE_TYPE_PUBLIC_TRANSPORT,
	ROUTE_TYPE_PEDESTRIAN,
	ROUTE_TYPE_BICYCLE,
	ROUTE_TYPE_BEELINE,
	ROUTE_TYPE_TERRAIN;
	
	/**
	 * Exact, case-sensitive match on the constant names. Unrecognised text falls back to
	 * ROUTE_TYPE_PEDESTRIAN rather than the first constant, and null throws from compareTo.
	 */
	public static EGTRouteType fromString(String aValue)
    {
		return "ROUTE_TYPE_CAR".compareTo(aValue) == 0 ? ROUTE_TYPE_CAR : ("ROUTE_TYPE_PUBLIC_TRANSPORT".compareTo(aValue) == 0 ? ROUTE_TYPE_PUBLIC_TRANSPORT : 
    		("ROUTE_TYPE_PEDESTRIAN".compareTo(aValue) == 0 ? ROUTE_TYPE_PEDESTRIAN : ("ROUTE_TYPE_BICYCLE".compareTo(aValue) == 0 ? ROUTE_TYPE_BICYCLE : 
    		("ROUTE_TYPE_BEELINE".compareTo(aValue) == 0 ? ROUTE_TYPE_BEELINE : ("ROUTE_TYPE_TERRAIN".compareTo(aValue) == 0 ? ROUTE_TYPE_TERRAIN : 
    		ROUTE_TYPE_PEDESTRIAN)))));
    }
}
