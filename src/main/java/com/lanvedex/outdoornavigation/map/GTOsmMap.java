/*
 * Adapts an osmdroid map view to the app's IGTMap interface. The constructor builds the view from
 * the selected online map's first tile source, attaches a long-press overlay, prebuilds the
 * traffic, weather and cloud tile overlays, and then applies the map id. Selecting a map looks it
 * up in the shared online map store: a map named with a "Google" prefix makes the activity switch,
 * and any other map swaps the base tile source and restacks its extra tile layers. Positions cross
 * the interface as integer microdegrees (E6) in GTLatLon and are converted to osmdroid GeoPoints
 * and pixels. Scroll and zoom events from the view are forwarded to a weakly held observer.
 */
package com.lanvedex.outdoornavigation.map;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.Log;
import android.view.View;

import com.lanvedex.outdoornavigation.GTMain;
import com.lanvedex.outdoornavigation.Logger;
import com.lanvedex.outdoornavigation.common.EGTMapTileSource;
import com.lanvedex.outdoornavigation.common.SGTSettings;
import com.lanvedex.outdoornavigation.map.tilesource.GTGenericMapTileSource;
import com.lanvedex.outdoornavigation.map.tilesource.GTMapTileSourceFactory;

import java.lang.ref.WeakReference;
import java.util.List;

import org.osmdroid.DefaultResourceProxyImpl;
import org.osmdroid.api.IGeoPoint;
import org.osmdroid.events.MapListener;
import org.osmdroid.events.ScrollEvent;
import org.osmdroid.events.ZoomEvent;
import org.osmdroid.tileprovider.MapTileProviderBasic;
import org.osmdroid.tileprovider.tilesource.ITileSource;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.overlay.Overlay;
import org.osmdroid.views.overlay.TilesOverlay;

/**
 * Wrapper class for OpenStreetMap map.
 * 
 */
public class GTOsmMap implements IGTMap, MapListener
{
    
    /**
     * Activity asked to switch when a map whose name starts with "Google" is selected, so it must
     * be non-null whenever such a map can be chosen.
     */
    private AGTGoogleMapActivity aMapActivity;
    private GTOsmMapView mMapView;
    /**
     * Context and observer are held weakly so this map does not keep them alive; the observer can
     * vanish at any time and is re-checked on every read.
     */
    private WeakReference<Context> mContext;
    private WeakReference<IGTMapObserver> mObserver;
    private GTOsmMapGestureDetectorOverlay mMapGestureDetectorOverlay;
    
    /**
     * Each map has its own layer overlays, so destroying another map leaves them in place.
     */
    private TilesOverlay mTilesOverlayTraffic;
    private TilesOverlay mTilesOverlayWeather;
    private TilesOverlay mTilesOverlayClouds;
    /**
     * Whether each layer is switched on. setLayer only adds or removes an overlay when its flag
     * changes, and setMapIndex uses the flags to re-add the layer overlays after it strips them.
     */
    private boolean mIsTraffic;
    private boolean mIsWeather;
    private boolean mIsClouds;
    
    /**
     * The constructor
     * @param aContext
     * @param aMapId
     */
    public GTOsmMap(Context aContext, String aMapId, AGTGoogleMapActivity aMapActivity)
    {
        this.aMapActivity = aMapActivity;
        mContext= new WeakReference<Context>(aContext);
        // The weak reference is read while the caller still holds aContext, so get() is non-null
        // here. The first tile provider uses the first tile source of the map matching aMapId, or
        // of map 0 when no id matches; getBaseLayer gives null if that map has no tile sources.
        mMapView = new GTOsmMapView( mContext.get(), 256, new DefaultResourceProxyImpl( mContext.get() ),
            new MapTileProviderBasic( mContext.get(), getBaseLayer(getMapIndex(aMapId)) ) );
        mMapView.setEnabled(true);
        mMapView.setClickable(true);
        mMapView.setMultiTouchControls(true);
        mMapView.setMapListener(this);
        mMapGestureDetectorOverlay = new GTOsmMapGestureDetectorOverlay(mContext.get());
        mMapGestureDetectorOverlay.setIsLongpressEnabled(true);
        // The long-press overlay is not a TilesOverlay, so setOverlayTileSource, which strips only
        // TilesOverlay instances, leaves it in place when maps change.
        mMapView.getOverlays().add(mMapGestureDetectorOverlay);
        mMapView.setTilesScaledToDpi(true);
        // Must run before setMapId, because setMapIndex re-adds the layer overlays and
        // setOverlayTileSource compares against them.
        createLayers();
        setMapId(aMapId);
        mMapView.invalidate();
    }
    
