/*
 * Accumulates trip statistics from a stream of location fixes: distance, total, moving and stopped
 * time, the split into ascent, descent and flat stretches, speeds, acceleration, altitude
 * extremes, timed 0–100 and 80–120 km/h runs, and sunrise and sunset. addNextPoint does the main
 * work. It compares each fix with the last fix it processed (mLastCoord) and with a separate
 * elevation anchor (mLastAlt) that moves only when a climb or descent segment qualifies.
 * updateETA_ETE separately keeps a running speed average and the distance along the active route
 * for ETE and ETA. getValueAsString, getUnitAsString and isValueUdpated expose each value per tool
 * type, and the state is persisted through XML and two binary layouts whose read order mirrors
 * their write order.
 */
package com.lanvedex.outdoornavigation.common;

import android.content.Context;
import android.text.format.DateFormat;

import com.lanvedex.outdoornavigation.Logger;
import com.lanvedex.outdoornavigation.R;
import com.lanvedex.outdoornavigation.map.GTLocation;
import com.lanvedex.outdoornavigation.route.GTRoute;
import com.lanvedex.outdoornavigation.route.SGTRouteManager;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

/**
 * Trip computed data
 */
public class GTTripComputerData implements IGTXmlParser, IGTXmlSerializer, IGTFileOperator
{
    /**
     * Detect new point when device is potentionally stopped for this period (in ms).
     */
    private final static long mTimeGap = 600000;

    /**
     * Elevation upper limit.
     */
    private final static double mElevationLimit = 12;

    /**
     * Route manager access object.
     */
    private final static SGTRouteManager mRouteMgr = SGTRouteManager.getInstance();

    /**
     * Settings singleton, fetched in the constructor and used by every unit conversion, length
     * format and coordinate format below.
     */
    private SGTSettings mSettings = null;

    /**
     * Last fix processed by addNextPoint. It starts invalid, so the first fix takes the
     * first-point branch; after that, every time gap and point-to-point distance is measured from
     * it.
     */
    private GTLocation mLastCoord = null;
    /**
     * Anchor for the elevation statistics. It moves to the new fix only when an ascent or descent
     * segment is counted, when movement resumes from standstill, or after a gap of at least
     * mTimeGap. Segment distance and time are therefore measured from the anchor, not from the
     * previous fix.
     */
    private GTLocation mLastAlt = null;

    /**
     * Sum of the gaps ending in a fix with positive speed. mMovingAvgSpeed divides mTripLength by
     * it.
     */
    private GTTimeSpan mMovingTime = null;
    private double mMovingAvgSpeed = 0.0; // [km/h]
    /**
     * Sum of every accepted point-to-point distance between 0 and 5000 m. It grows even while the
     * device counts as stopped.
     */
    private double mTripLength = 0;       // [meters]
    /**
     * Slope in degrees between the elevation anchor and the latest fix, from asin(rise /
     * distance).
     */
    private double mTilt = 0;

    /**
     * Set as a side effect of suntimes. While a flag is false, the value string shows 00:00:00,
     * the unit string is empty and isValueUdpated reports no update.
     */
    private boolean mSunRiseValid = false;
    private boolean mSunSetValid = false;
    private Date mSunRise = null;
    private Date mSunSet = null;

    /**
     * Elevation totals use a 1 m dead band between consecutive fixes. The distance, rate and time
     * totals count only qualifying segments measured from mLastAlt.
     */
    private double mAscentElevation  = 0.0;  // [meters]
    private double mAscentDist       = 0.0;  // [meters]
    /**
     * Percentage of mTripLength spent in counted ascent segments.
     */
    private double mAscentRate       = 0.0;  // [%]
    private GTTimeSpan mAscentTime = null;

    private double mDescentElevation = 0.0;  // [meters]
    private double mDescentDist      = 0.0;  // [meters]
    private double mDescentRate      = 0.0;  // [%]
    private GTTimeSpan mDescentTime = null;

    /**
     * Flat distance and time are remainders: the trip totals minus the ascent and descent parts.
     */
    private double mFlatDist         = 0.0;  // [meters]
    private double mFlatRate         = 0.0;  // [%]
    private GTTimeSpan mFlatTime = null;

    /**
     * Climb rate in m/s, positive when altitude rises. The display multiplies it by 3.6 before
     * converting units.
     */
    private double mVerticalSpeed    = 0.0;  // [m/s]

    /**
     * Total time includes every positive gap between fixes, including long pauses. Stopped time is
     * derived as total minus moving.
     */
    private GTTimeSpan mTotalTime   = null;
    private GTTimeSpan mStoppedTime = null;
    private double mAverageSpeed = 0.0; // [km/h]

    /**
     * Flags that mark a timing run as armed. Any fix at or below the lower speed sets the flag and
     * restarts the stamp, so a run is timed from the last slow fix.
     */
    private boolean	mAccFrom0to100prg = false;
    private boolean	mAccFrom80to120prg = false;
    /**
     * Timestamps in the same units as GTLocation.getTimeStamp, taken from the fix that last armed
     * each run.
     */
    private long mAccFrom0to100st = 0;
    private long mAccFrom80to120st = 0;

    /**
     * Durations of the last completed 0–100 and 80–120 km/h runs.
     */
    private GTTimeSpan mAccFrom0to100 = null;
    private GTTimeSpan mAccFrom80to120 = null;

    /**
     * Maximum speed in km/h, taken only from fixes that pass the movement test. It also caps both
     * average speeds.
     */
    private double mMaxSpeed       = 0.0;  // [km/h]
    private double mAcceleration   = 0.0;  // [m/s2]
    /**
     * Extremes start at 0.0, so the maximum only records positive readings and the minimum only
     * negative ones.
     */
    private double mMaxAcceleration = 0.0;  // [m/s2]
    private double mMinAcceleration = 0.0;  // [m/s2]
    /**
     * Altitude extremes, seeded from the first fix of a record so they are not pinned at zero.
     */
    private double mMaxAlt         = 0.0;  // [meters]
    private double mMinAlt         = 0.0;  // [meters]

    // Variables for ETE calculations
    private double mSpeedForET  = 0.0;
    /**
     * Distance to the route target as returned by GTRoute.calculateDistance. It is zero when no
     * navigation runs.
     */
    private double mDistForET   = 0.0;
    /**
     * Holds the running sum of non-zero speeds, not an average. Divided by mSpeedCntForET it gives
     * mSpeedForET.
     */
    private double mAvgSpeedForET = 0.0;
    /**
     * Count of non-zero speed samples added to mAvgSpeedForET, kept as a double so the division
     * stays floating-point.
     */
    private double mSpeedCntForET = 0.0;

    /**
     * Constructor.
     */
    public GTTripComputerData() {
        super();

        // Cached once per instance. Unit changes still apply because each conversion asks the
        // settings object at call time.
        mSettings = SGTSettings.getInstance();

        // Both anchors start with the valid flag cleared, so addNextPoint treats the first fix as
        // the start of a record.
        mLastCoord = new GTLocation();
        mLastCoord.setValidFlag(false);

        mLastAlt = new GTLocation();
        mLastAlt.setValidFlag(false);

        // All time spans are allocated once and later mutated in place by copyFrom, reset,
        // parseXml and the loaders. Code holding one of them sees later changes.
        mMovingTime = new GTTimeSpan();

        // Placeholders only. The sun times mean something only after suntimes has run and set the
        // valid flags.
        mSunRise = new Date();
        mSunSet = new Date();

        mAscentTime = new GTTimeSpan();
        mDescentTime = new GTTimeSpan();
        mFlatTime = new GTTimeSpan();
        mTotalTime = new GTTimeSpan();
        mStoppedTime = new GTTimeSpan();

        mAccFrom0to100 = new GTTimeSpan();
        mAccFrom80to120 = new GTTimeSpan();

        mAvgSpeedForET = 0.0;
    }

    /** Copy object to own instance.
     *
     * @param aObject  GTTripComputerData reference to copy from
     */
    public void copyFrom(final GTTripComputerData aObject)
    {
        // Values are copied through each member's own copyFrom rather than by assigning
        // references, so this object keeps its own member instances. isValueUdpated relies on such
        // a separate snapshot of an earlier state.
        mLastCoord.copyFrom(aObject.mLastCoord);
        mLastAlt.copyFrom(aObject.mLastAlt);
        mMovingTime.copyFrom(aObject.mMovingTime);
        mMovingAvgSpeed = aObject.mMovingAvgSpeed;
        mTripLength = aObject.mTripLength;
        mTilt = aObject.mTilt;

        mSunRiseValid = aObject.mSunRiseValid;
        mSunSetValid = aObject.mSunSetValid;
        // New Date objects are created for the sun times because suntimes replaces them rather
        // than mutating them.
        mSunRise = new Date(aObject.mSunRise.getTime());
        mSunSet = new Date(aObject.mSunSet.getTime());

        mAscentElevation = aObject.mAscentElevation;
        mAscentDist = aObject.mAscentDist;
        mAscentRate = aObject.mAscentRate;
        mAscentTime.copyFrom(aObject.mAscentTime);

        mDescentElevation = aObject.mDescentElevation;
        mDescentDist = aObject.mDescentDist;
        mDescentRate = aObject.mDescentRate;
        mDescentTime.copyFrom(aObject.mDescentTime);

        mFlatDist = aObject.mFlatDist;
        mFlatRate = aObject.mFlatRate;
        mFlatTime.copyFrom(aObject.mFlatTime);

        mVerticalSpeed = aObject.mVerticalSpeed;

        mTotalTime.copyFrom(aObject.mTotalTime);
        mStoppedTime.copyFrom(aObject.mStoppedTime);
        mAverageSpeed = aObject.mAverageSpeed;

        mAccFrom0to100prg = aObject.mAccFrom0to100prg;
        mAccFrom80to120prg = aObject.mAccFrom80to120prg;
        mAccFrom0to100st = aObject.mAccFrom0to100st;
        mAccFrom80to120st = aObject.mAccFrom80to120st;

        mAccFrom0to100.copyFrom(aObject.mAccFrom0to100);
        mAccFrom80to120.copyFrom(aObject.mAccFrom80to120);

        mMaxSpeed = aObject.mMaxSpeed;
        mAcceleration = aObject.mAcceleration;
        mMaxAcceleration = aObject.mMaxAcceleration;
        mMinAcceleration = aObject.mMinAcceleration;
        mMaxAlt = aObject.mMaxAlt;
        mMinAlt = aObject.mMinAlt;

        mSpeedForET = aObject.mSpeedForET;
        mDistForET =aObject.mDistForET;
        mAvgSpeedForET = aObject.mAvgSpeedForET;
        mSpeedCntForET = aObject.mSpeedCntForET;
    }

