/*
 * Builds the map screen's options menu and carries out the chosen item. `create` inflates the menu
 * resource into the activity's menu. `itemSelect` switches on the item id to do one of these:
 * toggle the address search panel, show the map type dialog, open an options dialog, or launch
 * another screen. Everything runs through the `SGTGoogleMapManager` singleton, whose current
 * activity hosts the dialogs and starts the activities. Each path that starts an activity by class
 * name also finishes the map activity. Stop navigation asks for yes/no confirmation before it
 * clears the route state.
 */
package com.lanvedex.outdoornavigation.map.google;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvedex.outdoornavigation.R;
import com.lanvedex.outdoornavigation.addons.SGTAddOnManager;
import com.lanvedex.outdoornavigation.common.SGTSettings;
import com.lanvedex.outdoornavigation.cprovider.GTDBaseHandler;
import com.lanvedex.outdoornavigation.map.GTImageUtils;
import com.lanvedex.outdoornavigation.map.GTMapDialogs;
import com.lanvedex.outdoornavigation.route.GTRoute;
import com.lanvedex.outdoornavigation.route.SGTRouteManager;

public class GTOptionMenuPresenter {

	/**
	 * Create Common Menu items
	 */
	public static boolean create(Menu aMenu) {
		// Uses the menu inflater of the activity the manager currently holds, so the manager must
		// already have an activity when the menu is created.
		SGTGoogleMapManager instance = SGTGoogleMapManager.getInstance();
		MenuInflater inflater = instance.getActivity().getMenuInflater(); 
		inflater.inflate(R.menu.map, aMenu);
		// Returning true tells Android to display the menu.
		return true;
	}

