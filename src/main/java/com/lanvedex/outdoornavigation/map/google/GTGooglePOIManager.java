/*
 * Keeps a static registry of Google Maps markers for points of interest, grouped by POI type name
 * and keyed by marker id, so a tapped marker can be traced back to its POI. restore walks the
 * layers enabled in settings and re-adds their POIs through restorePois and addPoi, which skips a
 * POI whose coordinates already have a marker. The removal methods drop every marker of a type, or
 * only those outside the visible region, and destroy empties the registry. A nested class queries
 * GeoNames for nearby Wikipedia entries over HTTP, parses the XML, merges the entries with earlier
 * results under a lock, and posts a message whose handler rebuilds the GEONAME markers.
 */
package com.lanvedex.outdoornavigation.map.google;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.VisibleRegion;
import com.google.maps.android.SphericalUtil;
import com.google.maps.android.ui.IconGenerator;
import com.lanvedex.outdoornavigation.Logger;
import com.lanvedex.outdoornavigation.R;
import com.lanvedex.outdoornavigation.common.SGTSettings;
import com.lanvedex.outdoornavigation.common.SGTUtils;
import com.lanvedex.outdoornavigation.map.GTLocation;
import com.lanvedex.outdoornavigation.poi.GTPoi;
import com.lanvedex.outdoornavigation.poi.SGTPoiManager;
import com.lanvedex.outdoornavigation.poi.geonames.GTGeoNamePoi;

import java.io.IOException;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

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

/**
*
* Description:
*
* Class implements POI Manager for Google Map SDK.
*
* Package use Google Map SDK to work with POIs.
*/
public class GTGooglePOIManager
{
 //////////////////////////////////////////////////////////////////////////////////////////////////////////
 //
 // Attributes
 //
 //////////////////////////////////////////////////////////////////////////////////////////////////////////
 private static Map <String, Map <String, GTMarkerPoi> > poiMarkers = new HashMap <String, Map <String, GTMarkerPoi> >();

 /**
  * Every member is static, so no instance is needed.
  */
 private GTGooglePOIManager ()
 {
 }

 //////////////////////////////////////////////////////////////////////////////////////////////////////////
 //
 // Public Methods
 //
 //////////////////////////////////////////////////////////////////////////////////////////////////////////
 /**
 * Recover visual POIs at their place. If some layer is reactivated.
 */
 public static void restore()
 {
  SGTSettings settings = SGTSettings.getInstance();
  SGTPoiManager poiManager = SGTPoiManager.getInstance();

  // Each call pairs a layer flag with its POI type; markers of a disabled layer are left as they
  // are, not removed.
  restorePois( settings.isLayersMyPois(), GTPoi.EGTPoiType.MY_POI, poiManager);
  restorePois( settings.isLayersAddressSearchResult(), GTPoi.EGTPoiType.ADDRESS_SEARCH_POI, poiManager);
  restorePois( settings.isLayersWikiPois(), GTPoi.EGTPoiType.GEONAME_POI, poiManager);
  restorePois( settings.isLayersImportedPois(), GTPoi.EGTPoiType.IMPORTED_POI, poiManager);
  restorePois( settings.isLayersMyPhotos(), GTPoi.EGTPoiType.PHOTO_POI, poiManager);
  restorePois( settings.isLayersRescuePois(), GTPoi.EGTPoiType.RESCUE_POI, poiManager);
 }

 /**
 * Recover visual POIs at their place. If some layer is reactivated.
 */
 public static void restorePois( boolean isActiveLayer, GTPoi.EGTPoiType type, SGTPoiManager poiManager)
 {
  if ( isActiveLayer)
  {
   // The manager's list for this type is the source for redrawing; an empty list adds nothing.
   List <GTPoi> addressPoi = poiManager.getPoiList( type);

   for( GTPoi gtPoi : addressPoi)
   {
    // Because addPoi returns an existing marker for identical coordinates, calling restore again
    // does not duplicate markers.
    addPoi( type, gtPoi);
   }
  }
 }

