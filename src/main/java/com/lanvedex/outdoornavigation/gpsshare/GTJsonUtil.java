package com.lanvedex.outdoornavigation.gpsshare;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Json utilities.
 *
 */
public class GTJsonUtil
{
    /**
     * Adds a property to the given string, followed by a comma.
     *
     * @param aSb String where to append.
     * @param aJsonId Property name in json.
     * @param aValue Property value.
     */
    public static void addProperty(StringBuilder aSb, String aJsonId, String aValue)
    {
        // Every call that writes a value leaves a trailing comma, which the caller must strip with
        // removeTrailingComma before closing the object or array.
        addProperty(aSb, aJsonId, aValue, true);
    }

    /**
     * Add a property to the given string. Nothing is added if the value is null.
     *
     * @param aSb String where to append.
     * @param aJsonId Property name in Json format.
     * @param aValue Property value (string/number).
     * @param aComma Adds comma symbol in the end.
     */
    private static void addProperty(StringBuilder aSb,
                                    String aJsonId,
                                    String aValue,
                                    boolean aComma)
    {
        // A null value writes neither the key nor the comma, so unset fields can be passed without
        // checks.
        if(aValue != null) {
            aSb.append("\"" + aJsonId + "\":");
            // Quotes and escapes the value so it stays a valid Json string
            aSb.append(JSONObject.quote(aValue));
            if(aComma) {
                aSb.append(",");
            }
        }
    }

    /**
     * Removes last character from the end of string if it's a comma (,).
     *
     * @param aSb String where to remove the commas.
     */
    public static void removeTrailingComma(StringBuilder aSb)
    {
        // At most one comma is removed, and only when it is the very last character.
        int length = aSb.length();
        if(length > 0) {
            if(aSb.charAt(length - 1) == ',') {
                aSb.deleteCharAt(length - 1);
            }
        }
    }

    /**
     * Gets a property from the Json object.
     *
     * @param aObj Json object.
     * @param aProperty Name of the property to get.
     * @return Property. If property does not exist then null.
     */
    public static String getProperty(JSONObject aObj, String aProperty)
    {
        String retVal = null;

        // Only JSONException is caught, so a missing key gives null, while a null aObj still
        // throws.
        try {
            retVal = aObj.getString(aProperty);
        } catch (JSONException e) {}

        return retVal;
    }
}
