package com.lanvedex.outdoornavigation.common;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Point;
import android.os.Environment;
import android.text.format.DateFormat;
import android.util.Log;

import com.lanvedex.outdoornavigation.GTMain;
import com.lanvedex.outdoornavigation.R;
import com.lanvedex.outdoornavigation.cprovider.GTDBaseHandler;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 *@brief 
 *Utility class providing static methods for other components
 */
public class SGTUtils
{
	/**
	 * 3600 * 24 * 100 = 8,640,000 seconds, i.e. 100 days. calculateETE caps at this value, and the
	 * ETE/ETA formatters treat it as "no estimate".
	 */
	public static final int MAX_ETE = 3600 * 24 * 100;
	public static final double mMaxNumberOfDisplayedFeet = 500;
	public static final double mMaxNumberOfDisplayedMetres = 1000;

	public static final double mFeetPerMile   =    5280.0;
	public static final double mFeetPerNauticalMile =  6076.11549;
	public static final double mMetresPerKm   =    1000.0;
	public static final double mDeletedLoc 	=	-Double.MAX_VALUE;
	public static final double mLimitLoc 	=	Double.MAX_VALUE;
	// number of 100 ns ticks in one millisecond
	public static final long mTickToMilliSec = 10000L;
	// milliseconds between 0001-01-01 and 1970-01-01
	public static final long mTimeDifference = 62135596800000L;
	/**
	 * No instances; every member is static.
	 */
	private SGTUtils()	{

	}

	/**
	 * @param aVal   - number to be clamped
	 * @param aLower - lower bound
	 * @param aUpper - upper bound
	 * @return range in range [aLower, aUpper]
	 */
	public static double clamp(double aVal, double aLower, double aUpper) {
		// aVal equal to aUpper returns aUpper. If aLower > aUpper, values below aLower give aLower
		// and all others give aUpper. NaN gives aUpper.
		return (aVal < aLower) ?aLower : (aVal < aUpper) ? aVal : aUpper;
	}

	public static int clamp(int aVal, int aLower, int aUpper) {
		return (aVal < aLower) ?aLower : (aVal < aUpper) ? aVal : aUpper;
	}

	/**
	 * Point coordinates are ints. Squaring happens in double, so large pixel offsets cannot
	 * overflow.
	 */
	public static double distance(Point aPoint1, Point aPoint2) {
		double d1 = aPoint1.x - aPoint2.x;
		double d2 = aPoint1.y - aPoint2.y;
		return Math.sqrt(d1 * d1 + d2 * d2);
	}
	/**
	 * @brief It calculates distance between two points using their coordinate in degrees
	 * we are using Haversine formula
	 * @param Lat_1 
	 * @param Lon_1 
	 * @param Lat_2 
	 * @param Lon_2 
	 * @return distance in meteres
	 */
	public static double distance(double Lat_1, double Lon_1,double Lat_2,double Lon_2) {

		// Mode 2 with both altitudes 0 skips the vertical term, so this is the plain surface
		// distance.
		return distance(Lat_1, Lon_1, Lat_2, Lon_2,(byte)2,0,0);
	}

	/**
	 * @brief It calculates distance between two points using their coordinate in Lanlong and atitude
	 * we are using Haversine formula
	 * @param Lat_1 
	 * @param Lon_1 
	 * @param Lat_2 
	 * @param Lon_2 
	 * @param Dist_3D 1: always include altitude difference, 2: include it only when both altitudes are non-zero
	 * @param altitude1_m
	 * @param altitude2_m
	 * @return distance in meteres
	 */
	public static double distance(double Lat_1, double Lon_1,double Lat_2,double Lon_2,byte Dist_3D, double altitude1_m, double altitude2_m) {
		double lonDiff = Lon_2 - Lon_1;
		double latDiff = Lat_2 - Lat_1;
		double a_sin_lat = Math.sin(SGTUtils.toRadians(latDiff/2));
		double a_sin_lon = Math.sin(SGTUtils.toRadians(lonDiff/2));
		double alpha = Math.cos(SGTUtils.toRadians(Lat_1))*Math.cos(SGTUtils.toRadians(Lat_2))*a_sin_lon*a_sin_lon +a_sin_lat*a_sin_lat;
		// Central angle times a 6,366,707 m radius. Example: 1 degree of latitude gives about
		// 6366707 * pi / 180 = 111,120 m.
		double distance = 2 *Math.atan2(Math.sqrt(alpha),Math.sqrt(1-alpha)) * 6366707.0;

		// Mode 1 always adds the altitude difference. Mode 2 adds it only when neither altitude is
		// exactly 0. Any other mode value returns the surface distance.
		if (Dist_3D == 1 ||
				(Dist_3D == 2  && altitude1_m != 0 && altitude2_m != 0))
			distance = Math.sqrt(Math.pow(distance,2) + Math.pow(altitude1_m-altitude2_m,2));
		return distance;
	}

