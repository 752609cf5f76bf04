/*
 * Stores one position as latitude and longitude doubles in degrees and converts to and from signed
 * integers in millionths of a degree. The int getters and setters convert, while the D-suffixed
 * pair passes degrees through unchanged. Static helpers split an integer coordinate into degrees,
 * minutes and seconds, rebuild decimal degrees from such parts, and render it as text with a
 * hemisphere label chosen by sign.
 */
package com.lanvedex.outdoornavigation.map;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;

import com.lanvedex.outdoornavigation.R;
import com.lanvedex.outdoornavigation.common.EGTLatLonFormat;

public class GTLatLon {
	// Integer coordinates are stored in millionths of a degree
	private static int CONVERSION_MULTIPLIER = 1000000;
	private double mLatitude;
	private double mLongitude;

	public GTLatLon() {
	}

	public GTLatLon(int aLatitude, int aLongitude) {
		setLatitude(aLatitude);
		setLongitude(aLongitude);
	}

	public GTLatLon(double aLatitude, double aLongitude) {
		setLatitude(aLatitude);
		setLongitude(aLongitude);
	}

	public GTLatLon(GTLatLon aLatLon) {
		this(aLatLon.getLatitudeD(), aLatLon.getLongitudeD());
	}

	/**
	 * Reads the keys "lat" and "lon"; Bundle.getDouble yields 0.0 for a missing key, so an empty
	 * bundle gives a position that isLatLonZero reports as zero.
	 */
	public GTLatLon(Bundle aBundle) {
		mLatitude = aBundle.getDouble("lat");
		mLongitude = aBundle.getDouble("lon");
	}

	public int getLatitude() {
		return toInt(mLatitude);
	}

	public double getLatitudeD() {
		return mLatitude;
	}

	public void setLatitude(int aLatitude) {
		mLatitude = toDouble(aLatitude);
	}

	public void setLatitude(double aLatitude) {
		mLatitude = aLatitude;
	}

	public int getLongitude() {
		return toInt(mLongitude);
	}

	public double getLongitudeD() {
		return mLongitude;
	}

	public void setLongitude(int aLongitude) {
		mLongitude = toDouble(aLongitude);
	}

	public void setLongitude(double aLongitude) {
		mLongitude = aLongitude;
	}

	public boolean isLatLonZero() {
		return (mLongitude == 0 && mLatitude == 0);
	}

	public static double toDouble(int aIntValue) {
		return (double) aIntValue / CONVERSION_MULTIPLIER;
	}

	/**
	 * The cast truncates toward zero, so 12.3456789 becomes 12345678 and -0.0000015 becomes -1,
	 * not -2.
	 */
	public static int toInt(double aDoubleValue) {
		return (int) (CONVERSION_MULTIPLIER * aDoubleValue);
	}

	/**
	 * Picks a DMS, DM or D pattern from resources, with any other format falling back to DMS.
	 * Negatives are labelled S for latitude or W for longitude, and positives N or E, before the
	 * work is handed to GTLocation.toFormattedString.
	 */
	public static String toFormattedString(Context aContext, EGTLatLonFormat aFormat, boolean aIsLatitude, int aIntValue) {
		String formatString;
		switch (aFormat) {
		case DMS:
			formatString = aContext.getString(R.string.degree_format_dms);
			break;
		case DM:
			formatString = aContext.getString(R.string.degree_format_dm);
			break;
		case D:
			formatString = aContext.getString(R.string.degree_format_d);
			break;
		default:
			formatString = aContext.getString(R.string.degree_format_dms);
		}

		String formattedString = GTLocation.toFormattedString(aFormat, formatString, aContext.getString(aIsLatitude ? R.string.direction_s : R.string.direction_w),
				aContext.getString(aIsLatitude ? R.string.direction_n : R.string.direction_e), aIntValue);
		return formattedString;
	}