    /**
     * Linear search by id: an unknown id silently selects map 0, and a duplicate id resolves to
     * its first match.
     */
    public void setMapId(String aId) {
    	int mapIndex = 0;
    	for (int i = 0; i < getOnlineMaps().size(); i++) {
    		GTOnlineMap map = getOnlineMaps().get(i);
    		if (map.mId.equals(aId)) {
    			mapIndex = i;
    			break;
    		}
    	}
    	this.setMapIndex(mapIndex);
    }
    
    /**
     * Same lookup as setMapId but only returns the index, again falling back to 0 when no id
     * matches.
     */
    public int getMapIndex(String aId) {
    	int mapIndex = 0;
    	for (int i = 0; i < getOnlineMaps().size(); i++) {
    		GTOnlineMap map = getOnlineMaps().get(i);
    		if (map.mId.equals(aId)) {
    			mapIndex = i;
    			break;
    		}
    	}
    	return mapIndex;
    }
    
    
    /**
     * Create Google specific map layers such as: traffic, weather and clouds
     */
    private void createLayers()
    {
        // Each layer gets its own tile source built from the language and length unit settings as
        // read at this moment; createLayers is called only from the constructor.
        ITileSource onlineTileSourceTraffic = GTMapTileSourceFactory.create(
            EGTMapTileSource.GOOGLE_TRAFFIC, SGTSettings.getInstance().getLanguage(), SGTSettings.getInstance().getUnitLengthType());
        mTilesOverlayTraffic = createTilesOverlay(onlineTileSourceTraffic);

        ITileSource onlineTileSourceWeather = GTMapTileSourceFactory.create(
            EGTMapTileSource.GOOGLE_WEATHER, SGTSettings.getInstance().getLanguage(), SGTSettings.getInstance().getUnitLengthType());
        mTilesOverlayWeather = createTilesOverlay(onlineTileSourceWeather);

        ITileSource onlineTileSourceClouds = GTMapTileSourceFactory.create(
            EGTMapTileSource.GOOGLE_CLOUDS, SGTSettings.getInstance().getLanguage(), SGTSettings.getInstance().getUnitLengthType());
        mTilesOverlayClouds = createTilesOverlay(onlineTileSourceClouds);
    }

    @Override
    public int getMaxZoomLevel()
    {
        return mMapView.getMaxZoomLevel();
    }
    
    @Override
    public float getZoom()
    {
        return mMapView.getZoomLevel();
    }

    @Override
    public void setZoom( float aZoomLevel )
    {
        // The fractional part is dropped, so 12.7 becomes zoom 12.
        mMapView.getController().setZoom( (int) aZoomLevel );
    }

    @Override
    public void zoomIn()
    {
        mMapView.getController().zoomIn();
    }

    @Override
    public void zoomOut()
    {
        mMapView.getController().zoomOut();
    }
    