    /**
     * Calls reset on the locations and time spans and zeroes the scalar statistics and the ETE
     * sums. The measured 0–100 and 80–120 durations, their start stamps and the sun Date values
     * are left as they are; only the sun flags are cleared, so the sun values read as unset.
     */
    public void reset() {
        mLastCoord.reset();
        mLastAlt.reset();
        mMovingTime.reset();

        mMovingAvgSpeed = 0;
        mTripLength = 0;
        mTilt = 0;

        mAscentElevation = 0.0;
        mAscentDist      = 0.0;
        mAscentRate      = 0.0;
        mAscentTime.reset();

        mDescentElevation = 0.0;
        mDescentDist      = 0.0;
        mDescentRate      = 0.0;
        mDescentTime.reset();

        mFlatDist         = 0.0;
        mFlatRate         = 0.0;
        mFlatTime.reset();

        mAcceleration    = 0.0;
        mVerticalSpeed    = 0.0;
        mTotalTime.reset();
        mStoppedTime.reset();
        mAverageSpeed = 0.0;

        mAccFrom0to100prg  = false;
        mAccFrom80to120prg = false;

        mMaxSpeed       = 0.0;
        mAcceleration   = 0.0;
        mMaxAcceleration = 0.0;
        mMinAcceleration = 0.0;
        mMaxAlt         = 0.0;
        mMinAlt         = 0.0;

        mSunRiseValid = false;
        mSunSetValid = false;

        // Variables for ETE calculations
        mSpeedForET  = 0.0;
        mDistForET   = 0.0;
        mAvgSpeedForET = 0.0;
        mSpeedCntForET = 0.0;
    }

    /** Check old and new object if value has been updated
     *
     * @param aType EGTToolType For which value we want to know if has been udpated
     * @param aPrevData GTTripComputerData Reference to previous calculation object
     * @return bool Flag if value has been updated
     */
    public boolean isValueUdpated(final EGTToolType aType, final GTTripComputerData aPrevData)
    {
        // Starts as true, so any case without its own comparison reports an update. Comparisons
        // use exact double equality, so any change at all counts.
        boolean result = true;

        switch (aType)
        {
            case Tool_Sunrise:
                if (mSunRiseValid == true) {
                    // An update is reported only when the current time differs from the previous
                    // one by more than 60000 ms (one minute), in either direction.
                    long diff = Math.abs(aPrevData.mSunRise.getTime() - mSunRise.getTime());
                    if (diff>60000) {
                        result = true;
                    } else {
                        result = false;
                    }
                } else {
                    result = false;
                }
                break;

            case Tool_Sunset:
                // Same one-minute rule as sunrise. An invalid sunset is never reported as updated.
                if (mSunSetValid == true) {
                    long diff = Math.abs(aPrevData.mSunSet.getTime() - mSunSet.getTime());
                    if (diff>60000) {
                        result = true;
                    } else {
                        result = false;
                    }
                } else {
                    result = false;
                }
                break;


            case Tool_AscElev:
                // For plain numeric tools, an update is reported when the value differs in any way
                // from the previous snapshot.
                if (aPrevData.mAscentElevation == mAscentElevation) {
                    result = false;
                }
                break;

            case Tool_AscDist:
                if (aPrevData.mAscentDist == mAscentDist) {
                    result = false;
                }
                break;

            case Tool_AscRate:
                if (aPrevData.mAscentRate == mAscentRate) {
                    result = false;
                }
                break;

            case Tool_AscTime:
                // Time spans are compared in whole seconds, so sub-second growth is not reported
                // as an update.
                if (aPrevData.mAscentTime.getTotalSeconds() == mAscentTime.getTotalSeconds()) {
                    result = false;
                }
                break;


            case Tool_DescElev:
                if (aPrevData.mDescentElevation == mDescentElevation) {
                    result = false;
                }
                break;

            case Tool_DescDist:
                if (aPrevData.mDescentDist == mDescentDist) {
                    result = false;
                }
                break;

            case Tool_DescRate:
                if (aPrevData.mDescentRate == mDescentRate) {
                    result = false;
                }
                break;

            case Tool_DescTime:
                if (aPrevData.mDescentTime.getTotalSeconds() == mDescentTime.getTotalSeconds()) {
                    result = false;
                }
                break;

            case Tool_FlatDist:
                if (aPrevData.mFlatDist == mFlatDist) {
                    result = false;
                }
                break;

            case Tool_FlatRate:
                if (aPrevData.mFlatRate == mFlatRate) {
                    result = false;
                }
                break;

            case Tool_FlatTime:
                if (aPrevData.mFlatTime.getTotalSeconds() == mFlatTime.getTotalSeconds()) {
                    result = false;
                }
                break;

            case Tool_Distance:
                if (aPrevData.mTripLength == mTripLength) {
                    result = false;
                }
                break;

            case Tool_Altitude:
                // Current altitude, speed, latitude and longitude are read from the last processed
                // fix rather than from separate fields.
                if (aPrevData.mLastCoord.getAltitude() == mLastCoord.getAltitude()) {
                    result = false;
                }
                break;

            case Tool_AltitudeMax:
                if (aPrevData.mMaxAlt == mMaxAlt) {
                    result = false;
                }
                break;

            case Tool_AltitudeMin:
                if (aPrevData.mMinAlt == mMinAlt) {
                    result = false;
                }
                break;

            case Tool_Speed:
                if (aPrevData.mLastCoord.getSpeed() == mLastCoord.getSpeed()) {
                    result = false;
                }
                break;

            case Tool_SpeedAvg:
                if (aPrevData.mAverageSpeed == mAverageSpeed) {
                    result = false;
                }
                break;

            // These cases leave result at true, so these tools are always reported as updated.
            case Tool_SpeedMax:
            case Tool_SpeedMovAvg:
            case Tool_TimeTotal:
            case Tool_TimeMoving:
            case Tool_TimeStopped:
            case Tool_ETE:
            case Tool_ETA:
                break;

            case Tool_SpeedVert:
                if (aPrevData.mVerticalSpeed == mVerticalSpeed) {
                    result = false;
                }
                break;

            case Tool_Acceleration:
                if (aPrevData.mAcceleration == mAcceleration) {
                    result = false;
                }
                break;

            case Tool_AccelMax:
                if (aPrevData.mMaxAcceleration == mMaxAcceleration) {
                    result = false;
                }
                break;

            case Tool_AccelMin:
                if (aPrevData.mMinAcceleration == mMinAcceleration) {
                    result = false;
                }
                break;

            case Tool_Accel0To100:
                if (aPrevData.mAccFrom0to100.getTotalSeconds() == mAccFrom0to100.getTotalSeconds()) {
                    result = false;
                }
                break;

            case Tool_Accel80To120:
                if (aPrevData.mAccFrom80to120.getTotalSeconds() == mAccFrom80to120.getTotalSeconds()) {
                    result = false;
                }
                break;

            case Tool_Latitude:
                if (aPrevData.mLastCoord.getLatitude() == mLastCoord.getLatitude()) {
                    result = false;
                }
                break;

            case Tool_Longitude:
                if (aPrevData.mLastCoord.getLongitude() == mLastCoord.getLongitude()) {
                    result = false;
                }
                break;

            case Tool_Tilt:
                if (aPrevData.mTilt == mTilt) {
                    result = false;
                }
                break;


            // Tool types not listed here are never reported as updated.
            default:
                result = false;
                break;
        } /* End switch */

        return result;
    }