	public static double toRadians(double aDegree) {
		return Math.PI/180*aDegree;
	}
	static double toDegrees(double aRadian) {
		return (180/Math.PI)*aRadian;
	}

	/**
	 * @brief Calculate bearing from the first point to the second one.
	 * @param aLat_1 
	 * @param aLong_1 
	 * @param aLat_2 
	 * @param aLong_2 
	 * @return angle in degrees in range [0, 360)
	 */
	public static double bearing(double aLat_1,double aLong_1, double aLat_2, double aLong_2){
		// atan2 gives (-180, 180] degrees. The longitude difference is taken as 1 minus 2, hence
		// the -1 factor. normDegree then moves negative results into [0, 360).
		double radian = Math.atan2(-1*Math.sin(toRadians(aLong_1-aLong_2))*Math.cos(toRadians(aLat_2)),
				(Math.cos(toRadians(aLat_1)) * Math.sin(toRadians(aLat_2)) - Math.sin(toRadians(aLat_1))*Math.cos(toRadians(aLat_2))*Math.cos(toRadians(aLong_1-aLong_2)))) * 180 / Math.PI;
		return normDegree(radian);
	}

	/**
	 * Adds or subtracts 360 at most once, so the result lands in [0, 360) only for inputs in
	 * [-360, 720).
	 */
	public static double normDegree(double aDegree){
		double normalizeDgr = 0;
		if (aDegree < 0)
			normalizeDgr = aDegree + 360.0;
		else if (aDegree >= 360.0)
			normalizeDgr = aDegree - 360.0;
		else
			normalizeDgr = aDegree;
		return normalizeDgr;
	}

	static public double convertMeterToFeet(double aMeter) {
		return aMeter * 3.2808399;
	}

	static public double convertFeetToMeter(double aFeet) {
		return aFeet * 0.3048;
	}

	static public double convertKiloMeterToMiles(double aKiloMeter) {
		return aKiloMeter * 0.621371192; 
	}

	static public double convertKiloMeterToNautMiles(double aKiloMeter) {
		return aKiloMeter * 0.539956803; 
	}

	static public double convertKmphTomph(double aKmph) {
		return aKmph * 0.621371192; // mil = 1,609km
	}
	static public double convertKmphToKnot(double aKmph) {
		return aKmph * 0.539956803; //0.540 knot = 1000m/1852m
	}

	static public double convertAccelMetricToImperial(double aAccel)
	{
		return aAccel * 3.2808399;
	}
	/**
	 * Converts a value in seconds to string value in the format "hh:mm:ss"
	 * @param aTime Time in seconds
	 * @return String containing the given value in the format hh:mm:ss
	 */
	static public String convertSecondToHHMMSS(long aTime)
	{
		// Hours do not wrap at 24. Example: 90061 -> "25:01:01".
		long hours = aTime / 3600;
		long hourRest = aTime % 3600;
		long minutes = hourRest/60;
		long seconds = hourRest % 60;

		return String.format("%02d:%02d:%02d",hours,minutes,seconds);
	}
	/**
	 *@brief read next value from stream
	 *@param aFile is the file to read
	 *@param aFixedLength is string length
	 */
	static public String readNextFixedLengthString(RandomAccessFile aFile, int aFixedLength) throws IOException
	{
		// Each character takes 2 bytes, UTF-16 little-endian. Only end of file (-1) raises
		// IOException. trim() strips the zero-char padding written by writeNextFixedLengthString,
		// and also strips leading and trailing spaces.
		byte[] buffer = new byte[aFixedLength * 2];
		ByteBuffer wrapBuff = ByteBuffer.allocate(aFixedLength * 2);
		if (aFile.read(buffer) == -1)
			throw new IOException();

		ByteBuffer byteBuffer = ByteBuffer.wrap(buffer);
		String tmp = new StringBuilder().append(byteBuffer.order(ByteOrder.LITTLE_ENDIAN).asCharBuffer()).toString();
		tmp = tmp.trim();
		return tmp;
	}
	static public String readNextFixedLengthString(ByteBuffer aBuffer, int aFixedLength)
	{
		byte[] buffer = new byte[aFixedLength * 2];
		ByteBuffer wrapBuff = ByteBuffer.allocate(aFixedLength * 2);
		// Throws BufferUnderflowException if fewer than aFixedLength * 2 bytes remain.
		aBuffer.get(buffer,0, aFixedLength * 2);

		ByteBuffer byteBuffer = ByteBuffer.wrap(buffer);
		String tmp = new StringBuilder().append(byteBuffer.order(ByteOrder.LITTLE_ENDIAN).asCharBuffer()).toString();
		return tmp.trim();
	}
	static public double readNextDouble(RandomAccessFile aFile) throws IOException
	{
		byte[] buffer = new byte[8];
		ByteBuffer wrapBuff = ByteBuffer.allocate(8);
		// 8 bytes, little-endian. End of file raises IOException.
		if (aFile.read(buffer) == -1)
			throw new IOException();
		ByteBuffer byteBuffer = ByteBuffer.wrap(buffer);
		return byteBuffer.order(ByteOrder.LITTLE_ENDIAN).getDouble();
	}

