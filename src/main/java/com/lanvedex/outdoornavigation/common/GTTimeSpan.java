/*
 * Holds a duration as a single millisecond count and derives total units, clock components and
 * HH:MM:SS text from it. The same long is written to and read from XML as a time attribute, and
 * written to binary buffers as eight bytes for both the 7000 and the 7500 format.
 */
package com.lanvedex.outdoornavigation.common;

import java.io.IOException;
import java.nio.ByteBuffer;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public class GTTimeSpan implements IGTXmlSerializer, IGTXmlParser, IGTFileOperator {
    /**
     * Divisors for the getTotal methods; integer division truncates, so partial units are dropped.
     */
    private static final long mChangerMilliToDay   = 24 * 60 * 60 * 1000;

    private static final long mChangerMilliToHour  = 60 * 60 * 1000;

    private static final long mChangerMilliToMin   = 60 * 1000;

    private static final long mChangerMilliToSec   = 1000;

    private long              mTotalInMillisec     = 0;

    public GTTimeSpan() {
    }

    public GTTimeSpan(int aDays, int aHours, int aMinutes, int aSeconds) {
        // The day-to-second sum is computed in int and widened afterwards, so only the multiply by
        // 1000 is done in long. Example: 1 day, 2 h, 3 min, 4 s gives ((24 + 2) * 60 + 3) * 60 + 4
        // = 93784 s, stored as 93784000 ms; a negative total is clamped to zero.
        mTotalInMillisec = ((aDays * 24 + aHours) * 60 + aMinutes) * 60 + aSeconds;
        mTotalInMillisec *= 1000;
        if (mTotalInMillisec < 0) {
            mTotalInMillisec = 0;
        }
    }

    public GTTimeSpan(int aDays, int aHours, int aMinutes, int aSeconds, int aMilliseconds) {
        mTotalInMillisec = ((aDays * 24 + aHours) * 60 + aMinutes) * 60 + aSeconds;
        mTotalInMillisec *= 1000;
        mTotalInMillisec += aMilliseconds;
        if (mTotalInMillisec < 0) {
            mTotalInMillisec = 0;
        }
    }

    /**
     * A negative argument leaves the span at zero.
     */
    public GTTimeSpan(long aTotalMillisec) {
        if (aTotalMillisec >= 0) {
            mTotalInMillisec = aTotalMillisec;
        }
    }

    public long getTotalDays() {
        return mTotalInMillisec / mChangerMilliToDay;
    }

    public long getTotalHours() {
        return mTotalInMillisec / mChangerMilliToHour;
    }

    public long getTotalMinutes() {
        return mTotalInMillisec / mChangerMilliToMin;
    }

    public long getTotalSeconds() {
        return mTotalInMillisec / mChangerMilliToSec;
    }

    public long getTotalTime() {
        return mTotalInMillisec;
    }

    /**
     * Days are the largest unit, so this equals the total day count.
     */
    public long getDays() {
        return getTotalDays();
    }

    /**
     * Hours within the day: with 93784000 ms the total is 26 hours, so this returns 2, and
     * getMinutes and getSeconds return 3 and 4.
     */
    public long getHours() {
        return getTotalHours() % 24;
    }

    public long getMinutes() {
        return getTotalMinutes() % 60;
    }

    public long getSeconds() {
        return getTotalSeconds() % 60;
    }

    public long getMilliSeconds() {
        return mTotalInMillisec % 1000;
    }

    public void copyFrom(GTTimeSpan aObject) {
        mTotalInMillisec = aObject.mTotalInMillisec;
    }

    public void setMilliseconds(long aMillisec) {
        if (aMillisec >= 0) {
            mTotalInMillisec = aMillisec;
        }
    }

    /**
     * Unlike setMilliseconds, this has no sign check, so a negative argument can make the total
     * negative.
     */
    public void addMilliseconds(long aMillisec) {
        mTotalInMillisec += aMillisec;
    }

    public void reset() {
        mTotalInMillisec = 0;
    }

    /**
     * Truncates to whole seconds by dividing and then multiplying back.
     */
    public void cutMillisecs() {
        mTotalInMillisec = getTotalSeconds();
        mTotalInMillisec *= 1000;
    }

    public void cutSeconds() {
        mTotalInMillisec = getTotalMinutes();
        mTotalInMillisec *= 60 * 1000;
    }

    /**
     * Example: 93784500 ms becomes 26 * 3600000 = 93600000 ms.
     */
    public void cutMinutes() {
        mTotalInMillisec = getTotalHours();
        mTotalInMillisec *= 3600 * 1000;
    }

    /**
     * Returns empty text for less than one full day, and the singular name for exactly one day.
     */
    public String formatTotalDays(String aOneDayName, String aMoreDaysName) {
        final long d = getTotalDays();
        if (d < 1) {
            return "";
        }
        else if (d == 1) {
            return String.format("1 %s", aOneDayName);
        }
        else {
            return String.format("%d %s", d, aMoreDaysName);
        }
    }

    /**
     * Days are not shown because hours wrap at 24, so 93784000 ms prints 02:03:04.
     */
    public String formatHHMMSS() {
        String ret;

        if (mTotalInMillisec < 1000) {
            ret = "00:00:00";
        }
        else {
            ret = String.format("%02d:%02d:%02d", getHours()
                    , getMinutes()
                    , getSeconds());
        }

        return ret;
    }

    @Override
    public void serializeXml(XmlSerializer aSerializer, String aTag, String aID) throws IllegalArgumentException, IllegalStateException, IOException {
    	// With a null tag no element is opened or closed, so the time attribute is added to the
    	// element the caller has open.
    	if (aTag != null) {
    		aSerializer.startTag("", aTag);    		
    		if (aID != null) {
    			aSerializer.attribute("", "id", aID);
    		}
    	}
        
        aSerializer.attribute("", "time", Long.toString(mTotalInMillisec));

        if (aTag != null && aTag.compareTo("") != 0) {
            aSerializer.endTag("", aTag);                        
        }
    }

    @Override
    public boolean parseXml(XmlPullParser aXpp, String aTag) throws XmlPullParserException, IOException {
        // Scans events from the current position, and each start tag overwrites the value from its
        // time attribute. Returns true at the end tag named aTag, and false at the end of the
        // document, which is always the result when aTag is null.
        int eventType = aXpp.getEventType();
        while (eventType != XmlPullParser.END_DOCUMENT) {
            if (eventType == XmlPullParser.START_TAG) {
                mTotalInMillisec = SGTXmlUtils.parseAttribLong(aXpp, "time");
            } else if (eventType == XmlPullParser.END_TAG) {
            	if (aTag != null) {
            		if (aTag.compareTo(aXpp.getName()) == 0) {
                        return true;
                    }            		
            	}
            }
            eventType = aXpp.next();
        }

        return false;
    }

    @Override
    public int getDataLength7000() {
        // Both binary formats store the span as one eight-byte long in the buffer's current byte
        // order.
        return 8; // long
    }

    @Override
    public int getDataLength7500() {
        return 8; // long
    }

    @Override
    public void loadDataFormat7000(ByteBuffer aBuffer) {
        mTotalInMillisec = aBuffer.getLong();
    }

    @Override
    public void loadDataFormat7500(ByteBuffer aBuffer) {
        mTotalInMillisec = aBuffer.getLong();
    }

    @Override
    public void saveDataFormat7000(ByteBuffer aBuffer) {
        aBuffer.putLong(mTotalInMillisec);
    }

    @Override
    public void saveDataFormat7500(ByteBuffer aBuffer) {
        aBuffer.putLong(mTotalInMillisec);
    }
}