    /** Get status value as formatted text string. Units defined in SGTSettings are used.
     *
     * @param aContext Reference to instance of this activity
     * @param aType EGTToolType Which value we want to get
     * @return String Formatted string with value
     */
    public String getValueAsString(final Context aContext, final EGTToolType aType)
    {
        // Each case converts the stored metric value into the unit chosen in settings. Unknown
        // types yield an empty string.
        String value = "";

        switch (aType)
        {
            case Tool_Sunrise:
                if (mSunRiseValid == true) {
                    // Formats the sun time as a 24-hour clock string. The date part is returned
                    // separately by getUnitAsString.
                    value = (String) android.text.format.DateFormat.format("kk:mm:ss", mSunRise);
                } else {
                    value = "00:00:00";
                }
                break;

            case Tool_Sunset:
                if (mSunSetValid == true) {
                    value = (String) android.text.format.DateFormat.format("kk:mm:ss", mSunSet);
                } else {
                    value = "00:00:00";
                }
                break;

            case Tool_AscElev:
                // convertUnitAltitude returns a long, so altitudes are shown as whole numbers in
                // the selected unit.
                value = String.format("%d", convertUnitAltitude(mAscentElevation));
                break;

            case Tool_AscDist:
                // Distances are formatted by SGTUtils in the settings length unit. The matching
                // unit label comes from getCorrectUnitLength with the same value, so both choose
                // the unit from that value.
                value = getFormattedLengthNoUnit(mAscentDist);
                break;

            case Tool_AscRate:
                value = String.format("%.0f", mAscentRate);
                break;

            case Tool_AscTime:
                value = mAscentTime.formatHHMMSS();
                break;

            case Tool_DescElev:
                value = String.format("%d", convertUnitAltitude(mDescentElevation));
                break;

            case Tool_DescDist:
                value = getFormattedLengthNoUnit(mDescentDist);
                break;

            case Tool_DescRate:
                value = String.format("%.0f", mDescentRate);
                break;

            case Tool_DescTime:
                value = mDescentTime.formatHHMMSS();
                break;

            case Tool_FlatDist:
                value = getFormattedLengthNoUnit(mFlatDist);
                break;

            case Tool_FlatRate:
                value = String.format("%.0f", mFlatRate);
                break;

            case Tool_FlatTime:
                value = mFlatTime.formatHHMMSS();
                break;

            case Tool_Distance:
                value = getFormattedLengthNoUnit(mTripLength);
                break;

            case Tool_Altitude:
                value = String.format("%d", convertUnitAltitude(mLastCoord.getAltitude()));
                break;

            case Tool_AltitudeMax:
                value = String.format("%d", convertUnitAltitude(mMaxAlt));
                break;

            case Tool_AltitudeMin:
                value = String.format("%d", convertUnitAltitude(mMinAlt));
                break;

            case Tool_Speed:
                value = String.format("%d", convertUnitSpeed(mLastCoord.getSpeedInKmph()));
                break;

            case Tool_SpeedAvg:
                value = String.format("%d", convertUnitSpeed(mAverageSpeed));
                break;

            case Tool_SpeedMax:
                value = String.format("%d", convertUnitSpeed(mMaxSpeed));
                break;

            case Tool_SpeedMovAvg:
                value = String.format("%d", convertUnitSpeed(mMovingAvgSpeed));
                break;

            case Tool_SpeedVert:
                // Vertical speed is stored in m/s; multiplying by 3.6 gives the km/h value that
                // convertUnitSpeed is fed everywhere else. For example, 2 m/s becomes 7.2 km/h
                // before conversion.
                value = String.format("%d", convertUnitSpeed(mVerticalSpeed*3.6));
                break;

            case Tool_Acceleration:
                value = String.format("%.2f", convertUnitAccel(mAcceleration));
                break;

            case Tool_AccelMax:
                value = String.format("%.2f", convertUnitAccel(mMaxAcceleration));
                break;

            case Tool_AccelMin:
                value = String.format("%.2f", convertUnitAccel(mMinAcceleration));
                break;

            case Tool_Accel0To100:
                // Whole seconds are shown only while the armed flag is set and the stored duration
                // is at least one second; otherwise the text is N/A.
                if ((mAccFrom0to100prg == true)&&(mAccFrom0to100.getTotalSeconds()>=1)) {
                    value = String.format("%d", mAccFrom0to100.getTotalSeconds());
                } else {
                    value = String.format("N/A");
                }
                break;

            case Tool_Accel80To120:
                if ((mAccFrom80to120prg == true)&&(mAccFrom80to120.getTotalSeconds()>=1)) {
                    value = String.format("%d", mAccFrom80to120.getTotalSeconds());
                } else {
                    value = String.format("N/A");
                }
                break;

            case Tool_TimeTotal:
                value = mTotalTime.formatHHMMSS();
                break;

            case Tool_TimeMoving:
                value = mMovingTime.formatHHMMSS();
                break;

            case Tool_TimeStopped:
                value = mStoppedTime.formatHHMMSS();
                break;

            case Tool_Latitude:
                // Latitude and longitude come from mLastCoord as int values and are formatted
                // according to the coordinate type in settings.
                value = formatCoordinate(mLastCoord.getLatitude(), true, aContext);
                break;

            case Tool_Longitude:
                value = formatCoordinate(mLastCoord.getLongitude(), false, aContext);
                break;

            case Tool_Tilt:
                // Tilt is shown in degrees with two decimals and a degree sign.
                value = String.format("%.2f\u00b0", mTilt);
                break;

            case Tool_ETE:
                // ETE and ETA use the averaged speed and the route distance from updateETA_ETE.
                // Both are zero when no navigation is active.
                value = SGTUtils.getFormattedETE(mSpeedForET, mDistForET);
                break;

            case Tool_ETA:
                value = SGTUtils.getFormattedETA_Time(mSpeedForET, mDistForET);
                break;


            default:
                value="";
                break;
        } /* End switch */

        return value;
    }

    /** Get formatted unit value as string. Units defined in SGTSettings are used.
     *
     * @param aContext Reference to instance of this activity
     * @param aType EGTToolType Which value we want to get
     * @return String Unit representation or empty
     */
    public String getUnitAsString(final Context aContext, final EGTToolType aType)
    {
        String unit = "";
        // The locale date format from the Context supplies the date shown as the unit of sunrise,
        // sunset and ETA.
        java.text.DateFormat df = DateFormat.getDateFormat(aContext);

        // Localised words for day counts and seconds, loaded on every call whatever the type.
        String oneDay = aContext.getResources().getString(R.string.Unit_DAY_ONE);
        String moreDay = aContext.getResources().getString(R.string.Unit_DAY_MORE);
        String seconds = aContext.getResources().getString(R.string.Unit_SECOND);

        switch (aType)
        {

            case Tool_Sunrise:
                if (mSunRiseValid == true) {
                    unit = df.format(mSunRise);
                } else {
                    unit="";
                }
                break;

            case Tool_Sunset:
                if (mSunSetValid == true) {
                    unit = df.format(mSunSet);
                } else {
                    unit="";
                }
                break;

            case Tool_AscElev:
                unit = mSettings.getCurrentUnitAltitude(aContext);
                break;

            case Tool_AscDist:
                unit = getCorrectUnitLength(aContext, mAscentDist);
                break;

            case Tool_AscRate:
                unit = "%";
                break;

            case Tool_AscTime:
                // The unit of a duration is a day count built from the singular and plural day
                // words, since the value string shows only hours, minutes and seconds.
                unit = mAscentTime.formatTotalDays(oneDay, moreDay);
                break;

            case Tool_DescElev:
                unit = mSettings.getCurrentUnitAltitude(aContext);
                break;

            case Tool_DescDist:
                unit = getCorrectUnitLength(aContext, mDescentDist);
                break;

            case Tool_DescRate:
                unit = "%";
                break;

            case Tool_DescTime:
                unit = mDescentTime.formatTotalDays(oneDay, moreDay);
                break;

            case Tool_FlatDist:
                unit = getCorrectUnitLength(aContext, mFlatDist);
                break;

            case Tool_FlatRate:
                unit = "%";
                break;

            case Tool_FlatTime:
                unit = mFlatTime.formatTotalDays(oneDay, moreDay);
                break;

            case Tool_Distance:
                unit = getCorrectUnitLength(aContext, mTripLength);
                break;

            case Tool_Altitude:
                unit = mSettings.getCurrentUnitAltitude(aContext);
                break;

            case Tool_AltitudeMax:
                unit = mSettings.getCurrentUnitAltitude(aContext);
                break;

            case Tool_AltitudeMin:
                unit = mSettings.getCurrentUnitAltitude(aContext);
                break;

            case Tool_Speed:
                unit = mSettings.getCurrentUnitSpeed(aContext);
                break;

            case Tool_SpeedAvg:
                unit = mSettings.getCurrentUnitSpeed(aContext);
                break;

            case Tool_SpeedMax:
                unit = mSettings.getCurrentUnitSpeed(aContext);
                break;

            case Tool_SpeedMovAvg:
                unit = mSettings.getCurrentUnitSpeed(aContext);
                break;

            case Tool_SpeedVert:
                unit = mSettings.getCurrentUnitSpeed(aContext);
                break;

            case Tool_Acceleration:
                unit = mSettings.getCurrentUnistAccel(aContext);
                break;

            case Tool_AccelMax:
                unit = mSettings.getCurrentUnistAccel(aContext);
                break;

            case Tool_AccelMin:
                unit = mSettings.getCurrentUnistAccel(aContext);
                break;

            case Tool_Accel0To100:
                // The seconds label is shown under the same condition as the number in
                // getValueAsString, so value and unit stay paired.
                if ((mAccFrom0to100prg == true)&&(mAccFrom0to100.getTotalSeconds()>=1)) {
                    unit = seconds;
                } else {
                    unit = "";
                }
                break;

            case Tool_Accel80To120:
                if ((mAccFrom80to120prg == true)&&(mAccFrom80to120.getTotalSeconds()>=1)) {
                    unit = seconds;
                } else {
                    unit = "";
                }
                break;

            case Tool_TimeTotal:
                unit = mTotalTime.formatTotalDays(oneDay, moreDay);
                break;

            case Tool_TimeMoving:
                unit = mMovingTime.formatTotalDays(oneDay, moreDay);
                break;

            case Tool_TimeStopped:
                unit = mStoppedTime.formatTotalDays(oneDay, moreDay);
                break;

            case Tool_Latitude:
                unit = "";
                break;

            case Tool_Longitude:
                unit = "";
                break;

            case Tool_Tilt:
                unit="";
                break;

            case Tool_ETE:
                unit="";
                break;

            case Tool_ETA:
                // ETA is split into a time in the value string and a date here, both from the same
                // speed and distance.
                unit = SGTUtils.getFormattedETA_Date(mSpeedForET, mDistForET, df);
                break;

            default:
                break;
        } /* End switch */

        return unit;
    }

