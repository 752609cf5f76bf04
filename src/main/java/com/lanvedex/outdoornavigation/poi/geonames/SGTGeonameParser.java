/*
 * Fetches nearby Wikipedia articles from the GeoNames web service for the current map view and
 * keeps a filtered list of them. run() debounces calls with a one-second timer, and the timer
 * thread then calls runThread. runThread builds the request from the map, parses every entry into
 * a GTGeoNamePoi, and merges the results into mLastResult under mLockList. It drops any POI whose
 * label rectangle overlaps one already kept. A message to mHandler then pushes the list to
 * SGTPoiManager, notifies observers and clears the in-progress flag that blocks overlapping
 * requests.
 */
package com.lanvedex.outdoornavigation.poi.geonames;

import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;

import com.lanvedex.outdoornavigation.Logger;
import com.lanvedex.outdoornavigation.common.SGTSettings;
import com.lanvedex.outdoornavigation.map.GTLatLon;
import com.lanvedex.outdoornavigation.map.GTLocation;
import com.lanvedex.outdoornavigation.map.IGTMap;
import com.lanvedex.outdoornavigation.map.SGTMapManager;
import com.lanvedex.outdoornavigation.poi.GTPoiDrawer;
import com.lanvedex.outdoornavigation.poi.SGTPoiManager;