    @Override
    public void zoomInBounds( List<? extends GTLatLon> aBounds )
    {
        // Starting from the extreme int values lets the first point set all four bounds.
        int minLat = Integer.MAX_VALUE;
        int minLong = Integer.MAX_VALUE;
        int maxLat = Integer.MIN_VALUE;
        int maxLong = Integer.MIN_VALUE;
        
        for (GTLatLon point : aBounds)
        {
            // Find the biggest and smallest latitudes and longitudes
            minLat = Math.min( point.getLatitude(), minLat );
            minLong = Math.min( point.getLongitude(), minLong );
            maxLat = Math.max( point.getLatitude(), maxLat );
            maxLong = Math.max( point.getLongitude(), maxLong );
        }
        
        // Spans and midpoint are in E6 units. E6 coordinates stay within ±180,000,000, so the sums
        // taken for the midpoint fit in an int.
        zoomToSpan( Math.abs( minLat - maxLat ), Math.abs( minLong - maxLong ) );
        setMapCenter( new GTLatLon( (int)(( maxLat + minLat ) / 2), (int)(( maxLong + minLong ) / 2) ) );
        
        // Set the center once more after a short delay.
        setMapCenterDelayed( new GTLatLon( (int)(( maxLat + minLat ) / 2), (int)(( maxLong + minLong ) / 2) ) );
    }
    
    @Override
    public void zoomInBounds( int aMinLat, int aMinLon, int aMaxLat, int aMaxLon )
    {        
        // Same as the list overload with the bounds given directly; argument order does not
        // matter, because the spans use Math.abs and the midpoint is an average.
        zoomToSpan( Math.abs( aMinLat - aMaxLat ), Math.abs( aMinLon - aMaxLon ) );
        setMapCenter( new GTLatLon( (int)(( aMaxLat + aMinLat ) / 2), (int)(( aMaxLon + aMinLon ) / 2) ) );
        
        // Set the center once more after a short delay.
        setMapCenterDelayed( new GTLatLon( (int)(( aMaxLat + aMinLat ) / 2), (int)(( aMaxLon + aMinLon ) / 2) ) );
    }
    
    /**
     * Turns the larger E6 span into a zoom level: 20 minus floor(ln(span)), plus 2 when the result
     * is above 5, capped at 18. A span of 1,000,000 (one degree) gives ln ≈ 13.8, so 20 - 13 = 7,
     * then 9. A span of 0 is treated as 1, giving 20 + 2, which is capped to 18. A span of
     * 100,000,000 gives ln ≈ 18.4, so 20 - 18 = 2, which stays unchanged.
     */
    private void zoomToSpan( int aSpanLatitude, int aSpanLongitude )
    {
        Integer maxSpan = (int)Math.max( aSpanLatitude, aSpanLongitude );
        Double ln = Math.log( Math.max( maxSpan, 1 ) );
        Integer zoomLevel = 20 - ln.intValue();
        if (zoomLevel > 5)
        {
            zoomLevel = zoomLevel + 2;
        }
        
        if (zoomLevel > 18)   // Limit the zoom level to 18
        {
            zoomLevel = 18;
        }
        mMapView.getController().setZoom( zoomLevel );
    }

    @Override
    public GTLatLon getMapCenter()
    {
        // The E6 integer coordinates of osmdroid's center point are copied into a new GTLatLon.
        IGeoPoint geocode = mMapView.getMapCenter();
        GTLatLon location = new GTLatLon();
        location.setLatitude( geocode.getLatitudeE6() );
        location.setLongitude( geocode.getLongitudeE6() );
        return location;
    }

    @Override
    public void setMapCenter( GTLatLon aLocation )
    {
        // GTLatLon holds E6 integers, so this uses GeoPoint's int constructor, which takes
        // microdegrees.
        GeoPoint point = new GeoPoint(aLocation.getLatitude(), aLocation.getLongitude());
        mMapView.getController().setCenter( point );
    }
    
    @Override
    public void setMapCenterDelayed( final GTLatLon aLocation )
    {
        // The second centering runs 500 ms later on the UI thread, on the view it was posted on.
        final GTOsmMapView view = mMapView;
        // The view is captured in a local, so the posted task still reaches it even if destroy has
        // nulled mMapView in the meantime.
        view.postDelayed(new Runnable() {
          public void run() {
              view.getController().setCenter( new GeoPoint(aLocation.getLatitude(), aLocation.getLongitude()) );
          }
        }, 500);
    }
    

