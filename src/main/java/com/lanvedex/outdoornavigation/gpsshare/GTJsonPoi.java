package com.lanvedex.outdoornavigation.gpsshare;

import com.lanvedex.outdoornavigation.Logger;
import com.lanvedex.outdoornavigation.map.GTLocation;
import com.lanvedex.outdoornavigation.poi.GTPoi;

import org.json.JSONObject;

/**
 * Poi in Json format.
 *
 */
public class GTJsonPoi
{
    /**
     * Every value is kept as the raw string from Json; numbers are only parsed when converting to
     * GTPoi in toPoi.
     */
    String mId;     // Poi identifier.
    String mUserId; // User identifier.
    String mName; // Waypoint name.
    String mTime; // Waypoint time.
    String mUploadedAt; // Upload time.
    String mIp; // User IP address.
    String mPublic; // Poi visibility.
    String mDescription; // Waypoint description.
    String mLat; // Poi latitude.
    String mLon; // Poi longitude.
    String mAltitude; // Poi altitude.

    /**
     * Parse Json Object holding a Json poi.
     * Returns null if parsing fails.
     *
     * @param aPoi Json object holding a poi.
     * @return Json poi or null.
     */
    public static GTJsonPoi parse(JSONObject aPoi)
    {
        GTJsonPoi poi;

        // All eleven keys are required: a missing key makes getString throw, and the whole poi is
        // returned as null rather than half filled.
        try {
            poi = new GTJsonPoi();
            poi.mId = aPoi.getString("id");
            poi.mUserId = aPoi.getString("user_id");
            poi.mName = aPoi.getString("name");
            poi.mTime = aPoi.getString("time");
            poi.mUploadedAt = aPoi.getString("uploaded_at");
            poi.mIp = aPoi.getString("ip");
            poi.mPublic = aPoi.getString("public");
            poi.mDescription = aPoi.getString("description");
            poi.mLat = aPoi.getString("lat");
            poi.mLon = aPoi.getString("lon");
            poi.mAltitude = aPoi.getString("altitude");

        } catch (Exception e) {
            poi = null;
        }

        return poi;
    }

    /**
     * Append the content as a Json formated string.
     *
     * @param aSb The buffer where Json string is appended.
     */
    public void toJsonString(StringBuilder aSb)
    {
        aSb.append("{");
        GTJsonUtil.addProperty(aSb, "id", mId);
        GTJsonUtil.addProperty(aSb, "user_id", mUserId);
        GTJsonUtil.addProperty(aSb, "name", mName);
        GTJsonUtil.addProperty(aSb, "time", mTime);
        GTJsonUtil.addProperty(aSb, "uploaded_at", mUploadedAt);
        GTJsonUtil.addProperty(aSb, "ip", mIp);
        GTJsonUtil.addProperty(aSb, "public", mPublic);
        GTJsonUtil.addProperty(aSb, "description", mDescription);
        GTJsonUtil.addProperty(aSb, "lat", mLat);
        GTJsonUtil.addProperty(aSb, "lon", mLon);
        GTJsonUtil.addProperty(aSb, "altitude", mAltitude);
        // Every property is followed by a comma, so the last one is stripped before closing the
        // object. Null fields were skipped entirely, so a poi built by fromPoi writes only name,
        // lat, lon and altitude.
        GTJsonUtil.removeTrailingComma(aSb);
        aSb.append("}");
    }

    /**
     * Convert this Json poi to GTPoi.
     *
     * @return GTPoi if successful, otherwise null.
     */
    public GTPoi toPoi()
    {
        GTPoi poi;

        // A null or non-numeric lat, lon or altitude makes parseDouble throw; the error is logged
        // and the result is null.
        try {
            poi = new GTPoi();
            poi.setName(mName);

            GTLocation location = new GTLocation();
            location.setLatitude(Double.parseDouble(mLat));
            location.setLongitude(Double.parseDouble(mLon));
            location.setAltitude(Double.parseDouble(mAltitude));
            poi.setLocation(location);
            // Converted pois are always marked as imported.
            poi.setType(GTPoi.EGTPoiType.IMPORTED_POI);

        } catch (Exception e) {
            Logger.d(e.toString());
            poi = null;
        }

        return poi;
    }

    /**
     * Convert the given GTPoi to GTJsonPoi.
     *
     * @param aPoi Poi to convert.
     * @return GTJsonPoi or null.
     */
    public static GTJsonPoi fromPoi(GTPoi aPoi)
    {
        GTJsonPoi poi;
        try {
            // Only name and position are filled; the other fields stay null and are left out of
            // the Json output.
            poi = new GTJsonPoi();
            poi.mName = aPoi.getName();
            poi.mLat = Double.toString(aPoi.getLocation().getLatitudeD());
            poi.mLon = Double.toString(aPoi.getLocation().getLongitudeD());
            poi.mAltitude = Double.toString(aPoi.getLocation().getAltitude());

        } catch (Exception e) {
            Logger.d(e.toString());
            poi = null;
        }

        return poi;
    }
}