	static public long readNextLong(RandomAccessFile aFile) throws IOException
	{
		byte[] buffer = new byte[8];
		ByteBuffer wrapBuff = ByteBuffer.allocate(8);
		if (aFile.read(buffer) == -1)
			throw new IOException();
		ByteBuffer byteBuffer = ByteBuffer.wrap(buffer);
		return byteBuffer.order(ByteOrder.LITTLE_ENDIAN).getLong();
	}

	static public int readNextInt(RandomAccessFile aFile) throws IOException
	{
		// 4 bytes, little-endian.
		byte[] buffer = new byte[4];
		ByteBuffer wrapBuff = ByteBuffer.allocate(4);
		if (aFile.read(buffer) == -1)
			throw new IOException();
		ByteBuffer byteBuffer = ByteBuffer.wrap(buffer);
		return byteBuffer.order(ByteOrder.LITTLE_ENDIAN).getInt();
	}
	/**
	 *@brief write string to stream with fixed length for LittleEndian
	 *@param aFile destination
	 *@param aString is the input string
	 *@param aFixedLength is the fixed with of String
	 */
	static public void writeNextFixedLengthString(RandomAccessFile aFile,String aString, int aFixedLength) throws IOException
	{
		// Always writes exactly aFixedLength * 2 bytes. Shorter strings are padded with zero
		// chars; longer ones throw BufferOverflowException. Example: "ab" with length 4 gives 61
		// 00 62 00 00 00 00 00.
		ByteBuffer buffer = ByteBuffer.allocate(aFixedLength * 2) ;
		buffer.order(ByteOrder.LITTLE_ENDIAN);
		for(char c: aString.toCharArray())
			buffer.putChar(c);
		byte[] bytes = buffer.array();
		aFile.write(bytes);
	}	

	static public void writeNextFixedLengthString(ByteBuffer aBuffer,String aString, int aFixedLength)
	{
		ByteBuffer buffer = ByteBuffer.allocate(aFixedLength * 2) ;
		buffer.order(ByteOrder.LITTLE_ENDIAN);
		for(char c: aString.toCharArray())
			buffer.putChar(c);
		byte[] bytes = buffer.array();
		aBuffer.put(bytes);
	}	

	static public void writeNextString(RandomAccessFile aFile,String aString) throws IOException
	{
		// No length prefix or terminator is written, so the reader must know the character count.
		ByteBuffer buffer = ByteBuffer.allocate(aString.length() * 2) ;
		buffer.order(ByteOrder.LITTLE_ENDIAN);
		for(char c: aString.toCharArray())
			buffer.putChar(c);
		byte[] bytes = buffer.array();
		aFile.write(bytes);
	}	

	static public void writeNextDouble(RandomAccessFile aFile,double aValue) throws IOException
	{
		ByteBuffer buffer = ByteBuffer.allocate(8) ;
		buffer.order(ByteOrder.LITTLE_ENDIAN);
		buffer.putDouble(aValue);
		byte[] bytes = buffer.array();
		aFile.write(bytes);
	}
	
	static public void writeNextLong(RandomAccessFile aFile,long aValue) throws IOException
	{
		ByteBuffer buffer = ByteBuffer.allocate(8) ;
		buffer.order(ByteOrder.LITTLE_ENDIAN);
		buffer.putLong(aValue);
		byte[] bytes = buffer.array();
		aFile.write(bytes);
	}
	