    @Override
    public void animateTo( GTLatLon aLocation )
    {
        GeoPoint point = new GeoPoint(aLocation.getLatitude(), aLocation.getLongitude());
        mMapView.getController().animateTo( point );
    }

    @Override
    public void stopAnimation( boolean aJumpToFinish )
    {
        mMapView.getController().stopAnimation( aJumpToFinish );
    }

    @Override
    public void stopPanning()
    {
    }

    @Override
    public void setObserver( IGTMapObserver aObserver )
    {
        // onScroll and onZoom drop their notifications once this referent has been collected.
        mObserver = new WeakReference<IGTMapObserver>( aObserver );
    }

    @Override
    public GTLatLon screenToGeo( Point aScreenPos )
    {
        // Takes view pixel coordinates and yields E6 microdegrees.
        IGeoPoint geoPoint = mMapView.getProjection().fromPixels( aScreenPos.x, aScreenPos.y );
        GTLatLon latLon = new GTLatLon();
        latLon.setLatitude( geoPoint.getLatitudeE6() );
        latLon.setLongitude( geoPoint.getLongitudeE6() );
        return latLon;
    }

    @Override
    public Point geoToMapScreen( GTLatLon aGeoPos )
    {
        GeoPoint geoPoint = new GeoPoint( aGeoPos.getLatitude(), aGeoPos.getLongitude() );
        // These pixels are in the projection's map coordinates, not relative to the view;
        // geoToScreen converts them.
        Point p = mMapView.getProjection().toPixels( geoPoint, null );
        return p;
    }

    @Override
    public Point geoToScreen( GTLatLon aGeoPos )
    {
        Point mapPoint = geoToMapScreen( aGeoPos );
        Rect screenRect = mMapView.getProjection().getScreenRect();
        // Subtracting the screen rectangle's top-left makes the point view-relative: map point
        // (1300, 900) with a screen rect starting at (1000, 800) gives (300, 100).
        Point screenPoint = new Point( mapPoint.x - screenRect.left, mapPoint.y - screenRect.top );
        return screenPoint;
    }
    
    /**
     * OSM returns center and span of map.
     * 
     * @return
     */
    @Override
    public Rect getBound()
    {
        Rect r= new Rect();
        IGeoPoint  center = mMapView.getMapCenter();
        int latitudeCenter = center.getLatitudeE6();
        int longitudeCenter = center.getLongitudeE6();
        int latitudeSpan = mMapView.getLatitudeSpan();
        int longitudeSpan = mMapView.getLongitudeSpan();
        // Halving by shift rounds down for odd spans, so the bound can be one unit narrower than
        // the span.
        int latitudeSpanHalf = latitudeSpan >> 1;
        int longitudeSpanHalf = longitudeSpan >> 1;
        
        // The Rect holds E6 degrees, not pixels: left and right are longitudes, top and bottom are
        // latitudes, and top is the smaller latitude. A center latitude of 48,000,000 with a span
        // of 2,000,000 gives top 47,000,000 and bottom 49,000,000.
        r.left = longitudeCenter - longitudeSpanHalf;
        r.top = latitudeCenter - latitudeSpanHalf;
        r.right = longitudeCenter + longitudeSpanHalf;
        r.bottom = latitudeCenter + latitudeSpanHalf;
        
        return r;
    }
    
    
    @Override
    public boolean isLayer( EGTMapLayer aLayer )
    {
        boolean isOn;
        // Reports the cached flag, not whether the overlay is actually in the view's list; any
        // other layer value reads as off.
        switch( aLayer )
        {
        case TRAFFIC:
            isOn = mIsTraffic;
            break;
            
        case WEATHER:
            isOn = mIsWeather;
            break;
        case CLOUDS:
            isOn = mIsClouds;
            break;
            
        default:
            isOn = false;
            
        }
        return isOn;
    }
    

