package com.lanvedex.outdoornavigation.map;

import android.os.Bundle;

import com.lanvedex.outdoornavigation.common.IGTFileOperator;
import com.lanvedex.outdoornavigation.common.IGTXmlParser;
import com.lanvedex.outdoornavigation.common.IGTXmlSerializer;
import com.lanvedex.outdoornavigation.common.SGTXmlUtils;

import java.io.IOException;
import java.nio.ByteBuffer;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

/**
 * Track point: GTLatLon coordinates plus speed, timestamp, altitude, acceleration and direction.
 * It is stored in XML, in a Bundle, and in two 48-byte binary formats.
 */
public class GTLocation extends GTLatLon implements IGTXmlParser, IGTXmlSerializer, IGTFileOperator{
	private double mSpeed;								// speed in meter/second
	private long mTimeStamp;							// timestamp
	private double mAltitude = 0;
	private double mAcceleration = 0;
	private double mDirection;
	/**
	 * Starts false. Constructors and loaders that set coordinates recompute it through
	 * validateLatLon.
	 */
	private boolean mValid = false;
	private boolean mShowOnGraph = false;

	public GTLocation() {
		this.mValid = false;
	}
	
	public GTLocation(Bundle aBundle) {
		super(aBundle);
		mAltitude = aBundle.getDouble("alt");
		mSpeed = aBundle.getDouble("spd");
		mAcceleration = aBundle.getDouble("acc");
		mTimeStamp = aBundle.getLong("tstmp");
		mDirection = aBundle.getDouble("dir");
		// Keys must match those written by putToBundle.
		mValid = validateLatLon();
	}
	
	public GTLocation(GTLatLon aLatLon) {
		super(aLatLon);
		this.mValid = validateLatLon();
	}
	
	public double getSpeed() {
		return mSpeed;
	}
	
	public void setSpeed(double aSpeed){
		this.mSpeed = aSpeed;
	}

	public long getTimeStamp(){
		return mTimeStamp;
	}

	public void setTimeStamp(long aTimeStamp){
		this.mTimeStamp = aTimeStamp;
	}

	public double getAltitude() {
		return mAltitude;
	}

	public void setAltitude(double mAltitude) {
		this.mAltitude = mAltitude;
	}

	public void setAcceleration(double mAcceleration) {
		this.mAcceleration = mAcceleration;
	}

	public double getAcceleration() {
		return mAcceleration;
	}
	
	public double getDirection() {
		return mDirection;
	}

	public void setDirection(double mDirection) {
		this.mDirection = mDirection;
	}
	
	public void setValidFlag(boolean aValue) {
		this.mValid = aValue;
	}
	
	public boolean isValid() {
		return mValid;
	}

	public double getSpeedInKmph() {
		// Converts m/s to km/h, e.g. 10 m/s gives 36 km/h.
		return mSpeed * 3.6;
	}
	
	public long getTimeInSec() {
		// Integer division truncates, e.g. 1999 ms gives 1 s.
		return mTimeStamp / 1000;
	}
	
	/**
	 * Load location data from XmlPullParser
	 * @param aXpp xml parser, which contains the data 
	 */
	@Override
	public boolean parseXml(XmlPullParser aXpp, String aTag) 
		throws XmlPullParserException, IOException{
		int event;

		event = aXpp.getEventType();
	    // Every START_TAG, nested ones included, overwrites the fields from its attributes.
	    // Returns true at the first END_TAG named aTag. Returns false if the document ends first
	    // or aTag is null. Direction is left as it was; mValid is recomputed from the coordinates.
	    while (event != XmlPullParser.END_DOCUMENT) {
	        if (event == XmlPullParser.START_TAG) {
	        	// location parent tag
	        	setLatitude(SGTXmlUtils.parseAttribInteger(aXpp, "lat" ));
	        	setLongitude(SGTXmlUtils.parseAttribInteger(aXpp, "lon" ));
	        	mValid = validateLatLon();
	        	setAltitude(SGTXmlUtils.parseAttribDouble(aXpp, "alt" ));
	        	setSpeed(SGTXmlUtils.parseAttribDouble(aXpp, "speed" ));
	        	setAcceleration(SGTXmlUtils.parseAttribDouble(aXpp, "accel" ));
	        	setTimeStamp(SGTXmlUtils.parseAttribLong(aXpp, "tstamp" ));
	        
	        } else if((event == XmlPullParser.END_TAG) && (aTag != null)) {
	        	if (aTag.compareTo(aXpp.getName()) == 0) {
	        		return true;
	        	}
	        }
	        event = aXpp.next();
        }
		return false;
    }
	
