/*
 * Replays GPS fixes from a fixed binary asset file as GTLocation objects. start opens the asset
 * and reads a header of two little-endian ints, the format version and the signal frequency. Each
 * getNextLocation call reads one 40-byte record, derives acceleration from the previous fix and
 * flags implausible coordinates; stop closes the stream. The previous time, speed and acceleration
 * and the last valid position persist in fields across calls, so records must be read in order
 * after a single start.
 */
package com.lanvedex.outdoornavigation.common;

import android.content.res.AssetManager;

import com.lanvedex.outdoornavigation.Logger;
import com.lanvedex.outdoornavigation.map.GTLocation;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Date;

//
// Reads recorded GPS locations from a binary raw asset file.
//
public class GTRawDataReader {
    private String            mFileName     = "";

    private InputStream       mStream       = null;

    private DataInputStream   mDataReader   = null;

    private int               mVersion      = 0;

    private int               mSignalFreq   = 0;

    private long              mPrevTime     = 0;

    private double            mPrevSpeed    = 0.0;

    /**
     * Starting reference point for the plausibility check; the first fix must lie within mMaxDiff
     * degrees of it in both latitude and longitude.
     */
    private double            mLastLat      = 47.8;

    private double            mLastLon      = 19.0;

    /**
     * Largest jump in degrees of latitude or longitude allowed from the last valid fix.
     */
    private double            mMaxDiff      = 0.5;

    private double            mLastAcc      = 0.0;

    private AssetManager      mAssets;

    public GTRawDataReader(AssetManager aAssets) {
        mFileName = "raw/Data_1_1_2007_23-33-32-598.raw";
        mAssets = aAssets;
    }

    /**
     * Errors on close are ignored; clearing the reader makes later getNextLocation calls return
     * null.
     */
    public void stop() {
        if (mDataReader != null) {
            try {
                mDataReader.close();
            } catch (IOException e) {
            }

            mDataReader = null;
        }
    }

    public boolean start() {
        // open the data file and read its header
        boolean ret = true;

        // If the asset cannot be opened or the header cannot be read, both streams are left null
        // and false is returned.
        try {
            mStream = mAssets.open(mFileName);
            mDataReader = new DataInputStream(new BufferedInputStream(mStream));
            byte[] buffer = new byte[4];
            ByteBuffer byteBuffer = ByteBuffer.allocate(4);
            mDataReader.read(buffer);
            byteBuffer = ByteBuffer.wrap(buffer);
            // Header ints are little-endian, so the byte order is set before each getInt.
            mVersion = byteBuffer.order(ByteOrder.LITTLE_ENDIAN) .getInt();
            mDataReader.read(buffer);
            byteBuffer = ByteBuffer.wrap(buffer);
            mSignalFreq = byteBuffer.order(ByteOrder.LITTLE_ENDIAN).getInt();
        } catch (FileNotFoundException e) {
        	mStream = null;
        	mDataReader = null;
            ret = false;
        } catch (IOException e) {
        	mStream = null;
        	mDataReader = null;
        	ret = false;
        }

        return ret;
    }

    public int getFrequency() {
        return mSignalFreq;
    }