 /**
  * Returns the registered marker for a POI of this type at the same coordinates if one exists;
  * otherwise builds a labelled icon, adds a new marker to the map and registers it under its
  * marker id.
  */
 public static Marker addPoi (GTPoi.EGTPoiType poiType, GTPoi poi)
 {
  SGTGoogleMapManager mapManager = SGTGoogleMapManager.getInstance();
  SGTSettings settings = SGTSettings.getInstance();

  Map <String, GTMarkerPoi> pois = poiMarkers.get(poiType.name());
  if (pois!=null)
  {
   // Every marker visited before a match is made visible, so a scan that finds no match leaves all
   // markers of this type visible.
   for (Map.Entry<String, GTMarkerPoi> entry : pois.entrySet())
   {
    GTMarkerPoi markerPoi = entry.getValue();

    if (!markerPoi.getMarker().isVisible())
     markerPoi.getMarker().setVisible (true);

    // Coordinates must be exactly equal; a POI moved by any amount gets a new marker.
    if (markerPoi.getPoi().getLocation().getLatitude() == poi.getLocation().getLatitude() &&
            markerPoi.getPoi().getLocation().getLongitude() == poi.getLocation().getLongitude() )
     return markerPoi.getMarker();
   }
  }


  IconGenerator iconGenerator = mapManager.getIconGenerator ();
  BitmapDescriptor marker;
  Bitmap iconBitmap;
  MarkerOptions options = new MarkerOptions();
  GTLocation lastLocation = settings.getLastLocation();
  LatLng poiLatLng = new LatLng (poi.getLocation().getLatitudeD(),poi.getLocation().getLongitudeD());
  LatLng myPosition = new LatLng (lastLocation.getLatitudeD(),lastLocation.getLongitudeD());
  // Distance in meters from the last known position, formatted by SGTUtils into the second line of
  // the icon label.
  double distance = SphericalUtil.computeDistanceBetween(myPosition,poiLatLng);

  // The two branches differ only in the fallback drawable used when the POI has no small bitmap: a
  // flag, or the wiki logo for GEONAME. Any other type keeps the default marker icon, since no
  // icon is set.
  switch (poiType)
  {
   case MY_POI:
   case IMPORTED_POI:
   case PHOTO_POI:
   case ADDRESS_SEARCH_POI:
   case RESCUE_POI:
    iconGenerator.setColor(poi.getColor());
    iconGenerator.setTextAppearance(R.style.styleInfoBoxGPSInfoText);
    iconBitmap = poi.getSmallBitmap();
    if (iconBitmap==null)
     marker = BitmapDescriptorFactory.fromBitmap(iconGenerator.makeIcon ( poi.getName()
             , SGTUtils.getFormattedLength(mapManager.getContext(), settings, distance), R.drawable.flag));
    else
     marker = BitmapDescriptorFactory.fromBitmap(iconGenerator.makeIcon ( poi.getName()
             , SGTUtils.getFormattedLength(mapManager.getContext(), settings, distance), iconBitmap));
    options.icon(marker);
    // Anchor (0, 1) pins the icon's bottom-left corner to the POI position.
    options.anchor ( 0.0f, 1.0f);
    break;
   case GEONAME_POI:
    iconGenerator.setColor ( poi.getColor ());
    iconGenerator.setTextAppearance ( R.style.styleInfoBoxGPSInfoText);
    iconBitmap = poi.getSmallBitmap ();
    if (iconBitmap==null)
     marker = BitmapDescriptorFactory.fromBitmap(iconGenerator.makeIcon ( poi.getName()
             , SGTUtils.getFormattedLength(mapManager.getContext(), settings, distance), R.drawable.wiki_logo));
    else
     marker = BitmapDescriptorFactory.fromBitmap(iconGenerator.makeIcon ( poi.getName()
             , SGTUtils.getFormattedLength(mapManager.getContext(), settings, distance), iconBitmap));

    options.icon ( marker);
    options.anchor ( 0.0f, 1.0f);
    break;
  }
  options.position (poiLatLng);

  // The inner map for a type is created lazily on that type's first marker.
  Marker m = mapManager.getGoogleMap().addMarker ( options);
  if (!poiMarkers.containsKey(poiType.name()))
   poiMarkers.put(poiType.name (), new HashMap<String, GTMarkerPoi>());

  Map <String, GTMarkerPoi> poisMap = poiMarkers.get(poiType.name());

  // Keyed by marker id, which is what getItem looks up.
  poisMap.put (m.getId(), new GTMarkerPoi(m, poi));
  return m;
 }

 public static void removeMarkersByType (GTPoi.EGTPoiType poiType)
 {
  // The inner map stays in poiMarkers after this, empty.
  Map <String, GTMarkerPoi> markers = poiMarkers.get (poiType.name());
  if (markers!=null)
  {
   for (Map.Entry<String, GTMarkerPoi> entry : markers.entrySet())
   {
    GTMarkerPoi value = entry.getValue();
    // Each marker is taken off the map before the registry is emptied.
    value.getMarker().remove ();
    markers.remove (entry);
   }
   // This clear is what empties the registry for the type.
   markers.clear ();
  }
 }