    /** Process next location point and update trip statistics.
     *
     * @param aGeoLocation GTLocation geographical location to process
     * @param ComputeSetRise boolean Flag if sunrise and sunset should be computed
     * @return boolean False for the first point of a record, true otherwise
     */
    public boolean addNextPoint(GTLocation aGeoLocation, boolean ComputeSetRise) {
        // Returns false only for the first fix of a record. Duplicate or older fixes and rejected
        // jumps still return true.
        boolean result =false;


        // Both anchors must be valid; otherwise the fix seeds the record in the final else branch.
        if ((mLastCoord.isValid())&&(mLastAlt.isValid())) {
            // Gap in timestamp units since the last processed fix. All later time sums treat it as
            // milliseconds.
            long timeGap = (aGeoLocation.getTimeStamp()-mLastCoord.getTimeStamp());

            // A zero or negative gap means a repeated or out-of-order fix. It is ignored without
            // touching any state.
            if (timeGap > 0) {
                // Total time grows before the distance check, so even a rejected jump adds its
                // gap.
                mTotalTime.addMilliseconds(timeGap);
                //Add the route length and check the next speed
                double currDistance = SGTUtils.distance(
                        mLastCoord.getLatitudeD(),
                        mLastCoord.getLongitudeD(),
                        aGeoLocation.getLatitudeD(),
                        aGeoLocation.getLongitudeD(),
                        (byte) 1,
                        mLastCoord.getAltitude(),
                        aGeoLocation.getAltitude());

                // A distance below 0 or above 5000 m is treated as a jump. It is logged and only
                // mLastCoord moves, so no distance, time or elevation statistics are taken from
                // it.
                if (!(currDistance<0)&&!(currDistance>5000))
                {
                    // After the distance is added, the fix counts as movement when speed just
                    // dropped to zero, speed is positive, or more than 50 m were covered, and the
                    // gap is under mTimeGap. A 120 s gap with 60 m at speed 0 qualifies; a 700 000
                    // ms gap never does.
                    mTripLength = mTripLength + currDistance;

                    //Check if we change the speed from greater zero to zero, we are
                    // no longer moving. Unless we have huge movement and speed is zero
                    if ((((mLastCoord.getSpeed()!=0) && ( aGeoLocation.getSpeed() == 0)) || (aGeoLocation.getSpeed()>0) || (currDistance > 50)) && (timeGap<mTimeGap)) {

                            //Increase the time when we have a speed
                            if (aGeoLocation.getSpeed() > 0) {
                                // A stop fix with speed 0 passes the movement test but adds
                                // nothing to moving time.
                                mMovingTime.addMilliseconds(timeGap);
                            }

                            //Check if we are continue on moving or we stopped
                            if ((mLastCoord.getSpeed() == 0)&&(aGeoLocation.getSpeed() > 0)) {
                                // When movement resumes from standstill, the elevation anchor
                                // moves to this fix and the averages and slope statistics wait for
                                // the next fix.
                                mLastAlt.copyFrom(aGeoLocation);
                            } else {

                                // m/s times 3.6 gives km/h. For example, 1200 m over 600 moving
                                // seconds gives 7.2 km/h. The result is capped at mMaxSpeed, which
                                // also replaces an infinite quotient from zero moving time.
                                mMovingAvgSpeed = (mTripLength / mMovingTime.getTotalSeconds())*3.6;
                                if (mMovingAvgSpeed > mMaxSpeed) {
                                    mMovingAvgSpeed = mMaxSpeed;
                                }

                                // Divisor of the elevation limit, growing with the current speed (max 3 above 40 km/h)
                                double lCheckElev;
                                // Distance from the elevation anchor to this fix, using the same
                                // SGTUtils.distance mode and altitudes as the trip distance. It is
                                // used both for the slope and for segment distance.
                                double currAltDistance = SGTUtils.distance(
                                        mLastAlt.getLatitudeD(),
                                        mLastAlt.getLongitudeD(),
                                        aGeoLocation.getLatitudeD(),
                                        aGeoLocation.getLongitudeD(),
                                        (byte) 1,
                                        mLastAlt.getAltitude(),
                                        aGeoLocation.getAltitude());

                                // Tilt keeps its previous value when the anchor distance is zero.
                                // For example, a 10 m rise over 100 m gives asin(0.1), about
                                // 5.74°.
                                if (currAltDistance> 0) {
                                    double tiltASin = (aGeoLocation.getAltitude()-mLastAlt.getAltitude())/currAltDistance;

                                    // The ratio is clamped to 1 so asin stays defined for a climb
                                    // larger than the measured distance.
                                    if (tiltASin>1) {tiltASin=1;};
                                    mTilt = SGTUtils.toDegrees(Math.asin(tiltASin));
                                }
                                // The divisor grows with speed, 1 + v/25 up to 40 km/h and 3
                                // above. The climb threshold mElevationLimit / lCheckElev is 12 m
                                // at standstill, about 6.67 m at 20 km/h and 4 m above 40 km/h.
                                if (aGeoLocation.getSpeedInKmph() > 40) {
                                    lCheckElev = 3;
                                } else {
                                    lCheckElev = 1.0 + ((aGeoLocation.getSpeedInKmph()) / 25.0);
                                }

                                // Elevation totals use consecutive fixes with a 1 m dead band.
                                // Going from 100 to 101.5 m adds 1.5 m of ascent; going from 100
                                // to 100.8 m adds nothing.
                                if (aGeoLocation.getAltitude() - mLastCoord.getAltitude() > 1) {
                                    mAscentElevation += aGeoLocation.getAltitude() - mLastCoord.getAltitude();
                                } else {
                                    if (aGeoLocation.getAltitude() - mLastCoord.getAltitude() < -1) {
                                        mDescentElevation += mLastCoord.getAltitude() - aGeoLocation.getAltitude();
                                    }
                                }

                                // A climb since the anchor above the threshold, with a tilt above
                                // 1°, counts the anchor-to-fix distance and time as ascent. The
                                // anchor then moves here, so the next segment starts from this
                                // fix.
                                if (aGeoLocation.getAltitude() - mLastAlt.getAltitude() > mElevationLimit / lCheckElev && mTilt > 1) {
                                    // The elevation difference is proober use it for statistic
                                    mAscentDist += currAltDistance;
                                    mAscentTime.addMilliseconds(aGeoLocation.getTimeStamp()-mLastAlt.getTimeStamp());
                                    mLastAlt.copyFrom(aGeoLocation);
                                }

                                // Mirror of the ascent rule: a drop since the anchor above the
                                // threshold, with a tilt below -1°, counts as descent and moves
                                // the anchor.
                                if (mLastAlt.getAltitude()- aGeoLocation.getAltitude() > mElevationLimit/lCheckElev && mTilt < -1) {
                                    // The elevation difference is proober use it for statistic
                                    mDescentDist += currAltDistance;
                                    mDescentTime.addMilliseconds(aGeoLocation.getTimeStamp()-mLastAlt.getTimeStamp());
                                    mLastAlt.copyFrom(aGeoLocation);
                                }
                                // Rates are percentages of the whole trip length. For example, 300
                                // m of counted ascent in a 2000 m trip gives 15 %.
                                mAscentRate = (mAscentDist / mTripLength)*100.0;
                                mDescentRate = (mDescentDist / mTripLength)*100.0;

                                // Flat distance is only written when the remainder is positive;
                                // otherwise it keeps its previous value.
                                if ((mTripLength -mAscentDist-mDescentDist) > 0) {
                                    mFlatDist = mTripLength -mAscentDist-mDescentDist;
                                }
                                // Flat rate is the percentage left after ascent and descent,
                                // computed without a positive check.
                                mFlatRate = 100.0 - mAscentRate - mDescentRate;

                                if ((mTotalTime.getTotalTime()-mAscentTime.getTotalTime()-mDescentTime.getTotalTime())>0) {
                                    // Flat time is total time minus ascent and descent time,
                                    // written only while that remainder is positive.
                                    mFlatTime.setMilliseconds(mTotalTime.getTotalTime()-mAscentTime.getTotalTime()-mDescentTime.getTotalTime());
                                }
                            }

                            // Update maximum speed if necessary
                            if (mMaxSpeed < aGeoLocation.getSpeedInKmph()) {
                                // Maximum speed is only taken from fixes that pass the movement
                                // test, so a jump or a long gap cannot raise it.
                                mMaxSpeed = aGeoLocation.getSpeedInKmph();
                            }

                            // Compute Vertical speed
                            long gapMsL = (mLastCoord.getTimeStamp()-aGeoLocation.getTimeStamp());
                            // Integer division truncates the gap to whole seconds before abs. A
                            // 2500 ms gap gives 2 s, so a rise from 100 to 104 m gives 2 m/s; a
                            // gap under one second gives 0 and vertical speed falls back to 0.
                            gapMsL = Math.abs(gapMsL /1000);
                            if (gapMsL != 0) {
                                mVerticalSpeed = -(mLastCoord.getAltitude()-aGeoLocation.getAltitude())/gapMsL;
                            } else { mVerticalSpeed = 0.0; }

                            // Acceleration
                            double newAcceleration = aGeoLocation.getAcceleration();
                            // Every acceleration reading is logged, even ones rejected below.
                            String StrM = String.format("proc loc--> ACC: %f", aGeoLocation.getAcceleration());
                            Logger.d(StrM);

                            // Infinite or NaN readings leave the current acceleration and its
                            // extremes unchanged.
                            if ((newAcceleration != Double.NEGATIVE_INFINITY) && (newAcceleration != Double.POSITIVE_INFINITY) && !Double.isNaN(newAcceleration)) {
                                // Extremes are only rechecked when the reading differs from the
                                // stored acceleration.
                                if (newAcceleration != mAcceleration) {
                                    mAcceleration = newAcceleration;

                                    if (mMaxAcceleration < mAcceleration) {
                                        mMaxAcceleration = mAcceleration;
                                    }

                                    if (mMinAcceleration > mAcceleration) {
                                        mMinAcceleration = mAcceleration;
                                    }
                                }
                            }
                    } else {
                        // Fixes that fail the movement test, including those after a gap of at
                        // least mTimeGap, zero acceleration and vertical speed but keep the
                        // extremes.
                        mAcceleration = 0.0;
                        mVerticalSpeed = 0;
                    }


                    // Update maximum altitude if necessary
                    if (mMaxAlt < aGeoLocation.getAltitude()) {
                        // Altitude extremes follow every accepted fix, whether moving or not.
                        mMaxAlt = aGeoLocation.getAltitude();
                    }

                    // Update minimum altitude if necessary
                    if (mMinAlt > aGeoLocation.getAltitude()) {
                        mMinAlt = aGeoLocation.getAltitude();
                    }

                    // Under mTimeGap, stopped time is total minus moving, and the average speed
                    // covers total time, capped by mMaxSpeed: 5000 m over 1500 s gives 12 km/h. A
                    // longer gap instead moves both anchors here, so no elevation segment spans
                    // the pause.
                    if (((aGeoLocation.getTimeStamp() - mLastCoord.getTimeStamp()) < mTimeGap))
                    {
                        mStoppedTime.setMilliseconds(mTotalTime.getTotalTime() - mMovingTime.getTotalTime());
                        mAverageSpeed = (mTripLength / mTotalTime.getTotalSeconds())*3.6;
                        if (mAverageSpeed>mMaxSpeed) {
                            mAverageSpeed = mMaxSpeed;
                        }
                    } else {
                        mLastCoord.copyFrom(aGeoLocation);
                        mLastAlt.copyFrom(aGeoLocation);
                    }

                    //From 0 - 100 we use the speed in km/h
                    if (aGeoLocation.getSpeedInKmph() < 1) {
                        mAccFrom0to100prg = true;
                        mAccFrom0to100st = aGeoLocation.getTimeStamp();
                    }
                    if ((aGeoLocation.getSpeedInKmph() >= 100)&&(mAccFrom0to100prg == true)) {
                        mAccFrom0to100prg = false;
                        mAccFrom0to100.setMilliseconds(aGeoLocation.getTimeStamp() - mAccFrom0to100st);
                    }

                    //From 80 to 120 we do the same we use speed in km/h
                    if (aGeoLocation.getSpeedInKmph() <= 80) {
                        mAccFrom80to120prg = true;
                        mAccFrom80to120st = aGeoLocation.getTimeStamp();
                    }

                    if ((aGeoLocation.getSpeedInKmph() >= 120)&&(mAccFrom80to120prg == true)) {
                        mAccFrom80to120prg = false;
                        mAccFrom80to120.setMilliseconds( aGeoLocation.getTimeStamp() - mAccFrom80to120st);
                    }


                    // Sunrise and sunset are computed only on request
                    if (ComputeSetRise) {
                        // suntimes sets the valid flags as a side effect, so sunrise and sunset
                        // are always refreshed as a pair from the same fix.
                        mSunRise = suntimes((byte) 0, aGeoLocation.getLatitudeD(), aGeoLocation.getLongitudeD());
                        mSunSet  = suntimes((byte) 1, aGeoLocation.getLatitudeD(), aGeoLocation.getLongitudeD());

                        // When the computed sunset falls before the sunrise, it is moved forward
                        // 24 hours so the pair reads as one daylight period.
                        if (mSunSet.getTime()<mSunRise.getTime()) {
                            long sunSetPlusOneDayMs = mSunSet.getTime()+(1000 * 60 * 60 * 24);
                            mSunSet= new Date(sunSetPlusOneDayMs);
                        }
                    }

                    // mLastCoord is replaced only at the end, because every calculation above
                    // compares against the previous fix.
                    mLastCoord.copyFrom(aGeoLocation);
                    result = true;
                } else {
                    // Latitude and longitude are logged through the int getters, so %d matches
                    // their type.
                    String StrM = String.format("addNextPoint --> Distance: %f Lat0: %d Lon0: %d Alt0: %f Lat1: %d, Lon1:%d Alt1: %f",
                            currDistance,mLastCoord.getLatitude(),mLastCoord.getLongitude(),mLastCoord.getAltitude(),
                            aGeoLocation.getLatitude(), aGeoLocation.getLongitude(), aGeoLocation.getAltitude());
                    Logger.d(StrM);
                    // After a rejected jump, the next distance is measured from this fix while the
                    // elevation anchor stays where it was.
                    mLastCoord.copyFrom(aGeoLocation);
                    result=true;
                }
            } else {
                // Old data - same time
                result = true;
            }
        } else {
            // First point in current record
            mLastCoord.copyFrom(aGeoLocation);
            // Both anchors start at the first fix, and the altitude extremes are seeded from it so
            // later comparisons begin at a real altitude.
            mLastAlt.copyFrom(aGeoLocation);

            mMaxAlt = aGeoLocation.getAltitude();
            mMinAlt = aGeoLocation.getAltitude();

            // Both runs are re-armed from scratch according to the first fix's speed, discarding
            // any armed state carried over.
            mAccFrom0to100prg  = false;
            mAccFrom80to120prg = false;
            if (aGeoLocation.getSpeedInKmph() < 1) {
                mAccFrom0to100prg = true;
                mAccFrom0to100st = aGeoLocation.getTimeStamp();
            }
            if (aGeoLocation.getSpeedInKmph() <= 80) {
                mAccFrom80to120prg = true;
                mAccFrom80to120st = aGeoLocation.getTimeStamp();
            }
            result = false;
        }

        return result;
    }