	@Override
	public void serializeXml(XmlSerializer aSerializer, String aTag, String aID)
		throws IllegalArgumentException, IllegalStateException, IOException{
		// With a null aTag, only attributes are written, onto whatever tag the caller has open.
		// The id is written only together with a tag.
		if (aTag != null) {
			aSerializer.startTag("", aTag);
			if (aID != null) {
				aSerializer.attribute("", "id", aID);
			}
		}
		aSerializer.attribute("", "lat", Integer.toString(getLatitude()));
		aSerializer.attribute("", "lon", Integer.toString(getLongitude()));
		aSerializer.attribute("", "alt", Double.toString(mAltitude));
		aSerializer.attribute("", "speed", Double.toString(mSpeed));
		aSerializer.attribute("", "accel", Double.toString(mAcceleration));
		aSerializer.attribute("", "tstamp", Long.toString(mTimeStamp));
		if (aTag != null && aTag.compareTo("") != 0) {
			aSerializer.endTag("", aTag);
		}
	}
	
	/**
	 * Validity is recomputed from the copied coordinates, not copied. mShowOnGraph is not copied.
	 */
	public void copyFrom(GTLocation aObject) {
		this.setLatitude(aObject.getLatitudeD());
		this.setLongitude(aObject.getLongitudeD());
		this.mSpeed = aObject.mSpeed;
		this.mTimeStamp = aObject.mTimeStamp;
		this.mAltitude = aObject.mAltitude;
		this.mAcceleration = aObject.mAcceleration;
		this.mDirection = aObject.mDirection;
		this.mValid = validateLatLon();
	}

	public void reset() {
		this.setLatitude(0);
		this.setLongitude(0);
		this.mSpeed = 0;
		this.mTimeStamp = 0;
		this.mAltitude = 0;
		this.mAcceleration = 0;
		this.mDirection = 0;
		this.mValid = false;
	}
	
	/** Return the average of 2 location.
	 * @param aValueA - one location value
	 * @param aValueB - second location value
	 * @return Null if input values are null. Returns the new location otherwise.
	 */
	public static GTLocation Average(GTLocation aValueA, GTLocation aValueB)
	{
		GTLocation newval = null;
        
		if(aValueA == null || aValueB == null)
        {
            // can't calulate average with null values
            return newval;
        }
        
        newval = new GTLocation();
        newval.setLatitude((aValueA.getLatitudeD() + aValueB.getLatitudeD()) / 2);
        newval.setLongitude((aValueA.getLongitudeD() + aValueB.getLongitudeD()) / 2);
        newval.mSpeed = (aValueA.mSpeed + aValueB.mSpeed) / 2;
        newval.mTimeStamp = (aValueA.mTimeStamp + aValueB.mTimeStamp) / 2;
        newval.mAltitude = (aValueA.mAltitude + aValueB.mAltitude) / 2;
        newval.mAcceleration = (aValueA.mAcceleration + aValueB.mAcceleration) / 2;
        newval.mDirection = (aValueA.mDirection + aValueB.mDirection) / 2;
        // The result is always marked valid, whatever the validity of the inputs.
        newval.mValid = true;
        
        return newval;
    }
	
	/**
	 * Return the average value of the 2 location.
	 * @param aValueA - one location values
	 * @param aValueB - second location value
	 * @param aWeight - wight of weighted average. Should be between 0-1 range
	 * @return the calculated average. Returns null if input values are null or aWeight is out of range
	 */
	public static GTLocation AverageWeighted(GTLocation aValueA, GTLocation aValueB, double aWeight)
	{
		GTLocation newval = null; 
        
		// The weight must lie in (0, 1]. Weight 1 reproduces A. Weight 0.25 gives 0.25*A + 0.75*B.
		if(aValueA == null || aValueB == null || aWeight > 1 || aWeight <= 0 )
        {
            // can't calulate average with null values
            // or weight not in the 0-1 range
            return newval;
        }

        newval = new GTLocation();
        newval.setLatitude((aValueA.getLatitudeD() * aWeight) + (aValueB.getLatitudeD() * (1 - aWeight)));
        newval.setLongitude((aValueA.getLongitudeD() * aWeight) + (aValueB.getLongitudeD() * (1 - aWeight)));
        newval.mSpeed = (aValueA.mSpeed * aWeight) + (aValueB.mSpeed * (1 - aWeight));
        // The cast truncates the weighted timestamp toward zero.
        newval.mTimeStamp = (long)((aValueA.mTimeStamp * aWeight) + (aValueB.mTimeStamp * (1 - aWeight)));
        newval.mAltitude = (aValueA.mAltitude * aWeight) + (aValueB.mAltitude * (1 - aWeight));
        newval.mAcceleration = (aValueA.mAcceleration * aWeight) + (aValueB.mAcceleration * (1 - aWeight));
        newval.mDirection = (aValueA.mDirection * aWeight) + (aValueB.mDirection * (1 - aWeight));
        newval.mValid = true;
        
        return newval;
    }