 public static void removeMarkersWhetOutOfBoundByType(GTPoi.EGTPoiType poiType)
 {

  SGTGoogleMapManager mapManager = SGTGoogleMapManager.getInstance();
  GoogleMap map = mapManager.getGoogleMap ();

  // Bounds are read once at call time; markers outside them are removed from both the map and the
  // registry.
  VisibleRegion vr = map.getProjection().getVisibleRegion();
  LatLngBounds bound = vr.latLngBounds;

  Map <String, GTMarkerPoi> markers = poiMarkers.get (poiType.name());
  if (markers!=null)
  {
   // An explicit iterator lets entries be removed during the walk without a
   // ConcurrentModificationException.
   Iterator<Map.Entry<String, GTMarkerPoi>> iterator = markers.entrySet().iterator();
   while (iterator.hasNext())
   {
    GTMarkerPoi value = iterator.next().getValue();
    if (!bound.contains(value.getMarker().getPosition()))
    {
     value.getMarker().remove();
     iterator.remove();
    }
   }
  }
 }

 public static GTMarkerPoi getItem (String markerId)
 {
  GTMarkerPoi poi=null;
  // Searches every type in turn and stops at the first map holding the id; returns null if none
  // does.
  for (Map.Entry<String, Map<String, GTMarkerPoi>> entry : poiMarkers.entrySet())
  {
   if (entry.getValue ().containsKey (markerId))
   {
    poi = entry.getValue ().get(markerId);
    break;
   }
  }
  return poi;
 }

 public static void destroy()
 {
  // Only the registry is emptied; markers already on the map are not removed.
  poiMarkers.clear();
 }

 ////////////////////////////////////////////////////////////////////////////////////////////////////////
 //
 // Nested classes
 //
 ///////////////////////////////////////////////////////////////////////////////////////////////////////
 protected static class GTGoogleWikiPois
 {
  /**
   * Point search takes a centre and radius, the bounding-box search takes four edges; both ask for
   * at most 12 rows.
   */
  private static final String mURLFormatData = "lat=%f&lng=%f&radius=%d&maxRows=12&lang=%s";
  private static final String mURLFormat = "http://api.geonames.org/findNearbyWikipedia?username=YOUR_GEONAMES_USERNAME&%s";
  private static final String mURLFormatDataExt = "north=%s&south=%s&" + "east=%s&west=%s&maxRows=12&lang=%s";
  private static final String mURLFormatExt = "http://api.geonames.org/wikipediaBoundingBox?username=YOUR_GEONAMES_USERNAME&%s";
  /**
   * Only the success code makes the handler refresh markers; the error code just ends the request.
   */
  private static final int mMessageNewItemsHaveArrived = 241500;
  private static final int mMessageRequestError = 241501;
  /**
   * mLockList guards mLastResult, which run writes and the handler reads.
   */
  Object mLockList = new Object ();
  List <GTGeoNamePoi> mLastResult = null;
  boolean mRequestInProgress = false;

  /**
   * The no-argument Handler binds to the Looper of the thread that constructs this object, so
   * handleMessage runs there.
   */
  protected Handler mHandler = new Handler()
  {
   @Override
   public void handleMessage (Message msg)
   {
    if (msg.what == mMessageNewItemsHaveArrived)
    {
     synchronized (mLockList)
     {
      // Old wiki markers are removed first, then the stored list is replaced and redrawn if the
      // layer is on; skipping the removal would leave stale markers.
      GTGooglePOIManager.removeMarkersByType(GTPoi.EGTPoiType.GEONAME_POI);
      SGTPoiManager.getInstance ().replaceWikiPois ( mLastResult);
      SGTSettings settings = SGTSettings.getInstance();
      SGTPoiManager poiManager = SGTPoiManager.getInstance();

      restorePois( settings.isLayersWikiPois(), GTPoi.EGTPoiType.GEONAME_POI, poiManager);
     }
    }

    Logger.d( "-> Parse Wiki -- Message is processed --");
    // Reached for every message code, success or error.
    mRequestInProgress = false;
   }
  };


  public GTGoogleWikiPois ()
  {
  }

