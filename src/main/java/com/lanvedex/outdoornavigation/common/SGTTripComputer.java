/*
 * Builds trip statistics from location fixes in three stages. Accepted points go into mNextData,
 * which is copied into mCurrentData for display, while mPrevData keeps the snapshot shown before
 * the latest fix so changes can be detected. A 10 ms timer advances the clock about once a second
 * and posts a message, and the Handler then notifies both observer lists on its own thread. A
 * second timer writes mNextData to an XML file every two minutes; the constructor restores that
 * file first. Callers reach the single instance through getInstance, and stop makes both timers
 * cancel on their next run after one last save.
 */
package com.lanvedex.outdoornavigation.common;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateFormat;
import android.util.Xml;

import com.lanvedex.outdoornavigation.Logger;
import com.lanvedex.outdoornavigation.map.GTLocation;
import com.lanvedex.outdoornavigation.map.IGTLocationObserver;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

/**
 * Collects the trip data from the incoming locations, notifies the observers
 * periodically and stores the data in a file.
 */
public class SGTTripComputer implements IGTLocationObserver {
	/**
	 * Accumulates accepted points and is the only stage written to and read from the file, always
	 * under mLockStore.
	 */
	private GTTripComputerData mNextData = new GTTripComputerData();
	/**
	 * Snapshot the getters read; it is replaced under mLock only after a point is accepted.
	 */
	private GTTripComputerData mCurrentData = new GTTripComputerData();
	private GTTripComputerData mPrevData = new GTTripComputerData();
	
	/**
	 * The timer advances these two clocks; a gap of more than 1000 ms between them marks the time
	 * tool as updated.
	 */
	public Date mCurrentDate = new Date();
	public Date mPrevDate = new Date();

	private static SGTTripComputer mTripComputer = null;
	
