/*
 * Drives the Google Maps view of the navigation screen. It restores the saved camera, POIs, route,
 * tracks and downloaded-map areas, draws polylines and markers, and lets the user trace a route by
 * dragging on the map. getInstance(activity) builds one manager for the activity, and other code
 * reaches it through a static weak reference. init must run after construction; it wires the
 * header, the map listeners and the two application observers, then starts a 100 ms polling loop
 * that keeps the header, layers and saved camera in step with settings. destroy stops that loop
 * and unhooks the listeners. The drag listener, redrawRoute and exitDrawRouteHideRoute share the
 * drawn route through points, gtPoints and actualLine.
 */
package com.lanvedex.outdoornavigation.map.google;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.maps.android.ui.IconGenerator;
import com.lanvedex.outdoornavigation.GTMain;
import com.lanvedex.outdoornavigation.R;
import com.lanvedex.outdoornavigation.common.SGTSettings;
import com.lanvedex.outdoornavigation.map.GTAddress;
import com.lanvedex.outdoornavigation.map.GTLatLon;
import com.lanvedex.outdoornavigation.map.GTLocation;
import com.lanvedex.outdoornavigation.map.GTMapInfoView;
import com.lanvedex.outdoornavigation.map.download.GTMapArea;
import com.lanvedex.outdoornavigation.map.download.SGTMapDownloadManager;
import com.lanvedex.outdoornavigation.route.GTRoute;
import com.lanvedex.outdoornavigation.route.SGTRouteManager;
import com.lanvedex.outdoornavigation.track.GTTrack;
import com.lanvedex.outdoornavigation.track.SGTTrackManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class SGTGoogleMapManager {
	/**
	 * Zoom level that startFollowMyLocation uses when it centres on the last fix, whatever the
	 * current zoom is.
	 */
	private static final int FOLLOW_GPS_ZOOMLEVEL = 16;
	
	public enum Zoom {ZOOM_IN, ZOOM_OUT}
	
	private boolean mPreviousNavigationState; //TODO refactor
	private GTRoute mPreviousRoute; //TODO refactor
	
	/**
	 * Points of the line being drawn, in map coordinates. After a stroke ends this holds the
	 * simplified line, while gtPoints keeps every raw sample, and redrawRoute simplifies again
	 * from gtPoints.
	 */
	protected ArrayList<LatLng> points;
	protected ArrayList<GTPoint> gtPoints;
	/**
	 * Polyline on the map for the drawn or restored route. It is removed and set to null before
	 * each redraw, so only one copy is shown.
	 */
	protected Polyline actualLine;
	
	private Uri mImageUri;
	
	/**
	 * Held weakly, so getInstance() returns the manager only while some other object keeps a
	 * strong reference to it. It returns null before the first getInstance(activity).
	 */
	private static WeakReference<SGTGoogleMapManager> mSelf;
	
	private GTGoogleMapActivity activity;
	private Context context;
	private GTMain application;
	private SGTSettings settings;
	private View mainView;
	private GTSupportMapFragment mapFragment;
	private final GoogleMap googleMap;
	private IconGenerator iconFactory;
	private ViewGroup vg;
	/**
	 * Map id that setMapLayers last applied. It is checked against the settings id to detect a
	 * switch away from a Google map.
	 */
	private String mapType;
	private boolean isInited=false;
	private Marker routeStart;
	private Marker routeEnd;
	/**
	 * Follow-my-location state saved while a zoom animation runs, so the finish callback can put
	 * it back.
	 */
	private boolean tempForFollowMyLoc=false;
	private boolean onHide=false;
	
	private GTMapInfoView mInfoView;
	
	/**
	 * Whole-number zoom target for zoom(). It is resynced from the stored zoom at the start of
	 * each call.
	 */
	int zoomLevel=0;
	/**
	 * True while a zoom animation is running. Further zoom() calls are ignored until a callback
	 * clears it.
	 */
	boolean isZooming=false;
	
	protected Marker myLocationMarker;
	private ArrayList<Polyline> currentTrack;
	private GTHeaderManager headerManager;
	
	
	GTGoogleMapLMObserver googleMapLMObserver;
	GTGoogleMapSMObserver googleMapSMObserver;
	
	public GTGoogleMapActivity getActivity() {
		return activity;
	}

	public Context getContext() {
		return context;
	}

	public GTSupportMapFragment getMapFragment() {
		return mapFragment;
	}

	public GoogleMap getGoogleMap() {
		return googleMap;
	}

	public CameraPosition getCameraPosition() {
		return googleMap.getCameraPosition();
	}

	public IconGenerator getIconGenerator() {
		return iconFactory;
	}

	public Marker getMyLocationMarker() {
		return myLocationMarker;
	}
	
	/**
	 * The compass rotates the pointer when the last fix is older than 4 s or slower than 3 km/h.
	 * For example, a fix 5 s old gives true, and a fix 1 s old at 10 km/h gives false.
	 */
	public boolean isRotateMyLocationPointerByCompass() {
		GTLocation aLocation = settings.getLastLocation();
		return System.currentTimeMillis() - aLocation.getTimeStamp() > 4000 
				|| aLocation.getSpeedInKmph() < 3;
	}
	

	public Uri getImageUri() {
		return mImageUri;
	}

	public void setImageUri(Uri fileUri) {
		this.mImageUri = fileUri;
	}
	
	
	
	public GTRoute getPreviousRoute() {
		return mPreviousRoute;
	}

	public void setPreviousRoute(GTRoute pPreviousRoute) {
		mPreviousRoute = pPreviousRoute;
	}

	public boolean isPreviousNavigationState() {
		return mPreviousNavigationState;
	}

	public void setPreviousNavigationState(boolean pNavigationState) {
		mPreviousNavigationState = pNavigationState;
	}


	/**
	 * Each call builds a new manager and replaces the static reference, so getInstance() no longer
	 * returns an earlier instance.
	 */
	public static SGTGoogleMapManager getInstance(GTGoogleMapActivity activity) {
		mSelf = new WeakReference<SGTGoogleMapManager>(new SGTGoogleMapManager(activity));
		return getInstance();
	}
	
	public static SGTGoogleMapManager getInstance() {
		return mSelf!=null? mSelf.get() :null;
	}
	
	/**
	 * Finds the map fragment and root views in the activity's layout, so the activity's content
	 * view must already be set. onHide starts true, which keeps setMapLayers idle until init
	 * clears it.
	 */
	protected SGTGoogleMapManager(GTGoogleMapActivity activity) {
		points=new ArrayList<LatLng>();
		gtPoints=new ArrayList<GTPoint>();
		this.activity=activity;
		this.context=activity.getApplicationContext();
		this.application=GTMain.getInstance();
		this.settings=SGTSettings.getInstance();
		mainView=this.activity.findViewById(R.id.main);
		mapFragment = (GTSupportMapFragment)activity.getSupportFragmentManager().findFragmentById(R.id.google_map_fragment);
		googleMap=mapFragment.getMap();
		iconFactory=new IconGenerator(this.context);
		vg=(ViewGroup)activity.findViewById(R.id.main);
		onHide=true;
	}
	
	/**
	 * Does nothing when the fragment supplied no map.
	 */
	public void init() {
		if(this.googleMap!=null) {
			// The camera and overlays are restored before the header is set up and the polling
			// loop starts.
			restoreMap();
			GTHeaderManager inst=headerManager=GTHeaderManager.getInstance(true);
			inst.init();
			inst.initAd();
			inst.initMapEvents();
			inst.updateHeader();
			// Must be cleared before setMapLayers, which returns at once while onHide is true.
			onHide=false;
			setMapLayers(true);
			// The first call runs the checker at once; from then on the checker reposts itself.
			checkMapChanges();
			removeSystemUi();
			// Added after the built-in location layer is turned off, so only this custom marker
			// shows the position.
			addMyLocationMarker();
			initMapEvents();
			
			RelativeLayout mRelativeLayoutMain=(RelativeLayout)activity.findViewById(R.id.mainRelativeLayout);
			mInfoView=new GTMapInfoView(this.context);
			RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			layoutParams2.addRule(RelativeLayout.BELOW, R.id.linearLayout1);
			mInfoView.setLayoutParams(layoutParams2);
			// Index 1 draws the info view just above the first child, and the layout rule places
			// it below linearLayout1.
			mRelativeLayoutMain.addView(mInfoView,1);
		}
	}
	
	
	
	/**
	 * Turns off the built-in compass, location button, zoom controls and location dot; the
	 * position is shown by the manager's own marker.
	 */
	private void removeSystemUi() {
		if(googleMap!=null) {
		    UiSettings mapUiSettings = googleMap.getUiSettings();
		    mapUiSettings.setCompassEnabled(false);
		    mapUiSettings.setMyLocationButtonEnabled(false);
		    mapUiSettings.setZoomControlsEnabled(false);
		    googleMap.setMyLocationEnabled(false);
		}
	}
	
	private void restoreMap() {
		if(this.googleMap!=null) {
			GTLatLon mapCenter=settings.getMapCenter();
			float mapZoom=settings.getMapZoom();
			// Without a saved centre the camera keeps its default position.
			if(mapCenter!=null) {
				// A saved zoom of 0 counts as unset and becomes 8.
				if (mapZoom == 0) {
					mapZoom = 8;
				}
				if(googleMap!=null) {
					googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(mapCenter.getLatitudeD(), mapCenter.getLongitudeD()), mapZoom));
				}
			}
			GTGooglePOIManager.restore();
			restoreRoute();
			restoreTracks();
			restoreDownloadedMaps();
		}
	}
	
	private void restoreTracks() {
		SGTTrackManager trackManager=SGTTrackManager.getInstance();
		if(trackManager!=null) {
			// Saved tracks are drawn only while the tracks layer is on and only if marked visible.
			// Each segment becomes its own polyline of width 5.
			if(settings.isLayersTracks()) {
				List<GTTrack> tracks=trackManager.getTrackList();
				for(GTTrack gtTrack:tracks) {
					if(gtTrack.isVisible()) {
						List<List<GTLocation>> locs=gtTrack.getData();
						for(List<GTLocation> list:locs) {
							drawPolyLineFromLocation(list, gtTrack.getColor(), 5);
						}
					}
				}
			}
			
			// The track being recorded is drawn whatever the tracks layer setting. It goes through
			// drawCurrentTrack so it can be replaced later.
			GTTrack track=trackManager.getCurrentTrack();
			if(track!=null) {
				SGTGoogleMapManager.getInstance().drawCurrentTrack(track);
			}
		}
	}
	private void restoreDownloadedMaps() {
		if(settings.isLayersDownloadedMaps()) {
			SGTMapDownloadManager downloadedMapManager=SGTMapDownloadManager.getInstance();
			List<GTMapArea> areas=downloadedMapManager.getMapAreaList();
			for(GTMapArea gtMapArea:areas) {
				// Each area becomes a rectangle through its top-left, top-right, bottom-right and
				// bottom-left corners. It has a half-transparent grey fill and an invisible
				// outline, and the very high zIndex keeps it above the other overlays.
				googleMap.addPolygon(new PolygonOptions()
				    .add(new LatLng(gtMapArea.getTop(), gtMapArea.getLeft()),
				        new LatLng(gtMapArea.getTop(), gtMapArea.getRight()),
				        new LatLng(gtMapArea.getBottom(), gtMapArea.getRight()),
				        new LatLng(gtMapArea.getBottom(), gtMapArea.getLeft()))
				        .fillColor(0x7F4B4B4B)
				        .strokeColor(0x00FFFFFF)
				        .zIndex(1000000000));
			}
		}
	}
	
	public boolean isOnHide() {
		return onHide;
	}

	public void setOnHide(boolean onHide) {
		this.onHide = onHide;
	}

	private void initMapEvents() {
		if(googleMap!=null) {
			mapFragment.setOnDragListener(new GTGoogleMapOnDragListener());
			googleMap.setOnMapLongClickListener(new GTGoogleMapLongClickListener());
			googleMap.setOnCameraChangeListener(new GTGoogleMapOnCameraChangeListener());
			googleMap.setOnMarkerClickListener(new GTGoogleMapOnMarkerClickListener());
			
			// Observers are kept in fields so destroy can remove these exact objects.
			googleMapLMObserver=new GTGoogleMapLMObserver();
			application.addObserverToLMList(googleMapLMObserver);
			googleMapSMObserver=new GTGoogleMapSMObserver();
			application.addObserverToSMList(googleMapSMObserver);
		}
	}
	
	/**
	 * Puts back the default listeners without registering the observers again. It ends route
	 * drawing by replacing the drag listener that enterDrawRoute set.
	 */
	public void restoreMapEvents() {
		if(googleMap!=null) {
			mapFragment.setOnDragListener(new GTGoogleMapOnDragListener());
			googleMap.setOnMapLongClickListener(new GTGoogleMapLongClickListener());
			googleMap.setOnCameraChangeListener(new GTGoogleMapOnCameraChangeListener());
			googleMap.setOnMarkerClickListener(new GTGoogleMapOnMarkerClickListener());
		}
	}
	
	private void addMyLocationMarker() {
		GTLocation lastLocation=settings.getLastLocation();
		// Age of the last fix in ms. Above 5000 the marker uses the disabled cursor and no
		// rotation.
		long delay=System.currentTimeMillis()-lastLocation.getTimeStamp();
		int icon;
		if(delay>5000) {
			icon=R.drawable.cursor_disabled;
		} else {
			icon=R.drawable.cursor;
		}
		float rotation=(float) ((delay>5000)? 0 : lastLocation.getDirection()); 
		// Flat and centred, so rotation turns the marker on the map surface around the position.
		// It is created hidden at 0,0 and then moved to the last fix.
		myLocationMarker=googleMap.addMarker(new MarkerOptions()
		.position(new LatLng(0,0)).icon(BitmapDescriptorFactory.fromResource(icon)).visible(false).anchor(0.5f, 0.5f).flat(true).draggable(false).rotation(rotation));
		if(lastLocation!=null) {
			myLocationMarker.setPosition(new LatLng(lastLocation.getLatitudeD(),lastLocation.getLongitudeD()));
			myLocationMarker.setVisible(true);
		}
		
		// Following resumes at startup if it was on when settings were last stored.
		if(settings.isFollowMyLocation()) {
			startFollowMyLocation();
		}
	}

	/**
	 * Steps one whole level from the floor of the stored zoom. For example, a stored 12.7 targets
	 * 13 with ZOOM_IN and 11 with ZOOM_OUT. At the map's maximum or minimum level the target stays
	 * where it is.
	 */
	public void zoom(Zoom direction) {
		if(isZooming==false) {
			if(zoomLevel!=Math.floor(settings.getMapZoom())) {
				zoomLevel=(int) Math.floor(settings.getMapZoom());
			}
			switch(direction) {
			case ZOOM_IN:
				if(zoomLevel<googleMap.getMaxZoomLevel()) {
					zoomLevel++;
				}
				break;
			case ZOOM_OUT:
				if(zoomLevel>googleMap.getMinZoomLevel()) {
					zoomLevel--;
				}
				break;
			}
			// Animates only when the target differs from the stored zoom. Following is off during
			// the animation so location updates do not move the camera, and onFinish restores it.
			if(zoomLevel!=settings.getMapZoom()) {
				isZooming=!isZooming; 
				tempForFollowMyLoc=settings.isFollowMyLocation();
				settings.setFollowMyLocation(false);
				googleMap.animateCamera(CameraUpdateFactory.zoomTo(zoomLevel),
						new GoogleMap.CancelableCallback() {
						
					@Override
					public void onFinish() {
						settings.setFollowMyLocation(tempForFollowMyLoc);
						isZooming=false;
					}
						
					// On cancel the target is saved as the zoom and isZooming is cleared, but
					// following stays off.
					@Override
					public void onCancel() {
						//Finish action cancelled.
						settings.setMapZoom(zoomLevel);
						isZooming=false;
					}
				});
			}
		}
	}
	
	/**
	 * Stores the off state and shows the crosshair and follow button again, the reverse of
	 * startFollowMyLocation.
	 */
	public void stopFollowMyLocation() {
		settings.setFollowMyLocation(false);
		settings.storeData();
		mainView.findViewById(R.id.imageMapcross).setVisibility(View.VISIBLE);
		mainView.findViewById(R.id.btnFollowGPS).setVisibility(View.VISIBLE);
	}
	
	public void startFollowMyLocation() {
		GTLocation lastLocation=settings.getLastLocation();
		
		// Set both before the animation and in onFinish, so following is on while the camera
		// moves; storeData saves it only once the move completes.
		settings.setFollowMyLocation(true);
		googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lastLocation.getLatitudeD(), lastLocation.getLongitudeD()), FOLLOW_GPS_ZOOMLEVEL),
				new GoogleMap.CancelableCallback() {
					
					@Override
					public void onFinish() {
						settings.setFollowMyLocation(true);
						settings.storeData();
					}
					
					@Override
					public void onCancel() {
						//Finish action cancelled.
					}
				});
		mainView.findViewById(R.id.imageMapcross).setVisibility(View.INVISIBLE);
		mainView.findViewById(R.id.btnFollowGPS).setVisibility(View.INVISIBLE);
	}
	
	/**
	 * Runs on every poll. It hands over to the other activity when the chosen map is no longer a
	 * Google one; otherwise it applies traffic and map type, then saves the camera's centre and
	 * zoom into settings. It does nothing while hidden.
	 */
	private void setMapLayers(boolean initMap) {
		if(onHide==false) {
			if(mapType==null) {
				mapType=settings.getMapId();
			}
			// Entered when the last applied id or the current id is a Google map. A switch to a
			// non-Google id changes activity and returns without saving the camera.
			if(mapType.startsWith("Google") || settings.getMapId().startsWith("Google")) {
				if(settings.getMapId().startsWith("Google")==false) {
					mapType=settings.getMapId();
					activity.changeMapActivity();
					return;
				}
				googleMap.setTrafficEnabled(settings.isLayersTraffic());
		
				// On init the map type is always applied from the id. GoogleMap and GoogleChina
				// both use the normal type.
				if(initMap || mapType != settings.getMapId()) {
					mapType=settings.getMapId();
					if (mapType.equals("GoogleMap") || mapType.equals("GoogleChina")) {
						googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
					} else if (mapType.equals("GoogleSatellite")) {
						googleMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
					} else if (mapType.equals("GoogleHybrid")) {
						googleMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
					} else if (mapType.equals("GoogleTerrain")) {
						googleMap.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
					}
				} 
			}  
			// Zoom is cut to an int when saved, so 14.8 is stored as 14.
			settings.setMapZoom((int) googleMap.getCameraPosition().zoom);
			settings.setMapCenter(new GTLatLon(googleMap.getCameraPosition().target.latitude, googleMap.getCameraPosition().target.longitude));
		}
	}
	
	private Runnable mMapCheckerRunnable=new Runnable() {
		@Override
		public void run() {
			if(SGTGoogleMapManager.this.googleMap!=null) {
				GTHeaderManager.getInstance().updateHeader();
				checkMapChanges();
				setMapLayers(false);
				GTLatLon startPoint=SGTRouteManager.getInstance().getStartFlag();
				if(mInfoView!=null && settings.getMapId().startsWith("Google")) {
					mInfoView.invalidate();
				}
				// With no navigation running, the default header and no start flag, each poll
				// clears any drawn route and flags.
				if(!SGTRouteManager.getInstance().isNavigation() && GTHeaderManager.getInstance().getHeaderType()==GTHeaderManager.HeaderTypes.DEFAULT && startPoint==null) {
					exitDrawRouteHideRoute();
				}
			}
		}
	};
	
	private void checkMapChanges(){
		vg.requestLayout();
		if(isInited) {
			// The runnable calls checkMapChanges again, so after the first run it reposts itself
			// every 100 ms. This polling repeats header, layer and info-view updates for as long
			// as googleMap is non-null, until destroy removes it.
			mainView.postDelayed(this.mMapCheckerRunnable, 100);
		} else {
			// Set before running, so the runnable's nested call to checkMapChanges posts instead
			// of running again at once.
			isInited=true;
			mMapCheckerRunnable.run();
		}
	}

	public void destroy() {
		// Marking the manager hidden stops setMapLayers from touching the map. The observers
		// removed below are the ones registered in initMapEvents and its header's.
		onHide=true;
		mainView.removeCallbacks(mMapCheckerRunnable);
		if(googleMap!=null) {
			mapFragment.setOnDragListener(null);
			googleMap.setOnMapLongClickListener(null);
			googleMap.setOnCameraChangeListener(null);
			googleMap.setOnMarkerClickListener(null);
			application.removeObserverFromLMList(googleMapLMObserver);
			application.removeObserverFromSMList(googleMapSMObserver);
			headerManager.removeMapEvents();
		}
	}
	
	/**
	 * Removes the previous current-track lines, then draws each non-null segment at width 3,
	 * thinner than the width 5 of saved tracks.
	 */
	public void drawCurrentTrack(GTTrack track) {
		if(currentTrack==null) {
			currentTrack=new ArrayList<Polyline>();
		}
		deletePolyline(currentTrack);
		List<List<GTLocation>> trackData=track.getData();
		int color=track.getColor();
		for(List<GTLocation> list:trackData) {
			if(list!=null) {
				// Current-track polylines are collected so deletePolyline removes them together
				// before the next redraw.
				currentTrack.add(drawPolyLineFromLocation(list, color, 3));
			}
		}
	}

	/**
	 * Null locations are skipped; an empty list still gives an empty polyline.
	 */
	private Polyline drawPolyLineFromLocation(List<GTLocation> arrayOfPoints, int color, float width){
		ArrayList<LatLng> listOfPoints=new ArrayList<LatLng>();
		for (int i=0; i<arrayOfPoints.size();i++){
			GTLocation loc=arrayOfPoints.get(i);
			if(loc!=null) {
				listOfPoints.add(new LatLng(loc.getLatitudeD(), loc.getLongitudeD()));
			}
		}
		return drawPolyLine(listOfPoints, color, width);
	}
	
	private Polyline drawPolyLineFromPoints(List<GTAddress> arrayOfPoints, int color, float width){
		ArrayList<LatLng> listOfPoints=new ArrayList<LatLng>();
		for (int i=0; i<arrayOfPoints.size();i++){
			listOfPoints.add(new LatLng(arrayOfPoints.get(i).getLatitudeD(), arrayOfPoints.get(i).getLongitudeD()));
		}
		return drawPolyLine(listOfPoints, color, width);
	}
	
	/**
	 * getX is used as latitude and getY as longitude, matching how the drag listener builds
	 * GTPoints from LatLng.
	 */
	private Polyline drawPolyLineFromPoints(IGTPoint[] arrayOfPoints, int color, float width){
		ArrayList<LatLng> listOfPoints=new ArrayList<LatLng>();
		for (int i=0; i<arrayOfPoints.length;i++){
			listOfPoints.add(new LatLng(arrayOfPoints[i].getX(), arrayOfPoints[i].getY()));
		}
		return drawPolyLine(listOfPoints, color, width);
	}
	
	/**
	 * Width is in density-independent units, so width 5 on a screen of density 2.0 draws 10 px.
	 */
	private Polyline drawPolyLine(List<LatLng> listOfPoints,int color,float width) {
		Polyline result;
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		PolylineOptions pos = new PolylineOptions();
		pos.color(color);
        pos.width(metrics.density*width);
		for (int i=0; i<listOfPoints.size();i++){
			pos.add(listOfPoints.get(i));
		}
		result=googleMap.addPolyline(pos);
		return result;
	}
	
	/**
	 * Removes each polyline from the map and empties the list so the next draw can refill it.
	 */
	public void deletePolyline(ArrayList <Polyline> line){
		for (Polyline poly:line){
			poly.remove();
		}
		line.clear();
	}
	
	public List<LatLng> getPoints() {
		return points;
	}
	
	public void enterDrawRoute() { //Handles the drag events of GTGoogleMapWrapperLayout to draw route
		settings.setLayersRoute(true);
		// With map gestures off, drags reach the listener below instead of panning. Old flags are
		// removed and earlier points are redrawn before the listener is installed.
		GTHeaderManager.getInstance().setMapGesturesEnabled(false);
		
		if(routeStart!=null) {
			routeStart.setVisible(false);
			routeStart.remove();
			routeStart=null;
		}
		if(routeEnd!=null) {
			routeEnd.setVisible(false);
			routeEnd.remove();
			routeEnd=null;
		}
		
		redrawRoute();
		
		mapFragment.setOnDragListener(new GTGoogleMapWrapperLayout.OnDragListener() {
			@Override
			public void onDrag(MotionEvent motionEvent) {
				int color;
				// The line colour is fixed for each header mode: blue while drawing a route, and
				// one constant each for measuring and for any other mode.
				switch (GTHeaderManager.getInstance().getHeaderType()) {
				case DRAW_ROUTE:
					color = Color.BLUE;
					break;
				case MEASURE:		
					color = 0xFF6B8E23;
					break;
				default:
					color = 0xFFFF00FF;
					break;
				}
				
				// Once gestures are back on, the default listeners replace this one, so each
				// enterDrawRoute covers a single stroke.
				if(GTHeaderManager.getInstance().isMapGesturesEnabled()==true) {
					restoreMapEvents();
				} else {
					Point point = new Point((int) motionEvent.getX(), (int) motionEvent.getY());
					// ACTION_DOWN starts a new stroke: the old line and both point lists are
					// cleared, and the down point is then added as the first sample.
					if(motionEvent.getAction()==MotionEvent.ACTION_DOWN) {
						//place start point
						if(actualLine!=null) {
							actualLine.remove();
							actualLine=null;
						}
						points.clear();
						gtPoints.clear();
					}
					
					// Each screen position is turned into map coordinates with the current
					// projection, and the header's length is updated from the raw samples.
					LatLng latLng=googleMap.getProjection().fromScreenLocation(point);
					points.add(latLng);
					gtPoints.add(new GTPoint(latLng.latitude, latLng.longitude));
					GTHeaderManager.getInstance().updateRouteLenght(gtPoints);
					if(actualLine == null) {
						DisplayMetrics metrics = context.getResources().getDisplayMetrics();
						actualLine = googleMap.addPolyline(new PolylineOptions().color(color).width(5*metrics.density)
								.add(googleMap.getProjection().fromScreenLocation(point)));
					} else {
						actualLine.setPoints(points);
					}

					if(motionEvent.getAction()==MotionEvent.ACTION_UP) {
						//redraw with reduced point number
						
						if(actualLine!=null) {
							actualLine.remove();
							actualLine=null;
						}
						
						GTSimplify<IGTPoint> simplify=new GTSimplify<IGTPoint>(new GTPoint[]{});
						GTPoint[] pointArray = GTPoint.toArray(gtPoints);
						// Tolerance shrinks with the square of the zoom as 0.005/(z*z/2). Zoom 10
						// gives 0.0001 and zoom 16 about 0.00004, so closer zooms keep more
						// detail.
						IGTPoint[] lessPoints=simplify.simplify(pointArray, 0.005/((settings.getMapZoom()*settings.getMapZoom())/2), true);
						actualLine=drawPolyLineFromPoints(lessPoints, color, 5);
						// The route that OK makes is the simplified line.
						points.clear();
						points.addAll(actualLine.getPoints());
						
						// Gestures and the default listeners return once the stroke ends.
						if(GTHeaderManager.getInstance().isMapGesturesEnabled()==false) {
							GTHeaderManager.getInstance().setMapGesturesEnabled(true);
							restoreMapEvents();
						}
					}
				}
			}
		});
	}
	
	/**
	 * Rebuilds the simplified line from the raw gtPoints at the current zoom. It does nothing when
	 * points is empty.
	 */
	public void redrawRoute(){
		if(!points.isEmpty()){
			final int color;
			// Outside the drawing and measuring modes, the colour of the existing line is kept.
			switch (GTHeaderManager.getInstance().getHeaderType()) {
				case DRAW_ROUTE:
					color = Color.BLUE;
					break;
				case MEASURE:		
					color = 0xFF6B8E23;
					break;
				default:
					color = actualLine.getColor();
					break;
			}
			if(actualLine!=null) {
				actualLine.remove();
				actualLine=null;
			}
			GTSimplify<IGTPoint> simplify=new GTSimplify<IGTPoint>(new GTPoint[]{});
			GTPoint[] pointArray = GTPoint.toArray(gtPoints);
			IGTPoint[] lessPoints=simplify.simplify(pointArray, 0.005/((settings.getMapZoom()*settings.getMapZoom())/2), true);
			actualLine=drawPolyLineFromPoints(lessPoints, color, 5);
		}
	}
	
	/**
	 * Returns to the default header and listeners and removes the drawn line, both point lists and
	 * the start and end flags. The polling loop calls it when nothing is being routed.
	 */
	public void exitDrawRouteHideRoute(){
		SGTRouteManager.getInstance().setNavigation(false);
		GTHeaderManager.getInstance().switchTo(GTHeaderManager.HeaderTypes.DEFAULT);
		restoreMapEvents();
		if(actualLine!=null) {
			actualLine.remove();
			actualLine=null;
		}
		points.clear();
		gtPoints.clear();
		if(routeStart!=null) {
			routeStart.setVisible(false);
			routeStart.remove();
			routeStart=null;
		}
		if(routeEnd!=null) {
			routeEnd.setVisible(false);
			routeEnd.remove();
			routeEnd=null;
		}
	}

	/**
	 * A non-null routePoints, which must then hold at least one point, overrides the manager's
	 * flags with its first and last points. Existing markers are moved instead of being added
	 * again.
	 */
	public void addStartEndFlag(List<GTAddress> routePoints) {
		GTLatLon startPoint=SGTRouteManager.getInstance().getStartFlag();
		GTLatLon endFlag=SGTRouteManager.getInstance().getEndFlag();
		if(routePoints!=null) {
			startPoint=new GTLatLon(routePoints.get(0).getLatitudeD(),routePoints.get(0).getLongitudeD());
			endFlag=new GTLatLon(routePoints.get(routePoints.size()-1).getLatitudeD(),routePoints.get(routePoints.size()-1).getLongitudeD());
		}

		if(startPoint!=null) {
			if(routeStart==null) {
				// Anchor 0.2,0.95 pins the position near the icon's lower left rather than its
				// centre.
				routeStart = googleMap.addMarker(new MarkerOptions()
				.anchor(0.2f,0.95f).position(new LatLng(startPoint.getLatitudeD(), startPoint.getLongitudeD()))
				.icon(BitmapDescriptorFactory.fromResource(R.drawable.startpoint_flag)));
			} else {
				routeStart.setPosition(new LatLng(startPoint.getLatitudeD(), startPoint.getLongitudeD()));
			}
		}
		
		if(endFlag!=null) {
			if(routeEnd==null) {
				routeEnd = googleMap.addMarker(new MarkerOptions()
				.anchor(0.2f,0.95f).position(new LatLng(endFlag.getLatitudeD(), endFlag.getLongitudeD()))
				.icon(BitmapDescriptorFactory.fromResource(R.drawable.endpoint_flag)));
			} else {
				routeEnd.setPosition(new LatLng(endFlag.getLatitudeD(), endFlag.getLongitudeD()));
			}
		}
	}

	/**
	 * Runs only with the route layer on. When both flags exist, a route whose first or last
	 * latitude differs from them starts a new search; only latitudes are compared. With no active
	 * route, a search starts and the active route is read again.
	 */
	public void restoreRoute() {
		if(settings.isLayersRoute()) {
			SGTRouteManager manager = SGTRouteManager.getInstance();
			GTRoute route=manager.getActiveRoute();
			GTLatLon start=manager.getStartFlag();
			GTLatLon end=manager.getEndFlag();
			
			if(start!=null && end!=null) {
				if(route!=null) {
					if(((GTAddress) route.getData().get(0)).getLatitudeD()!=start.getLatitudeD() ||
					((GTAddress) route.getData().get(route.getData().size()-1)).getLatitudeD()!=end.getLatitudeD()) {
						GTRoutingDialogPresenter.startRouteSearch();
					}
				} else {
					GTRoutingDialogPresenter.startRouteSearch();
					route = manager.getActiveRoute();
				}
			}
			
			if(route!=null) {
				List<GTAddress> routePoints=route.getData();
				// The restored route becomes actualLine, so later redraws and
				// exitDrawRouteHideRoute remove it.
				actualLine=drawPolyLineFromPoints(routePoints, route.getColor(), 5);
				addStartEndFlag(routePoints);
			}
			
		}
	}
	
	public void stopNavigation() {
		exitDrawRouteHideRoute();
	}
	
	/**
	 * Great-circle distance by the spherical law of cosines.
	 */
	public static class DistanceUtil {
		
		/**
		 * Gives distance between two wgs84 coordinates in kilometres.
		 */
		public static double distance(double lat1, double lon1, double lat2, double lon2) {
			// Identical points return 0 directly. Rounding could otherwise push the acos argument
			// just above 1 and give NaN.
			if (lat1 == lat2 && lon1 == lon2)
				return 0;
			
			return distance(lat1, lon1, lat2, lon2, 'K');
		}
		
		public static double distance(double lat1, double lon1, double lat2, double lon2, char unit) {
			double theta = lon1 - lon2;
			double dist = Math.sin(deg2rad(lat1)) * Math.sin(deg2rad(lat2))
					+ Math.cos(deg2rad(lat1)) * Math.cos(deg2rad(lat2)) * Math.cos(deg2rad(theta));
			// acos gives the central angle in radians. Turned into degrees and multiplied by 60
			// nautical miles per degree and then 1.1515, it becomes statute miles. For example,
			// one degree along a meridian is 69.09 mi, or about 111.19 km with unit 'K'.
			dist = Math.acos(dist);
			dist = rad2deg(dist);
			dist = dist * 60 * 1.1515;
			// 'K' gives kilometres and 'N' nautical miles; any other unit leaves statute miles.
			if (unit == 'K') {
				dist = dist * 1.609344;
			} else if (unit == 'N') {
				dist = dist * 0.8684;
			}
			return (dist);
		}
		
		/*::	This function converts decimal degrees to radians		 :*/
		private static double deg2rad(double deg) {
			return (deg * Math.PI / 180.0);
		}
		
		/*::	This function converts radians to decimal degrees		 :*/
		private static double rad2deg(double rad) {
			return (rad * 180 / Math.PI);
		}
	}
}
