/*
 * Lists the tools the app can display, each tied to a string resource for its title. Every
 * constant overrides getStringID with its own resource, and the two acceleration constants pick
 * theirs from the speed unit set in SGTSettings. fromString turns a constant's exact name back
 * into the constant and getToolTypeByID turns an integer ID back into one. Both return Tool_Unkown
 * for unmatched non-null input instead of throwing.
 */
package com.lanvedex.outdoornavigation.common;

import com.lanvedex.outdoornavigation.R;

public enum EGTToolType
/***
 * Enum values stand for ID and StringID Creates new enumeration with all available
 * tools
 * 
 */
{
	/**
	 * Ordinal 0 and the fallback of both lookups; getToolTypeByID(0) reaches it through the
	 * default branch, and fromString has no branch for this name but still returns it through the
	 * final else.
	 */
	Tool_Unkown()
	{
		public int getStringID()
		{
			return R.string.Tool_Name_Unknown;
		}
	},	

	/**
	 * From here to Tool_ETA the declaration order matches IDs 1 to 36 in getToolTypeByID, so each
	 * ID equals ordinal(); inserting a constant in the middle keeps the explicit switch working
	 * but breaks that equality.
	 */
	Tool_Sunrise()
	{
		public int getStringID()
		{
			return R.string.Tool_Name_Sunrise;
		}
	},
	Tool_Sunset()
	{
		public int getStringID()
		{
			return R.string.Tool_Name_Sunset;
		}
	},

	Tool_AscElev()
	{
		public int getStringID()
		{
			return R.string.Tool_Name_AscentElev;
		}
	},

	Tool_AscDist()
	{
		public int getStringID()
		{
			return R.string.Tool_Name_AscentDist;
		}
	},

	Tool_AscRate()
	{
		public int getStringID()
		{
			return R.string.Tool_Name_AscentRate;
		}
	},

	Tool_AscTime()
	{
		public int getStringID()
		{
			return R.string.Tool_Name_AscentTime;
		}
	},

	Tool_DescElev()
	{
		public int getStringID()
		{
			return R.string.Tool_Name_DescentElev;
		}
	},

	Tool_DescDist()
	{
		public int getStringID()
		{
			return R.string.Tool_Name_DescentDist;
		}
	},

	Tool_DescRate()
	{
		public int getStringID()
		{
			return R.string.Tool_Name_DescentRate;
		}
	},

	Tool_DescTime()
	{
		public int getStringID()
		{
			return R.string.Tool_Name_DescentTime;
		}
	},

	Tool_FlatDist()
	{
		public int getStringID()
		{
			return R.string.Tool_Name_FlatDist;
		}
	},

	Tool_FlatRate()
	{
		public int getStringID()
		{
			return R.string.Tool_Name_FlatRate;
		}
	},
	
	Tool_FlatTime()
	{
		public int getStringID()
		{
			return R.string.Tool_Name_FlatTime;
		}
	},

	Tool_Distance()
	{
		public int getStringID()
		{
			return R.string.Tool_Name_Distance;
		}
	},

	Tool_Altitude()
	{
		public int getStringID()
		{
			return R.string.Tool_Name_Altitude;
		}
	},

	Tool_AltitudeMax()
	{
		public int getStringID()
		{
			return R.string.Tool_Name_AltitMax;
		}
	},

	Tool_AltitudeMin()
	{
		public int getStringID()
		{
			return R.string.Tool_Name_AltitMin;
		}
	},

	Tool_Speed()
	{
		public int getStringID()
		{
			return R.string.Tool_Name_Speed;
		}
	},

	Tool_SpeedAvg()
	{
		public int getStringID()
		{
			return R.string.Tool_Name_SpeedAvg;
		}
	},

	Tool_SpeedMax()
	{
		public int getStringID()
		{
			return R.string.Tool_Name_SpeedMax;
		}
	},

	Tool_SpeedMovAvg()
	{
		public int getStringID()
		{
			return R.string.Tool_Name_SpeedMovAvg;
		}
	},

	Tool_SpeedVert()
	{
		public int getStringID()
		{
			return R.string.Tool_Name_SpeedVert;
		}
	},
	
	Tool_Acceleration()
	{
		public int getStringID()
		{
			return R.string.Tool_Name_Acceleration;
		};
	},
	
	Tool_AccelMax()
	{
		public int getStringID()
		{
			return R.string.Tool_Name_AccelMax;
		};
	},
	
	Tool_AccelMin()
	{
		public int getStringID()
		{
			return R.string.Tool_Name_AccelMin;
		};
	},
	
	Tool_Accel0To100()
	{
		public int getStringID()
		{
			// Reads the speed unit from the SGTSettings singleton on every call, so the title
			// follows the unit setting in force at that moment rather than being fixed when the
			// enum loads.
			SGTSettings set = SGTSettings.getInstance();
			// Only Unit_Type_Metric selects Tool_Name_Accel0To100; imperial, nautical and
			// Unit_Type_Unkown all fall to the _Alter resource.
			return (set.getUnitSpeedType() == EGTUnitType.Unit_Type_Metric ? R.string.Tool_Name_Accel0To100 : R.string.Tool_Name_Accel0To100_Alter);
		};
	},
	
	Tool_Accel80To120()
	{
		public int getStringID()
		{
			// Same unit-dependent choice as Tool_Accel0To100: metric gets Tool_Name_Accel80To120,
			// every other unit type gets the _Alter resource.
			SGTSettings set = SGTSettings.getInstance();
			return (set.getUnitSpeedType() == EGTUnitType.Unit_Type_Metric ? R.string.Tool_Name_Accel80To120 : R.string.Tool_Name_Accel80To120_Alter);
		};
	},

	Tool_TimeTotal()
	{
		public int getStringID()
		{
			return R.string.Tool_Name_TotalTime;
		}
	},

	Tool_TimeMoving()
	{
		public int getStringID()
		{
			return R.string.Tool_Name_MovingTime;
		}
	},

	Tool_TimeStopped()
	{
		public int getStringID()
		{
			return R.string.Tool_Name_StoppedTime;
		}
	},

	Tool_Latitude()
	{
		public int getStringID()
		{
			return R.string.Tool_Name_Latitude;
		}
	},

	Tool_Longitude()
	{
		public int getStringID()
		{
			return R.string.Tool_Name_Longitude;
		}
	},

	Tool_Tilt()
	{
		public int getStringID()
		{
			return R.string.Tool_Name_Tilt;
		}
	},

	Tool_ActTime()
	{
		public int getStringID()
		{
			return R.string.Tool_Name_ActualTime;
		}
	},

	Tool_ETE()
	{
		public int getStringID()
		{
			return R.string.Tool_Name_ETE;
		}
	},

	Tool_ETA()
	{
		public int getStringID()
		{
			return R.string.Tool_Name_ETA;
		}
	};

	/***
	 * Return title string ID - link to string resources All tools have some string
	 * ID
	 * 
	 * @return String ID if exists, 0 otherwise
	 */
	public int getStringID()
	{
		// Default reached only by a constant declared without its own body; each constant listed
		// above overrides this, so none of them yields 0.
		return 0;
	}

	
	/**
	 * Matches aValue exactly and case-sensitively against constant names, testing them one by one
	 * down the else-if chain, so "Tool_ETA" gives Tool_ETA while "tool_eta" or any other text
	 * gives Tool_Unkown; unlike Enum.valueOf it never throws for an unknown name.
	 */
	public static EGTToolType fromString(String aValue)
	{
		EGTToolType type;
		
		{
			// aValue is passed as the argument of compareTo, so a null aValue throws
			// NullPointerException on this first test.
			if ("Tool_Sunrise".compareTo(aValue) == 0)
			{
				type = Tool_Sunrise;		
			}
			else if ("Tool_Sunset".compareTo(aValue) == 0)
			{
				type = Tool_Sunset;	
			}
			else if ("Tool_AscElev".compareTo(aValue) == 0)
			{
				type = Tool_AscElev;
			}
			else if ("Tool_AscDist".compareTo(aValue) == 0)
			{
				type = Tool_AscDist;
			}
			else if ("Tool_AscRate".compareTo(aValue) == 0)
			{
				type = Tool_AscRate;
			}
			else if ("Tool_AscTime".compareTo(aValue) == 0)
			{
				type = Tool_AscTime;
			}
			else if ("Tool_DescElev".compareTo(aValue) == 0)
			{
				type = Tool_DescElev;
			}
			else if ("Tool_DescDist".compareTo(aValue) == 0)
			{
				type = Tool_DescDist;
			}
			else if ("Tool_DescRate".compareTo(aValue) == 0)
			{
				type = Tool_DescRate;
			}
			else if ("Tool_Sunset".compareTo(aValue) == 0)
			{
				type = Tool_Sunset;
			}
			else if ("Tool_DescTime".compareTo(aValue) == 0)
			{
				type = Tool_DescTime;
			}
			else if ("Tool_FlatDist".compareTo(aValue) == 0)
			{
				type = Tool_FlatDist;
			}
			else if ("Tool_FlatRate".compareTo(aValue) == 0)
			{
				type = Tool_FlatRate;
			}
			else if ("Tool_FlatTime".compareTo(aValue) == 0)
			{
				type = Tool_FlatTime;
			}
			else if ("Tool_Distance".compareTo(aValue) == 0)
			{
				type = Tool_Distance;
			}
			else if ("Tool_Altitude".compareTo(aValue) == 0)
			{
				type = Tool_Altitude;
			}
			else if ("Tool_AltitudeMax".compareTo(aValue) == 0)
			{
				type = Tool_AltitudeMax;
			}
			else if ("Tool_AltitudeMin".compareTo(aValue) == 0)
			{
				type = Tool_AltitudeMin;
			}
			else if ("Tool_Speed".compareTo(aValue) == 0)
			{
				type = Tool_Speed;
			}
			else if ("Tool_SpeedAvg".compareTo(aValue) == 0)
			{
				type = Tool_SpeedAvg;
			}
			else if ("Tool_SpeedMax".compareTo(aValue) == 0)
			{
				type = Tool_SpeedMax;
			}
			else if ("Tool_SpeedMovAvg".compareTo(aValue) == 0)
			{
				type = Tool_SpeedMovAvg;
			}
			else if ("Tool_SpeedVert".compareTo(aValue) == 0)
			{
				type = Tool_SpeedVert;
			}
			else if ("Tool_Acceleration".compareTo(aValue) == 0)
			{
				type = Tool_Acceleration;
			}
			else if ("Tool_AccelMax".compareTo(aValue) == 0)
			{
				type = Tool_AccelMax;
			}
			else if ("Tool_AccelMin".compareTo(aValue) == 0)
			{
				type = Tool_AccelMin;
			}
			else if ("Tool_Accel0To100".compareTo(aValue) == 0)
			{
				type = Tool_Accel0To100;
			}
			else if ("Tool_Accel80To120".compareTo(aValue) == 0)
			{
				type = Tool_Accel80To120;
			}
			else if ("Tool_TimeTotal".compareTo(aValue) == 0)
			{
				type = Tool_TimeTotal;
			}
			else if ("Tool_TimeMoving".compareTo(aValue) == 0)
			{
				type = Tool_TimeMoving;
			}
			else if ("Tool_TimeStopped".compareTo(aValue) == 0)
			{
				type = Tool_TimeStopped;
			}
			else if ("Tool_Latitude".compareTo(aValue) == 0)
			{
				type = Tool_Latitude;
			}
			else if ("Tool_Longitude".compareTo(aValue) == 0)
			{
				type = Tool_Longitude;
			}
			else if ("Tool_Tilt".compareTo(aValue) == 0)
			{
				type = Tool_Tilt;
			}
			else if ("Tool_ActTime".compareTo(aValue) == 0)
			{
				type = Tool_ActTime;
			}
			else if ("Tool_ETE".compareTo(aValue) == 0)
			{
				type = Tool_ETE;
			}
			else if ("Tool_ETA".compareTo(aValue) == 0)
			{
				type = Tool_ETA;
			}
			else
			{
				// Catches every unmatched string, including the name "Tool_Unkown", which has no
				// branch of its own.
				type = Tool_Unkown;
			}
		}
		
		return type;
	}
	
	
	/**
	 * Converts an integer ID back into a constant through an explicit switch rather than indexing
	 * values(), so an out-of-range ID cannot throw; 1 to 36 map to the constants in declaration
	 * order after Tool_Unkown, for example 26 gives Tool_Accel0To100 and 36 gives Tool_ETA.
	 */
	public static EGTToolType getToolTypeByID(int aIndex)
	{
		EGTToolType retVal = Tool_Unkown;
		
		switch (aIndex)
		{
			case 1:
				retVal = Tool_Sunrise;
				break;
			case 2:
				retVal = Tool_Sunset;
				break;
			case 3:
				retVal = Tool_AscElev;
				break;
			case 4:
				retVal = Tool_AscDist;
				break;
			case 5:
				retVal = Tool_AscRate;
				break;
			case 6:
				retVal = Tool_AscTime;
				break;
			case 7:
				retVal = Tool_DescElev;
				break;
			case 8:
				retVal = Tool_DescDist;
				break;
			case 9:
				retVal = Tool_DescRate;
				break;
			case 10:
				retVal = Tool_DescTime;
				break;
			case 11:
				retVal = Tool_FlatDist;
				break;
			case 12:
				retVal = Tool_FlatRate;
				break;
			case 13:
				retVal = Tool_FlatTime;
				break;			
			case 14:
				retVal = Tool_Distance;
				break;
			case 15:
				retVal = Tool_Altitude;
				break;
			case 16:
				retVal = Tool_AltitudeMax;
				break;
			case 17:
				retVal = Tool_AltitudeMin;
				break;
			case 18:
				retVal = Tool_Speed;
				break;
			case 19:
				retVal = Tool_SpeedAvg;
				break;
			case 20:
				retVal = Tool_SpeedMax;
				break;
			case 21:
				retVal = Tool_SpeedMovAvg;
				break;
			case 22:
				retVal = Tool_SpeedVert;
				break;
			case 23:
				retVal = Tool_Acceleration;
				break;
			case 24:
				retVal = Tool_AccelMax;
				break;
			case 25:
				retVal = Tool_AccelMin;
				break;
			case 26:
				retVal = Tool_Accel0To100;
				break;
			case 27:
				retVal = Tool_Accel80To120;
				break;
			case 28:
				retVal = Tool_TimeTotal;
				break;
			case 29:
				retVal = Tool_TimeMoving;
				break;
			case 30:
				retVal = Tool_TimeStopped;
				break;
			case 31:
				retVal = Tool_Latitude;
				break;
			case 32:
				retVal = Tool_Longitude;
				break;
			case 33:
				retVal = Tool_Tilt;
				break;
			case 34:
				retVal = Tool_ActTime;
				break;
			case 35:
				retVal = Tool_ETE;
				break;
			case 36:
				retVal = Tool_ETA;
				break;
			// 0, negatives and anything above 36 land here and yield Tool_Unkown.
			default:
				retVal = Tool_Unkown;
				break;
		}
		
		return retVal;
	}	

}