	/**
	 * Works on the absolute value and takes the hemisphere label from the sign, with zero counting
	 * as positive. The pattern receives degree, minutes, seconds and hemisphere for DMS; degree,
	 * minutes and hemisphere for DM; and degrees and hemisphere for D.
	 */
	public static String toFormattedString(EGTLatLonFormat aFormat, String aFormatStr, String aNegativeHemisphere, String aPositiveHemisphere, int aIntValue) {
		String formattedString;
		String hemisphere;
		int degree;
		if (aIntValue < 0) {
			hemisphere = aNegativeHemisphere;
			aIntValue = -aIntValue;
		} else {
			hemisphere = aPositiveHemisphere;
		}

		switch (aFormat) {
		case DMS:
		default:
			// Example 12345678: degree 12 and remainder 345678. Times 60 that is 20740680, giving
			// 20 minutes and a remainder of 740680, which is 44.4408 seconds. The product stays
			// below 60,000,000, inside int range.
			degree = aIntValue / CONVERSION_MULTIPLIER;
			int minutesRest = aIntValue % CONVERSION_MULTIPLIER;
			int minutes = minutesRest * 60 / CONVERSION_MULTIPLIER;
			int secondsRest = minutesRest * 60 % CONVERSION_MULTIPLIER;
			double seconds = secondsRest * 60.0 / CONVERSION_MULTIPLIER;
			// Near-60 seconds are carried so the text never shows 60: 999999 gives 59 minutes and
			// 59.99964 seconds. That becomes 0 seconds and 60 minutes, then 0 minutes and 1
			// degree.
			if (seconds >= 59.995) {
				seconds = 0;
				minutes++;
				if (minutes == 60) {
					minutes = 0;
					degree++;
				}
			}
			formattedString = String.format(aFormatStr, degree, minutes, seconds, hemisphere);
			break;
		case DM:
			degree = aIntValue / CONVERSION_MULTIPLIER;
			int nonDecimalRest = aIntValue % CONVERSION_MULTIPLIER;
			double minutesD = nonDecimalRest * 60.0 / CONVERSION_MULTIPLIER;
			// Same carry for minutes: 999999 gives 59.99994 minutes, shown as 1 degree and 0
			// minutes.
			if (minutesD >= 59.9995) {
				minutesD = 0;
				degree++;
			}
			formattedString = String.format(aFormatStr, degree, minutesD, hemisphere);
			break;
		case D:
			double degreeD = (double) aIntValue / CONVERSION_MULTIPLIER;
			formattedString = String.format(aFormatStr, degreeD, hemisphere);
			break;
		}
		return formattedString;
	}

	/**
	 * Zero counts as positive.
	 */
	public static int getSign(int aIntValue) {
		return (aIntValue >= 0) ? 1 : -1;
	}

	/**
	 * These split helpers use the absolute value and, unlike the formatter, carry nothing, so
	 * getSecondDouble can return a value just under 60.
	 */
	public static double getDegreeDouble(int aIntValue) {
		return (double) Math.abs(aIntValue) / CONVERSION_MULTIPLIER;
	}

	public static int getDegreeInt(int aIntValue) {
		return Math.abs(aIntValue) / CONVERSION_MULTIPLIER;
	}

	public static double getMinutesDouble(int aIntValue) {
		int nonDecimalRest = Math.abs(aIntValue) % CONVERSION_MULTIPLIER;
		double minutesD = nonDecimalRest * 60.0 / CONVERSION_MULTIPLIER;
		return minutesD;
	}

	public static int getMinutesInt(int aIntValue) {
		int nonDecimalRest = Math.abs(aIntValue) % CONVERSION_MULTIPLIER;
		int minutesRest = nonDecimalRest * 60 / CONVERSION_MULTIPLIER;
		return minutesRest;
	}

	public static double getSecondDouble(int aIntValue) {
		int nonDecimalRest = Math.abs(aIntValue) % CONVERSION_MULTIPLIER;
		int minutesRest = nonDecimalRest * 60 % CONVERSION_MULTIPLIER;
		double secondD = minutesRest * 60.0 / CONVERSION_MULTIPLIER;
		return secondD;
	}

	public static double getDDD(int aDegree, double aMinutes) {
		return aDegree + aMinutes / 60;
	}

	/**
	 * Inverse of the split: getDDD(12, 20, 44.4408) gives 12 + 0.333333 + 0.012345, about
	 * 12.345678.
	 */
	public static double getDDD(int aDegree, int aMinutes, double aSeconds) {
		return aDegree + aMinutes / 60.0 + aSeconds / 3600;
	}
	
    /**
     * Bounds are inclusive, so exactly ±180 longitude and ±90 latitude pass.
     */
    public boolean validateLatLon() {
        return !((mLongitude < -180.0) || (mLongitude > 180.0) || (mLatitude < -90.0) || (mLatitude > 90.0));
    }
    
    @Override
    public String toString(){
       return "lat: " + mLatitude + ", lon: " + mLongitude;
    }
    
    /**
     * Longitude is passed as x and latitude as y, both in millionths of a degree. Rect.contains
     * excludes the right and bottom edges and is false for an empty rect.
     */
    public boolean isInside(Rect aBoundary){
    	return aBoundary.contains(getLongitude(), getLatitude());
    }
}