	private List<IGTTripComputerObserver> mObservers = new ArrayList<IGTTripComputerObserver>();
	private List<IGTTripComputerRefreshObserver> mRefresObservers = new ArrayList<IGTTripComputerRefreshObserver>();
	
	
	private boolean mStopped = false;
	private Object mLock = new Object();
	private Object mLockStore = new Object();
	/**
	 * Static, so only the first accepted point after the class loads triggers an immediate save;
	 * reset does not re-arm it.
	 */
	private static boolean mFirstGoodPoint = true;
	private Handler mHandler;
	/**
	 * In milliseconds: the check runs about 100 times a second, but the 1000 ms gate lets
	 * notifications fire about once a second at most.
	 */
	private static final int mTimeRefreshPeriod = 10;
	private static final int mStoreRefreshPeriod = 120*1000;
	private static final int mMessageToObeservers = 121;
	private Timer mTimer;
	private Timer mTimerForStore;
    
	
	private SGTTripComputer() {
		// A Handler built without a Looper binds to the constructing thread's Looper, so the first
		// getInstance call must come from a thread that has one, and observer callbacks run there.
		mHandler = new Handler() {
			@Override
			public void handleMessage(final Message aMsg) {
				switch(aMsg.what) {
				case mMessageToObeservers:
					
					// Holding mLock while notifying keeps onLocationChanged from replacing
					// mCurrentData while observers read it.
					synchronized(mLock) {
						for(final IGTTripComputerObserver element : mObservers) {
							element.newDataHasArrived();
						}
					}
					
					for(final IGTTripComputerRefreshObserver element : mRefresObservers) {
						element.refreshTripTools();
					}
					break;
				default:
					break;
				}
			}
		};
		mTimer = new Timer();
		
		mTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				if (mStopped) {
					mTimer.cancel();
				}
				
				Date tmp = new Date();

				// Example: if the last advance was at 12:00:00.000, a tick at 12:00:01.005 (1005
				// ms later) shifts the dates and notifies, but a tick at exactly 12:00:01.000 does
				// not.
				if (tmp.getTime() - mCurrentDate.getTime() > 1000) {
					mPrevDate = mCurrentDate;
					mCurrentDate = tmp;
			        
					Message msg = Message.obtain();
					msg.setTarget(mHandler);
					msg.what = mMessageToObeservers;
			        msg.sendToTarget();					
				}
			}
		}, 0, mTimeRefreshPeriod); // 10ms
		
		
        // Restored values go into mNextData and are shown at once through mCurrentData. This runs
        // before the store timer starts, whose first save would otherwise overwrite the saved trip.
        restoreData();
        mCurrentData.copyFrom(mNextData);

		mTimerForStore = new Timer();
		
		mTimerForStore.schedule(new TimerTask() {
			
			@Override
			public void run() {
				if (mStopped) {
					mTimerForStore.cancel();
				}
				
				storeData();
			}
		}, 0, mStoreRefreshPeriod); // 2 mins		

	}
	
	/**
	 * The first call restores the saved trip and starts both timers.
	 */
	public static SGTTripComputer getInstance() {
		if (mTripComputer == null) {
			mTripComputer = new SGTTripComputer();
		}
		return mTripComputer;
	}
	
	/**
	 * The time tool compares the two timer dates; every other tool compares the current snapshot
	 * with the previous one.
	 */
	public boolean isValueUdpated(final EGTToolType aType) {
		if(aType == EGTToolType.Tool_ActTime) {
			return (mCurrentDate.getTime() - mPrevDate.getTime()) > 1000;
		}
		return mCurrentData.isValueUdpated(aType, mPrevData);
	}
	
	public String getValueAsString(final Context aContext, final EGTToolType aType) {
		if(aType == EGTToolType.Tool_ActTime) {
			return (String) DateFormat.format("kk:mm:ss", mCurrentDate);
		}
		return mCurrentData.getValueAsString(aContext, aType);
	}
	
	public String getUnitAsString(final Context aContext, final EGTToolType aType) {
		String lRet = "";
		
		if(aType == EGTToolType.Tool_ActTime) {
			// The unit for the time tool is today's date in the device's locale date format.
			java.text.DateFormat df = DateFormat.getDateFormat(aContext);
			lRet = df.format(mCurrentDate);

		}
		else {
			lRet = mCurrentData.getUnitAsString(aContext, aType);
		}
		return lRet;
	}
	
    /**
     * Clears all three stages and overwrites the file with the empty state, so a restart does not
     * bring the old trip back.
     */
    public void reset() {
    	mPrevData.reset();
    	mCurrentData.reset();
    	mNextData.reset();
		storeData();    	
    }
	
	@Override
	public void onLocationChanged(final GTLocation aLocation) {
		// Invalid fixes and fixes at latitude and longitude zero are dropped before any state
		// changes.
		if(!aLocation.isValid()) {
			Logger.d("TC onLocationChanged --> Invalid Location");
			return;
		}
		
		if(aLocation.isLatLonZero()) {
			Logger.d("TC onLocationChanged --> Zero Location");
			return;
		}
		
		// This is copied even if the point is later rejected, in which case previous and current
		// become equal and no tool reports an update.
		mPrevData.copyFrom(mCurrentData);
		
		synchronized(mLockStore) {
		// addNextPoint reports whether the fix was accepted; ETA/ETE and the displayed snapshot
		// change only in that case.
		if(mNextData.addNextPoint(aLocation, true)) {
	        
			mNextData.updateETA_ETE(aLocation);

	        // The first accepted point is saved right away instead of up to two minutes later.
	        if (mFirstGoodPoint ) {
	        	mFirstGoodPoint = false;
	        	storeData();
	        }
	        
	        synchronized(mLock) {
	        	mCurrentData.copyFrom(mNextData);
	        }
		}
		}
	}
	
	@Override
	public void onLocationLost() {
		
	}

	@Override
	public void onLocationExpired() {
		
	}
	
	public void addObserver(final IGTTripComputerObserver aObserver) {
		mObservers.add(aObserver);
	}
	
	public void removeObserver(final IGTTripComputerObserver aObserver) {
		mObservers.remove(aObserver);
	}
	
	public void addRefreshObserver(final IGTTripComputerRefreshObserver aObserver) {
		mRefresObservers.add(aObserver);
	}
	
	public void removeRefresObserver(final IGTTripComputerRefreshObserver aObserver) {
		mRefresObservers.remove(aObserver);
	}

	
	/**
	 * DATA elements are parsed only after a TRIP_COMPUTER start tag. A missing or malformed file
	 * only prints a stack trace and leaves mNextData with whatever it already holds.
	 */
	private void restoreData() {
		synchronized(mLockStore) {
			boolean lCorrect = false;
			FileInputStream fin = null;
	        try {
				fin = new FileInputStream(SGTSettings.getInstance().getTripComputerFileName());
				
				XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
				factory.setNamespaceAware(true);
				XmlPullParser xpp = factory.newPullParser();

				xpp.setInput( fin, "UTF-8" );
				
				int eventType = xpp.getEventType();
				while (eventType != XmlPullParser.END_DOCUMENT) {
					if (eventType == XmlPullParser.START_TAG) {
						if ("TRIP_COMPUTER".compareTo(xpp.getName()) == 0) {
							lCorrect = true;
						}
						else if (lCorrect) {
							if ("DATA".compareTo(xpp.getName()) == 0) {
								mNextData.parseXml(xpp, "DATA");
							}
						}
					} 
					eventType = xpp.next();
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (XmlPullParserException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (fin != null) {
					try {
						fin.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}
	/**
	 * Replaces the whole file with a TRIP_COMPUTER root that holds mNextData as DATA. mLockStore
	 * keeps this from overlapping with point updates or the restore.
	 */
	private void storeData() {
		synchronized(mLockStore) {
			OutputStream fos2 = null;
			BufferedOutputStream bos = null;
			
	        try
			{
				File file = new File(SGTSettings.getInstance().getTripComputerFileName());
				// Creating the file is harmless if it already exists, because FileOutputStream
				// truncates the file before writing.
				file.createNewFile();

		        fos2 = new FileOutputStream(file);
		        bos = new BufferedOutputStream(fos2);

		        XmlSerializer serializer = Xml.newSerializer();
				serializer.setOutput(bos, "UTF-8");

				serializer.startDocument("UTF-8", true);
				serializer.startTag("", "TRIP_COMPUTER");

				mNextData.serializeXml(serializer, "DATA", null);

				serializer.endTag("", "TRIP_COMPUTER");
				serializer.endDocument();
			}
			catch (IllegalArgumentException e) {
				e.printStackTrace();
			}
			catch (IllegalStateException e) {
				e.printStackTrace();
			}
			catch(IOException e) {
				e.printStackTrace();
			}
			finally {
				if(bos != null) {
					try {
						bos.close();
					}
					catch(IOException e) {
						e.printStackTrace();
					}
				}
			}	
		}
	}	
	
	/**
	 * The timers see mStopped only on their next run, so this call saves once more itself.
	 */
	public void stop() {
		mStopped = true;
		storeData();
	}
}
