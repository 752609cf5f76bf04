/*
 * Graph kinds whose labels join a string resource with the current unit from the settings in
 * parentheses, such as a name followed by "(unit)".
 */
package com.lanvedex.outdoornavigation.common;

import android.content.Context;

import com.lanvedex.outdoornavigation.R;

public enum EGTGraphType
{
	Graph_Type_Altitude
	{
		@Override
		public String getNameAndUnit(Context aContext) 
		{
			String units = aContext.getResources().getString(R.string.Graph_Altitude);
			
			units += " (" + SGTSettings.getInstance().getCurrentUnitAltitude(aContext) + ")";
			
			return units;
		}
	},
	Graph_Type_Speed
	{
		@Override
		public String getNameAndUnit(Context aContext) 
		{
			String units = aContext.getResources().getString(R.string.Graph_Speed);
			
			units += " (" + SGTSettings.getInstance().getCurrentUnitSpeed(aContext) + ")";
			
			return units;
		}
	},
	Graph_Type_Accel
	{
		@Override
		public String getNameAndUnit(Context aContext) 
		{
			String units = aContext.getResources().getString(R.string.Graph_Accel);
			units += " (" + SGTSettings.getInstance().getCurrentUnistAccel(aContext) + ")";
			
			return units;
		}
	};
	
	/**
	 * Fallback body that returns an empty label; each of the three constants above overrides it.
	 */
	public String getNameAndUnit(Context aContext) 
	{	
		return "";
	}
	    
    static public EGTGraphType fromString(String aValue)
    {   	
    	// Exact, case-sensitive match on constant names: any other text falls through to
    	// Graph_Type_Accel, and null throws from compareTo.
    	return ("Graph_Type_Altitude".compareTo(aValue) == 0) ? Graph_Type_Altitude : ("Graph_Type_Speed".compareTo(aValue) == 0) ? Graph_Type_Speed : Graph_Type_Accel;
    }
}