  public void run()
  {
   // The message is obtained up front so the finally block can always send it; an unchecked
   // exception not caught below still sends it with what left at 0, which the handler treats as no
   // update.
   Message msg = Message.obtain( );
   msg.setTarget( mHandler );

   SGTGoogleMapManager mapManager = SGTGoogleMapManager.getInstance();
   GoogleMap map = mapManager.getGoogleMap ();
   // Captured once and used for both the query and the merge.
   LatLngBounds latLngBounds = map.getProjection().getVisibleRegion().latLngBounds;


   try
   {
    String datapart;
    String reqstr;

    CameraPosition camPos = map.getCameraPosition();
    // Zoom 15 or more queries around the camera centre with radius 20 minus zoom, truncated: zoom
    // 15 gives 5, zoom 17.5 gives 2. Lower zoom queries the visible bounding box.
    if (camPos.zoom >= 15)
    {
     Logger.d( "-> Parse Wiki -- Find Near --");
     // Locale.US keeps a dot as the decimal separator in the coordinates.
     datapart = String.format(Locale.US, mURLFormatData, (float) camPos.target.latitude, (float) camPos.target.longitude, (int) (20 - camPos.zoom), SGTSettings.getInstance().getLanguageCode());
     reqstr = String.format(mURLFormat, datapart);
    }
    else
    {
     Logger.d( "-> Parse Wiki -- Find Bound --");
     datapart = String.format(mURLFormatDataExt, (float) latLngBounds.northeast.latitude, (float) latLngBounds.southwest.latitude, (float) latLngBounds.northeast.longitude, (float) latLngBounds.southwest.longitude, SGTSettings.getInstance().getLanguageCode());
     reqstr = String.format(mURLFormatExt, datapart);
    }

    List <GTGeoNamePoi> results = new ArrayList<GTGeoNamePoi>();

    HttpClient httpClient = new DefaultHttpClient();
    String xmlString;
    try
    {
     HttpPost httpPost = new HttpPost(reqstr);

     HttpResponse response = httpClient.execute(httpPost);
     HttpEntity entity = response.getEntity();
     xmlString = EntityUtils.toString(entity);
    }
    finally
    {
     // The connection manager is shut down even if execute or reading the body throws.
     httpClient.getConnectionManager().shutdown();
    }

    XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
    factory.setNamespaceAware(true);
    XmlPullParser xpp = factory.newPullParser();
    xpp.setInput(new StringReader( xmlString));
    int eventType = xpp.getEventType();
    // Each start tag named entry becomes a GTGeoNamePoi built from the parser at that tag; all
    // other events are skipped.
    while (eventType != XmlPullParser.END_DOCUMENT)
    {
     if (eventType == XmlPullParser.START_TAG)
     {
      String name = xpp.getName();
      if ("entry".equals(name))
      {
       GTGeoNamePoi poi = new GTGeoNamePoi (xpp);
       results.add (poi);
      }
     }
     eventType = xpp.next();
    }

    synchronized (mLockList)
    {
     List <GTPoi> wikis = SGTPoiManager.getInstance().getPoiList(GTPoi.EGTPoiType.GEONAME_POI);
     // On the first run, keep each result unless the manager already has a wiki POI of the same
     // name and the result lies inside the current bounds.
     if (mLastResult==null)
     {
      mLastResult = new ArrayList<GTGeoNamePoi>();
      for (GTGeoNamePoi item : results)
      {
       boolean found = false;
       for (GTPoi poi : wikis)
       {
        if (poi.getName()==item.getName())
        {
         if (latLngBounds.contains(new LatLng(item.getLocation().getLatitudeD(), item.getLocation().getLongitudeD())))
         {
          found = true;
          break;
         }
        }
       }

       if (!found)
        mLastResult.add (item);
      }
     }
     else
     {
      // On later runs, previous results inside the current bounds are dropped, since the fresh
      // query covers that area, and those outside are kept. Example: previous A outside and B
      // inside, new results B2 and C: A is kept, then B2 and C are added unless isEquals matches
      // A.
      List <GTGeoNamePoi> tmp = new ArrayList<GTGeoNamePoi>();
      for (GTGeoNamePoi lastItem : mLastResult)
      {
       boolean found = false;
       if (latLngBounds.contains(new LatLng(lastItem.getLocation().getLatitudeD(), lastItem.getLocation().getLongitudeD())))
        found = true;

       if (!found)
        tmp.add (lastItem);
      }

      mLastResult.clear ();
      mLastResult = tmp;

      // New results are appended only if no kept item isEquals them, so repeats are not added
      // twice.
      for (GTGeoNamePoi item : results)
      {
       boolean found = false;
       for (GTGeoNamePoi i : mLastResult)
       {
        if (i.isEquals ( item))
         {
          found = true;
          break;
         }
       }

       if (!found)
        mLastResult.add (item);
      }
     }
    }
    // The success code is set only after the merge has finished.
    msg.what = mMessageNewItemsHaveArrived;
   }
   catch (UnsupportedEncodingException e)
   {
    Logger.d( "-> Parse Wiki -- UnsupportedEncodingException --");
    msg.what = mMessageRequestError;
   }
   catch (ClientProtocolException e)
   {
    Logger.d( "-> Parse Wiki -- ClientProtocolException --");
    msg.what = mMessageRequestError;
   }
   catch (IOException e)
   {
    Logger.d( "-> Parse Wiki -- IOException --");
    msg.what = mMessageRequestError;
   }
   catch (XmlPullParserException e)
   {
    Logger.d( "-> Parse Wiki -- XmlPullParserException --");
    msg.what = mMessageRequestError;
   }
   catch (IllegalStateException e)
   {
    Logger.d( "-> Parse Wiki -- IllegalStateException --");
    msg.what = mMessageRequestError;
   }
   finally
   {
    // Sent in every case, so the handler always receives a success or error code.
    msg.sendToTarget();
   }
   Logger.d( "-> Parse Wiki -- END --");
  }
 }
}