	static public void writeNextInt(RandomAccessFile aFile,int aValue) throws IOException
	{
		ByteBuffer buffer = ByteBuffer.allocate(4) ;
		buffer.order(ByteOrder.LITTLE_ENDIAN);
		buffer.putInt(aValue);
		byte[] bytes = buffer.array();
		aFile.write(bytes);
	}

	/**
	 *@brief It converts time from UTC to local time.
	 * It takes also daylight saving time into consideration.
	 * @param aUTCTime date in UTC
	 * @return local date corresponding to given UTC date
	 */
	static public Date convertUTCToLocal(Date aUTCTime){
		// The offset is added into the millisecond value itself. Example: 12:00 UTC in a +1h zone
		// with +1h DST gives a Date whose UTC reading is 14:00.
		long UTCMiliseconds = aUTCTime.getTime();                             
		//change UTC to local time
		Calendar cal = new GregorianCalendar();
		cal.setTimeInMillis(UTCMiliseconds);
		//include time offset to the UTC time
		Date dateTime = new Date(UTCMiliseconds + cal.get(Calendar.ZONE_OFFSET) + cal.get(Calendar.DST_OFFSET)); 
		return dateTime;                                
	}

	static public String getCorrectUnitLength(SGTSettings aSettings, Context aContext, double aValue)
	{
		//Search correct unit shortcut for the given length
		String ret = "";

		switch (aSettings.getUnitLengthType())
		{
		case Unit_Type_Metric:
			// Switches to the long unit above 1000 m. This matches isShortUnitLength and
			// convertUnitLength, so the number and the unit agree.
			if (aValue > mMetresPerKm)
				ret = aSettings.getCurrentUnitLengthLong(aContext);
			else
				ret = aSettings.getCurrentUnitLengthShort(aContext);
			break;
		case Unit_Type_Imperial:
			// 500 ft is about 152.4 m.
			if (convertMeterToFeet(aValue) > mMaxNumberOfDisplayedFeet)
				ret = aSettings.getCurrentUnitLengthLong(aContext);
			else
				ret = aSettings.getCurrentUnitLengthShort(aContext);
			break;
		case Unit_Type_Nautical:
			// Nautical uses the same 500 ft switch point as imperial.
			if (convertMeterToFeet(aValue) > mMaxNumberOfDisplayedFeet)
				ret = aSettings.getCurrentUnitLengthLong(aContext);
			else
				ret = aSettings.getCurrentUnitLengthShort(aContext);
		}
		return ret;
	}

	static public boolean isShortUnitLength(SGTSettings aSettings, double aValue)
	{
		boolean ret = true;
		// Both non-metric types use the feet threshold. Keep this in step with
		// getCorrectUnitLength and convertUnitLength.
		if(aSettings.getUnitLengthType() == EGTUnitType.Unit_Type_Metric)
		{
			if (aValue <= mMaxNumberOfDisplayedMetres)
				ret = true;
			else
				ret = false;
		}
		else
		{
			if (convertMeterToFeet(aValue) <= mMaxNumberOfDisplayedFeet)
				ret = true;
			else
				ret = false;
		}
		return ret;
	}



	static public double convertUnitLength(SGTSettings aSettings, double aValue)
	{
		//Convert from lanvedex internal distance to specific unit
		double convValue = aValue;
		switch (aSettings.getUnitLengthType())
		{
		case Unit_Type_Metric:
			// Example: 1500 m -> 1.5 (km). Exactly 1000 m stays 1000 (m).
			if (aValue > mMetresPerKm)
				convValue = aValue / mMetresPerKm;
			break;
		case Unit_Type_Imperial:
			convValue = convertMeterToFeet(aValue);
			// Example: 200 m -> 656.17 ft -> 0.124 mi.
			if (convValue > mMaxNumberOfDisplayedFeet)
				convValue /= mFeetPerMile;
			break;
		case Unit_Type_Nautical:
			convValue = convertMeterToFeet(aValue);
			if (convValue > mMaxNumberOfDisplayedFeet)
				convValue /= mFeetPerNauticalMile;
		}
		return convValue;
	}
	/**
	 * @brief Convert internal altitude (metres) into specific unit
	 * @param aSettings
	 * @param aValue
	 * @return
	 */
	static public long convertUnitAltitude(SGTSettings aSettings, double aValue)
	{
		//Convert from lanvedex internal distance to specific unit
		double convValue = aValue;
		switch (aSettings.getUnitAltitudeType())
		{
		case Unit_Type_Imperial:
		case Unit_Type_Nautical:
			convValue = convertMeterToFeet(aValue);
			break;
		default:
			break;
		}

		// Rounded to whole metres or feet.
		return Math.round(convValue);
	}

