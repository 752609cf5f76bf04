/*
 * Holds one track point as the text fields of its Json form; parse fills them from a JSONObject
 * and toJsonString writes them back, while GTJsonTrack reads and sets the fields directly. lat,
 * lon and segment are required, and every other key is optional and stays null when absent.
 */
package com.lanvedex.outdoornavigation.gpsshare;

import com.lanvedex.outdoornavigation.Logger;

import org.json.JSONObject;

/**
 * Track coordinate implementation in Json format.
 *
 */
public class GTJsonTrackCoordinate
{
    String mId;
    String mTrackId;
    String mLat;
    String mLon;
    String mAltitude;
    /**
     * Speed in km/h; GTJsonTrack divides by 3.6 to get m/s.
     */
    String mSpeed;
    String mAcceleration;
    String mDistance;
    String mHeading;
    String mSlope;
    String mHeartRate;
    String mCadence;
    /**
     * Time in whole seconds.
     */
    String mTime;
    String mSegmentId;
    /**
     * Zero-based position of this point's section; it must be below the track's segment count or
     * GTJsonTrack.toTrack returns null.
     */
    String mSegment;

    /**
     * Parse Json Object holding a Json coordinate.
     *
     * @param aObj Json object holding a coordinate.
     * @return Json track coordinate or null.
     */
    public static GTJsonTrackCoordinate parse(JSONObject aObj)
    {
        GTJsonTrackCoordinate result = null;

        try {
            result = new GTJsonTrackCoordinate();
            result.mId = GTJsonUtil.getProperty(aObj, "id");
            result.mTrackId = GTJsonUtil.getProperty(aObj, "track_id");
            // lat, lon and segment use getString, so a missing key throws and the whole point is
            // returned as null; the optional keys go through getProperty, which gives null
            // instead.
            result.mLat = aObj.getString("lat");
            result.mLon = aObj.getString("lon");
            result.mAltitude = GTJsonUtil.getProperty(aObj, "altitude");
            result.mSpeed = GTJsonUtil.getProperty(aObj, "speed");
            result.mAcceleration = GTJsonUtil.getProperty(aObj, "acceleration");
            result.mDistance = GTJsonUtil.getProperty(aObj, "distance");
            result.mHeading = GTJsonUtil.getProperty(aObj, "heading");
            result.mSlope = GTJsonUtil.getProperty(aObj, "slope");
            result.mHeartRate = GTJsonUtil.getProperty(aObj, "heart_rate");
            result.mCadence = GTJsonUtil.getProperty(aObj, "cadence");
            result.mTime = GTJsonUtil.getProperty(aObj, "time");
            result.mSegmentId = GTJsonUtil.getProperty(aObj, "segment_id");
            result.mSegment = aObj.getString("segment");

        } catch (Exception e) {
            Logger.d("GTJsonTrackCoordinate.parse(): " + e.toString());
            result = null;
        }

        return result;
    }

    /**
     * Append the content as a Json formated string.
     *
     * @param aSb The buffer where Json string is appended.
     */
    public void toJsonString(StringBuilder aSb)
    {
        aSb.append("{");
        // Null fields, such as optional keys absent from the parsed Json, are left out of the
        // output rather than written as null.
        GTJsonUtil.addProperty(aSb, "id", mId);
        GTJsonUtil.addProperty(aSb, "track_id", mTrackId);
        GTJsonUtil.addProperty(aSb, "lat", mLat);
        GTJsonUtil.addProperty(aSb, "lon", mLon);
        GTJsonUtil.addProperty(aSb, "altitude", mAltitude);
        GTJsonUtil.addProperty(aSb, "speed", mSpeed);
        GTJsonUtil.addProperty(aSb, "acceleration", mAcceleration);
        GTJsonUtil.addProperty(aSb, "distance", mDistance);
        GTJsonUtil.addProperty(aSb, "heading", mHeading);
        GTJsonUtil.addProperty(aSb, "slope", mSlope);
        GTJsonUtil.addProperty(aSb, "heart_rate", mHeartRate);
        GTJsonUtil.addProperty(aSb, "cadence", mCadence);
        GTJsonUtil.addProperty(aSb, "time", mTime);
        GTJsonUtil.addProperty(aSb, "segment_id", mSegmentId);
        GTJsonUtil.addProperty(aSb, "segment", mSegment);
        // Removes the comma after the last written field; if no field was written the last
        // character is '{' and the output is {}.
        GTJsonUtil.removeTrailingComma(aSb);
        aSb.append("}");
    }
}