    /** Update values used for ETA and ETE calculation.
     *
     * @param aGeoLocation GTLocation geographical location to process
     * @return boolean False if no location was passed
     */
    public boolean updateETA_ETE(GTLocation aGeoLocation) {

        // Returns false only for a null fix. Otherwise it returns true, even if nothing changed.
        boolean result=true;

        if (aGeoLocation == null)  {
            result = false;
        } else {
            //Calculating route ETA and ETE
            double nCurrSpeed = aGeoLocation.getSpeed();
            // Zero-speed samples are skipped entirely, so ETE and ETA keep the values from the
            // last moving fix while standing.
            if (nCurrSpeed != 0) {
                //Increase the average and count
                mAvgSpeedForET = mAvgSpeedForET + nCurrSpeed;
                mSpeedCntForET++;

                // Check if we have navigation
                if (mRouteMgr.isNavigation() == true) {
                    // While navigating, speed is the mean of all non-zero samples since reset:
                    // samples 2, 4 and 3 give 3. With navigation on but no active route, the
                    // previous ETE values stay.
                    GTRoute actualRoute = mRouteMgr.getActiveRoute();

                    if (actualRoute !=null) {
                        //Distance to next target
                        mDistForET = actualRoute.calculateDistance(aGeoLocation);
                        mSpeedForET  = (mAvgSpeedForET/mSpeedCntForET);
                    }
                } else {
                    // Without navigation both ETE inputs are zeroed, while the speed sum and count
                    // keep growing for later use.
                    mDistForET  = 0;
                    mSpeedForET = 0;
                }
            }
        }
        return result;
    }

