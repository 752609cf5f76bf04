package com.lanvedex.outdoornavigation.common;

import java.nio.ByteBuffer;

/**
 * Each class that is going to be saved to file will implement this 
 * interface methods to be save or load data to or from the file
 *
 */
public interface IGTFileOperator {

	/**
	 * Stores the content of the class in a byte buffer (With version = 7000)
	 * @param aBuffer
	 */
	public void saveDataFormat7000(ByteBuffer aBuffer);
	
	/**
	 * Loads the content of the class  from the byte buffer of a file (With version = 7000)
	 * @param aBuffer
	 */
	public void loadDataFormat7000(ByteBuffer aBuffer);
	/**
	 * Version 7500 counterparts of the 7000 load and save methods.
	 */
	public void loadDataFormat7500(ByteBuffer aBuffer);
	public void saveDataFormat7500(ByteBuffer aBuffer);
	
	/**
	 * Returns needed data length for this version
	 */
	public int getDataLength7000();
	/**
	 * Needed data length for version 7500, paired with saveDataFormat7500.
	 */
	public int getDataLength7500();
}