    /**
     * Returns null when the reader is not open, when the header version is not 7000, or when a
     * full record cannot be read; otherwise every field of the fix is filled and its validity is
     * shown by its flag.
     */
    public GTLocation getNextLocation() {
        GTLocation loc = null;

        if (mDataReader != null && mVersion == 7000) {
            loc = new GTLocation();

            try {
                // read the next record; at the end of the file readFully throws, so null is returned
                byte[] buffer = new byte[8];
                ByteBuffer byteBuffer = ByteBuffer.allocate(8);
                mDataReader.readFully(buffer);
                byteBuffer = ByteBuffer.wrap(buffer);
                loc.setLatitude(byteBuffer.order(ByteOrder.LITTLE_ENDIAN).getDouble());

                mDataReader.readFully(buffer);
                byteBuffer = ByteBuffer.wrap(buffer);
                loc.setLongitude(byteBuffer.order(ByteOrder.LITTLE_ENDIAN).getDouble());

                mDataReader.readFully(buffer);
                byteBuffer = ByteBuffer.wrap(buffer);
                loc.setAltitude(byteBuffer.order(ByteOrder.LITTLE_ENDIAN).getDouble());

                mDataReader.readFully(buffer);
                byteBuffer = ByteBuffer.wrap(buffer);
                // Dividing by 3.6 turns a km/h value into m/s, the unit the acceleration below
                // relies on.
                loc.setSpeed(byteBuffer.order(ByteOrder.LITTLE_ENDIAN).getDouble() / 3.6);

                mDataReader.readFully(buffer);
                byteBuffer = ByteBuffer.wrap(buffer);
                long unixTimeUTC = byteBuffer.order(ByteOrder.LITTLE_ENDIAN).getLong() / 10000;
                Date d = new Date();
                // the recorded time is skipped, the current time is used instead
                loc.setTimeStamp(d.getTime());

                // The first record read has no predecessor, so its acceleration is set to zero.
                if (mPrevTime == 0) {
                    loc.setAcceleration(0.0); // acc in m/s^2
                }
                else {
                    if (loc.getTimeStamp() - mPrevTime != 0) {
                        // Example: previous speed 10 m/s, current speed 12 m/s, 1000 ms apart
                        // gives (2 * 1000) / 1000 = 2 m/s²; the factor 1000 matches the
                        // millisecond time gap. The timestamps are wall-clock read times, so the
                        // result depends on how often this method is called.
                        double tdiff = loc.getTimeStamp() - mPrevTime;
                        double sdiff = (loc.getSpeed() - mPrevSpeed) * 1000;
                        loc.setAcceleration(sdiff / tdiff); // acc in m/s^2

                        String str = String.format("readloc--> ACC: %f", loc.getAcceleration());
                        Logger.d(str);
                        
                        // Wrong measurement:
                        if(loc.getAcceleration() < -5.0 || loc.getAcceleration() > 5.0) {
                            // Values beyond ±5 m/s² are replaced by the previous acceleration,
                            // which then also becomes mLastAcc below.
                            loc.setAcceleration(mLastAcc);
                        }
                    }
                    else {
                        Logger.d("readloc--> NO ACC");
                        loc.setAcceleration(0.0); // acc in m/s^2
                    }
                }

                // These are stored even for fixes that are later marked invalid, so the next
                // acceleration uses this record's speed and time.
                mPrevTime = loc.getTimeStamp();
                mPrevSpeed = loc.getSpeed();
                mLastAcc = loc.getAcceleration();

                // check if the current coord is plausible. If not mark it invalid
                double difflon = Math.abs(loc.getLongitudeD() - mLastLon);
                double difflat = Math.abs(loc.getLatitudeD() - mLastLat);
                // Example: with the last valid fix at 47.8/19.0, a new fix at 47.9/19.6 has a
                // longitude jump of 0.6 > 0.5, so it is invalid and the reference stays 47.8/19.0;
                // a following fix at 47.9/19.3 would then be valid.
                if (loc.getLongitudeD() < -180.0
                    || loc.getLongitudeD() > 180.0
                    || loc.getLatitudeD() < -90.0
                    || loc.getLatitudeD() > 90.0
                    || difflon > mMaxDiff
                    || difflat > mMaxDiff) {
                    loc.setValidFlag(false);
                    String str = String.format("readloc --> Lat: %d Lon: %d Alt: %f Speed: %f Accel: %f  %f %f -- Invalid", loc.getLatitude(), loc.getLongitude(), loc.getAltitude(), loc.getSpeed(), loc.getAcceleration(), difflon, difflat);
                    Logger.d(str); 
                } else {
                    // Only valid fixes move the reference point.
                    mLastLat = loc.getLatitudeD();
                    mLastLon = loc.getLongitudeD();
                    loc.setValidFlag(true);
                }
            } catch (IOException ex) {
                loc = null;
            }
        }

        return loc;
    }
}