	/**
	 * Handles selected menu item.
	 * 
	 * @param aItem Menu item.
	 * @return is menu item was successfully handled.
	 */
	public static boolean itemSelect(MenuItem aItem) {
		SGTGoogleMapManager instance = SGTGoogleMapManager.getInstance();
		GTGoogleMapActivity activity = instance.getActivity();
		// Handle item selection
		boolean handled = false;
		
		// Looked up on every selection, but only the address search case uses it.
		LinearLayout mAddressSearchPanel = (LinearLayout) activity.findViewById(R.id.addressSearchPanel);

		switch (aItem.getItemId()) {
		case R.id.Menu_Search_Address: {
			
			instance.stopFollowMyLocation();

			int visibility = mAddressSearchPanel.getVisibility();
			// INVISIBLE becomes VISIBLE, and any other state (VISIBLE or GONE) becomes INVISIBLE.
			// So a panel that starts out GONE shows only on the second tap.
			mAddressSearchPanel.setVisibility(visibility == View.INVISIBLE ? View.VISIBLE : View.INVISIBLE);
			
			handled = true;
			break;
		}
		case R.id.Menu_Map_Type: {
			// Clears the manager's on-hide flag before the map type dialog opens.
			instance.setOnHide(false);
			GTMapDialogs.mapTypeDialog(activity);
			handled = true;
			break;
		}

		case R.id.Menu_Map_Options: {
			optionsDialog(activity);
			handled = true;
			break;
		}

		case R.id.Menu_Map_Download: {

			// Resets the stored map bound to an empty rectangle on both download paths, before the
			// add-on check.
			SGTSettings.getInstance().setMapBound(new Rect());
			// Check Addon
			boolean advancedAvailable = new GTDBaseHandler(activity).checkAdvancedOfflineMaps(activity);
			// The download screen opens only when the advanced offline maps check passes;
			// otherwise the add-on page is shown instead.
			if (advancedAvailable) {
				startMapDownloadActivity();
			} else {
				// show Addon page for purchase
				SGTAddOnManager.getInstance(activity).startAddonPage(7, activity);
			}
			handled = true;
			break;
		}

		case R.id.Menu_Map_Poi_list: {
			
			Intent i = new Intent();
			// The target is named by a string, so renaming that activity class is not caught at
			// compile time.
			i.setClassName("com.lanvedex.outdoornavigation", "com.lanvedex.outdoornavigation.dropbox.GTRescuePoiActivity");
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			activity.startActivity(i);
			activity.finish();
			handled = true;
			break;
		}

		default:
			// Ids not handled here go to the activity's own handler, and its result becomes the
			// return value.
			handled = activity.onOptionsItemSelected(aItem);
		}
		return handled;
	}
	/**
	 * Opens the map download screen in a new task and finishes the map activity.
	 */
	private static void startMapDownloadActivity() {
		SGTGoogleMapManager instance = SGTGoogleMapManager.getInstance();
		GTGoogleMapActivity activity = instance.getActivity();
		Intent i = new Intent();
		i.setClassName("com.lanvedex.outdoornavigation", "com.lanvedex.outdoornavigation.map.download.GTMapDownloadActivity");
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		activity.startActivity(i);
		activity.finish();

	}
	/**
	 * Opens Option dialog
	 * 
	 */
	private static void optionsDialog(final Context aContext) {
		final SGTGoogleMapManager instance = SGTGoogleMapManager.getInstance();
		final GTGoogleMapActivity activity = instance.getActivity();
		
		LayoutInflater factory = LayoutInflater.from(aContext);
		
		final View dialogView = factory.inflate(R.layout.optionsdialog, null);
		AlertDialog.Builder builder = new AlertDialog.Builder(aContext);
		builder.setView(dialogView);
		
		final AlertDialog	d = builder.create();
		// The dialog is shown before any lookup, because `AlertDialog` installs the custom view
		// only when it is created, so `findViewById` would return null before `show`.
		d.show();
		
		TextView textDrawRoute= (TextView) d.findViewById(R.id.textdrawroute);
		textDrawRoute.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Every row handler cancels the options dialog first and then performs its action.
				d.cancel();
				
				instance.stopFollowMyLocation();
				SGTRouteManager routeMgr = SGTRouteManager.getInstance();
				
				// Stores the active route and the navigation flag on the manager before the route
				// mode changes.
				instance.setPreviousRoute(routeMgr.getActiveRoute());
				instance.setPreviousNavigationState(routeMgr.isNavigation());

				//set mode to DrawRoute
				routeMgr.setMode(SGTRouteManager.EGTRouteMode.ROUTE_MODE_DRAW_ROUTE);

				// Draw navi bar to activity
				GTHeaderManager inst = GTHeaderManager.getInstance();
				inst.switchTo(GTHeaderManager.HeaderTypes.DRAW_ROUTE);
				instance.enterDrawRoute();
			}
		});

		TextView textMeasure= (TextView) d.findViewById(R.id.textmeasure);
		textMeasure.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				d.cancel();
				
				instance.stopFollowMyLocation();
				SGTRouteManager routeMgr = SGTRouteManager.getInstance();

				instance.setPreviousRoute(routeMgr.getActiveRoute());
				instance.setPreviousNavigationState(routeMgr.isNavigation());

				//set mode to Measure
				routeMgr.setMode(SGTRouteManager.EGTRouteMode.ROUTE_MODE_MEASURE);
				
				// Draw measure bar to activity
				GTHeaderManager inst = GTHeaderManager.getInstance();
				// Measure differs from draw route only in the route mode and header type; both
				// then call `enterDrawRoute`.
				inst.switchTo(GTHeaderManager.HeaderTypes.MEASURE);
				
				instance.enterDrawRoute();
            }       
		});      

		TextView textMapLayers= (TextView) d.findViewById(R.id.textlayers);
		textMapLayers.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				d.cancel();
				startLayers(aContext);
			}       
		});       

		TextView textPhotoPoi= (TextView) d.findViewById(R.id.textphotopoi);
		textPhotoPoi.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				d.cancel();
				// create uri and store it
				String filename = String.format(activity.getText(R.string.photo_filename).toString(), 1);
				// The URI returned by the camera start is kept on the manager.
				SGTGoogleMapManager.getInstance().setImageUri (GTImageUtils.startCamera(filename, activity,0));
			}       
		});    

		TextView textRouteSettings= (TextView) d.findViewById(R.id.textroutesettings);
		textRouteSettings.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				d.cancel();
				startRouteSettings(aContext);
			}       
		});  		

		TextView textSaveRoute= (TextView) d.findViewById(R.id.textsaveroute);
		GTRoute activeRoute = SGTRouteManager.getInstance().getActiveRoute();
		// Save is enabled only when an active route exists and is not yet saved. A null route
		// disables it.
		boolean enableSaveRoute = activeRoute != null ? !activeRoute.isSaved() : false;
		
		// A disabled view does not deliver clicks, so the listener set below fires only when the
		// row stayed enabled.
		if (!enableSaveRoute) {
			textSaveRoute.setEnabled(enableSaveRoute);
			textSaveRoute.setTextColor(Color.GRAY);
			ImageView imageSaveRoute= (ImageView) d.findViewById(R.id.imagesaveroute);
			// `SRC_ATOP` tints only the icon's opaque pixels grey, which keeps its shape.
			imageSaveRoute.setColorFilter(Color.GRAY, PorterDuff.Mode.SRC_ATOP);    	
		}
		
		textSaveRoute.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				d.cancel();
				// The active route is read again at click time rather than reusing the value
				// checked when the dialog opened.
				GTRoute activeRoute = SGTRouteManager.getInstance().getActiveRoute();
				if (activeRoute != null) {
					activeRoute.save();
					Toast.makeText(activity, R.string.route_saved, Toast.LENGTH_SHORT).show();
				}
			}       
		});    

		TextView textStopNavigation= (TextView) d.findViewById(R.id.textstopnavigation);
		// Stop navigation is enabled only while the route manager reports navigation is on.
		boolean enableStopNavigation = SGTRouteManager.getInstance().isNavigation();
		
		if (!enableStopNavigation) {
			textStopNavigation.setEnabled(enableStopNavigation);
			textStopNavigation.setTextColor(Color.GRAY);
			ImageView imageStopNavigation= (ImageView) d.findViewById(R.id.imagestopnavigation);
			imageStopNavigation.setColorFilter(Color.GRAY, PorterDuff.Mode.SRC_ATOP);    	
		}
		
		textStopNavigation.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Finish the dialog
				d.cancel();
				// Stopping is not immediate; it goes through a second confirmation dialog.
				stopNavigationDialog(activity);
			}       
		});    

		TextView textImportPhotos= (TextView) d.findViewById(R.id.textimportphotos);
		boolean enableImportPhotos = false;
		
		if (!enableImportPhotos) {
			textImportPhotos.setEnabled(enableImportPhotos);
			textImportPhotos.setTextColor(Color.GRAY);
			ImageView imageImportPhotos= (ImageView) d.findViewById(R.id.imageimportphotos);
			imageImportPhotos.setColorFilter(Color.GRAY, PorterDuff.Mode.SRC_ATOP);    	
		}
		
		textImportPhotos.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				d.cancel();
				Toast.makeText(activity, "textImportPhotos", Toast.LENGTH_SHORT).show();
			}       
		});    
	}
	/**
	* Starts Map Layers settings activity
	*/		
	private static void startLayers(Context aContext) {
		SGTGoogleMapManager instance = SGTGoogleMapManager.getInstance();
		GTGoogleMapActivity activity = instance.getActivity();
			Intent i = new Intent();
			i.setClassName("com.lanvedex.outdoornavigation", "com.lanvedex.outdoornavigation.map.GTLayersActivity");
			activity.startActivity(i);
			activity.finish();
	}

	/**
	* Starts Routing settings activity
	*/		
	private static void startRouteSettings(Context aContext) {
		SGTGoogleMapManager instance = SGTGoogleMapManager.getInstance();
		GTGoogleMapActivity activity = instance.getActivity();
		// Marks in settings that the routing settings screen was opened from the map, before
		// launching it.
		SGTSettings.getInstance().setTempRoutingSettingsFromMap(true);
		Intent i = new Intent();
		i.setClassName("com.lanvedex.outdoornavigation", "com.lanvedex.outdoornavigation.settings.GTSettingsRoutingActivity");
		activity.startActivity(i);
		activity.finish();
	}
	private static void stopNavigationDialog(final Context aContext) {
		SGTGoogleMapManager instance = SGTGoogleMapManager.getInstance();
		final GTGoogleMapActivity activity = instance.getActivity();
		DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			    switch (which){
			    case DialogInterface.BUTTON_POSITIVE:
					// On confirmation, the rescue POI and route layers are switched off,
					// navigation and flags are cleared, navigation updates stop, and the active
					// route is removed last.
					SGTSettings.getInstance().setLayersRescuePois(false);
					SGTRouteManager.getInstance().setNavigation(false);
					SGTRouteManager.getInstance().deleteFlags();
					SGTSettings.getInstance().setLayersRoute(false);
					//stop Navigation updates
					SGTGoogleMapManager.getInstance().stopNavigation();
					
					// Remove active route
					SGTRouteManager.getInstance().removeActiveRoute();
		    	
					Toast.makeText(aContext, R.string.navigation_stopped, Toast.LENGTH_SHORT).show();
				        break;
			        // No action is needed here, because `AlertDialog` dismisses itself after
			        // either button.
			        case DialogInterface.BUTTON_NEGATIVE:
				        break;
			    }
			}
		};
		// The builder uses the manager's activity, while the texts are read from the passed
		// context's resources.
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		// Get text from resources
		Resources res = aContext.getResources();
		builder.setMessage(res.getText(R.string.stop_navigation_confirm))
		.setPositiveButton(res.getText(R.string.deletion_confirm_yes), dialogClickListener)
		.setNegativeButton(res.getText(R.string.deletion_confirm_no), dialogClickListener)
		.show();
	}
}
