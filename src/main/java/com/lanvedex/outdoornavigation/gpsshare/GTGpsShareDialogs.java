/*
 * Builds the GpsShare dialogs for account setup, uploading, and the choice made when track
 * recording stops. Each method returns a created dialog, and the caller shows it. The login dialog
 * passes the typed user and password to GTGpsShareHttp.authenticate with the caller's observer,
 * and its second button opens the registration dialog. Registration sends its request with its own
 * observer: on success it authenticates with the same credentials and the original login observer,
 * and on failure it shows a fresh registration dialog. The upload dialogs map the positive button
 * to a private add and the negative button to a public add.
 */
package com.lanvedex.outdoornavigation.gpsshare;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.lanvedex.outdoornavigation.R;
import com.lanvedex.outdoornavigation.track.GTTrack;
import com.lanvedex.outdoornavigation.track.SGTTrackManager;

import java.util.ArrayList;
import java.util.List;

/**
 * @ingroup group_ui_dialog
 * \brief A collection of various kinds of dialogs used for GpsShare purposes<br>
 * Dialogs in this collection are:<br>
 *  - Registration dialog
 *  - Login dialog
 *  - Upload dialog
 *  - Track saving options dialog
 */
public class GTGpsShareDialogs
{
	/**
	 * aLoginObserver is not used for the registration request itself. It is carried along so a
	 * successful registration ends in the same authentication callback as a normal login, and a
	 * retry keeps the same observer.
	 */
	public static Dialog registrationDialog(final Context aContext, final GTGpsShareHttp.IGTGpsShareHttpObserver aLoginObserver)
	{
		LayoutInflater inflater = LayoutInflater.from(aContext);
		// The view is final so the button listener can read its fields after the dialog has been
		// shown.
		final View view = inflater.inflate(R.layout.gpsshare_registration_dialog, null);

		Dialog dialog = new AlertDialog.Builder(aContext)
		    .setIcon(R.drawable.dialog_icon_gpsshare)
		    .setTitle(R.string.tripmanager_gpsshare_registration)
		    .setView(view)
		    .setPositiveButton(R.string.tripmanager_gpsshare_create_account, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton)
                {
                	// The fields are looked up at click time, so the strings below are whatever
                	// the user typed when pressing the button.
                	EditText etEmail = (EditText)view.findViewById(R.id.editTextEmail);
                	EditText etUser = (EditText)view.findViewById(R.id.editTextUser);
                	EditText etPassword = (EditText)view.findViewById(R.id.editTextPassword);
                	
                	// The values are passed on exactly as typed, including empty strings.
                	final String email = etEmail.getText().toString();
                	final String userId = etUser.getText().toString();
                	final String password = etPassword.getText().toString();
                	
                	// On successful registration log in right away, otherwise offer the registration again
                	GTGpsShareHttp.IGTGpsShareHttpObserver registerObserver = new GTGpsShareHttp.IGTGpsShareHttpObserver() {
                		
                		@Override
                		public void onRegisterFinished(boolean aResult)
                		{
                			if (aResult) {
                				Toast.makeText(aContext, R.string.tripmanager_gpsshare_registration_success, Toast.LENGTH_SHORT).show();
                				// Login uses the username and password from the form; the email is
                				// only sent to register.
                				GTGpsShareHttp.authenticate(userId, password, aLoginObserver);
                			} else {
                				Toast.makeText(aContext, R.string.tripmanager_gpsshare_registration_failed, Toast.LENGTH_SHORT).show();
                				// On failure a new dialog with a freshly inflated, default form is
                				// built and shown.
                				registrationDialog(aContext, aLoginObserver).show();
                			}
                		}
                		
                		// Only onRegisterFinished matters for this observer, so the other
                		// callbacks are left empty.
                		@Override
                		public void onAddFinished(boolean aResult, List<Integer> aExistingTrackIndexes, List<Integer> aExistingPoiIndexes) { }
                		@Override
                        public void onAuthenticateFinished(boolean aResult, String aUserId, String aToken) { }
                		@Override
                		public void onGetFinished(boolean aResult, List<GTJsonTrack> aTracks, List<GTJsonPoi> aPois) { }
                	};
                	
                	// The outcome returns through onRegisterFinished above, not through
                	// aLoginObserver directly.
                	GTGpsShareHttp.register(email, userId, password, registerObserver);
                }
            })
            .create();
		
		return dialog;
	}
	
	public static Dialog loginDialog(final Context aContext, final GTGpsShareHttp.IGTGpsShareHttpObserver aLoginObserver)
	{
		LayoutInflater inflater = LayoutInflater.from(aContext);
		final View view = inflater.inflate(R.layout.gpsshare_login_dialog, null);

		AlertDialog.Builder builder = new AlertDialog.Builder(aContext)
	        .setIcon(R.drawable.dialog_icon_gpsshare)
	        .setTitle(R.string.tripmanager_gpsshare_login_title)
	        .setView(view)
	        .setPositiveButton(R.string.tripmanager_gpsshare_login, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton)
                {
                	EditText etUser = (EditText)view.findViewById(R.id.editTextUser);
                	EditText etPassword = (EditText)view.findViewById(R.id.editTextPassword);
                	
                	final String userId = etUser.getText().toString();
                	final String password = etPassword.getText().toString();
                	
                	// The authentication outcome goes straight to the caller's aLoginObserver.
                	GTGpsShareHttp.authenticate(userId, password, aLoginObserver);                	
                }
            })
            .setNegativeButton(R.string.tripmanager_gpsshare_registration, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					// The same observer is handed on, so registering and then logging in reaches
					// the same callback as logging in here.
					registrationDialog(aContext, aLoginObserver).show();
				}
			});
	    
		return builder.create();
	}
	
	/**
	 * This overload uploads in-memory lists, and both lists are passed to add unchanged. A
	 * non-null aTracks selects the track title and text; for example, with aTracks null and two
	 * POIs, the POI texts are shown.
	 */
	public static Dialog uploadDialog(Context aContext, final String aUserId, final String aToken, final List<GTJsonPoi> aPois, final List<GTJsonTrack> aTracks, final GTGpsShareHttp.IGTGpsShareHttpObserver aObserver)
	{
		// Only the null check decides the texts, so an empty but non-null track list still shows
		// the track wording.
		boolean isTrack = (aTracks != null) ? true : false;
		
		return new AlertDialog.Builder(aContext)
	        .setIcon(R.drawable.dialog_icon_gpsshare)
	        .setTitle(isTrack ? R.string.tripmanager_gpsshare_upload_track_title : R.string.tripmanager_gpsshare_upload_poi_title)
	        .setMessage(isTrack ? R.string.tripmanager_gpsshare_upload_track_text : R.string.tripmanager_gpsshare_upload_poi_text)
	        .setPositiveButton(R.string.tripmanager_gpsshare_private, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton)
                {
                	// The final true marks the upload as private; the negative button below passes
                	// false for a public upload.
                	GTGpsShareHttp.add(aUserId, aToken, aPois, aTracks, aObserver, true);
                }
            })
            .setNegativeButton(R.string.tripmanager_gpsshare_public, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton)
                {
                	GTGpsShareHttp.add(aUserId, aToken, aPois, aTracks, aObserver, false);                    
                }
            })
            .create();
	}
        
    /**
     * This overload uploads by file name and item counts. It always uses the track title and text,
     * whatever aNumberOfPois and aNumberOfTracks are.
     */
    public static Dialog uploadDialog(Context aContext, final String aUserId, final String aToken, final String aFilename, final int aNumberOfPois, final int aNumberOfTracks, final GTGpsShareHttp.IGTGpsShareHttpObserver aObserver)
    {
        return new AlertDialog.Builder(aContext)
            .setIcon(R.drawable.dialog_icon_gpsshare)
            .setTitle(R.string.tripmanager_gpsshare_upload_track_title)
            .setMessage(R.string.tripmanager_gpsshare_upload_track_text)
            .setPositiveButton(R.string.tripmanager_gpsshare_private, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton)
                {
                    // The flag meaning matches the list overload: true for the positive Private
                    // button, false for the negative Public one.
                    GTGpsShareHttp.add(aUserId, aToken, aFilename, aNumberOfPois, aNumberOfTracks, aObserver, true);
                }
            })
            .setNegativeButton(R.string.tripmanager_gpsshare_public, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton)
                {
                    GTGpsShareHttp.add(aUserId, aToken, aFilename, aNumberOfPois, aNumberOfTracks, aObserver, false);                    
                }
            })
            .create();
    }
    
    /**
     * Offers two choices when recording ends. Either share the given track and stop recording, or
     * only stop recording.
     */
    public static Dialog trackSavingOptionsDialog(final Context aContext, final SGTTrackManager aTrackMgr, final GTTrack aTrackToUpload, final GTGpsShare.IGTGpsShareObserver aUploadObserver) 
    {
        // The order of these items fixes the indexes the switch below depends on: 0 is share and
        // save, 1 is save only.
        final CharSequence[] items = {
            aContext.getString(R.string.tripmanager_gpsshare_track_saving_option_share_and_save),
            aContext.getString(R.string.tripmanager_gpsshare_track_saving_option_save_only)
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(aContext);
        builder.setTitle(R.string.tripmanager_gpsshare_track_saving_options);
        builder.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) 
            {            	
                switch (item) {
                    case 0: {
                        // The single track is wrapped in a list for GTGpsShare.upload, and null is
                        // passed for the POIs.
                        List<GTTrack> tracksToUpload = new ArrayList<GTTrack>();
                        tracksToUpload.add(aTrackToUpload);
                        GTGpsShare.upload(aContext, tracksToUpload, null, aUploadObserver);
                        // The upload is requested before stopRecording is called on the track
                        // manager, using the aTrackToUpload reference passed in.
                        aTrackMgr.stopRecording();
                        break;
                    }
                    case 1: {
                        // Both choices end recording; this one sends nothing.
                        aTrackMgr.stopRecording();
                        break;
                    }
                }
            }
        });

        // Any index other than 0 or 1 falls through the switch and does nothing.
        return builder.create();
    }

}
