package com.lanvedex.outdoornavigation.map.google;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.lanvedex.outdoornavigation.R;
import com.lanvedex.outdoornavigation.common.SGTSettings;
import com.lanvedex.outdoornavigation.map.GTImageUtils;
import com.lanvedex.outdoornavigation.poi.GTPoi;
import com.lanvedex.outdoornavigation.poi.SGTPoiManager;

/**
 * Listener defining what to do when user clicks a map marker. 
 */
public class GTGoogleMapOnMarkerClickListener implements GoogleMap.OnMarkerClickListener {

  // Variables concerning photos

  /** Bitmap for photo POI. */
  private Bitmap mImageBitmap = null;

  /**
   * If the marker is a point of interest, its details are shown (my poi, geoname poi, photo).
   */
  @Override
  public boolean onMarkerClick(final Marker marker) {
    // Returning false lets the map run its default marker behaviour; only handled POI types return
    // true and consume the click.
    boolean returnValue = false;
    SGTGoogleMapManager mapManager = SGTGoogleMapManager.getInstance();

    // Check which marker has been clicked - check if the marker is a point of interest.
    // Markers without a POI entry are not handled here.
    GTMarkerPoi markerPoi = GTGooglePOIManager.getItem(marker.getId());
    if ((markerPoi != null) && (markerPoi instanceof GTMarkerPoi)) {
      
      // we will show the details of the POI
      mapManager.setOnHide(true);
      
      // depending on the type of POI (e.g. bookmarks or pictures) start appropriate activities
      GTPoi poi = markerPoi.getPoi();
      // POI types other than these three leave returnValue false.
      switch (markerPoi.getPoi().getType()) {
        case MY_POI:
        case GEONAME_POI:
          // for these, the details activity shows the list of all POIs of the same type
          // 1. Set type and index for selecting the required POI list
          SGTPoiManager.getInstance().setSelectedPoiType(poi.getType());
          // If the POI is not in its type's list, indexOf gives -1 and that index is stored as the
          // selection.
          int poiIndex = SGTPoiManager.getInstance().getPoiList(poi.getType()).indexOf(poi);
          // sTempList is the same list the index was taken from, so the selected index points into
          // it.
          SGTPoiManager.sTempList = SGTPoiManager.getInstance().getPoiList(poi.getType());
          SGTPoiManager.getInstance().setSelectedPoiIndex(poiIndex);
          // 2. Now start activity
          startPoiSettings();
          returnValue = true;
          break;

        case PHOTO_POI:
          // For photos, the photo itself is shown in simple dialog
          pictureDialog(mapManager.getActivity(), poi);
          returnValue = true;
          break;
      }
    }
    return returnValue;
  }

  private void startPoiSettings() {
    SGTGoogleMapManager mapManager = SGTGoogleMapManager.getInstance();
    GTGoogleMapActivity activity = mapManager.getActivity();
    // Tell the POI activity that it was opened from the map
    SGTSettings.getInstance().setPoiDetailsFromMap(true);
    Intent intent = new Intent();
    intent.setClassName("com.lanvedex.outdoornavigation",
        "com.lanvedex.outdoornavigation.poi.GTPoiSettingsActivity");
    // The map activity is finished right after, so leaving the details screen does not return to
    // this map instance.
    activity.startActivity(intent);
    // Stop our current map...
    activity.finish();
  }

  /**
   * Shows the picture of a photo POI in a fullscreen dialog.
   */
  private void pictureDialog(final Context context, GTPoi aPoi) {
    SGTGoogleMapManager mapManager = SGTGoogleMapManager.getInstance();
    final Dialog dialog = new Dialog(context, R.style.Dialog_Fullscreen);
    dialog.setContentView(R.layout.picturedialog);

    // Release the bitmap when the dialog is dismissed
    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
      // The bitmap lives in a field shared by all dialogs; recycling and clearing it here keeps
      // the next dialog from holding a stale bitmap.
      public void onDismiss(DialogInterface dialog) {
        // Null when the POI had no file name or decoding failed.
        if (mImageBitmap != null) {
          mImageBitmap.recycle();
          mImageBitmap = null;
        }
      }
    });

    // Display the dialog before setting up the image
    dialog.show();

    // Set the picture
    ImageView iv = (ImageView) dialog.findViewById(R.id.img);
    // Without a file name the dialog stays open with no image set.
    if (aPoi.getImageFilename() != null) {
      // Catches Throwable so an OutOfMemoryError while decoding a large photo also closes the
      // dialog.
      try {
        // Load the image
        mImageBitmap =
          GTImageUtils.decodeFile(mapManager.getContext(), aPoi.getImageFullFilename());
        iv.setImageBitmap(mImageBitmap);
      } catch (Throwable t) {
        // If the image cannot be loaded, close the dialog
        dialog.dismiss();
      }
    }
  }

}