	/**
	 * @brief Convert specific unit altitude into internal representation (metres)
	 * @param aSettings
	 * @param aValue
	 * @return
	 */
	static public double convertMeterAltitude(SGTSettings aSettings, double aValue)
	{
		//Convert from specific unit to lanvedex internal distance
		double convValue = aValue;
		switch (aSettings.getUnitAltitudeType())
		{
		case Unit_Type_Imperial:
		case Unit_Type_Nautical:
			convValue = convertFeetToMeter(aValue);
			break;
		default:
			break;
		}

		return convValue;
	}	

	/**
	 * @brief Convert internal unit speed into specific unit
	 * @param aSettings
	 * @param aValue
	 * @return
	 */
	static public long convertUnitSpeed(SGTSettings aSettings, double aValue)
	{
		//Convert from lanvedex internal speed to specific unit
		double convValue = aValue;
		// Input is km/h; the metric case passes it through unchanged.
		switch (aSettings.getUnitSpeedType())
		{
		case Unit_Type_Metric:
			break;
		case Unit_Type_Imperial:
			convValue = convertKmphTomph(aValue);
			break;
		case Unit_Type_Nautical:
			convValue = convertKmphToKnot(aValue);
			break;
		}
		// Example: 100 km/h with imperial units -> 62 (mph).
		return Math.round(convValue);
	}
	/**
	 * @brief It returns value of altitude in specific unit length and correct shortcut
	 * @param aContext is the context for string recaources
	 * @param aSettings is current settings
	 * @param aValue is the value in internal metric unit
	 * @return
	 */
	public static String getFormattedAltitude(Context aContext, SGTSettings aSettings, double aValue)
	{
		return String.format("%d %s", convertUnitAltitude(aSettings, aValue), aSettings.getCurrentUnitAltitude(aContext));
	}
	/**
	 * @brief It returns value of speed in specific unit length and correct shortcut
	 * @param aContext is the context for string recaources
	 * @param aSettings is current settings
	 * @param aValue is the value in internal metric unit
	 * @return
	 */
	public static String getFormattedSpeed(Context aContext, SGTSettings aSettings, double aValue)
	{
		return String.format("%d %s", convertUnitSpeed(aSettings, aValue), aSettings.getCurrentUnitSpeed(aContext));
	}
	public static String getFormattedLength(Context aContext, SGTSettings aSettings, double aValue)
	{
		// The short form prints a rounded integer, the long form two decimals. Example: 1500 m
		// metric -> "1.50" plus the long unit.
		if (isShortUnitLength(aSettings, aValue))
			return String.format("%d %s", Math.round(convertUnitLength(aSettings, aValue)),getCorrectUnitLength(aSettings, aContext, aValue));
		else
			return String.format("%.2f %s", convertUnitLength(aSettings, aValue), getCorrectUnitLength(aSettings, aContext, aValue));
	}

	//returns length in current selected units without shortcut
	public static String getFormattedLengthNoUnit(SGTSettings aSettings, double aValue)
	{
		if (isShortUnitLength(aSettings, aValue))
			return String.format("%d", Math.round(convertUnitLength(aSettings, aValue)));
		else
			return String.format("%.2f", convertUnitLength(aSettings, aValue));
	}

	public static long calculateETE(double aSpeed, double aDistance) 
	{
		// Zero speed leaves Long.MAX_VALUE, which the cap reduces to MAX_ETE. "Not moving" and
		// "100 days or more" therefore share one value. Negative results are not capped.
		long ete = Long.MAX_VALUE;

		if(aSpeed != 0)
			ete = (long)(aDistance/aSpeed);
		if(ete > MAX_ETE)
			ete = MAX_ETE;
		return ete;
	}

	public static Date calculateETA(long aETE)
	{
		Date now = new Date();
		// aETE is in seconds. The product is long because aETE is long.
		return new Date(now.getTime() + (1000 * aETE));	
	}

	public static String getFormattedETE(double aSpeed, double aDistance) 
	{
		String formattedEte;
		long ete = calculateETE(aSpeed, aDistance);
		// Hours do not wrap. Example: 3725 -> "1:02:05".
		if(ete == MAX_ETE)
			formattedEte = "-";
		else
			formattedEte = String.format("%d:%02d:%02d", ete / 3600, ((ete % 3600) / 60), ete % 60);
		return formattedEte;
	}

