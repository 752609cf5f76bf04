package com.lanvedex.outdoornavigation.common;

import com.lanvedex.outdoornavigation.track.GTTrack;

/***
 * Class responsible for the data reading. 
 * 
 */

public class GTCommonDataReader {
/***
 * Constructs data reader object.  
 */
public GTCommonDataReader()
{
	
}
	
/***
 * Returns GTTrack object by data file name 
 * @param filename Data file name
 */
public GTTrack readTrack(String filename)
{
	// Returns null for every filename, so callers must treat the result as possibly null.
	return null;
}

}
