/*
 * One lazily created shared instance serves every search, and its main-looper handler carries each
 * answer back to the UI thread. For non-beeline types, searchRoute builds the request with
 * routeUrl, reads the whole body with download, and turns the first route's points into addresses
 * with decodePolyline. The answer status picks the error code. Each call posts exactly one
 * callback, routeFound or routeNotFound.
 */
package com.lanvedex.outdoornavigation.map;

import android.os.Handler;
import android.os.Looper;

import com.lanvedex.outdoornavigation.Logger;
import com.lanvedex.outdoornavigation.common.EGTRouteType;
import com.lanvedex.outdoornavigation.common.SGTSettings;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Routes between two points with the route type of the settings. Beeline needs no server: its
 * route is the two points. The other types ask Google's directions web service and decode the
 * overview polyline of its first route. The search runs off the UI thread and answers the
 * observer once, on the UI thread, with the error codes of SGTGroundGuidanceRouteSearch.
 */
public class SGTGoogleRouteSearch {

	private static SGTGoogleRouteSearch mSelf;

	/**
	 * Bound to the main looper, so runnables posted from the worker thread run on the UI thread.
	 */
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	public static SGTGoogleRouteSearch getInstance() {
		if (mSelf == null) {
			mSelf = new SGTGoogleRouteSearch();
		}
		return mSelf;
	}

	private SGTGoogleRouteSearch() { }

	public void searchRoute(final GTLatLon aFrom, final GTLatLon aTo, final IGTRouteSearchObserver aObserver) {
		// Read once per call, so the route type cannot change in the middle of a search.
		final EGTRouteType routeType = SGTSettings.getInstance().getRouteType();
		if (routeType == EGTRouteType.ROUTE_TYPE_BEELINE) {
			final List<GTAddress> addresses = new ArrayList<GTAddress>();
			addresses.add(new GTAddress(aFrom));
			addresses.add(new GTAddress(aTo));
			// Posted rather than called directly, so the observer never runs inside searchRoute
			// itself.
			mHandler.post(new Runnable() {
				public void run() {
					aObserver.routeFound(addresses);
				}
			});
			return;
		}

		new Thread() {
			public void run() {
				List<GTAddress> addresses = null;
				// Defaults used when the download or the JSON parsing throws: unknown code with
				// empty text.
				int errorCode = SGTGroundGuidanceRouteSearch.ERROR_CODE_UNKNOWN;
				String errorText = "";
				try {
					JSONObject answer = new JSONObject(download(routeUrl(aFrom, aTo, routeType)));
					String status = answer.optString("status");
					// An OK answer whose polyline decodes to no points still ends in routeNotFound
					// with the unknown code.
					if ("OK".equals(status)) {
						JSONArray routes = answer.getJSONArray("routes");
						addresses = decodePolyline(routes.getJSONObject(0)
								.getJSONObject("overview_polyline").getString("points"));
					} else if ("ZERO_RESULTS".equals(status) || "NOT_FOUND".equals(status)) {
						errorCode = SGTGroundGuidanceRouteSearch.ERROR_CODE_NO_MAP_DATA;
					} else if ("MAX_ROUTE_LENGTH_EXCEEDED".equals(status)) {
						errorCode = SGTGroundGuidanceRouteSearch.ERROR_CODE_TOO_LONG;
					} else {
						// Any other status string is passed on as the error text, and the code
						// stays unknown.
						errorText = status;
					}
				} catch (Exception e) {
					Logger.d("   route search failed: " + e);
				}
				final List<GTAddress> found = addresses;
				final int code = errorCode;
				final String text = errorText;
				mHandler.post(new Runnable() {
					public void run() {
						// A null list (failure) and an empty one both count as not found.
						if (found != null && found.size() > 0) {
							aObserver.routeFound(found);
						} else {
							aObserver.routeNotFound(code, text);
						}
					}
				});
			}
		}.start();
	}

	private static String routeUrl(GTLatLon aFrom, GTLatLon aTo, EGTRouteType aRouteType) {
		String mode;
		switch (aRouteType) {
			case ROUTE_TYPE_CAR:
				mode = "driving";
				break;
			case ROUTE_TYPE_PUBLIC_TRANSPORT:
				mode = "transit";
				break;
			case ROUTE_TYPE_BICYCLE:
				mode = "bicycling";
				break;
			default:
				mode = "walking";
				break;
		}
		// Locale.US keeps a dot as the decimal separator, and %f prints six decimals, e.g.
		// 48.137154.
		return String.format(Locale.US,
				"http://maps.googleapis.com/maps/api/directions/json?origin=%f,%f&destination=%f,%f&mode=%s&sensor=true",
				aFrom.getLatitudeD(), aFrom.getLongitudeD(), aTo.getLatitudeD(), aTo.getLongitudeD(), mode);
	}

	private static String download(String aUrl) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(aUrl).openConnection();
		try {
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int read;
			// read returns -1 at the end of the stream, which ends the loop.
			while ((read = in.read(buffer)) > 0) {
				out.write(buffer, 0, read);
			}
			return out.toString("UTF-8");
		} finally {
			// disconnect runs even when reading throws, and the exception still reaches the
			// caller.
			connection.disconnect();
		}
	}

	/**
	 * Decodes an encoded polyline: each value is a zig-zag signed difference to the previous one,
	 * in units of 1e-5 degrees, written in 5-bit groups offset by 63.
	 */
	static List<GTAddress> decodePolyline(String aEncoded) {
		// Each point reads two values, latitude then longitude, and adds them to running totals.
		// Example: '?' is 63, so b is 0 and the value is 0; the string "??" yields one point at
		// 0,0. A string that ends inside a value makes charAt throw.
		List<GTAddress> addresses = new ArrayList<GTAddress>();
		int index = 0;
		int lat = 0;
		int lng = 0;
		while (index < aEncoded.length()) {
			int[] value = new int[2];
			for (int k = 0; k < 2; k++) {
				int shift = 0;
				int result = 0;
				int b;
				do {
					// Bit 0x20 means another group follows; the low five bits fill the value from
					// its lowest bits upward.
					b = aEncoded.charAt(index++) - 63;
					result |= (b & 0x1f) << shift;
					shift += 5;
				} while (b >= 0x20);
				// Undoing the zig-zag turns an odd result negative: result 3 gives ~1 = -2, and
				// result 4 gives 2.
				value[k] = ((result & 1) != 0) ? ~(result >> 1) : (result >> 1);
			}
			lat += value[0];
			lng += value[1];
			GTAddress address = new GTAddress();
			// The totals are in 1e-5 degrees, so 3850000 becomes 38.5.
			address.setLatitude(lat / 1e5);
			address.setLongitude(lng / 1e5);
			addresses.add(address);
		}
		return addresses;
	}
}
