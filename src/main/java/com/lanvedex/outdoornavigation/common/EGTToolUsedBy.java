package com.lanvedex.outdoornavigation.common;

/***
 * Used for determination of activity, that this tool will be used by.
 */
public enum EGTToolUsedBy
{
	/**
	 * Declared first, so TOOL_USED_BY_NONE has ordinal 0 and sorts before the real users.
	 */
	TOOL_USED_BY_NONE,
	TOOL_USED_BY_TRIP_COMPUTER,
	TOOL_USED_BY_COMPASS_PAGE1,
	TOOL_USED_BY_COMPASS_PAGE2,
	TOOL_USED_BY_TRACK_DETAILS;
}
