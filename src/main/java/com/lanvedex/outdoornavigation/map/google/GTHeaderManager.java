/*
 * Drives the header strip above the map: an info panel showing the map centre coordinates, speed,
 * altitude and, during navigation, remaining distance and ETE; a panel for drawing or measuring a
 * route; and a two-layer compass. One instance is kept behind a weak reference, and it looks up
 * its views on the map activity when it is built, so the activity layout must already be in place.
 * The mode chosen through switchTo decides which panel is visible, whether map gestures are on,
 * and what updateHeader refreshes. initMapEvents hooks location, route and sensor observers that
 * update the text views and rotate the compass, and removeMapEvents unhooks them. init must create
 * the compass views before sensor events arrive.
 */
package com.lanvedex.outdoornavigation.map.google;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.google.android.gms.maps.model.LatLng;
import com.lanvedex.outdoornavigation.GTMain;
import com.lanvedex.outdoornavigation.R;
import com.lanvedex.outdoornavigation.addons.SGTAddOnManager;
import com.lanvedex.outdoornavigation.common.EGTLatLonFormat;
import com.lanvedex.outdoornavigation.common.EGTScreenType;
import com.lanvedex.outdoornavigation.common.SGTSettings;
import com.lanvedex.outdoornavigation.common.SGTUtils;
import com.lanvedex.outdoornavigation.cprovider.GTDBaseHandler;
import com.lanvedex.outdoornavigation.map.GTLocation;
import com.lanvedex.outdoornavigation.map.GTMapCompassView;
import com.lanvedex.outdoornavigation.map.IGTLocationObserver;
import com.lanvedex.outdoornavigation.map.IGTSensorObserver;
import com.lanvedex.outdoornavigation.route.GTRoute;
import com.lanvedex.outdoornavigation.route.IGTRouteManagerObserver;
import com.lanvedex.outdoornavigation.route.SGTRouteManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class GTHeaderManager {
	/**
	 * DEFAULT shows the info panel with gestures on; DRAW_ROUTE and MEASURE both show the route
	 * panel with gestures off and differ only in whether updateHeader shows the OK button.
	 */
	public enum HeaderTypes {
		DEFAULT, DRAW_ROUTE, MEASURE
	};
	
	private TextView mTextViewLatitude; 
	private TextView mTextViewLongitude;
	private TextView mTextViewSpeed;
	private TextView mTextViewAltitude;
	private TextView mTextViewEte;
	private TextView mTextViewDistance;
	
	private RelativeLayout mRelativeLayoutMain;
	private LinearLayout mLinearLayoutInfoPanel;
	private LinearLayout mDrawRoutePanel;
	private TextView mTextViewDrawRouteLength;
	private Button mButtonDrawRouteOk;

	private RelativeLayout mRLCompass;
	private GTMapCompassView mCompassBackgroundView;
	private GTMapCompassView mCompassView;
	
	private IGTLocationObserver lmObserver;
	private IGTSensorObserver smObserver;
	private IGTRouteManagerObserver rmObserver;
	
	/**
	 * Bearing to the navigation target, written by the route observer and added to the device
	 * heading by the sensor observer; reset to 0 when the target direction is lost.
	 */
	private float mTargetDirection = 0;
	private HeaderTypes headerType = HeaderTypes.DEFAULT;
	/**
	 * Mirrors the last value this class pushed to the map's gesture setting; changes made to the
	 * map elsewhere are not reflected here.
	 */
	private boolean mapGesturesEnabled = true;
	
	protected SGTSettings settings;
	private SGTGoogleMapManager mapManager;
	private GTGoogleMapActivity activity;
	
	/**
	 * Held weakly, so once no other code keeps a strong reference the manager can be collected and
	 * the next getInstance call builds a fresh one.
	 */
	private static WeakReference<GTHeaderManager> mSelf;
	
	public HeaderTypes getHeaderType() {
		return headerType;
	}

	public boolean isMapGesturesEnabled() {
		return mapGesturesEnabled;
	}

	/**
	 * Enables or disables (if aValue = false) all map gestures.
	 * Note, that setting value to true enables all map gestures even in DrawRoute mode
	 * @param aValue
	 */
	public void setMapGesturesEnabled(boolean aValue) {
		// The map setting is changed first, so the flag stays unchanged if that call throws.
		mapManager.getGoogleMap().getUiSettings().setAllGesturesEnabled(aValue);
		mapGesturesEnabled = aValue;		
	}
	
	private GTHeaderManager() {
		settings = SGTSettings.getInstance();
		mapManager = SGTGoogleMapManager.getInstance();
		// Needs the map manager to already hold its activity; findViewById returns null for any id
		// missing from the current layout, and later calls on that field then fail.
		activity = mapManager.getActivity();
		
		mTextViewLatitude = (TextView) activity.findViewById(R.id.textViewLatitude);
		mTextViewLongitude = (TextView) activity.findViewById(R.id.textViewLongitude);
		mTextViewSpeed = (TextView) activity.findViewById(R.id.textViewSpeed);
		mTextViewAltitude = (TextView) activity.findViewById(R.id.textViewAltitude);
		mTextViewEte = (TextView) activity.findViewById(R.id.textViewEte);
		mTextViewDistance = (TextView) activity.findViewById(R.id.textViewDistance);
		
		mTextViewDrawRouteLength = (TextView) activity.findViewById(R.id.textViewDrawRouteLength);
		
		mRelativeLayoutMain = (RelativeLayout) activity.findViewById(R.id.mainRelativeLayout);
		mLinearLayoutInfoPanel = (LinearLayout) activity.findViewById(R.id.linearLayout1);
		mDrawRoutePanel = (LinearLayout) activity.findViewById(R.id.drawRoutePanel);
		mTextViewDrawRouteLength = (TextView) activity.findViewById(R.id.textViewDrawRouteLength);
		mButtonDrawRouteOk = (Button) activity.findViewById(R.id.btnDrawRouteOk);
		
		mRLCompass = (RelativeLayout) activity.findViewById(R.id.rlCompass);	
	}
	
	/**
	 * Get an instance of the header manager on the activity, and reset it
	 * This will ensure a new instance (with its own controls) to be returned
	 * by getInstancs() calls
	 * @param reset
	 * @return The Header Manager
	 */
	public static GTHeaderManager getInstance(boolean reset) {
		// Clearing the reference forces getInstance to build a new manager with fresh view
		// lookups.
		mSelf = null;
		return getInstance();
	}
	
	/**
	 * Get an instance of the header manager
	 */
	public static GTHeaderManager getInstance() {
		// get() returns null once the instance has been collected, so both a never-created and a
		// collected manager lead to construction here.
		GTHeaderManager instance = (mSelf == null) ? null : mSelf.get();
		if (instance == null) {
			instance = new GTHeaderManager();
			mSelf = new WeakReference<>(instance);
		}
		return instance;
	}
	
	public void switchTo(HeaderTypes hType) {
		switch (hType) {
		case DEFAULT:
			switchToDefault();
			break;
		case DRAW_ROUTE:
			switchToDrawRoute();
			break;
		case MEASURE:
			switchToMeasure();
			break;
		default:
			break;		
		}
	}
	
	private void switchToDefault() {
		mLinearLayoutInfoPanel.setVisibility(View.VISIBLE);
		mDrawRoutePanel.setVisibility(View.INVISIBLE);
		headerType = HeaderTypes.DEFAULT;
		// Gestures are re-enabled here, so leaving either route mode restores them.
		mapManager.getGoogleMap().getUiSettings().setAllGesturesEnabled(true);
		mapGesturesEnabled = true;
	}
	
	private void switchToDrawRoute() {
		mLinearLayoutInfoPanel.setVisibility(View.INVISIBLE);
		mDrawRoutePanel.setVisibility(View.VISIBLE);
		headerType = HeaderTypes.DRAW_ROUTE;
		// Gestures stay off while the route panel is shown; setMapGesturesEnabled(true) can turn
		// them back on without leaving this mode.
		mapManager.getGoogleMap().getUiSettings().setAllGesturesEnabled(false);
		mapGesturesEnabled = false;
	}

	private void switchToMeasure() {
		mLinearLayoutInfoPanel.setVisibility(View.INVISIBLE);
		mDrawRoutePanel.setVisibility(View.VISIBLE);
		headerType = HeaderTypes.MEASURE;
		mapManager.getGoogleMap().getUiSettings().setAllGesturesEnabled(false);
		mapGesturesEnabled = false;
	}
	
	/*
	 * Keep in mind that whenever a screen / map event changes, this method 
	 * needs to be called if values are expected to be updated
	 */
	public void updateHeader() {
		switch (headerType) {
			case DEFAULT:
				// Coordinates show the camera target, not the device position, so they change as
				// the map is panned.
				LatLng mapCenter=mapManager.getGoogleMap().getCameraPosition().target;
				
				EGTLatLonFormat format = settings.getUnitCoordType();
				// Degrees are scaled to millionths and truncated toward zero before formatting,
				// e.g. 48.1371549 becomes 48137154.
				String strLatitude = GTLocation.toFormattedString(mapManager.getContext(), format,
						true, (int)(mapCenter.latitude * 1E6));
				mTextViewLatitude.setText(strLatitude);
				
				String strLongitude = GTLocation.toFormattedString(mapManager.getContext(), format,
						false, (int)(mapCenter.longitude * 1E6));
				mTextViewLongitude.setText(strLongitude);
				
				// Speed and altitude come from the last fix stored in settings, not from the map.
				double speed = settings.getLastLocation().getSpeedInKmph();
				mTextViewSpeed.setText(SGTUtils.getFormattedSpeed(mapManager.getContext(), settings,
						speed));
					
				double altitude = settings.getLastLocation().getAltitude();
				mTextViewAltitude.setText(SGTUtils.getFormattedAltitude(mapManager.getContext(), 
						settings, altitude));
				break;
			case DRAW_ROUTE:
				// Only DRAW_ROUTE shows the OK button; in MEASURE the panel shows just the length.
				mButtonDrawRouteOk.setVisibility(View.VISIBLE);
				break;
			case MEASURE:
				mButtonDrawRouteOk.setVisibility(View.INVISIBLE);
				break;
			default:
				break;
		}
	}	
	
	/*
	 * All init code is here
	 */
	void init() {
		Context context = mapManager.getContext();
		GTGoogleMapActivity activity = mapManager.getActivity();
		
		//Compass
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
     
        // The circle is added first and the arrow second, so the arrow is drawn above it; each
        // view is sized to its bitmap's pixel dimensions.
        Bitmap bmpCompass = BitmapFactory.decodeResource(activity.getResources(), R.drawable.infobox_compass_circle);
        mCompassBackgroundView = new GTMapCompassView(context, bmpCompass);
        mCompassBackgroundView.setLayoutParams(new RelativeLayout.LayoutParams(bmpCompass.getWidth(), bmpCompass.getHeight()));
        mRLCompass.addView(mCompassBackgroundView);
        
        bmpCompass = BitmapFactory.decodeResource(activity.getResources(), R.drawable.infobox_compass_arrow);
        mCompassView = new GTMapCompassView(context, bmpCompass);
        mCompassView.setLayoutParams(new RelativeLayout.LayoutParams(bmpCompass.getWidth(), bmpCompass.getHeight()));      
        mRLCompass.addView(mCompassView);   
	}
	
	/*
	 * Registers the location, route and sensor observers that keep the header up to date
	 */
	void initMapEvents() { 
		// Each call registers another set of observers; removeMapEvents removes the last set.
		GTMain application = GTMain.getInstance();
		
		// The loss and expiry callbacks leave the header unchanged; only onLocationChanged updates
		// it.
		lmObserver = new IGTLocationObserver() {			
			@Override
			public void onLocationLost() {
			}
			
			@Override
			public void onLocationExpired() {
			}
			
			@Override
			public void onLocationChanged(GTLocation aLocation) {
				// Reads the stored last location rather than the passed argument, and skips all
				// updates when none is stored yet.
				GTLocation mLocation = settings.getLastLocation();
				
				if (mLocation != null) {
					double speed = mLocation.getSpeed();
					double speedInKmh = mLocation.getSpeedInKmph();
					mTextViewSpeed.setText(SGTUtils.getFormattedSpeed(mapManager.getContext(), settings,
							speedInKmh));
					
					double altitude = mLocation.getAltitude();
					mTextViewAltitude.setText(SGTUtils.getFormattedAltitude(mapManager.getContext(), 
							settings, altitude));				
					
					// Distance and ETE update only during navigation with an active route;
					// otherwise they keep their last text.
					if (SGTRouteManager.getInstance().isNavigation()) {
						GTRoute actualRoute = SGTRouteManager.getInstance().getActiveRoute();
						if (actualRoute != null) {
							double distance = actualRoute.calculateDistance(mLocation);
							mTextViewDistance.setText(SGTUtils.getFormattedLength(mapManager.getContext(), settings, distance));
							// ETE is computed from the raw getSpeed value, while the speed label
							// uses the km/h value.
							mTextViewEte.setText(SGTUtils.getFormattedETE(speed, distance));
						}
					}
				}
			}
		};
		application.addObserverToLMList(lmObserver);
		
		//process targetDirection events
		SGTRouteManager rm = SGTRouteManager.getInstance();
		rmObserver = new IGTRouteManagerObserver() {
				
				@Override
				public void targetDirectionLost() {
					// During navigation a lost target makes the arrow's orientation equal to the
					// plain heading, the same as the background.
					mTargetDirection = 0;
				}
				
				@Override
				public void targetDirectionChanged(float aDirection) {
					mTargetDirection = aDirection;
				}
		};
		rm.addObserver(rmObserver);
			
		smObserver = new IGTSensorObserver() {
			@Override
			public void onSensorChanged(SensorEvent aEvent) {
				// The first sensor value is taken as the heading and negated so the views
				// counter-rotate. Example: target 90 and a value of 30 give heading -30, so the
				// arrow is set to 60 and the background to -30.
				float heading = - aEvent.values[0]; 
				if (SGTRouteManager.getInstance().isNavigation()) {
					mCompassView.setOrientation(mTargetDirection + heading);
				} else {
					mCompassView.setOrientation(heading);
				}

				mCompassBackgroundView.setOrientation(heading);
			}
			
			@Override
			public void onAccuracyChanged(Sensor aSensor, int aAccuracy) {
			}
		};
		
		application.addObserverToSMList(smObserver);
	}

	/*
	 * Removes the observers that initMapEvents registered
	 */
	void removeMapEvents() {
		GTMain application = GTMain.getInstance();
		// Passes the stored observer fields, so it must follow initMapEvents, before which those
		// fields are null.
		application.removeObserverFromLMList(lmObserver);
		SGTRouteManager.getInstance().removeObserver(rmObserver);
		application.removeObserverFromSMList(smObserver);
	}
	
	/*
	 * Shows a banner for a randomly chosen add-on that is not yet available,
	 * plus an ad view, unless advertising is disabled by registration
	 */
	void initAd() {
		Context context = SGTGoogleMapManager.getInstance().getContext();
        GTGoogleMapActivity activity = SGTGoogleMapManager.getInstance().getActivity();
        
		List<Integer> list = new ArrayList<Integer>();         
        GTDBaseHandler dbh = new GTDBaseHandler(context);
        // Each add-on that is not available adds its fixed id to the candidate list, in this order
        // of checks.
        boolean avail = dbh.checkCompass(context);
        if(!avail){
        	list.add(1);
        }
        avail = dbh.checkAdvancedCharts(context);
        if(!avail){
        	list.add(3);
        }
        avail = dbh.checkAdvancedShare(context);
        if(!avail){
        	list.add(5);
        }
        avail = dbh.checkAdvancedSOS(context);
        if(!avail){
        	list.add(4);
        }      
        avail = dbh.checkSpeedoMeter(context);
        if(!avail){
        	list.add(2);
        }      
        avail = dbh.checkAdvancedTerrain(context);
        if(!avail){
        	list.add(6);
        }
        avail = dbh.checkAdvancedOfflineMaps(context);
        if(!avail){
        	list.add(7);
        }
        
		// When every add-on is available the list is empty and neither banner nor ad is shown.
		if(list.size()>0){
			// Math.random() lies in [0, 1), so the index ranges from 0 to size-1; e.g. size 3 and
			// 0.7 give 2.1, truncated to 2.
			int num = (int)(Math.random() * list.size());
			final int addonId = list.get(num);
			// The banner and ad are added only if the stored advertising key does not match the
			// key generated for this context.
			if(!(SGTUtils.checkRegForAdvertise(SGTUtils.generateKeyForAdvertise(context), 
					SGTSettings.getInstance().getRegKeyForAdvertise()))){
				FrameLayout frameView = new FrameLayout(context);
				LinearLayout rl = (LinearLayout) activity.findViewById(R.id.main);
				// Index 0 places the frame above the map in the vertical layout.
				rl.addView(frameView, 0);
	        	ImageView banner = new ImageView(context);
	        	banner.setImageResource(GTDBaseHandler.getBannerResId(addonId));
	        	banner.setOnClickListener(new View.OnClickListener() {					
					@Override
					public void onClick(View v) {
						// addonId is final, so the listener captures the id chosen for this
						// banner.
						SGTAddOnManager.getInstance(context).startAddonPage(addonId, context);
					}
				});
	        	frameView.addView(banner);
	        	
	        	EGTScreenType screenType = SGTSettings.getInstance().getScreenType();
	        	AdSize adsize;
	        	// Three larger screen types get IAB_BANNER; all other types get the standard
	        	// BANNER.
	        	if(screenType == EGTScreenType.SCREEN_TYPE_540x960 || 
	        			screenType == EGTScreenType.SCREEN_TYPE_600x976 ||
	    						screenType == EGTScreenType.SCREEN_TYPE_600x1024){
	        		adsize = AdSize.IAB_BANNER;
	        	}else{
	        		adsize = AdSize.BANNER;
	        	}
	        	
	            AdView ad = new AdView(activity, adsize, "YOUR_ADMOB_PUBLISHER_ID");
	            frameView.addView(ad);	            
				ad.loadAd(new AdRequest());
				// The layout params are read after addView, because the frame supplies default
				// FrameLayout params only once the ad is attached; before that getLayoutParams
				// would return null.
				FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams)ad.getLayoutParams();
				lp.gravity = Gravity.CENTER;
				ad.setLayoutParams(lp);
			}
		}
	}

	public void updateRouteLenght(ArrayList<GTPoint> gtPoints) {
		double routeLenght = 0.0;
		// Sums the segments between consecutive points, each DistanceUtil result multiplied by
		// 1000; with fewer than two points the loop does not run and the length is 0.
		for(int i=0; i<gtPoints.size()-1; i++){
			double distance = SGTGoogleMapManager.DistanceUtil.distance(gtPoints.get(i).getX(), 
					gtPoints.get(i).getY(), gtPoints.get(i+1).getX(), gtPoints.get(i+1).getY()) * 1000;
			routeLenght += distance;
		}
		// The formatted length is inserted into the length_format resource together with the
		// length label.
		String formattedLength = String.format(SGTGoogleMapManager.getInstance().getActivity().getString(R.string.length_format),
					SGTGoogleMapManager.getInstance().getActivity().getString(R.string.length),
					SGTUtils.getFormattedLength(SGTGoogleMapManager.getInstance().getContext(), 
							SGTSettings.getInstance(), routeLenght));
		mTextViewDrawRouteLength.setText(formattedLength);		
	}
}
