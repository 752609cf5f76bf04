/*
 * Replays recorded locations from a GTRawDataReader in place of live providers, reusing the
 * parent's observer list. start schedules a Timer task that pulls one location per period, fills
 * in the bearing from the previous point and posts the location as a Bundle inside a Message. The
 * Handler rebuilds the location, saves it to the settings and notifies observers on the handler's
 * thread. When the reader returns null, observers are told the location is lost and the reader is
 * restarted, so the track loops. Its own mActualAccessing and mLastLocation fields hide the
 * parent's, and its singleton is separate from the parent's.
 */
package com.lanvedex.outdoornavigation.map;

import android.content.res.AssetManager;
import android.os.Handler;
import android.os.Message;

import com.lanvedex.outdoornavigation.common.GTRawDataReader;
import com.lanvedex.outdoornavigation.common.SGTSettings;
import com.lanvedex.outdoornavigation.common.SGTUtils;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class SGTLocationServiceFake extends SGTLocationService {
    private Timer mTimer;
    private boolean mStopped = false;

    private GTRawDataReader mDataReader;

    private GTLocation mLastLocation = null;

    /**
     * Set only by updateAccessing. While it is false the Handler drops every message, but the
     * timer keeps running.
     */
    private boolean mActualAccessing = false;
    private static final int mMessageNewLocationHasArrived = 124;
    private static final int mMessageNewLocationLost = 125;

    /**
     * Built with the no-argument constructor, so messages are handled on the Looper of the thread
     * that constructs this service.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message aMsg) {
            if (mActualAccessing) {

                if (aMsg.what == mMessageNewLocationHasArrived) {

                    GTLocation loc = new GTLocation(aMsg.getData());

                    SGTSettings.getInstance().setLastLocation(loc);

                    for (IGTLocationObserver element : mObservers) {
                      if (loc != null) {
                            element.onLocationChanged(loc);
                        }
                    }

                } else if (aMsg.what == mMessageNewLocationLost) {
                    for (IGTLocationObserver element : mObservers) {
                        element.onLocationLost();
                    }
                }
            }
        }
    };

    private static SGTLocationServiceFake mSelf;

    /**
     * Only toggles the delivery flag; unlike the parent, it never registers with a
     * LocationManager.
     */
    @Override
    public void updateAccessing() {
        if (SGTSettings.getInstance().isAccessingLocationAllowed())
            mActualAccessing = true;
        else mActualAccessing = false;
    }

    // prevent direct instantiation
    private SGTLocationServiceFake(AssetManager aAssets) {
        mObservers = new ArrayList<IGTLocationObserver>();
        mDataReader = new GTRawDataReader(aAssets);
    }

    /**
     * Unlike the parent's getInstance, this does not call start.
     */
    public static SGTLocationServiceFake getInstance(AssetManager aAssets) {
        if (mSelf == null) {
            mSelf = new SGTLocationServiceFake(aAssets);
        }

        return mSelf;
    }

    @Override
    public void stop() {
        // Only sets a flag; the timer task cancels its timer on its next tick.
        mStopped = true;
    }

    @Override
    public void start() {
        updateAccessing();
        // Nothing is scheduled if the reader fails to start. Otherwise any earlier timer is
        // cancelled, so only one task runs at a time.
        if (mDataReader.start()) {
            mStopped = false;
            if (mTimer != null) {
                mTimer.cancel();
            }
            mTimer = new Timer();

            // Runs at once, then waits getFrequency between runs (fixed delay).
            mTimer.schedule(new TimerTask() {

                @Override
                public void run() {
                    if (mStopped) {
                        mTimer.cancel();
                        return;
                    }

                    GTLocation gloc = mDataReader.getNextLocation();

                    if (gloc != null) {
                        if (gloc.isValid()) {

                            // The first replayed point gets direction 0; later ones take the
                            // bearing from the previous valid point. Invalid points are skipped
                            // and send no message.
                            double direction = 0;
                            if (mLastLocation != null && gloc != null) {
                                double lastLat = mLastLocation.getLatitudeD();
                                double lastLng = mLastLocation.getLongitudeD();
                                double lat = gloc.getLatitudeD();
                                double lng = gloc.getLongitudeD();

                                direction = SGTUtils.bearing(lastLat, lastLng, lat, lng);
                            }

                            gloc.setDirection(direction);

                            mLastLocation = gloc;

                            Message msg = Message.obtain();
                            msg.setTarget(mHandler);
                            msg.what = mMessageNewLocationHasArrived;
                            msg.setData(gloc.putToBundle());

                            msg.sendToTarget();
                        }
                    } else {
                        // if we can receive a null location
                        // location has been lost

                        Message msg = Message.obtain();
                        msg.setTarget(mHandler);
                        msg.what = mMessageNewLocationLost;

                        msg.sendToTarget();

                        // for repeated call (looping)
                        mDataReader.stop();
                        mDataReader.start();
                    }
                }
            }, 0, mDataReader.getFrequency());
        }
    }
}