    @Override
    public void setLayer( EGTMapLayer aLayer, boolean aOn )
    {
        Logger.d("-> GTOsmMap.setLayer( " + aLayer + ", " + aOn + " )");
        // Fetched only to log the overlay count after the change.
        List<Overlay> overlays = mMapView.getOverlays();
        switch( aLayer )
        {
        case TRAFFIC:
            // Acting only on a change keeps repeated calls from re-adding or re-removing the
            // overlay.
            if (mIsTraffic != aOn)
            {
                mIsTraffic = aOn;
                if (aOn)
                {
                    addTilesOverlay(mTilesOverlayTraffic);
                }
                else
                {
                    removeTilesOverlay( mTilesOverlayTraffic );
                }
            }
            break;
            
        case WEATHER:
            if (mIsWeather != aOn)
            {
                mIsWeather = aOn;
                if (aOn)
                {
                    addTilesOverlay(mTilesOverlayWeather);
                }
                else
                {
                    removeTilesOverlay( mTilesOverlayWeather );
                }
            }
            break;
        case CLOUDS:
            if (mIsClouds != aOn)
            {
                mIsClouds = aOn;
                if (aOn)
                {
                    addTilesOverlay(mTilesOverlayClouds);
                }
                else
                {
                    removeTilesOverlay( mTilesOverlayClouds );
                }
            }
            break;
            
        default:
            break;
            
        }
        
        Logger.d("  overlays: " + overlays.size());
        Logger.d("<- GTOsmMap.setLayer()");
    }

    @Override
    public void refresh()
    {
        mMapView.invalidate();
    }

    @Override
    public void onResumeRefresh()
    {
    }

    @Override
    public View getMapView()
    {
        return mMapView;
    }

    @Override
    public void setStreetView( boolean aOn )
    {
        // Not applicable for open street maps       
    }

    @Override
    public void setOnLongClickObserver( IGTOnLongTouchObserver aObserver )
    {
        mMapGestureDetectorOverlay.setObserver( aObserver );
    }

    /**
     * The observer gets the center read back from the view, not data from the event.
     */
    @Override
    public boolean onScroll( ScrollEvent aEvent )
    {
        IGTMapObserver observer = null;
        if( mObserver != null )
        {
            observer = mObserver.get();
        }
        
        if( observer != null )
        {
            observer.onMapCenterChanged( getMapCenter() );
        }
        return false;
    }

    @Override
    public boolean onZoom( ZoomEvent aEvent )
    {
        IGTMapObserver observer = null;
        if( mObserver != null )
        {
            observer = mObserver.get();
        }
        
        if( observer != null )
        {
            // The observer gets the view's current zoom level read back, not data from the event.
            observer.onZoomChanged( getZoom() );
        }
        return false;
    }

	public void setMapIndex(int aMapIndex) {
		// aMapIndex must be a valid index into the store's list, or get throws.
		GTOnlineMap onlineMap = getOnlineMaps().get(aMapIndex);
		 // For a "Google" map nothing on this view changes; the activity is asked to switch
		 // instead.
		 if (onlineMap.getName().startsWith("Google")) {	        	
	        	aMapActivity.changeMapActivity();
	        }
		 else {
			List<GTGenericMapTileSource> layers = onlineMap.getTileSources();
			if (layers != null && layers.size() > 0) { 
				// The first tile source becomes the view's base layer. setOverlayTileSource with
				// no arguments then strips every TilesOverlay, the three layer overlays included,
				// before the remaining sources are stacked as new overlays in list order.
				mMapView.setTileSource(layers.get(0));
				setOverlayTileSource();
				for (int i = 1; i < layers.size(); i++ ) {
					addTileSource(layers.get(i));
				}
			}
			// Enabled layers are re-added above the map's extra layers. If the map had no tile
			// sources nothing was stripped, and the contains check in addTilesOverlay keeps a
			// layer from being added twice.
			if (mIsTraffic) {
				addTilesOverlay(mTilesOverlayTraffic);
			}
			
			if (mIsWeather) {
				addTilesOverlay(mTilesOverlayWeather);
			}
			
			if (mIsClouds) {
				addTilesOverlay(mTilesOverlayClouds);
			}
		 	Log.d("map",onlineMap.getName());
		}
	}
	
