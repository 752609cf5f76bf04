/*
 * Asks the GroundGuidance PlanRoute service for a foot route between two points and turns the
 * reply into a list of GTAddress points for an observer. A worker thread sends the GET request,
 * parses the XML, takes the text of the first <string> element and sorts replies that start with
 * "ERROR:" into error codes. The worker always posts one Message to a Handler. The built-in
 * handler splits the route text into coordinate pairs, calls the stored observer once and then
 * clears it, so each search reaches its observer at most once. Searches through the observer
 * overload only start when the settings select terrain routes.
 */
package com.lanvedex.outdoornavigation.map;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.lanvedex.outdoornavigation.Logger;
import com.lanvedex.outdoornavigation.common.EGTRouteType;
import com.lanvedex.outdoornavigation.common.SGTSettings;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class SGTGroundGuidanceRouteSearch {
	
	private static final String ROUTE_KEY = "route";
	private static final String ERROR_CODE_KEY = "errorcode";
	private static final String ERROR_TEXT_KEY = "errortext";
	
	/**
	 * Error codes passed to observers through routeNotFound.
	 */
	public final static int ERROR_CODE_TOO_LONG = 1;
	public final static int ERROR_CODE_NO_MAP_DATA = 2;
	public final static int ERROR_CODE_UNKNOWN = 0;
	
	/**
	 * Values for Message.what, used between the worker thread and the handler.
	 */
	private static final int ROUTE_NOT_FOUND = 0;
	private static final int ROUTE_FOUND = 1;
	
	/**
	 * Splits on "(" with any whitespace before it, on "()" with any whitespace inside, or on ")"
	 * with any whitespace after it. For "(8.5, 47.3) (8.6, 47.4)" this gives "", "8.5, 47.3", "",
	 * "8.6, 47.4", and handleRouteSearchResult skips the empty pieces.
	 */
	private static final String ROUTE_SEPARATOR_PARSE = "\\s*\\(|\\(\\s*\\)|\\)\\s*"; 
	private static final String ROUTE_ITEM_SEPARATOR_PARSE = ",\\s*"; 
	
	private static SGTGroundGuidanceRouteSearch mSelf;
	
	/**
	 * Holds the observer of the current search; cleared after one result is delivered.
	 */
	private IGTRouteSearchObserver mObserver;
	
	public static SGTGroundGuidanceRouteSearch getInstance(){
		if(mSelf == null){
			mSelf = new SGTGroundGuidanceRouteSearch();
		}
		
		return mSelf; 
	}
	
	private SGTGroundGuidanceRouteSearch(){ }
	
	public void searchRoute(GTLatLon aFrom, GTLatLon aTo, IGTRouteSearchObserver aObserver){
		// For any other route type nothing is started and the observer is never called.
		if(SGTSettings.getInstance().getRouteType() == EGTRouteType.ROUTE_TYPE_TERRAIN) {
			mObserver = aObserver;
			searchRoute(aFrom, aTo, mRouteSearchResultHandler);
		}
	}
	
	/**
	 * Callers may pass their own Handler. The message carries the route under ROUTE_KEY, or the
	 * error code and text when no route was found.
	 */
	public void searchRoute(final GTLatLon aFrom, final GTLatLon aTo, final Handler aHandler){
		
		Thread thread = new Thread(){
			
			public void run() {
				
				int errorCode = ERROR_CODE_UNKNOWN;
				String errorText = "";
				String route = null;
				HttpURLConnection urlConnection = null;
				
				try {
					
					URL url = null;
					
					url = new URL(routeUrl(aFrom, aTo));
					
					urlConnection = (HttpURLConnection)url.openConnection();
					urlConnection.setRequestMethod("GET");
					urlConnection.setDoOutput(false);
					urlConnection.setDoInput(true);
					
					urlConnection.connect();
					
					DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
					dbf.setExpandEntityReferences(false);
					DocumentBuilder db = dbf.newDocumentBuilder();
					Document doc = db.parse(urlConnection.getInputStream());
					
					// An empty first <string> element has no child, so getFirstChild returns null
					// and the NPE is caught. The search then ends as not found with
					// ERROR_CODE_UNKNOWN.
					NodeList stringList = doc.getElementsByTagName("string");
					if(stringList.getLength() > 0){
						route = stringList.item(0).getFirstChild().getNodeValue();
						Logger.d("route=" + route);
						
						// The specific messages are checked before the generic "ERROR:" prefix,
						// which would also match them. substring(7) removes the seven characters
						// "ERROR: ".
						if(route.startsWith("ERROR: Route endpoints cannot exceed 10000 meters apart.")){
							errorCode = ERROR_CODE_TOO_LONG;
							errorText = route.substring(7).trim();
							route = null;
						}
						else if(route.startsWith("ERROR: No routable map data is available between the points")){
							errorCode = ERROR_CODE_NO_MAP_DATA;
							errorText = route.substring(7).trim();
							route = null;
						}
						else if(route.startsWith("ERROR:")){
							errorCode = ERROR_CODE_UNKNOWN;
							errorText = route.substring(7).trim();
							route = null;
						}
					}
				}
				catch (MalformedURLException e) {
					e.printStackTrace();
				} 
				catch (IOException e) {
					e.printStackTrace();
				} 
				catch (ParserConfigurationException e) {
					e.printStackTrace();
				} 
				catch (SAXException e) {
					e.printStackTrace();
				}
				catch (Exception e) {
					e.printStackTrace();
				}
				finally{
					if(urlConnection != null){
						urlConnection.disconnect();
					}
					
					// Built in finally, so one message is sent even after any caught exception. An
					// empty route string is reported as not found.
					Message msg = Message.obtain();
					msg.setTarget(aHandler);
					
					if(route != null && route.length() > 0){
						msg.what = ROUTE_FOUND; 
						
					    Bundle bundle = new Bundle();
					    bundle.putString(ROUTE_KEY, route);
					    
					    msg.setData(bundle);
					}
					else{
						msg.what = ROUTE_NOT_FOUND; 
						
					    Bundle bundle = new Bundle();
					    bundle.putInt(ERROR_CODE_KEY, errorCode);
					    bundle.putString(ERROR_TEXT_KEY, errorText);
					    
					    msg.setData(bundle);
					}
					
					msg.sendToTarget();
				}
			}
		};
		
		thread.start();
	}
	
	private String routeUrl(GTLatLon aFrom, GTLatLon aTo){
		
		// Longitude is sent before latitude. Double.toString always writes a period as the decimal
		// separator, so no locale is needed here.
		return "http://groundguidance.com/service.asmx/PlanRoute?StartLongitude=" + Double.toString(aFrom.getLongitudeD()) +
			   "&StartLatitude=" + Double.toString(aFrom.getLatitudeD()) +
			   "&EndLongitude=" + Double.toString(aTo.getLongitudeD()) +
			   "&EndLatitude=" + Double.toString(aTo.getLatitudeD()) +
			   "&RoutingMode=Foot" +
			   "&Key=YOUR_GROUNDGUIDANCE_API_KEY";
	}

/**
 * Like the static map handler, it binds to the looper of the thread that creates the singleton.
 */
private Handler mRouteSearchResultHandler = new Handler(){
		
        @Override
        public void handleMessage(Message aMsg) {
            switch(aMsg.what){
	            case ROUTE_FOUND:
	                String route = aMsg.getData().getString(ROUTE_KEY);
	                handleRouteSearchResult(route);
                	break;
	            case ROUTE_NOT_FOUND:
                	// The null check and the reset below make sure a search with no observer, or
                	// one already answered, calls nothing.
                	if(mObserver != null){
		                Bundle bundle = aMsg.getData();
		                int errorCode = bundle.getInt(ERROR_CODE_KEY);
		                String errorText = bundle.getString(ERROR_TEXT_KEY);
		                
		            	mObserver.routeNotFound(errorCode, errorText);
		            	
		            	mObserver = null;
                	}
                	break;
            }
        }

    };
	
	/**
	 * Builds the result only when a route string arrived.
	 */
	private void handleRouteSearchResult(String aAddressData) {
		
		Logger.d("-> GTGoogleRouteSearch.handleRouteSearchResult()");
		Logger.d("   aAddressData " + aAddressData);
		
		List<GTAddress> addresses = new ArrayList<GTAddress>();
		
		try{
			
			String[] addressArray = aAddressData.split(ROUTE_SEPARATOR_PARSE); 
			
			for (String addressString : addressArray) {
				if(addressString.length() > 0){
					// In each piece the first value is taken as longitude and the second as
					// latitude. A count other than three is only logged, but fewer than two values
					// throws.
					String[] addressItems = addressString.split(ROUTE_ITEM_SEPARATOR_PARSE);
					
					Logger.d(addressItems.length != 3, "   addressItems.length == " + addressItems.length);
					
					GTAddress address = new GTAddress();
					
					address.setLatitude(GTLocation.toInt(Double.parseDouble(addressItems[1])));
					address.setLongitude(GTLocation.toInt(Double.parseDouble(addressItems[0])));
					
					addresses.add(address);
				}
			}
		} 
		catch (Exception e) {
			e.printStackTrace();
			addresses.clear();
		}
		
		if(mObserver != null){
			if(addresses.size() > 0){
				mObserver.routeFound(addresses);
			}
			else{
				mObserver.routeNotFound(ERROR_CODE_UNKNOWN, "");
			}
			
			mObserver = null;
		}
		
		Logger.d("<- GTGoogleRouteSearch.handleRouteSearchResult()");
	}
}