import java.io.IOException;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class SGTGeonameParser {

	/**
	 * Message codes that tell mHandler whether the worker succeeded or failed.
	 */
	private static final int mMessageNewItemsHaveArrived = 241500;
	private static final int mMessageRequestError = 241501;

	private final static String mURLFormat = "http://api.geonames.org/findNearbyWikipedia?username=YOUR_GEONAMES_USERNAME&%s";

	/**
	 * Radius comes from the zoom as 20 minus zoom: zoom 15 gives 5 and zoom 18 gives 2.
	 */
	private final static String mURLFormatData = "lat=%f&lng=%f&radius=%d&maxRows=12&lang=%s";

	/**
	 * These are %s placeholders, so the floats print via Float.toString with a dot in any locale.
	 */
	private final static String mURLFormatDataExt = "north=%s&south=%s&east=%s&west=%s&maxRows=12&lang=%s";

	private final static String mURLFormatExt ="http://api.geonames.org/wikipediaBoundingBox?username=YOUR_GEONAMES_USERNAME&%s";

	private static SGTGeonameParser mGeoParser = null;

	/**
	 * Set in runThread and cleared only after mHandler has handled the result message, so a new
	 * request cannot start before the previous outcome is delivered.
	 */
	private boolean mRequestInProgress = false;
	private Object mLockList = new Object();

	/**
	 * Null until the first successful download; afterwards it holds only POIs whose label
	 * rectangles do not overlap.
	 */
	List<GTGeoNamePoi> mLastResult = null;

	private List<IGTGeonameObserver> mObservers = new ArrayList<IGTGeonameObserver>();
	private Timer mTimer = null;

	private SGTGeonameParser() {
		super();
	}

	public static SGTGeonameParser getInstance() {
		Logger.d("-> Parse Wiki -- Get Instance");
		if (mGeoParser == null) {
			Logger.d("-> Parse Wiki -- Get Instance - Create");
			mGeoParser = new SGTGeonameParser();
		}
		return mGeoParser;
	}

	public List<GTGeoNamePoi> getLastResults() {
		synchronized (mLockList) {
			return mLastResult;
		}
	}

	public void addObserver(IGTGeonameObserver aObserver) {
		mObservers.add(aObserver);
	}

	public void removeObserver(IGTGeonameObserver aObserver) {
		mObservers.remove(aObserver);
	}

	/**
	 * Cancelling the pending timer first means calls made less than a second apart collapse into
	 * one request, made for the last call.
	 */
	public void run() {

		if (mTimer != null) {
			mTimer.cancel();
			mTimer.purge();
			mTimer = null;
		}

		final Timer timer = new Timer();
		mTimer = timer;
		mTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				runThread();
				// Cancelling after the single run lets the timer's thread end.
				timer.cancel();
			}
		}, 1000);
	}

	private boolean runThread() {
		Logger.d("-> Parse Wiki -- runThread --");

		if (mRequestInProgress) {
			Logger.d("-> Parse Wiki -- running right now... --");
			return false;
		}

		mRequestInProgress = true;

		Thread process = new Thread() {
			@Override
			public void run() {

				// The message is obtained before the try, so the finally always sends it. An
				// exception not caught below leaves what at 0, which matches neither branch in the
				// handler, but the handler still clears the in-progress flag.
				Message msg = Message.obtain();
				msg.setTarget(mHandler);

				IGTMap map = SGTMapManager.getInstance().getMap();

				try {
					String datapart = "";
					String reqstr = "";

					if (map.getZoom() >= 15) {
						Logger.d("-> Parse Wiki -- Find Near --");
						// Locale.US keeps a dot as the decimal separator in the %f fields.
						datapart = String.format(Locale.US, mURLFormatData, (float) map.getMapCenter().getLatitudeD(), (float) map.getMapCenter().getLongitudeD(),
								(int) (20 - map.getZoom()), SGTSettings.getInstance().getLanguageCode());
						reqstr = String.format(mURLFormat, datapart);
					} else {
						Logger.d("-> Parse Wiki -- Find Bound --");
						// Insets the box by a quarter of the width on each side and an eighth of
						// the height on each side. For example, a width of 400 leaves 200 in the
						// middle.
						int wm = map.getBound().width() / 4;
						int hm = map.getBound().height() / 8;
						// getBound's top is the smaller latitude, so the north edge comes from bottom.
						datapart = String.format(mURLFormatDataExt, 
								(float) GTLatLon.toDouble(map.getBound().bottom - hm), 
								(float) GTLatLon.toDouble(map.getBound().top + hm),
								(float) GTLatLon.toDouble(map.getBound().right - wm), 
								(float) GTLatLon.toDouble(map.getBound().left + wm), 
								SGTSettings.getInstance().getLanguageCode());
						reqstr = String.format(mURLFormatExt, datapart);
					}

					List<GTGeoNamePoi> results = new ArrayList<GTGeoNamePoi>();

					HttpClient hc = new DefaultHttpClient();
					String xmlString;
					try {
						HttpPost post = new HttpPost(reqstr);
						HttpResponse rp = hc.execute(post);

						HttpEntity r_entity = rp.getEntity();
						xmlString = EntityUtils.toString(r_entity);
					} finally {
						// Runs even when execute or reading the body throws, so the connection is
						// always released.
						hc.getConnectionManager().shutdown();
					}

					XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
					factory.setNamespaceAware(true);

					XmlPullParser xpp = factory.newPullParser();
					xpp.setInput(new StringReader(xmlString));

					int eventType = xpp.getEventType();
					while (eventType != XmlPullParser.END_DOCUMENT) {
						String name = null;
						switch (eventType) {
						case XmlPullParser.START_TAG:
							name = xpp.getName();
							// GTGeoNamePoi consumes events up to this entry's end tag, and next()
							// then continues after it.
							if ("entry".equals(name)) {
								GTGeoNamePoi poi = new GTGeoNamePoi(xpp);
								results.add(poi);
							}
							break;
						}
						eventType = xpp.next();
					}

					synchronized (mLockList) {

						List<Rect> tiltrects =  new ArrayList<Rect>();
						
						// First result: POIs are taken in response order, and one is skipped if
						// its label rectangle intersects any label already accepted.
						if (mLastResult == null)	{
							mLastResult = new ArrayList<GTGeoNamePoi>();

							for (GTGeoNamePoi a: results) {

								Rect r =  GTPoiDrawer.getBackroundRectWiki(a);
								
								boolean found = false;								
								for (Rect rr : tiltrects) {
									if (Rect.intersects(rr, r)) {
										found = true;
										break;
									}
								}
								
								if (!found) {
									mLastResult.add(a);
									tiltrects.add(r);									
								}
							}

						} else {

							List<GTGeoNamePoi> tmp = new ArrayList<GTGeoNamePoi>();

							// Keep area is the current bound grown by half its width and height on
							// every side. A width of 100 becomes 200, from left-50 to right+50.
							Rect actbnd = new Rect(map.getBound());
							int bw = actbnd.width() / 2;
							int bh = actbnd.height() / 2;
							actbnd.left -= bw;
							actbnd.right += bw;
							actbnd.top -= bh;
							actbnd.bottom += bh;

							// Older POIs are kept first, so they win label space over newly
							// downloaded ones.
							for (GTGeoNamePoi b : mLastResult) { 
								if (b.getLocation().isInside(actbnd)) {

									Rect r =  GTPoiDrawer.getBackroundRectWiki(b);	
									
									boolean found = false;								
									for (Rect rr : tiltrects) {
										if (Rect.intersects(rr, r)) {
											found = true;
											break;
										}
									}
									
									if (!found) {
										tmp.add(b);
										tiltrects.add(r);									
									}
								}
							}

							mLastResult.clear();
							mLastResult = tmp;

							// A new POI is added only if no kept POI has the same name and its
							// label does not overlap any kept label.
							for (GTGeoNamePoi a: results) {
								boolean found = false;

								for (GTGeoNamePoi poi : mLastResult) {
									if (poi.isEquals(a)) {
										found = true;
										break;
									}
								}

								if (!found) {

									Rect r =  GTPoiDrawer.getBackroundRectWiki(a);	
									
									for (Rect rr : tiltrects) {
										if (Rect.intersects(rr, r)) {
											found = true;
											break;
										}
									}									
									
									if (!found) {
										mLastResult.add(a);
										tiltrects.add(r);
									}
								}
							}
							
							tiltrects.clear();
						}						
					}

					// Set only after the merge completes; any caught exception replaces it with
					// the error code.
					msg.what = mMessageNewItemsHaveArrived;

				} catch (UnsupportedEncodingException e) {
					Logger.d("-> Parse Wiki -- UnsupportedEncodingException --");
					msg.what = mMessageRequestError;
				} catch (ClientProtocolException e) {
					Logger.d("-> Parse Wiki -- ClientProtocolException --");
					msg.what = mMessageRequestError;
				} catch (IOException e) {
					Logger.d("-> Parse Wiki -- IOException --");
					msg.what = mMessageRequestError;
				} catch (XmlPullParserException e) {
					Logger.d("-> Parse Wiki -- XmlPullParserException --");
					msg.what = mMessageRequestError;
				} finally {
					msg.sendToTarget();
				}
				Logger.d("-> Parse Wiki -- END --");
			}
		};
		process.run();

		return true;
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message amsg) {

			if (amsg.what == mMessageNewItemsHaveArrived) {				

				GTLocation loc = new GTLocation(amsg.getData()); 

				synchronized (mLockList) {
					// Passes the list reference itself while holding the lock the worker uses for
					// mLastResult.
					SGTPoiManager.getInstance().replaceWikiPois(mLastResult);
				}

				for (IGTGeonameObserver element : mObservers) {			
					if (loc != null) {	
						element.newItemsHaveArrived();
					}
				}

			} else if (amsg.what == mMessageRequestError) {
				for (IGTGeonameObserver element : mObservers) {
					element.errorWhileDownload();
				}
			}

			Logger.d("-> Parse Wiki -- Message is processed --");
			// Cleared for both outcomes, which lets the next runThread send a request.
			mRequestInProgress = false;
		}
	};
}