    /** Compute sunrise and sunset time
     *
     * @param type byte Type of calculation - 0 sunrise, 1 sunset
     * @param latitude double Geographical latitude
     * @param longitude double Geographical longitude
     * @return Date Date and time when specific event
     */
    private Date suntimes(final byte type, final double latitude, final double longitude)
    {
        // The date comes from the current clock in UTC, not from the fix timestamp. Month is
        // turned one-based for the day-of-year formula.
        Calendar cal     = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        int      year    = cal.get(Calendar.YEAR);
        int      month   = cal.get(Calendar.MONTH) + 1;
        int      days    = cal.get(Calendar.DAY_OF_MONTH);

        // Zenith angle in radians that marks the moment counted as sunrise or sunset.
        final double ZENITH = SGTUtils.toRadians( 90.83);

        // N is the day of the year. The integer divisions truncate before floor. For 1 March 2023:
        // N1=91, N2=1, N3=2, N=91-2+1-30=60. For 1 March 2024, N3=1, giving 61 for the leap year.
        int N1 = (int) Math.floor( (month * 275) / 9);
        int N2 = (int) Math.floor( (month + 9) / 12);
        int N3 = (int) (1.0 + Math.floor( (year - 4.0*Math.floor(year/4) + 2.0) /3.0));
        int N  = N1 - (N2*N3) + days - 30;

        // Longitude in hours at 15° per hour, so 30° east gives 2.
        double lngHour = longitude / 15.0;

        double t;
        // t approximates the event as a fractional day: 6 h local for sunrise or 18 h for sunset,
        // shifted by the longitude hours.
        if (type == 0) {
            t = N + ((6.0 - lngHour)/24.0);
        } else {
            t = N + ((18.0 - lngHour)/24.0);
        }

        // M is the sun's mean anomaly and L its true longitude, in degrees. L is normalised by
        // SGTUtils.normDegree.
        double M = (0.9856 * t) - 3.289;
        double L = M + (1.916 * Math.sin(SGTUtils.toRadians(M)))+ (0.02 * Math.sin(SGTUtils.toRadians(2*M))) + 282.634;
        L = SGTUtils.normDegree(L);

        // Right ascension is normalised, then shifted into the same 90° quadrant as L, because
        // atan alone loses the quadrant. Dividing by 15 converts it to hours.
        double RA = SGTUtils.toDegrees(Math.atan(0.91764 * Math.tan(SGTUtils.toRadians(L))));
        RA = SGTUtils.normDegree(RA);

        double Lquadrant = (Math.floor( L/90)) * 90;
        double RAquadrant = (Math.floor(RA/90)) * 90;
        RA = RA + (Lquadrant - RAquadrant);
        RA = RA / 15;

        // Sine and cosine of the sun's declination, derived from L.
        double sinDec = 0.39782 * Math.sin(SGTUtils.toRadians(L));
        double cosDec = Math.cos(Math.asin(sinDec));

        // cosH is the cosine of the local hour angle. For sunrise, a value above 1 marks the event
        // invalid; for sunset, a value below -1 does.
        double cosH = (Math.cos(ZENITH) - (sinDec*(Math.sin(SGTUtils.toRadians(latitude))))) / (cosDec*(Math.cos(SGTUtils.toRadians(latitude))));

        if (type == 0) {
            if (cosH >  1 ) {
                mSunRiseValid = false;
            } else {
                mSunRiseValid = true;
            }
        } else {
            if (cosH < -1 ) {
                mSunSetValid = false;
            } else {
                mSunSetValid = true;
            }
        }

        double H;
        if (type == 0) {
            // Sunrise uses 360° minus the hour angle and sunset the angle itself, then both are
            // divided by 15 to get hours.
            H = 360 - SGTUtils.toDegrees(Math.acos(cosH));
        } else {
            H = SGTUtils.toDegrees(Math.acos(cosH));
        }

        H = H / 15;

        // Local mean time of the event. Subtracting the longitude hours gives UT, which is wrapped
        // into the range 0 to 24.
        double T = H + RA - (0.06571 * t) - 6.622;

        double UT = T - lngHour;

        if (UT >= 24.0) UT -= 24.0;

        if (UT <  0.0) UT += 24.0;

        // Seconds are dropped: a UT of 5.75 becomes 5:45.
        int h = (int) UT;
        int m = (int) ((UT-h) * 60);

        // The deprecated Date constructor takes the year minus 1900 and a zero-based month and
        // reads the fields in the JVM default time zone; the result is then passed to
        // SGTUtils.convertUTCToLocal.
        Date dt = new Date( year- 1900, month - 1, days, h, m );
        Date ret = SGTUtils.convertUTCToLocal(dt);

        return ret;
    }

    // ________________ Properties ________________

    /** Returns string from coordinate.
     *
     * @param aVal int Coordinate value
     * @param aLatitude boolean Flag if method expect to handle latitude (true) or longitude (false)
     * @param aContext Context
     * @return String Formatted coordinate
     */
    private String formatCoordinate(final int aVal, final boolean aLatitude, final Context aContext) {
        // Coordinates are int values; the text form depends on the coordinate type in settings and
        // on whether latitude or longitude is meant.
        return GTLocation.toFormattedString(aContext, mSettings.getUnitCoordType(), aLatitude, aVal);
    }

    /** Return string with length value in settings unit.
     *
     * @param aContext Context
     * @param aValue double Value in meters.
     * @return String Unit as text.
     */
    private String getCorrectUnitLength(final Context aContext, final double aValue) {
        // Unit label for a length in meters. SGTUtils may choose the unit from the size of the
        // value.
        return SGTUtils.getCorrectUnitLength(mSettings, aContext, aValue);
    }

    /** Return string with formatted length value in settings unit.
     *
     * @param aValue double distance in meters.
     * @return String Formatted string with value
     */
    private String getFormattedLengthNoUnit(final double aValue) {
        // Number part of a length in meters, paired with getCorrectUnitLength for the label.
        return SGTUtils.getFormattedLengthNoUnit(mSettings, aValue);
    }


    /** Convert passed value into selected unit
     *
     * @param aValue double Value in meters
     * @return long Value in selected unit
     */
    private long convertUnitAltitude(final double aValue)
    {
        // Returns a long, so callers format altitude with %d.
        return SGTUtils.convertUnitAltitude(mSettings, aValue);
    }

    /** Convert speed value to selected unit
     *
     * @param aValue double Speed value
     * @return long Value in selected unit
     */
    private long convertUnitSpeed(final double aValue)
    {
        // Takes km/h, as every caller passes km/h values, and returns a long for %d formatting.
        return SGTUtils.convertUnitSpeed(mSettings, aValue);
    }

    /** Convert value from m/s2 to selected unit
     *
     * @param aValue double Value in m/s2
     * @return double Value in selected unit
     */
    private double convertUnitAccel(final double aValue)
    {
        double newVal = aValue;

        // Only the imperial acceleration type converts; every other type returns m/s² unchanged.
        switch( mSettings.getUnitAccelType() )
        {
            case Unit_Type_Imperial: newVal = SGTUtils.convertAccelMetricToImperial(aValue); break;
            default: newVal = aValue; break;
        } /* End switch */

        return newVal;
    }

    // ________________  IXmlParser Implementation  __________________

    @Override
    public boolean parseXml(final XmlPullParser aXpp, final String aTag) throws XmlPullParserException, IOException {
        // Walks events from the parser's current position until the closing aTag or END_DOCUMENT.
        // Tags not listed below are skipped.
        int eventType = aXpp.getEventType();
        boolean result = false;

        while (eventType != XmlPullParser.END_DOCUMENT)
        {
            if(eventType == XmlPullParser.START_TAG) {

                // If a location fails to parse, parsing stops and returns false, leaving the
                // fields read so far in place.
                if (("LASTCOORD").compareTo(aXpp.getName())==0) {
                    if (mLastCoord.parseXml(aXpp, "LASTCOORD") == false) {
                        return result;
                    }
                    // The restored location is marked invalid, so the next addNextPoint re-seeds
                    // the anchors and altitude extremes as the first point of a record.
                    mLastCoord.setValidFlag(false);
                } else if (("LASTALT").compareTo(aXpp.getName())==0) {
                    if (mLastAlt.parseXml(aXpp,"LASTALT") == false) {
                        return result;
                    }
                    mLastAlt.setValidFlag(false);
                } else if (("MOVINGTIME").compareTo(aXpp.getName())==0) {
                    // Time spans parse their own child content, and their results are not checked.
                    mMovingTime.parseXml(aXpp, "MOVINGTIME");
                } else if (("MOVINGAVGSPEED").compareTo(aXpp.getName())==0) {
                    // Scalar values are read by SGTXmlUtils.parseAttribDouble from the current
                    // element. Sun times, run flags and ETE values are not restored, so they keep
                    // their current state.
                    mMovingAvgSpeed = SGTXmlUtils.parseAttribDouble(aXpp);
                } else if (("TRIPLENGTH").compareTo(aXpp.getName())==0) {
                    mTripLength = SGTXmlUtils.parseAttribDouble(aXpp);
                } else if (("TILT").compareTo(aXpp.getName())==0) {
                    mTilt = SGTXmlUtils.parseAttribDouble(aXpp);
                } else if (("ASCENTELEVATION").compareTo(aXpp.getName())==0) {
                    mAscentElevation = SGTXmlUtils.parseAttribDouble(aXpp);
                } else if (("ASCENTDIST").compareTo(aXpp.getName())==0) {
                    mAscentDist = SGTXmlUtils.parseAttribDouble(aXpp);
                } else if (("ASCENTRATE").compareTo(aXpp.getName())==0) {
                    mAscentRate = SGTXmlUtils.parseAttribDouble(aXpp);
                } else if (("ASCENTTIME").compareTo(aXpp.getName())==0) {
                    mAscentTime.parseXml(aXpp,"ASCENTTIME");
                } else if (("DESCENTELEVATION").compareTo(aXpp.getName())==0) {
                    mDescentElevation = SGTXmlUtils.parseAttribDouble(aXpp);
                } else if (("DESCENTDIST").compareTo(aXpp.getName())==0) {
                    mDescentDist = SGTXmlUtils.parseAttribDouble(aXpp);
                } else if (("DESCENTRATE").compareTo(aXpp.getName())==0) {
                    mDescentRate = SGTXmlUtils.parseAttribDouble(aXpp);
                } else if (("DESCENTTIME").compareTo(aXpp.getName())==0) {
                    mDescentTime.parseXml(aXpp,"DESCENTTIME");
                } else if (("FLATDIST").compareTo(aXpp.getName())==0) {
                    mFlatDist = SGTXmlUtils.parseAttribDouble(aXpp);
                } else if (("FLATRATE").compareTo(aXpp.getName())==0) {
                    mFlatRate = SGTXmlUtils.parseAttribDouble(aXpp);
                } else if (("FLATTIME").compareTo(aXpp.getName())==0) {
                    mFlatTime.parseXml(aXpp, "FLATTIME");
                } else if (("VERTICALSPEED").compareTo(aXpp.getName())==0) {
                    mVerticalSpeed = SGTXmlUtils.parseAttribDouble(aXpp);
                } else if (("TOTALTIME").compareTo(aXpp.getName())==0) {
                    mTotalTime.parseXml(aXpp,"TOTALTIME");
                } else if (("STOPPEDTIME").compareTo(aXpp.getName())==0) {
                    mStoppedTime.parseXml(aXpp,"STOPPEDTIME");
                } else if (("AVERAGESPEED").compareTo(aXpp.getName())==0) {
                    mAverageSpeed = SGTXmlUtils.parseAttribDouble(aXpp);
                } else if (("ACCFROM0TO100ST").compareTo(aXpp.getName())==0) {
                    mAccFrom0to100st = SGTXmlUtils.parseAttribLong(aXpp);
                } else if (("ACCFROM80TO120ST").compareTo(aXpp.getName())==0) {
                    mAccFrom80to120st = SGTXmlUtils.parseAttribLong(aXpp);
                } else if (("ACCFROM0TO100").compareTo(aXpp.getName())==0) {
                    mAccFrom0to100.parseXml(aXpp,"ACCFROM0TO100");
                } else if (("ACCFROM80TO120").compareTo(aXpp.getName())==0) {
                    mAccFrom80to120.parseXml(aXpp, "ACCFROM80TO120");
                } else if (("MAXSPEED").compareTo(aXpp.getName())==0) {
                    mMaxSpeed = SGTXmlUtils.parseAttribDouble(aXpp);
                } else if (("ACCELERATION").compareTo(aXpp.getName())==0) {
                    mAcceleration = SGTXmlUtils.parseAttribDouble(aXpp);
                } else if (("MAXACCELERATION").compareTo(aXpp.getName())==0) {
                    mMaxAcceleration = SGTXmlUtils.parseAttribDouble(aXpp);
                } else if (("MINACCELERATION").compareTo(aXpp.getName())==0) {
                    mMinAcceleration = SGTXmlUtils.parseAttribDouble(aXpp);
                } else if (("MAXALT").compareTo(aXpp.getName())==0) {
                    mMaxAlt = SGTXmlUtils.parseAttribDouble(aXpp);
                } else if (("MINALT").compareTo(aXpp.getName())==0) {
                    mMinAlt = SGTXmlUtils.parseAttribDouble(aXpp);
                }
            } else if (eventType == XmlPullParser.END_TAG) {
                // Returns true at the matching closing tag. With a null aTag the loop runs to the
                // end of the document and returns false.
                if ((aTag !=null) && (aTag.compareTo(aXpp.getName()) == 0)) {
                    return true;
                }
            }

            eventType = aXpp.next();
        }

        return result;
    }