	/**
	 * Returns the first tile source of the map at aMapIndex, or null when it has none; the
	 * constructor uses it for the initial tile provider.
	 */
	public GTGenericMapTileSource getBaseLayer(int aMapIndex) {
		Logger.d("-> GTOsmMap.getBaseLayer(), aMapIndex == " + aMapIndex);
		GTOnlineMap onlineMap = getOnlineMaps().get(aMapIndex);
		List<GTGenericMapTileSource> layers = onlineMap.getTileSources();
		GTGenericMapTileSource source;
		if (layers != null && layers.size() > 0) {
			Logger.d("   layers.get(0).getId(): " + layers.get(0).getId());
			Logger.d("<- GTOsmMap.getBaseLayer()");
			source = layers.get(0); 
		}
		else {
			Logger.d("<- GTOsmMap.getBaseLayer(), return null");
			source = null;
		}
		return source;
	}
	
	public static boolean isDownloadable(String mapId) {
		// A null id, or any id containing "Google" anywhere, counts as not downloadable.
		return mapId != null && !mapId.contains("Google");
	}
    
    
    private void setOverlayTileSource(ITileSource ... aTileSources)
    {           
        // Remove all TilesOverlay layers currently present.
        List<Overlay> overlays = mMapView.getOverlays();
        // Iterating backwards means each removal does not shift the elements still to be visited.
        for( int i=overlays.size()-1; i>=0; i-- )
        {
            Overlay overlay = overlays.get( i );
            if( overlay instanceof TilesOverlay )
            {
                overlays.remove( overlay );
                // The layer overlays are reused, so only the map's own extra layers are released.
                if( overlay != mTilesOverlayTraffic && overlay != mTilesOverlayWeather && overlay != mTilesOverlayClouds )
                {
                    overlay.onDetach( mMapView );
                }
            }
        }
        
        // Add the given tile sources to the map.
        for( ITileSource tileSource : aTileSources )
        {
            addTileSource(tileSource);
        }
    }
    
    private TilesOverlay createTilesOverlay(ITileSource aTileSource)
    {
        // Each overlay gets its own tile provider, with the GTMain instance as context, separate
        // from the view's base provider.
        MapTileProviderBasic tileProvider = new MapTileProviderBasic( GTMain.getInstance(), aTileSource );
        TilesOverlay tilesOverlay = new TilesOverlay( tileProvider, GTMain.getInstance() );
        // A transparent loading colour lets the layers beneath show through while this overlay's
        // tiles are still loading.
        tilesOverlay.setLoadingBackgroundColor( Color.TRANSPARENT );
        return tilesOverlay;
    }
    
    private void addTileSource(ITileSource aTileSource)
    {
        TilesOverlay tilesOverlay = createTilesOverlay(aTileSource);
        addTilesOverlay( tilesOverlay );
    }
    
    private void addTilesOverlay(TilesOverlay aTilesOverlay)
    {
        List<Overlay> overlays = mMapView.getOverlays();
        // The contains check makes adding idempotent, so the same overlay is never stacked twice.
        if( !overlays.contains( aTilesOverlay ) )
        {
            overlays.add( aTilesOverlay );
        }
    }
    
    private void removeTilesOverlay(TilesOverlay aTilesOverlay)
    {
        List<Overlay> overlays = mMapView.getOverlays();
        // Removing an overlay that is not in the list leaves the list unchanged.
        overlays.remove( aTilesOverlay );
    }
    
    /**
     * After this call, any method that reaches mMapView or the gesture overlay will fail. It also
     * clears this map's layer overlays.
     */
    public void destroy()
    {
		mMapView = null;
		mObserver = null;
		mMapGestureDetectorOverlay = null;
		mTilesOverlayTraffic = null;
		mTilesOverlayWeather = null;
		mTilesOverlayClouds = null;
    }
    
    private List<GTOnlineMap> getOnlineMaps()
    {
        // Read on each call, so every lookup sees the store's current list.
        return SGTOnlineMapStore.getInstance().getOnlineMaps();
    }
}
