/*
 * Chooses which pair of dial and arrow images a compass view loads.
 */
package com.lanvedex.outdoornavigation.compass;

public enum EGTCompassResType
{
	COMPASS_BASE,
	COMPASS_ADV_PAGE1,
	COMPASS_ADV_PAGE2
}