    /**
     * Writes the statistics as child elements whose tag names match those read by parseXml. The
     * wrapper tag and its id attribute are written only when given; run flags, sun times and ETE
     * values are not written.
     */
    @Override
    public void serializeXml(final XmlSerializer aSerializer, final String aTag, final String aID) throws IllegalArgumentException, IllegalStateException, IOException
    {

        if (aTag != null) {
            aSerializer.startTag("", aTag);

            if (aID != null) {
                aSerializer.attribute("", "id", aID);
            }
        }

        // Locations are written only while valid, so a record that never received a fix has no
        // LASTCOORD or LASTALT.
        if (mLastCoord.isValid() == true ) {
            mLastCoord.serializeXml(aSerializer, "LASTCOORD", null);
        }

        if (mLastAlt.isValid() == true ) {
            mLastAlt.serializeXml(aSerializer, "LASTALT", null);
        }

        mMovingTime.serializeXml(aSerializer, "MOVINGTIME", null);
        // Doubles are written in Double.toString form and read back by parseAttribDouble under the
        // same tag names.
        SGTXmlUtils.storeValueAsAttrib(aSerializer, "MOVINGAVGSPEED", Double.toString(mMovingAvgSpeed));
        SGTXmlUtils.storeValueAsAttrib(aSerializer, "TRIPLENGTH", Double.toString(mTripLength));
        SGTXmlUtils.storeValueAsAttrib(aSerializer, "TILT", Double.toString(mTilt));

        SGTXmlUtils.storeValueAsAttrib(aSerializer, "ASCENTELEVATION", Double.toString(mAscentElevation));
        SGTXmlUtils.storeValueAsAttrib(aSerializer, "ASCENTDIST", Double.toString(mAscentDist));
        SGTXmlUtils.storeValueAsAttrib(aSerializer, "ASCENTRATE", Double.toString(mAscentRate));
        mAscentTime.serializeXml(aSerializer,"ASCENTTIME",null);

        SGTXmlUtils.storeValueAsAttrib(aSerializer, "DESCENTELEVATION", Double.toString(mDescentElevation));
        SGTXmlUtils.storeValueAsAttrib(aSerializer, "DESCENTDIST", Double.toString(mDescentDist));
        SGTXmlUtils.storeValueAsAttrib(aSerializer, "DESCENTRATE", Double.toString(mDescentRate));
        mDescentTime.serializeXml(aSerializer,"DESCENTTIME",null);

        SGTXmlUtils.storeValueAsAttrib(aSerializer, "FLATDIST", Double.toString(mFlatDist));
        SGTXmlUtils.storeValueAsAttrib(aSerializer, "FLATRATE", Double.toString(mFlatRate));
        mFlatTime.serializeXml(aSerializer,"FLATTIME",null);

        SGTXmlUtils.storeValueAsAttrib(aSerializer, "VERTICALSPEED", Double.toString(mVerticalSpeed));
        mTotalTime.serializeXml(aSerializer,"TOTALTIME",null);
        mStoppedTime.serializeXml(aSerializer,"STOPPEDTIME",null);
        SGTXmlUtils.storeValueAsAttrib(aSerializer, "AVERAGESPEED", Double.toString(mAverageSpeed));
        // Run start stamps are written as longs, matching parseAttribLong.
        SGTXmlUtils.storeValueAsAttrib(aSerializer, "ACCFROM0TO100ST", Long.toString(mAccFrom0to100st));
        SGTXmlUtils.storeValueAsAttrib(aSerializer, "ACCFROM80TO120ST", Long.toString(mAccFrom80to120st));

        mAccFrom0to100.serializeXml(aSerializer, "ACCFROM0TO100", null);
        mAccFrom80to120.serializeXml(aSerializer,"ACCFROM80TO120", null);

        SGTXmlUtils.storeValueAsAttrib(aSerializer, "MAXSPEED", Double.toString(mMaxSpeed));
        SGTXmlUtils.storeValueAsAttrib(aSerializer, "ACCELERATION", Double.toString(mAcceleration));
        SGTXmlUtils.storeValueAsAttrib(aSerializer, "MAXACCELERATION", Double.toString(mMaxAcceleration));
        SGTXmlUtils.storeValueAsAttrib(aSerializer, "MINACCELERATION", Double.toString(mMinAcceleration));
        SGTXmlUtils.storeValueAsAttrib(aSerializer, "MAXALT", Double.toString(mMaxAlt));
        SGTXmlUtils.storeValueAsAttrib(aSerializer, "MINALT", Double.toString(mMinAlt));

        // The closing tag is written only for a non-empty aTag, while the opening tag is written
        // for any non-null aTag.
        if ((aTag != null) && (aTag.compareTo("") != 0))
        {
            aSerializer.endTag("", aTag );
        }
    }

    // ________________  IGTFileOperator Implementation  __________________

    /** Get length of data block (data version 7000).
     *
     * @return int Data length.
     */
    @Override
    public int getDataLength7000()
    {
        // The 168 bytes are the 19 doubles and 2 longs written first (21 × 8). Two location
        // blocks, the eight time-span blocks, each sized like mAccFrom80to120's, and the two flag
        // bytes follow.
        return mLastCoord.getDataLength7000()*2 + 168 + mAccFrom80to120.getDataLength7000()*8 + 1 + 1;
    }


    /** Get length of data block (data version 7500).
    *
    * @return int Data length.
    */
    @Override
    public int getDataLength7500()
    {
        // Same layout as the 7000 format; only the nested location and time-span blocks use their
        // 7500 sizes.
        return mLastCoord.getDataLength7500()*2 + 168 + mAccFrom80to120.getDataLength7500()*8 + 1 + 1;
    }

