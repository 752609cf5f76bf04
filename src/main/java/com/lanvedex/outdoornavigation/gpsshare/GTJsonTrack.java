/*
 * Holds one track as the text fields of its Json form and converts it both ways: parse reads a
 * JSONObject into the fields, toJsonString writes them back as Json text, and toTrack and
 * fromTrack map to and from GTTrack. Every value is kept as a String, and numbers are only parsed
 * or formatted in toTrack and fromTrack. Track points live in one flat mCoordinates list, each
 * tagged with the index of its segment, while mSegments only decides how many sections the track
 * gets. toJsonString needs mCoordinates and mSegments to be non-null, and parse sets them only
 * when every earlier key was read.
 */
package com.lanvedex.outdoornavigation.gpsshare;

import com.lanvedex.outdoornavigation.Logger;
import com.lanvedex.outdoornavigation.map.GTLocation;
import com.lanvedex.outdoornavigation.track.GTTrack;
import com.lanvedex.outdoornavigation.track.SGTTrackManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Track implementation in Json format.
 *
 */
public class GTJsonTrack
{
    String mId;
    String mUserId;
    String mName;
    /**
     * Start time as whole seconds in text; toTrack and fromTrack convert it to and from
     * milliseconds.
     */
    String mStartTime;
    String mEndTime;
    String mUploadedAt;
    String mIp;
    String mPublic;
    String mDuration;
    String mBoundLat1;
    String mBoundLon1;
    String mBoundLat2;
    String mBoundLon2;
    String mLat;
    String mLon;
    String mLength;
    String mMinSpeed;
    String mMaxSpeed;
    String mMinAltitude;
    String mMaxAltitude;
    String mAvgSpeed;
    String mTotalDescent;
    String mTotalAscent;
    String mType;
    String mActivity;
    String mDescription;
    String mCalories;
    String mCph;
    String mHash;
    /**
     * Points of every segment in one list; each point's mSegment gives the position of its
     * section.
     */
    List<GTJsonTrackCoordinate> mCoordinates;
    /**
     * toTrack uses only the size of this list, to create that many empty sections before any point
     * is placed.
     */
    List<GTJsonTrackSegment> mSegments;