	public static String getFormattedETA_Time(double aSpeed, double aDistance)
	{
		String ret = "--:--:--";
		long ete = calculateETE(aSpeed, aDistance);
		if(ete != MAX_ETE)
		{
			Date eta = calculateETA(ete);
			ret = (String) DateFormat.format("kk:mm:ss", eta); 
		}
		return ret;
	}

	public static String getFormattedETA_Date(double aSpeed, double aDistance, java.text.DateFormat aFormat)
	{
		String ret = "";
		long ete = calculateETE(aSpeed, aDistance);
		if(ete != MAX_ETE)
		{
			Date eta = calculateETA(ete);
			ret = aFormat.format(eta);
		}

		return ret;
	}	

	/**
	 *@brief Return path to folder containing data required by application (like logs, channels, config).
	 *@return path to strig */
	public static String getDataFolder()
	{
		Log.d("DIR", Environment.getExternalStorageDirectory().getAbsolutePath());
		// Uses "lanvedex7/" on external storage, creating it if needed. If storage is absent or
		// mkdir fails, falls back to the internal files path. The returned path always ends with
		// "/".
		String pathSDCard = Environment.getExternalStorageDirectory().getAbsolutePath() + "/";
		File sdCard = new File(pathSDCard);
		String folder="";
		//if SD card exist create dir
		if(sdCard.exists())
		{
			File folderCard = new File(pathSDCard + "lanvedex7/");
			if (folderCard.exists() || folderCard.mkdir())
				folder = pathSDCard + "lanvedex7/";
			else
				folder = "/data/data/com.lanvedex.outdoornavigation/files/";
		}
		else
			folder = "/data/data/com.lanvedex.outdoornavigation/files/";

		return folder;
	}
	
	public static String generateKeyForAdvertise(Context aContext)
	{
		String key = GTMain.getPhoneID(aContext);
		// A missing phone ID is replaced by fixed text, so a key is still produced.
		if (key == null)
			key = "THERE ARE NO KEY";
		// MD5, lowercased, wrapped in fixed text, then hashed and lowercased again. The first
		// lowercasing makes the salted input independent of the hex case generateMD5 returns.
		key = GTDBaseHandler.generateMD5(key);
		key = key.toLowerCase();
		key = "SALT_PREFIX_PLACEHOLDER" + key + "SALT_SUFFIX_PLACEHOLDER";
		key = GTDBaseHandler.generateMD5(key);
		key = key.toLowerCase();
		return key;
	}
	
	public static boolean checkRegForAdvertise(String aHash,String aStoredKey)
	{
		boolean ret = false;
		// Needs a 32-char hex hash and a 19-char key: four groups of 4 joined by three hyphens.
		if (aHash == null || aStoredKey == null ||
				aHash.length() != 32 || aStoredKey.length() != 19)
			ret = false;
		else
		{
			// Picks 16 characters from fixed positions of the hash into the 4-4-4-4 layout.
			String strtmp = String.format("%c%c%c%c-%c%c%c%c-%c%c%c%c-%c%c%c%c", aHash.charAt(0), aHash.charAt(2), aHash.charAt(4), aHash.charAt(6),
					aHash.charAt(8), aHash.charAt(10), aHash.charAt(12), aHash.charAt(14),
					aHash.charAt(31), aHash.charAt(29), aHash.charAt(27), aHash.charAt(25),
					aHash.charAt(15), aHash.charAt(19), aHash.charAt(16), aHash.charAt(20));
			// No replacement produces a character that a later replacement targets, so the order
			// of these four does not matter.
			strtmp = strtmp.replace("b", "x");
			strtmp = strtmp.replace("d", "m");
			strtmp = strtmp.replace("1", "k");
			strtmp = strtmp.replace("0", "p");
			
			if (strtmp.equals(aStoredKey))
				ret = true;
		}
		return ret;
	}
	
	public static void applicationExpired(Context aContext)
	{
		AlertDialog restartBox = new AlertDialog.Builder(aContext).create();
		restartBox.setMessage(aContext.getResources().getText(R.string.appExpired));
		restartBox.setButton(aContext.getResources().getText(R.string.settings_system_restart_ok), new DialogInterface.OnClickListener() {
			// Shuts down the app and ends the whole process.
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();
				GTMain.goShutDown();
				System.runFinalization();
				System.exit(0);
			}
		});
		restartBox.show();
	}
}