	/**
	 * Builds a stationary point at the given coordinates with speed, altitude, acceleration and
	 * direction zero. It is always marked valid.
	 */
	public static GTLocation zeroLocation(double aLatitude, double aLongtitude, long timeStamp)
	{
		GTLocation newval = new GTLocation();
        newval.setLatitude(aLatitude);
        newval.setLongitude(aLongtitude);
        newval.mSpeed = 0;
        newval.mTimeStamp = timeStamp;
        newval.mAltitude = 0;
        newval.mAcceleration = 0;
        newval.mDirection = 0;
        newval.mValid = true;
        return newval;
	}
	
	/**
	 * Save separator location. Special location, which denounce the segment end
	 * @param aBuffer the buffer where the data saved
	 */
	public static void saveSeparatorLoc(ByteBuffer aBuffer)
	{
		// Double.MAX_VALUE in the latitude slot marks a segment end. The record keeps the same
		// 48-byte layout as a normal location.
		aBuffer.putDouble(Double.MAX_VALUE);	// lat, lon, speed, altitude, acceleration, timestamp
    	aBuffer.putDouble(0);
    	aBuffer.putDouble(0);
    	aBuffer.putDouble(0);
    	aBuffer.putDouble(0);
    	aBuffer.putLong(0);
	}
	
	/**
	 * Put location data to a new Bundle
	 * @return the Bundle holding the data
	 */
	public Bundle putToBundle()
	{
		Bundle bun = new Bundle();
		bun.putDouble("lat", this.getLatitudeD());
		bun.putDouble("lon", this.getLongitudeD());
		bun.putDouble("alt", mAltitude);
		bun.putDouble("spd", mSpeed);
		bun.putDouble("acc", mAcceleration);
		bun.putLong("tstmp", mTimeStamp);
		bun.putDouble("dir", mDirection);
		return bun;
	}

	@Override
	public int getDataLength7000() {
		// 48 bytes = five doubles (5 × 8) plus one long (8). The load and save methods must keep
		// this size and field order.
		return 48;
	}

	@Override
	public int getDataLength7500() {
		return 48;
	}
	
	@Override
	public void loadDataFormat7000(ByteBuffer aBuffer) {
		setLatitude(aBuffer.getDouble());
		setLongitude(aBuffer.getDouble());
		mValid = validateLatLon();
		// Format 7000 stores speed in km/h, so 36 gives 10 m/s.
		mSpeed = aBuffer.getDouble() / 3.6;
		mAltitude = aBuffer.getDouble(); 
		mAcceleration = aBuffer.getDouble();
		// Reverses the ×10000 scaling in saveDataFormat7000, e.g. stored 12,345,670,000 gives
		// 1,234,567.
		mTimeStamp = aBuffer.getLong() / 10000;
	}
	
	@Override
	public void loadDataFormat7500(ByteBuffer aBuffer) {
		setLatitude(aBuffer.getDouble());
		setLongitude(aBuffer.getDouble());
		mValid = validateLatLon();
		mSpeed = aBuffer.getDouble();
		mAltitude = aBuffer.getDouble(); 
		mAcceleration = aBuffer.getDouble();
		mTimeStamp = aBuffer.getLong();
	}

	@Override
	public void saveDataFormat7000(ByteBuffer aBuffer) {
		// Invalid locations are written with latitude -Double.MAX_VALUE. This differs from the
		// separator's +Double.MAX_VALUE.
		if (mValid) {
			aBuffer.putDouble(getLatitudeD());
		} else {
			aBuffer.putDouble(-Double.MAX_VALUE);
		}
		aBuffer.putDouble(getLongitudeD());
		aBuffer.putDouble(getSpeedInKmph());
		aBuffer.putDouble(mAltitude);
		aBuffer.putDouble(mAcceleration);
		// The product must fit in a long, so mTimeStamp may not exceed about 9.2×10^14.
		aBuffer.putLong(mTimeStamp * 10000);
	}
	
	@Override
	public void saveDataFormat7500(ByteBuffer aBuffer) {
		// Format 7500 stores raw values: speed in m/s, an unscaled timestamp, and no validity
		// marker.
		aBuffer.putDouble(getLatitudeD());
		aBuffer.putDouble(getLongitudeD());
		aBuffer.putDouble(mSpeed);
		aBuffer.putDouble(mAltitude);
		aBuffer.putDouble(mAcceleration);
		aBuffer.putLong(mTimeStamp);
	}

	public boolean isShowOnGraph() {
		return mShowOnGraph;
	}

	public void setShowOnGraph(boolean aValue) {
		mShowOnGraph = aValue;
	}
}