    /**
     * Parse Json Object holding a Json track.
     *
     * @param aTrack Json object holding a track.
     * @return Json track.
     */
    public static GTJsonTrack parse(JSONObject aTrack)
    {
        // Created outside the try, so a missing key or bad value still returns this object with
        // every field after the failing read left null; parse never returns null.
        GTJsonTrack result = new GTJsonTrack();

        try {
            result.mId = aTrack.getString("id");
            result.mUserId = aTrack.getString("user_id");
            result.mName = aTrack.getString("name");
            result.mStartTime = aTrack.getString("start_time");
            result.mEndTime = aTrack.getString("end_time");
            result.mUploadedAt = aTrack.getString("uploaded_at");
            result.mIp = aTrack.getString("ip");
            result.mPublic = aTrack.getString("public");
            result.mDuration = aTrack.getString("duration");
            result.mBoundLat1 = aTrack.getString("bound_lat1");
            result.mBoundLon1 = aTrack.getString("bound_lon1");
            result.mBoundLat2 = aTrack.getString("bound_lat2");
            result.mBoundLon2 = aTrack.getString("bound_lon2");
            result.mLat = aTrack.getString("lat");
            result.mLon = aTrack.getString("lon");
            result.mLength = aTrack.getString("length");
            result.mMinSpeed = aTrack.getString("min_speed");
            result.mMaxSpeed = aTrack.getString("max_speed");
            result.mMinAltitude = aTrack.getString("min_altitude");
            result.mMaxAltitude = aTrack.getString("max_altitude");
            result.mAvgSpeed = aTrack.getString("avg_speed");
            result.mTotalDescent = aTrack.getString("total_descent");
            result.mTotalAscent = aTrack.getString("total_ascent");
            result.mType = aTrack.getString("type");
            result.mActivity = aTrack.getString("activity");
            result.mDescription = aTrack.getString("description");
            result.mCalories = aTrack.getString("calories");
            result.mCph = aTrack.getString("cph");
            result.mHash = aTrack.getString("hash");

            // A missing or non-array coordinates key ends parsing here, leaving both mCoordinates
            // and mSegments null.
            JSONArray coordinates = aTrack.getJSONArray("coordinates");
            List<GTJsonTrackCoordinate> parsedCoordinates = new ArrayList<GTJsonTrackCoordinate>();
            for(int i = 0; i < coordinates.length(); ++i) {
                JSONObject coordinate = coordinates.getJSONObject(i);
                GTJsonTrackCoordinate parsedCoordinate = GTJsonTrackCoordinate.parse(coordinate);
                // Points lacking lat, lon or segment come back null and are dropped; the remaining
                // points keep their own segment index, so nothing is renumbered.
                if(parsedCoordinate != null) {
                    parsedCoordinates.add(parsedCoordinate);
                }
            }
            result.mCoordinates = parsedCoordinates;

            JSONArray segments = aTrack.getJSONArray("segments");
            List<GTJsonTrackSegment> parsedSegments = new ArrayList<GTJsonTrackSegment>();
            for(int i = 0; i < segments.length(); ++i) {
                JSONObject segment = segments.getJSONObject(i);
                GTJsonTrackSegment parsedSegment = GTJsonTrackSegment.parse(segment);
                if(parsedSegment != null) {
                    parsedSegments.add(parsedSegment);
                }
            }
            result.mSegments = parsedSegments;

        } catch (Exception e) {
            Logger.d("GTJsonTrack.parse(): " + e.toString());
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
        // Each addProperty call ends with a comma and skips null fields, so the comma after the
        // last written property separates it from the coordinates key that follows.
        aSb.append("{");
        GTJsonUtil.addProperty(aSb, "id", mId);
        GTJsonUtil.addProperty(aSb, "user_id", mUserId);
        GTJsonUtil.addProperty(aSb, "name", mName);
        GTJsonUtil.addProperty(aSb, "start_time", mStartTime);
        GTJsonUtil.addProperty(aSb, "end_time", mEndTime);
        GTJsonUtil.addProperty(aSb, "uploaded_at", mUploadedAt);
        GTJsonUtil.addProperty(aSb, "ip", mIp);
        GTJsonUtil.addProperty(aSb, "public", mPublic);
        GTJsonUtil.addProperty(aSb, "duration", mDuration);
        GTJsonUtil.addProperty(aSb, "bound_lat1", mBoundLat1);
        GTJsonUtil.addProperty(aSb, "bound_lon1", mBoundLon1);
        GTJsonUtil.addProperty(aSb, "bound_lat2", mBoundLat2);
        GTJsonUtil.addProperty(aSb, "bound_lon2", mBoundLon2);
        GTJsonUtil.addProperty(aSb, "lat", mLat);
        GTJsonUtil.addProperty(aSb, "lon", mLon);
        GTJsonUtil.addProperty(aSb, "length", mLength);
        GTJsonUtil.addProperty(aSb, "min_speed", mMinSpeed);
        GTJsonUtil.addProperty(aSb, "max_speed", mMaxSpeed);
        GTJsonUtil.addProperty(aSb, "min_altitude", mMinAltitude);
        GTJsonUtil.addProperty(aSb, "max_altitude", mMaxAltitude);
        GTJsonUtil.addProperty(aSb, "avg_speed", mAvgSpeed);
        GTJsonUtil.addProperty(aSb, "total_descent", mTotalDescent);
        GTJsonUtil.addProperty(aSb, "total_ascent", mTotalAscent);
        GTJsonUtil.addProperty(aSb, "type", mType);
        GTJsonUtil.addProperty(aSb, "activity", mActivity);
        GTJsonUtil.addProperty(aSb, "description", mDescription);
        GTJsonUtil.addProperty(aSb, "calories", mCalories);
        GTJsonUtil.addProperty(aSb, "cph", mCph);
        GTJsonUtil.addProperty(aSb, "hash", mHash);

        aSb.append("\"coordinates\":[");
        // Each element is followed by a comma and the last one is removed below; with an empty
        // list the last character is '[' so nothing is removed and the output is "coordinates":[].
        for(GTJsonTrackCoordinate i : mCoordinates) {
            i.toJsonString(aSb);
            aSb.append(",");
        }
        GTJsonUtil.removeTrailingComma(aSb);
        // This comma separates the two arrays; segments is written last, so no comma follows it.
        aSb.append("],");

        aSb.append("\"segments\":[");
        for(GTJsonTrackSegment i : mSegments) {
            i.toJsonString(aSb);
            aSb.append(",");
        }
        GTJsonUtil.removeTrailingComma(aSb);
        aSb.append("]");

        aSb.append("}");
    }

    /**
     * Convert this Json track to GTTrack.
     *
     * @return GTTrack if successful, otherwise null.
     */
    public GTTrack toTrack()
    {
        try {
            GTTrack track = SGTTrackManager.createNewTrack(mName);
            // For example a stored 1500 becomes 1,500,000.
            track.setDate(Long.parseLong(mStartTime) * 1000); // seconds -> ms
            // Sections are created first, one per Json segment, so each point's segment index can
            // address its section; two segments give sections 0 and 1.
            for(int i = 0; i < mSegments.size(); ++i) {
                List<GTLocation> section = new ArrayList<GTLocation>();
                track.getData().add(section);
            }

            for(GTJsonTrackCoordinate i : mCoordinates) {
                GTLocation trackpoint = new GTLocation();
                trackpoint.setLatitude(Double.parseDouble(i.mLat));
                trackpoint.setLongitude(Double.parseDouble(i.mLon));
                trackpoint.setAltitude(Double.parseDouble(i.mAltitude));
                // For example 36 km/h becomes 10 m/s.
                trackpoint.setSpeed(Double.parseDouble(i.mSpeed) / 3.6); // kmph -> m/s
                trackpoint.setAcceleration(Double.parseDouble(i.mAcceleration));
                trackpoint.setDirection(Double.parseDouble(i.mHeading));
                trackpoint.setTimeStamp(Long.parseLong(i.mTime) * 1000); // seconds -> ms
                trackpoint.setValidFlag(true);

                // An index outside 0 to segment count minus one throws, and the catch turns it
                // into a null result; so does any missing or non-numeric field above, since
                // parseDouble and parseLong reject null and bad text.
                int index = Integer.parseInt(i.mSegment);
                List<GTLocation> section = track.getData().get(index);
                section.add(trackpoint);
            }

            // Called only once every point is in its section.
            track.buildUpStatistics();

            return track;

        } catch (Exception e) {
            Logger.d("GTJsonTrack.toTrack(): " + e.toString());
        }

        // Reached only when a step above threw; a partly built track is never returned.
        return null;
    }

    /**
     * Convert the given GTTrack to GTJsonTrack.
     *
     * @param aTrack Track to convert.
     * @return GTJsonTrack or null.
     */
    public static GTJsonTrack fromTrack(GTTrack aTrack)
    {
        try {
            // Only name, start time, coordinates and segments are filled; every other field stays
            // null and is left out by toJsonString.
            GTJsonTrack result = new GTJsonTrack();

            result.mName = aTrack.getTrackName();
            // Integer division drops the leftover milliseconds: 1,699,999 ms gives 1699.
            result.mStartTime = Long.toString(aTrack.getDate().getTime() / 1000); // ms -> seconds
            result.mCoordinates = new ArrayList<GTJsonTrackCoordinate>();
            result.mSegments = new ArrayList<GTJsonTrackSegment>();

            for(int i = 0; i < aTrack.getData().size(); ++i) {

                List<GTLocation> section = aTrack.getData().get(i);
                // One empty segment is added per section, even a section with no points, so the
                // segment count matches the section count and toTrack rebuilds the same number of
                // sections.
                GTJsonTrackSegment segment = new GTJsonTrackSegment();

                for(GTLocation j : section) {
                    GTJsonTrackCoordinate coordinate = new GTJsonTrackCoordinate();
                    coordinate.mLat = Double.toString(j.getLatitudeD());
                    coordinate.mLon = Double.toString(j.getLongitudeD());
                    coordinate.mAltitude = Double.toString(j.getAltitude());
                    coordinate.mSpeed = Double.toString(j.getSpeedInKmph()); // m/s -> kmph
                    coordinate.mAcceleration = Double.toString(j.getAcceleration());
                    coordinate.mHeading = Double.toString(j.getDirection());
                    coordinate.mTime = Long.toString(j.getTimeStamp() / 1000); // ms -> seconds
                    // The section's position becomes the point's segment index, the value toTrack
                    // uses to put it back.
                    coordinate.mSegment = Integer.toString(i);

                    result.mCoordinates.add(coordinate);
                }

                result.mSegments.add(segment);
            }

            return result;

        } catch (Exception e) {
            Logger.d("GTJsonTrack.fromTrack(): " + e.toString());
        }

        // Reached only when reading the track threw.
        return null;
    }
}
