/*
 * Holds the summary fields of one track segment as text, read from and written back to Json. No
 * key is required: parse reads each through getProperty, so absent keys stay null and a missing
 * key never makes it fail or return null. GTJsonTrack only counts these objects when building a
 * GTTrack.
 */
package com.lanvedex.outdoornavigation.gpsshare;

import org.json.JSONObject;

/**
 * Track segment implementation in Json format.
 *
 */
public class GTJsonTrackSegment
{
    String mId;
    String mTrackId;
    String mStartTime;
    String mEndTime;
    String mDuration;
    String mLength;
    String mMinSpeed;
    String mMaxSpeed;
    String mMinAltitude;
    String mMaxAltitude;
    String mAvgSpeed;
    String mTotalDescent;
    String mTotalAscent;

    /**
     * Parse Json Object holding a Json segment.
     *
     * @param aObj Json object holding a segment.
     * @return Json track segment.
     */
    public static GTJsonTrackSegment parse(JSONObject aObj)
    {
        // No try block is needed here because getProperty absorbs the JSONException of a missing
        // key.
        GTJsonTrackSegment result = new GTJsonTrackSegment();
        result.mId = GTJsonUtil.getProperty(aObj, "id");
        result.mTrackId = GTJsonUtil.getProperty(aObj, "track_id");
        result.mStartTime = GTJsonUtil.getProperty(aObj, "start_time");
        result.mEndTime = GTJsonUtil.getProperty(aObj, "end_time");
        result.mDuration = GTJsonUtil.getProperty(aObj, "duration");
        result.mLength = GTJsonUtil.getProperty(aObj, "length");
        result.mMinSpeed = GTJsonUtil.getProperty(aObj, "min_speed");
        result.mMaxSpeed = GTJsonUtil.getProperty(aObj, "max_speed");
        result.mMinAltitude = GTJsonUtil.getProperty(aObj, "min_altitude");
        result.mMaxAltitude = GTJsonUtil.getProperty(aObj, "max_altitude");
        result.mAvgSpeed = GTJsonUtil.getProperty(aObj, "avg_speed");
        result.mTotalDescent = GTJsonUtil.getProperty(aObj, "total_descent");
        result.mTotalAscent = GTJsonUtil.getProperty(aObj, "total_ascent");

        return result;
    }

    /**
     * Append the content as a Json formated string.
     *
     * @param aSb The buffer where Json string is appended.
     */
    public void toJsonString(StringBuilder aSb)
    {
        // Segments built by GTJsonTrack.fromTrack have every field null, so each is written as {}:
        // no property is added and removeTrailingComma finds '{' rather than a comma.
        aSb.append("{");
        GTJsonUtil.addProperty(aSb, "id", mId);
        GTJsonUtil.addProperty(aSb, "track_id", mTrackId);
        GTJsonUtil.addProperty(aSb, "start_time", mStartTime);
        GTJsonUtil.addProperty(aSb, "end_time", mEndTime);
        GTJsonUtil.addProperty(aSb, "duration", mDuration);
        GTJsonUtil.addProperty(aSb, "length", mLength);
        GTJsonUtil.addProperty(aSb, "min_speed", mMinSpeed);
        GTJsonUtil.addProperty(aSb, "max_speed", mMaxSpeed);
        GTJsonUtil.addProperty(aSb, "min_altitude", mMinAltitude);
        GTJsonUtil.addProperty(aSb, "max_altitude", mMaxAltitude);
        GTJsonUtil.addProperty(aSb, "avg_speed", mAvgSpeed);
        GTJsonUtil.addProperty(aSb, "total_descent", mTotalDescent);
        GTJsonUtil.addProperty(aSb, "total_ascent", mTotalAscent);
        GTJsonUtil.removeTrailingComma(aSb);
        aSb.append("}");
    }
}