    /**
     * Reads the binary 7000 layout: 19 doubles, 2 longs, two locations, eight time spans and two
     * flag bytes. The order must match saveDataFormat7000 exactly, because the buffer carries no
     * field markers.
     */
    @Override
    public void loadDataFormat7000(final ByteBuffer aBuffer) {
        mMovingAvgSpeed = aBuffer.getDouble();
        mTripLength = aBuffer.getDouble();
        mTilt = aBuffer.getDouble();
        mAscentElevation = aBuffer.getDouble();
        mAscentDist = aBuffer.getDouble();
        mAscentRate = aBuffer.getDouble();
        mDescentElevation = aBuffer.getDouble();
        mDescentDist = aBuffer.getDouble();
        mDescentRate = aBuffer.getDouble();
        mFlatDist = aBuffer.getDouble();
        mFlatRate = aBuffer.getDouble();
        mVerticalSpeed = aBuffer.getDouble();
        mAverageSpeed = aBuffer.getDouble();
        mMaxSpeed = aBuffer.getDouble();
        mAcceleration = aBuffer.getDouble();
        mMaxAcceleration = aBuffer.getDouble();
        mMinAcceleration = aBuffer.getDouble();
        mMaxAlt = aBuffer.getDouble();
        mMinAlt = aBuffer.getDouble();

        mAccFrom0to100st = aBuffer.getLong();
        mAccFrom80to120st = aBuffer.getLong();

        // Locations read themselves with their own 7000 layout. Their valid state is whatever that
        // layout restores.
        mLastCoord.loadDataFormat7000(aBuffer);
        mLastAlt.loadDataFormat7000(aBuffer);

        mMovingTime.loadDataFormat7000(aBuffer);
        mAscentTime.loadDataFormat7000(aBuffer);
        mDescentTime.loadDataFormat7000(aBuffer);
        mFlatTime.loadDataFormat7000(aBuffer);
        mTotalTime.loadDataFormat7000(aBuffer);
        mStoppedTime.loadDataFormat7000(aBuffer);
        mAccFrom0to100.loadDataFormat7000(aBuffer);
        mAccFrom80to120.loadDataFormat7000(aBuffer);
        byte tmp = aBuffer.get();
        // Only the byte value 1 is read as true; any other byte gives false.
        mAccFrom0to100prg = (tmp==1);
        mAccFrom80to120prg = (aBuffer.get()==1);

    }

    /**
     * Identical field order to loadDataFormat7000; only the nested blocks are read in their 7500
     * layout.
     */
    @Override
    public void loadDataFormat7500(final ByteBuffer aBuffer) {
        mMovingAvgSpeed = aBuffer.getDouble();
        mTripLength = aBuffer.getDouble();
        mTilt = aBuffer.getDouble();
        mAscentElevation = aBuffer.getDouble();
        mAscentDist = aBuffer.getDouble();
        mAscentRate = aBuffer.getDouble();
        mDescentElevation = aBuffer.getDouble();
        mDescentDist = aBuffer.getDouble();
        mDescentRate = aBuffer.getDouble();
        mFlatDist = aBuffer.getDouble();
        mFlatRate = aBuffer.getDouble();
        mVerticalSpeed = aBuffer.getDouble();
        mAverageSpeed = aBuffer.getDouble();
        mMaxSpeed = aBuffer.getDouble();
        mAcceleration = aBuffer.getDouble();
        mMaxAcceleration = aBuffer.getDouble();
        mMinAcceleration = aBuffer.getDouble();
        mMaxAlt = aBuffer.getDouble();
        mMinAlt = aBuffer.getDouble();

        mAccFrom0to100st = aBuffer.getLong();
        mAccFrom80to120st = aBuffer.getLong();

        mLastCoord.loadDataFormat7500(aBuffer);
        mLastAlt.loadDataFormat7500(aBuffer);

        mMovingTime.loadDataFormat7500(aBuffer);
        mAscentTime.loadDataFormat7500(aBuffer);
        mDescentTime.loadDataFormat7500(aBuffer);
        mFlatTime.loadDataFormat7500(aBuffer);
        mTotalTime.loadDataFormat7500(aBuffer);
        mStoppedTime.loadDataFormat7500(aBuffer);
        mAccFrom0to100.loadDataFormat7500(aBuffer);
        mAccFrom80to120.loadDataFormat7500(aBuffer);
        byte tmp = aBuffer.get();
        mAccFrom0to100prg = (tmp==1);
        mAccFrom80to120prg = (aBuffer.get()==1);

    }

    /**
     * Writes the exact sequence that loadDataFormat7000 reads. Any field added or moved here must
     * be changed in the loader and in getDataLength7000 too.
     */
    @Override
    public void saveDataFormat7000(final ByteBuffer aBuffer) {

        aBuffer.putDouble(mMovingAvgSpeed);
        aBuffer.putDouble(mTripLength);
        aBuffer.putDouble(mTilt);
        aBuffer.putDouble(mAscentElevation);
        aBuffer.putDouble(mAscentDist);
        aBuffer.putDouble(mAscentRate);
        aBuffer.putDouble(mDescentElevation);
        aBuffer.putDouble(mDescentDist);
        aBuffer.putDouble(mDescentRate);
        aBuffer.putDouble(mFlatDist);
        aBuffer.putDouble(mFlatRate);
        aBuffer.putDouble(mVerticalSpeed);
        aBuffer.putDouble(mAverageSpeed);
        aBuffer.putDouble(mMaxSpeed);
        aBuffer.putDouble(mAcceleration);
        aBuffer.putDouble(mMaxAcceleration);
        aBuffer.putDouble(mMinAcceleration);
        aBuffer.putDouble(mMaxAlt);
        aBuffer.putDouble(mMinAlt);

        aBuffer.putLong(mAccFrom0to100st);
        aBuffer.putLong(mAccFrom80to120st);

        mLastCoord.saveDataFormat7000(aBuffer);
        mLastAlt.saveDataFormat7000(aBuffer);

        mMovingTime.saveDataFormat7000(aBuffer);
        mAscentTime.saveDataFormat7000(aBuffer);
        mDescentTime.saveDataFormat7000(aBuffer);
        mFlatTime.saveDataFormat7000(aBuffer);
        mTotalTime.saveDataFormat7000(aBuffer);
        mStoppedTime.saveDataFormat7000(aBuffer);

        mAccFrom0to100.saveDataFormat7000(aBuffer);

        mAccFrom80to120.saveDataFormat7000(aBuffer);

        // Flags are written as one byte each, 1 for true and 0 for false.
        if (mAccFrom0to100prg==true) {
            aBuffer.put((byte) 1);
        } else {
            aBuffer.put((byte) 0);
        }
        if (mAccFrom80to120prg==true) {
            aBuffer.put((byte) 1);
        } else {
            aBuffer.put((byte) 0);
        }

    }

    /**
     * Mirror of loadDataFormat7500: the same scalar order, with the nested blocks in their 7500
     * layout.
     */
    @Override
    public void saveDataFormat7500(final ByteBuffer aBuffer) {

        aBuffer.putDouble(mMovingAvgSpeed);
        aBuffer.putDouble(mTripLength);
        aBuffer.putDouble(mTilt);
        aBuffer.putDouble(mAscentElevation);
        aBuffer.putDouble(mAscentDist);
        aBuffer.putDouble(mAscentRate);
        aBuffer.putDouble(mDescentElevation);
        aBuffer.putDouble(mDescentDist);
        aBuffer.putDouble(mDescentRate);
        aBuffer.putDouble(mFlatDist);
        aBuffer.putDouble(mFlatRate);
        aBuffer.putDouble(mVerticalSpeed);
        aBuffer.putDouble(mAverageSpeed);
        aBuffer.putDouble(mMaxSpeed);
        aBuffer.putDouble(mAcceleration);
        aBuffer.putDouble(mMaxAcceleration);
        aBuffer.putDouble(mMinAcceleration);
        aBuffer.putDouble(mMaxAlt);
        aBuffer.putDouble(mMinAlt);

        aBuffer.putLong(mAccFrom0to100st);
        aBuffer.putLong(mAccFrom80to120st);

        mLastCoord.saveDataFormat7500(aBuffer);
        mLastAlt.saveDataFormat7500(aBuffer);

        mMovingTime.saveDataFormat7500(aBuffer);
        mAscentTime.saveDataFormat7500(aBuffer);
        mDescentTime.saveDataFormat7500(aBuffer);
        mFlatTime.saveDataFormat7500(aBuffer);
        mTotalTime.saveDataFormat7500(aBuffer);
        mStoppedTime.saveDataFormat7500(aBuffer);

        mAccFrom0to100.saveDataFormat7500(aBuffer);

        mAccFrom80to120.saveDataFormat7500(aBuffer);

        if (mAccFrom0to100prg==true) {
            aBuffer.put((byte) 1);
        } else {
            aBuffer.put((byte) 0);
        }
        if (mAccFrom80to120prg==true) {
            aBuffer.put((byte) 1);
        } else {
            aBuffer.put((byte) 0);
        }

    }

    /**
     * @return the mTripLength
     */
    public double getTripLength() {
        // Trip length in meters, including movement while stopped but excluding rejected jumps.
        return mTripLength;
    }

    /**
     * @return the mAverageSpeed
     */
    public double getAverageSpeed() {
        // Average over total time in km/h, capped at the maximum speed.
        return mAverageSpeed;
    }

    /**
     * @return the mAscentElevation
     */
    public double getAscentElevation() {
        // Accumulated elevation gain in meters, using the 1 m dead band.
        return mAscentElevation;
    }

    /**
     * @return the mDescentElevation
     */
    public double getDescentElevation() {
        return mDescentElevation;
    }

    /**
     * @return the mMaxSpeed
     */
    public double getMaxSpeed() {
        // Maximum speed in km/h from fixes that passed the movement test.
        return mMaxSpeed;
    }

    /**
     * @return the mMaxAcceleration
     */
    public double getMaxAcceleration() {
        // In m/s²; remains 0 until a positive reading arrives.
        return mMaxAcceleration;
    }

    /**
     * @return the mMinAcceleration
     */
    public double getMinAcceleration() {
        // In m/s²; never above 0, because the minimum starts at 0.
        return mMinAcceleration;
    }

    /**
     * @return the mMaxAlt
     */
    public double getMaxAlt() {
        // In meters, seeded from the first fix of a record.
        return mMaxAlt;
    }

    /**
     * @return the mMinAlt
     */
    public double getMinAlt() {
        return mMinAlt;
    }

    public double getTilt() {
        // Slope in degrees of the latest anchor-to-fix stretch.
        return mTilt;
    }

}
