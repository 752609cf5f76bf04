/*
 * Downloads a Google Static Maps image into a file, either centered on a POI at a fixed zoom or
 * showing a track or route as one drawn path. For POI maps it decodes the downloaded image, draws
 * the POI marker at its center and writes it back as PNG; path maps are copied to the file
 * unchanged. The static getMap overloads do the work on the calling thread and return whether the
 * file was written. The instance overloads store the observer in the singleton, run the download
 * on a new thread and post the outcome to mStaticMapResultHandler, which calls that observer.
 * Because mObserver is a single shared field, a result is delivered to whichever observer was
 * stored last.
 */
package com.lanvedex.outdoornavigation.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.lanvedex.outdoornavigation.map.download.GTStreamUtils;
import com.lanvedex.outdoornavigation.poi.GTPoi;
import com.lanvedex.outdoornavigation.poi.GTPoiDrawer;
import com.lanvedex.outdoornavigation.route.GTRoute;
import com.lanvedex.outdoornavigation.track.GTTrack;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SGTGoogleStaticMap {
	
	/**
	 * These values are public and mutable. drawPoi centers the marker from these values rather
	 * than from the requested size, and the two agree only because every public caller passes
	 * these values.
	 */
	public static int IMAGE_SIZE_X = 512;
	public static int IMAGE_SIZE_Y = 512;
	
	/**
	 * Used only for POI maps; path maps send neither center nor zoom.
	 */
	private static int POI_ZOOMLEVEL = 16;
	/**
	 * Routes always use this color, while tracks use their own color.
	 */
	private static int ROUTE_COLOR = Color.BLUE;
	
	private static final String MAP_FILE_KEY = "filename";
	
	/**
	 * Values for Message.what, passed from the download thread to mStaticMapResultHandler.
	 */
	private static final int MAP_NOT_FOUND = 0;
	private static final int MAP_FOUND = 1;
	
	/**
	 * Created on the first getInstance call.
	 */
	private static SGTGoogleStaticMap mSelf;
	
	/**
	 * Set by each asynchronous request and read on the handler's thread when the result arrives.
	 */
	private IGTStaticMapObserver mObserver;

	
	public static SGTGoogleStaticMap getInstance(){
		if(mSelf == null){
			mSelf = new SGTGoogleStaticMap();
		}
		
		return mSelf; 
	}
	
	private SGTGoogleStaticMap(){ }
	
	/**
	 * Passes no path; the color 0 is never read when the path is null.
	 */
	public void getMap(GTPoi aPoi, String aOutputFile, Context aContext, IGTStaticMapObserver aObserver){
		getMap(aPoi, null, 0, IMAGE_SIZE_X, IMAGE_SIZE_Y, aOutputFile, aContext, aObserver);
	}
	
	public void getMap(GTTrack aTrack, String aOutputFile, Context aContext, IGTStaticMapObserver aObserver){
		// Each segment of the GTTrack copy becomes a separate list in path, and buildUrl later
		// joins them into one line.
		GTTrack temp = new GTTrack(aTrack, false);
		
		List<List<? extends GTLatLon>> path = new ArrayList<List<? extends GTLatLon>>();
		
		for (List<? extends GTLatLon> trackSegment : temp.getData()) {
			path.add(trackSegment);
		}
		
		getMap(null, path, aTrack.getColor(), IMAGE_SIZE_X, IMAGE_SIZE_Y, aOutputFile, aContext, aObserver);
	}
	
	public void getMap(GTRoute aRoute, String aOutputFile, Context aContext, IGTStaticMapObserver aObserver){
		
		List<List<? extends GTLatLon>> path = new ArrayList<List<? extends GTLatLon>>();
		// A route is a single list of points, so it is wrapped as a one-segment path.
		path.add(aRoute.getData());
		
		getMap(null, path, ROUTE_COLOR, IMAGE_SIZE_X, IMAGE_SIZE_Y, aOutputFile, aContext, aObserver);
	}
	
	/**
	 * Blocks on network and file I/O and returns false on any failure.
	 */
	public static boolean getMap(GTPoi aPoi, String aOutputFile, Context aContext){
		return getMap(aPoi, null, 0, IMAGE_SIZE_X, IMAGE_SIZE_Y, aOutputFile, aContext);
	}
	
	public static boolean getMap(GTTrack aTrack, String aOutputFile, Context aContext){
		
		GTTrack temp = new GTTrack(aTrack, false);
		
		List<List<? extends GTLatLon>> path = new ArrayList<List<? extends GTLatLon>>();
		
		for (List<? extends GTLatLon> trackSegment : temp.getData()) {
			path.add(trackSegment);
		}
		
		return getMap(null, path, aTrack.getColor(), IMAGE_SIZE_X, IMAGE_SIZE_Y, aOutputFile, aContext);
	}
	
	public static boolean getMap(GTRoute aRoute, String aOutputFile, Context aContext){
		
		List<List<? extends GTLatLon>> path = new ArrayList<List<? extends GTLatLon>>();
		path.add(aRoute.getData());
		
		return getMap(null, path, ROUTE_COLOR, IMAGE_SIZE_X, IMAGE_SIZE_Y, aOutputFile, aContext);
	}
	
	/**
	 * The observer must be stored before the thread starts, because the handler reads mObserver
	 * when the message arrives.
	 */
	private void getMap(final GTPoi aPoi, 
					    final List<List<? extends GTLatLon>> aPath, 
					    final int aPathColor, 
					    final int aSizeX, 
					    final int aSizeY,
					    final String aOutputFile,
					    final Context aContext,
					    IGTStaticMapObserver aObserver){
		
		mObserver = aObserver;
		getMap(aPoi, aPath, aPathColor, aSizeX, aSizeY, aOutputFile, aContext, mStaticMapResultHandler);
	}
	
	/**
	 * Downloads the map image to the file in a background thread
	 * and reports the result to the handler.
	 */
	private static void getMap(final GTPoi aPoi, 
							  final List<List<? extends GTLatLon>> aPath, 
							  final int aPathColor,
							  final int aSizeX, 
							  final int aSizeY,
							  final String aOutputFile,
							  final Context aContext,
							  final Handler aHandler){
		
		Thread thread = new Thread(){
		
			public void run() {
				
				boolean success = getMap(aPoi, aPath, aPathColor, aSizeX, aSizeY, aOutputFile, aContext);
				
				// Message.obtain reuses a pooled message. Setting the target makes sendToTarget
				// deliver it on the handler's looper thread rather than on this worker thread.
				Message msg = Message.obtain();
				msg.setTarget(aHandler);

				if(success){
					msg.what = MAP_FOUND; 
					
				    Bundle bundle = new Bundle();
				    // The observer only receives the file name, so it is packed under MAP_FILE_KEY
				    // for the handler to read back.
				    bundle.putString(MAP_FILE_KEY, aOutputFile);
				    
				    msg.setData(bundle);
				}
				else{
					msg.what = MAP_NOT_FOUND; 
				}
				
				msg.sendToTarget();
			}
		};
		
		thread.start();
	}
	
	/**
	 * Returns true only if the connection, the copy or drawing step and the flush and close all
	 * complete. Any Throwable, including a decode failure or an empty path, is swallowed and
	 * yields false.
	 */
	private static boolean getMap(final GTPoi aPoi, 
								  final List<List<? extends GTLatLon>> aPath, 
								  final int aPathColor,
								  final int aSizeX, 
								  final int aSizeY,
								  final String aOutputFile,
								  final Context aContext){
		boolean success = false;
		InputStream input = null;
		OutputStream out = null;
		HttpURLConnection urlConnection = null;
		
		try {
			
			URL url = null;
			
			GTLatLon center = null;
			// -1 is the sentinel buildUrl checks to leave out the zoom parameter.
			int zoomLevel = -1;
			if(aPoi != null){
				center = aPoi.getLocation();
				zoomLevel = POI_ZOOMLEVEL;
			}
			
			url = new URL(buildUrl(center, zoomLevel, aPath, aPathColor, aSizeX, aSizeY));
			
			urlConnection = (HttpURLConnection)url.openConnection();
			urlConnection.setRequestMethod("GET");
			urlConnection.setDoOutput(false);
			urlConnection.setDoInput(true);
			urlConnection.connect();
			
			input = urlConnection.getInputStream();
			
			out = new FileOutputStream(aOutputFile);
			
			if(out != null){
				
				if(aPoi != null){
					drawPoi(input, out, aPoi, aContext);
				}
				else{
					GTImageUtils.copy(input, out, false);
				}
				
				out.flush();
				out.close();
				
				success = true;
			}
		}
		catch(Throwable trw){} 
		finally {
			// Runs on both success and failure, so the streams are closed and the connection
			// released even after an exception.
			GTStreamUtils.closeStream(out);
			GTStreamUtils.closeStream(input);
			if(urlConnection != null){
				urlConnection.disconnect();
			}
		}
		
		return success;
	}
	
	/**
	 * firstParamAppended decides whether the next parameter needs a leading "&". For a POI at
	 * 47.5, 8.7 the result is "...staticmap?center=47.5,8.7&zoom=16&size=512x512&sensor=false".
	 * For a path it is "...staticmap?size=512x512&sensor=false&path=...".
	 */
	private static String buildUrl(final GTLatLon aCenter, 
								   final int aZoomlevel, 
		  						   final List<List<? extends GTLatLon>> aPath,
					   			   final int aPathColor,
								   final int aSizeX, 
								   final int aSizeY){
		
		boolean firstParamAppended = false;
		
		StringBuilder urlString = new StringBuilder();
		
		urlString.append("http://maps.google.com/maps/api/staticmap?");
		
		if(aCenter != null){
			urlString.append("center=");
			urlString.append(Double.toString(aCenter.getLatitudeD()));
			urlString.append(",");
			urlString.append(Double.toString(aCenter.getLongitudeD()));
			
			firstParamAppended = true;
		}
		
		if(aZoomlevel != -1){
			
			if(firstParamAppended){
				urlString.append("&");
			}
			urlString.append("zoom=");
			urlString.append(Integer.toString(aZoomlevel));
			
			firstParamAppended = true;
		}
		
		if(firstParamAppended){
			urlString.append("&");
		}
		urlString.append("size=");
		urlString.append(Integer.toString(aSizeX));
		urlString.append("x");
		urlString.append(Integer.toString(aSizeY));
		
		urlString.append("&sensor=false");

		if(aPath != null){
			
			// join all segments and sample the whole path down to 90 points
			List<GTLatLon> longPath = new ArrayList<GTLatLon>();
			
			// Joining the segments draws the gap between one segment's end and the next segment's
			// start as part of the line.
			for (List<? extends GTLatLon> pathSegment : aPath) {
				for (GTLatLon pathPoint : pathSegment) {
					longPath.add(pathPoint);
				}
			}
			
			int longSize = longPath.size();
			List<GTLatLon> shortPath = new ArrayList<GTLatLon>();

			// Index (i*longSize)/90 uses integer division. With 900 points this picks 0, 10, ...,
			// 890, so the last point is not sent. With 45 points it picks 0, 0, 1, 1, ..., 44, 44.
			// With an empty path get(0) throws, and getMap turns that into false.
			for (int i = 0; i < 90; i++) {
				shortPath.add(longPath.get((i*longSize)/90));
			}

			urlString.append(buildUrlPathSegment(shortPath, aPathColor));
		}
		
		return urlString.toString(); 
	}
	
	private static String buildUrlPathSegment(List<? extends GTLatLon> aPathSegment, int aPathColor) {
		// The English locale makes "%.6f" print a period, so a comma decimal separator from the
		// device locale can't clash with the comma between latitude and longitude.
		Locale en = new Locale("en");
		
		StringBuilder urlString = new StringBuilder();
		
		// With fewer than two points no path parameter is added; buildUrl always passes 90 points.
		if(aPathSegment != null && aPathSegment.size() > 1){
			urlString.append("&path=");
			
			urlString.append("color:");
			// Only red, green and blue are sent, so alpha is dropped; for example, Color.BLUE
			// gives 0x0000ff.
			urlString.append(String.format("0x%02x%02x%02x", Color.red(aPathColor), Color.green(aPathColor), Color.blue(aPathColor)));
			// The separator is sent URL-encoded (%7C): a bare "|" is not allowed in a URL.
			urlString.append("%7Cweight:5");
			
			for (GTLatLon latLon : aPathSegment) {
				urlString.append("%7C");
				urlString.append(String.format(en, "%.6f", latLon.getLatitudeD()));
				urlString.append(",");
				urlString.append(String.format(en, "%.6f", latLon.getLongitudeD()));
			}
		}
		
		return urlString.toString();
	}
	
	/**
	 * A Handler built with no arguments binds to the looper of the thread that constructs the
	 * singleton, so the first getInstance call must come from a thread that has a Looper.
	 */
	private Handler mStaticMapResultHandler = new Handler(){
		
        @Override
        public void handleMessage(Message aMsg) {
            switch(aMsg.what){
	            case MAP_FOUND:
	                String filename = aMsg.getData().getString(MAP_FILE_KEY);
	                handleStaticMapResult(filename);
                	break;

	            case MAP_NOT_FOUND:
	            	mObserver.onMapNotFound();
                	break;
	
	            default:
	                break;
            }
        }

    };
	
	private void handleStaticMapResult(String aMapFile) {
		mObserver.onMapFound(aMapFile);
	}
	
	/**
	 * Canvas needs a mutable bitmap, so the decoded image is copied as ARGB_8888 and the original
	 * is released. If the stream can't be decoded, decodeStream returns null, copy throws, and
	 * getMap reports failure.
	 */
	private static void drawPoi(InputStream aInput, OutputStream aOut, GTPoi aPoi, Context aContext){
		
		Bitmap immutable = BitmapFactory.decodeStream(aInput);
		Bitmap mutable = immutable.copy(Bitmap.Config.ARGB_8888, true);
		
		GTImageUtils.clearBitmap(immutable);
		
		Canvas canvas = new Canvas(mutable);
		
		GTPoiDrawer poiDrawer = new GTPoiDrawer(aContext);
		// With the default 512x512 size the marker is drawn at (256, 256), the center of a POI
		// map.
		poiDrawer.drawPoi(canvas, aPoi, new Point(IMAGE_SIZE_X/2, IMAGE_SIZE_Y/2), null);
		
		mutable.compress(Bitmap.CompressFormat.PNG , 90, aOut);
		
		GTImageUtils.clearBitmap(mutable);
	}

}
