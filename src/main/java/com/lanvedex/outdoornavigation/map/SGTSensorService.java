package com.lanvedex.outdoornavigation.map;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.lanvedex.outdoornavigation.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * SensorManager encapsulation class for easier handling of onSensorChanged() events
 * 
 *
 */
public class SGTSensorService implements SensorEventListener {
    
    /**
     * singleton ref.
     */
    private static SGTSensorService mSelf;
    
    /**
     * ref to android context. Needed to get the sensor service
     */
    Context mContext;
    /**
     * list of observers
     */
    List<IGTSensorObserver> mObservers;
    /**
     * true while this listener is registered with the sensor manager
     */
    private boolean mListening;

    /**
     * singleton
     * @param aContext
     * @return the one existing instance
     */
    public static SGTSensorService getInstance(Context aContext) {
        if (mSelf == null) {
            // The context from the first call is kept for the instance's lifetime; later contexts
            // are ignored.
            mSelf = new SGTSensorService(aContext);
        }
        return mSelf;
    }

    /**
     * private constructor, used by getInstance
     * @param aContext
     */
    private SGTSensorService(final Context aContext) {
        super();
        mContext = aContext;
        mObservers = new ArrayList<IGTSensorObserver>();
        // Listening starts at construction, so events arrive as soon as the first observer is
        // added.
        start();
    }

    /**
     * must be called by registering observers
     * to get sensor callbacks
     * @param aObserver
     */
    public void addObserver(final IGTSensorObserver aObserver) {
        mObservers.add(aObserver);
        if (!mListening) {
            start();
        }
    }

    /**
     * must be called by observers that are no
     * longer needed to receive sensor callbacks
     * @param aObserver
     */
    public void removeObserver(final IGTSensorObserver aObserver) {
        mObservers.remove(aObserver);
    }

    /**
     * returns the existing observers list
     * @return observers list
     */
    public List<IGTSensorObserver> getAllObservers() {
        // This is the live list, not a copy; changing it changes who gets notified.
        return mObservers;
    }

    /**
     * adds multiple observers
     * @param aObservers
     */
    public void addObserverList(List<IGTSensorObserver> aObservers) {
        mObservers.addAll(aObservers);
        if (!mListening) {
            start();
        }
    }

    /**
     * starts to listen for orientation sensor changes
     */
    private void start() {
        SensorManager m = (SensorManager) mContext.getSystemService
                (Context.SENSOR_SERVICE);
        List<Sensor> sensors = m.getSensorList(Sensor.TYPE_ORIENTATION);
        mListening = true;
        if (sensors!=null && !sensors.isEmpty()) {
            // Only the first orientation sensor is used; if none exists, no events ever arrive.
            m.registerListener(this, sensors.get(0), SensorManager.SENSOR_DELAY_GAME);
        }
        // Logs both when no sensor exists and when several exist.
        Logger.d((sensors==null || sensors.size()!=1), 
                "   sensor not found or more than 1 sensors found");
    }

    /**
     * stops listening for sensor changes
     */
    public void stop() {
        SensorManager m = (SensorManager) mContext.getSystemService
        (Context.SENSOR_SERVICE);
        // Unregisters this listener from all sensors; observers stay registered and receive
        // nothing until start runs again.
        m.unregisterListener(this);
        mListening = false;
    }

    /**
     * removes all registered observers
     */
    public void removeAllObserver() {
      // Removing the list from itself empties it.
      mObservers.removeAll(mObservers);
      
    }

    /* (non-Javadoc)
     * @see android.hardware.SensorEventListener#onAccuracyChanged
     *    (android.hardware.Sensor, int)
     */
    @Override
    public void onAccuracyChanged(final Sensor aSensor, final int aAccuracy) {
        // notify all registered observers
        for (IGTSensorObserver io :mObservers) {
            io.onAccuracyChanged(aSensor, aAccuracy);
        }
    }

    /* (non-Javadoc)
     * @see android.hardware.SensorEventListener#onSensorChanged
     *      (android.hardware.SensorEvent)
     */
    @Override
    public void onSensorChanged(final SensorEvent aEvent) {
        // notify all registered observers
        for (IGTSensorObserver io :mObservers) {
            // Observers must not add or remove observers inside this callback; the for-each
            // iterator would throw ConcurrentModificationException.
            io.onSensorChanged(aEvent);
        }    }
}
