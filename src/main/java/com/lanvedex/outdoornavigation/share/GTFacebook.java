/*
 * Shares points of interest and recorded tracks to Facebook by first saving each one as JSON on a
 * share server, then publishing an Open Graph action that links to the returned share page. A
 * Facebook session is found or opened with publish permission, and a blocking "me" request checks
 * it and caches the Graph user whose id and name go along with each save. postToWall either logs
 * in first and posts once the session reports OPENED, or posts straight away on a background
 * thread. Every POI or track post ends in its own success or failure toast on the UI thread.
 */
package com.lanvedex.outdoornavigation.share;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.model.GraphUser;
import com.lanvedex.outdoornavigation.GTMain;
import com.lanvedex.outdoornavigation.map.GTLocation;
import com.lanvedex.outdoornavigation.poi.GTPoi;
import com.lanvedex.outdoornavigation.track.GTTrack;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class GTFacebook {
	
	private GraphUser fbUser;
	private Session mSession;
	private Activity mActivity;
	private Context mContext;
	private static GTFacebook mInstance;
	private Bundle mBundle;
	private boolean isValidSession;
	
	/**
	 * Starts from whatever session the SDK already holds as active, which may be null or closed
	 * until login or openActiveSession replaces it.
	 */
	private GTFacebook(Activity mActivity, Bundle mBundle) {
		this.mActivity = mActivity;
		mContext = GTMain.getInstance().getApplicationContext();
		this.mBundle = mBundle;
		mSession = Session.getActiveSession();
	}
	
	/**
	 * Creates a new GTFacebook instance.
	 */
	public static GTFacebook getInstance(Activity context,Bundle bundle) {
		return new GTFacebook(context, bundle);
	}
	
	public void login(OnSessionChange onSessionChange) {
		openFacebookSession(onSessionChange);
	}
	
	/**
	 * A session is reused only if it is open and the blocking "me" request succeeds. Otherwise a
	 * new session is built, and it is opened for publishing only when the SDK loaded a cached
	 * token or login UI is allowed. In the remaining case the returned session is built but never
	 * opened.
	 */
	public Session openActiveSession(boolean allowLoginUI,
			List<String> permissions, Session.StatusCallback callback) {
		mSession = Session.getActiveSession();
		if (mSession != null && mSession.isOpened() && isValidSession()) {
			return mSession;
		} else {
			Session.OpenRequest request = new Session.OpenRequest(mActivity)
					.setPermissions(permissions).setCallback(callback);
	
			mSession = new Session.Builder(mContext).build();
			if (SessionState.CREATED_TOKEN_LOADED.equals(mSession.getState()) || allowLoginUI) {
				Session.setActiveSession(mSession);
				mSession.openForPublish(request);
				
				return mSession;
			}
		}
		return mSession;
	}
	
	/**
	 * Runs the "me" request synchronously, so the caller's thread waits on the network. A non-null
	 * user both marks the session valid and fills fbUser, which postPoi and postTrack rely on for
	 * the facebook_id and facebook_name fields.
	 */
	public boolean isValidSession() {
		// Reset first so a stale true from an earlier check cannot leak through if the callback
		// gets no user.
		isValidSession = false;
		if (mSession != null) {
			Request meRequest = Request.newMeRequest(mSession, new Request.GraphUserCallback() {
				public void onCompleted(GraphUser user, Response response) {
					isValidSession = false;
					if (user != null) {
						fbUser = user;
						isValidSession = true;
					}
				}
			});
			meRequest.executeAndWait();
			return isValidSession;
		}
		return false;
	}
	
	/**
	 * Clears the token held by the SDK, drops the two stored preference keys and unsets the active
	 * session; it returns true whether or not a session existed.
	 */
	public boolean logout() {
		if (mSession != null) {			
			mSession.closeAndClearTokenInformation();	
		}
		
		SharedPreferences.Editor editor_aToken = mActivity.getPreferences( 0 ).edit();
		editor_aToken.remove("access_token");
		editor_aToken.commit(); 
		
		SharedPreferences.Editor editor_aExpires = mActivity.getPreferences( 0 ).edit();
		editor_aExpires.remove("access_expires");
		editor_aExpires.commit();
		
		Session.setActiveSession(null);
		
		mSession = null;
		
		return true;
	}
	
	/**
	 * Login asks only for publish_actions. Each status change stores the session as both this
	 * object's and the SDK's active session before it is handed on.
	 */
	private void openFacebookSession(final OnSessionChange onSessionChange) {
		
		openActiveSession(true, Arrays.asList("publish_actions"), new Session.StatusCallback() {

			@Override
			public void call(Session session, SessionState state,
					Exception exception) {

				mSession = session;
				Session.setActiveSession(session);

				// This is false for a null listener, so state changes are still recorded but no
				// callback runs.
				if (onSessionChange instanceof OnSessionChange) {
					if (exception != null) {
						onSessionChange.onException(exception);
					} else {
						switch (state) {
						case CREATED:				onSessionChange.onCreated(session, state);
													break;
						case OPENING:				onSessionChange.onOpening(session, state);
													break;
						case OPENED:				onSessionChange.onOpened(session, state);
													break;
						case CLOSED_LOGIN_FAILED:	onSessionChange.onLoginFailed(session, state);
													break;
						case CLOSED:				onSessionChange.onClosed(session, state);
													break;
						// Other states, such as token updates, reach no listener method.
						default:					break;
						}
					}
				}
			}
		});
	}
	
	
	/**
	 * Saves a POI on the share server and posts it to Facebook
	 * 
	 * @param poi
	 */
	
	public void postPoi(GTPoi poi) {
		JSONObject objSettings = new JSONObject();
		try {
			objSettings.put("title", poi.getName());
			objSettings.put("type", "poi");
			objSettings.put("latitude", poi.getLocation().getLatitudeD());
			objSettings.put("longitude", poi.getLocation().getLongitudeD());

			List<NameValuePair> urlParameters = new ArrayList<NameValuePair>();
			urlParameters
					.add(new BasicNameValuePair("json", objSettings.toString()));
			
			// Only checks the session when no user is cached yet; if the check fails, the save
			// still goes out without the Facebook fields.
			if (fbUser == null) {
				isValidSession();
			}
			if (fbUser != null) {
				urlParameters
						.add(new BasicNameValuePair("facebook_id",
								fbUser.getId()));
				urlParameters.add(new BasicNameValuePair("facebook_name",
						fbUser.getName()));
			}
			HttpResponse saveResponse = HttpClient.sendPost(
					"https://share-host.example/android_share/save_data.php",
					urlParameters);
			BufferedReader rd = new BufferedReader(new InputStreamReader(
					saveResponse.getEntity().getContent()));

			StringBuffer result = new StringBuffer();
			String line = "";
			while ((line = rd.readLine()) != null) {
				result.append(line);
			}

			rd.close();
			// The server reply is expected to be a JSON object holding either an "error" key or a
			// "hash_id" that names the saved record on the share page.
			JSONObject saveResponseJson = new JSONObject(result.toString());
			Log.d("Facebook", saveResponseJson.toString());
			if (!saveResponseJson.has("error")) {
				Bundle params = new Bundle();
				params.putString("poi",
						"http://share-host.example/android_share/share.php?data="
								+ saveResponseJson.getString("hash_id"));
				params.putString("place",
						"http://share-host.example/android_share/share.php?data="
								+ saveResponseJson.getString("hash_id"));

				// Uses the SDK's active session rather than mSession, so it depends on the session
				// set during login or openActiveSession.
				Request request = new Request(Session.getActiveSession(),
						"/me/lanvedex_on:share", params, HttpMethod.POST);

				Response response = request.executeAndWait();

				if (response.getError() == null) {
					showToast("Facebook Share Success");
					return;
				}
			}
		} catch (Exception e) {
			Log.e("Facebook", "Poi share failed", e);
		}
		// Reached after any exception, a server "error" reply or a Graph error; only a fully
		// successful post returns early.
		showToast("Facebook Share Failed");
	}

	public void postTrack(GTTrack track) {
		JSONObject objSettings = new JSONObject();
		try {
			objSettings.put("title", track.getTrackName());
			objSettings.put("type", "track");
			// Distance is stored with its unit as resolved through the activity, so the value and
			// the unit travel together.
			objSettings.put("distance_value", track.getLengthInUnit(mActivity));
			objSettings.put("distance_unit",
					track.getLengthUnitType(mActivity));
			objSettings.put("duration_value", track.getDuration());

			List<List<GTLocation>> trackData = track.getData();
			JSONObject listData;

			double avgSpeed = 0f;
			int pointCount = 0;

			JSONArray posis = new JSONArray();
			// Points from every segment go into one flat "positions" array, losing the segment
			// boundaries.
			for (List<GTLocation> location : trackData) {
				for (GTLocation gtLocation : location) {
					listData = new JSONObject();
					listData.put("latitude", gtLocation.getLatitudeD());
					listData.put("longitude", gtLocation.getLongitudeD());
					listData.put("altitude", gtLocation.getAltitude());
					listData.put("speed", gtLocation.getSpeedInKmph());
					avgSpeed += gtLocation.getSpeedInKmph();
					pointCount++;
					posis.put(listData);
				}
			}
			// Average over all recorded points of every segment
			if (pointCount > 0) {
				// For example, three points at 4, 6 and 8 km/h sum to 18, giving 6; with no points
				// the sum stays 0, so no division by zero happens.
				avgSpeed = avgSpeed / pointCount;
			}
			objSettings.put("avg_speed", avgSpeed);
			objSettings.put("positions", posis);

			List<NameValuePair> urlParameters = new ArrayList<NameValuePair>();
			urlParameters
					.add(new BasicNameValuePair("json", objSettings.toString()));
			if (fbUser == null) {
				isValidSession();
			}
			if (fbUser != null) {
				urlParameters
						.add(new BasicNameValuePair("facebook_id",
								fbUser.getId()));
				urlParameters.add(new BasicNameValuePair("facebook_name",
						fbUser.getName()));
			}
			HttpResponse saveResponse = HttpClient.sendPost(
					"https://share-host.example/android_share/save_data.php",
					urlParameters);
			BufferedReader rd = new BufferedReader(new InputStreamReader(
					saveResponse.getEntity().getContent()));

			StringBuffer result = new StringBuffer();
			String line = "";
			while ((line = rd.readLine()) != null) {
				result.append(line);
			}

			rd.close();
			JSONObject saveResponseJson = new JSONObject(result.toString());
			if (!saveResponseJson.has("error")) {
				Bundle params = new Bundle();
				params.putString("course",
						"http://share-host.example/android_share/share.php?data="
								+ saveResponseJson.getString("hash_id"));
				// Tracks are published as a fitness walk with the share page as the course, while
				// POIs use the app's own share action.
				Request request = new Request(Session.getActiveSession(),
						"/me/fitness.walks", params, HttpMethod.POST);

				Response response = request.executeAndWait();

				if (response.getError() == null) {
					showToast("Facebook Share Success");
					return;
				}
			}
		} catch (Exception e) {
			Log.e("Facebook", "Track share failed", e);
		}
		showToast("Facebook Share Failed");
	}

	/**
	 * All POIs are posted before any track, one after another on a single thread, so each toast
	 * follows its own request.
	 */
	public void postDataToFacebook(final List<GTPoi> pois, final List<GTTrack> tracks) {
		// The posts wait on the network, so they run off the UI thread.
		new Thread() {
			public void run() {
				for (GTPoi gtPoi : pois) {
					postPoi(gtPoi);
				}

				for (GTTrack gtTrack : tracks) {
					postTrack(gtTrack);
				}
			}
		}.start();
	}

	/** Shows the text as a short toast on the UI thread. */
	private void showToast(final String aText) {
		mActivity.runOnUiThread(new Runnable() {
			public void run() {
				Toast.makeText(mContext, aText, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * When the session is not valid the data is posted only after a later OPENED state; a failed
	 * or cancelled login posts nothing. This method calls isValidSession directly, so it blocks
	 * its caller until the "me" request returns.
	 */
	public void postToWall(final List<GTPoi> pois, final List<GTTrack> tracks) {
		if (!isValidSession()) {
			openFacebookSession(new OnSessionChange() {
				@Override
				public void onOpened(Session session, SessionState state) {
					postDataToFacebook(pois, tracks);
				}
			});
		} else {
			postDataToFacebook(pois, tracks);
		}
	}
	
	/**
	 * Each call builds its own client and shuts its connection manager down afterwards, so no
	 * connections are shared between calls.
	 */
	public static class HttpClient {

		// HTTP POST request
		private static final String USER_AGENT = "Android - Sample Outdoor App";

		public static HttpResponse sendPost(String url,
				List<NameValuePair> params) throws Exception {

			DefaultHttpClient client = new DefaultHttpClient();

			HttpPost post = new HttpPost(url);

			// add header
			post.setHeader("User-Agent", USER_AGENT);

			// The parameters are sent form-encoded, so the server receives a "json" field plus the
			// optional Facebook fields.
			HttpEntity postingString = new UrlEncodedFormEntity(params);

			post.setEntity(postingString);

			try {
				HttpResponse response = client.execute(post);
				if (response.getEntity() != null) {
					// The body is read into memory here because the finally block shuts the
					// connection down before callers read the content.
					response.setEntity(new BufferedHttpEntity(response.getEntity()));
				}
				return response;
			} finally {
				client.getConnectionManager().shutdown();
			}
		}
	} 
	
	/**
	 * All callbacks default to doing nothing, so a listener overrides only the states it cares
	 * about, as postToWall does with onOpened.
	 */
	public static abstract class OnSessionChange {
	    public void onCreated(Session session, SessionState state) {}
	    public void onOpening(Session session, SessionState state) {}
	    public void onOpened(Session session, SessionState state) {}
	    public void onLoginFailed(Session session, SessionState state) {}
	    public void onClosed(Session session, SessionState state) {}
	    public void onException(Exception exception) {}
	}
}
