/*
 * Lists the unit systems and maps an exact, case-sensitive constant name back to its constant,
 * giving Unit_Type_Unkown for any other non-null string.
 */
package com.lanvedex.outdoornavigation.common;

public enum EGTUnitType
{
	Unit_Type_Unkown,
	Unit_Type_Metric,
	Unit_Type_Imperial,
	Unit_Type_Nautical;
	
	public static EGTUnitType fromString(String aValue)
	{
		return ("Unit_Type_Metric".compareTo(aValue) == 0 ? Unit_Type_Metric :
				  ("Unit_Type_Imperial".compareTo(aValue) == 0 ? Unit_Type_Imperial :
			       ("Unit_Type_Nautical".compareTo(aValue) == 0 ? Unit_Type_Nautical : Unit_Type_Unkown)));
	}
}
