/*
 * Wraps a remote web service's authenticate, register, get and add endpoints as asynchronous calls
 * that report back through an IGTGpsShareHttpObserver. Each public method creates an Android
 * Handler on the calling thread and starts a new thread that runs the matching *Sync method. That
 * method builds form parameters, sends them with httpPost, httpPostBool or httpPostFile, parses
 * the JSON reply and posts the observer callback through the Handler, so the callback runs on the
 * caller's thread. Any Throwable on the worker thread is logged and becomes a failure callback.
 * Calls share no state, and each request builds its own client or connection.
 */
package com.lanvedex.outdoornavigation.gpsshare;

import android.os.Handler;

import com.lanvedex.outdoornavigation.Logger;
import com.lanvedex.outdoornavigation.map.GTLatLon;
import com.lanvedex.outdoornavigation.map.download.GTStreamUtils;
import net.iharder.Base64;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class that fetches, uploads, registers users and authenticates users with
 * GPSShare.
 */
public class GTGpsShareHttp {
	/**
	 * Class that contains the result from a HTTP POST request.
	 */
	public static class GTHttpPostResult {
		/**
		 * Whole response body as read line by line, with "\n" appended after every line, so it
		 * ends with a newline even when the server's body did not.
		 */
		public String mContent;
		/**
		 * HTTP status code of the response; addSync compares it with 200 to pick parseAddResponse
		 * or parseAddResponseFailed.
		 */
		public int mStatus;
	}
	
	/**
     * Authenticates a user at GPSShare.
     * @param aUserId User id.
     * @param aPassword Password.
     * @param aObserver Callback.
	 */
    public static void authenticate(final String aUserId, final String aPassword, final IGTGpsShareHttpObserver aObserver) {
    	// Create a handler with the current thread.
    	final Handler handler = new Handler();

    	(new Thread() {
			public void run() {
				// Runs on the new worker thread; the Handler was created on the caller's thread,
				// which must have a Looper for new Handler() to succeed, and every callback is
				// posted back there.
				authenticateSync(aUserId, aPassword, aObserver, handler);
			}
		}).start();
    }
    
    /**
     * Registers the user at GPSShare.
     * @param aEmail Email of the user.
     * @param aUserId User id.
     * @param aPassword Password.
     * @param aObserver Callback.
     */
    public static void register(final String aEmail, final String aUserId, final String aPassword, final IGTGpsShareHttpObserver aObserver) {
    	// Create a handler with the current thread.
    	final Handler handler = new Handler();

    	(new Thread() {
			public void run() {
				// The blocking request and JSON handling happen here, off the caller's thread.
				registerSync(aEmail, aUserId, aPassword, aObserver, handler);
			}
		}).start();
    }
    
    /**
     * Fetches a list of pois and tracks that match aScope and/or aType,
     * optionally near a position or within a boundary.
     * 
     * @param aUserId User id.
     * @param aToken Authentication token.
     * @param aScope Scope of the search, or null.
     * @param aType Type of the search, or null.
     * @param aLimit Max number of items to return.
     * @param aOffset Offsets the search result.
     * @param aNearLatLon Returns a list of items near the specified coordinates.
     * @param aNearMaxDistance Specifies the radius from a position;
     * also aNearLatLon must be used if aNearMaxDistance is given.
     * @param aBoundary1 The boundary to get points within.
     * @param aBoundary2 The boundary to get points within.
     * @param aObserver The callback.
     */
    public static void get(final String aUserId, final String aToken, final String aScope,
    		final String aType, final int aLimit, final int aOffset, final GTLatLon aNearLatLon,
    		final Double aNearMaxDistance, final GTLatLon aBoundary1, final GTLatLon aBoundary2,
    		final IGTGpsShareHttpObserver aObserver) {
    	// Create a handler with the current thread.
    	final Handler handler = new Handler();

    	(new Thread() {
			public void run() {
				// All eleven arguments are captured as finals and passed unchanged, so the
				// optional nulls keep their meaning in getSync.
				getSync(aUserId, aToken, aScope, aType, aLimit, aOffset, aNearLatLon, aNearMaxDistance, aBoundary1, aBoundary2, aObserver, handler);
			}
		}).start();
    }
    
    /**
     * Uploads a file with pois and/or tracks to GPSShare.
     * 
     * @param aUserId User id.
     * @param aToken Authentication token.
     * @param aFilename Name of file that contains pois and tracks.
     * @param aNumberOfPois Number of pois in file.
     * @param aNumberOfTracks Number of tracks in file.
     * @param aObserver Callback.
     * @param aPrivate True if POIs and tracks shall be private, false otherwise.
     */
    public static void add(final String aUserId, final String aToken, final String aFilename, final int aNumberOfPois, final int aNumberOfTracks, final IGTGpsShareHttpObserver aObserver, final boolean aPrivate) {
    	// Create a handler with the current thread.
    	final Handler handler = new Handler();

    	(new Thread() {
			public void run() {
				// The file at aFilename is read only when the worker thread builds the multipart
				// body, so it must still exist after this method returns.
				addSync(aUserId, aToken, aFilename, aNumberOfPois, aNumberOfTracks, aObserver, handler, aPrivate);
			}
		}).start();
    }
    
    /**
     * Uploads pois and/or tracks to GPSShare.
     * The data is sent as JSON:
     * {"pois": [{...}, {...}], "tracks": [{...}, {...}], "routes": []}
     * 
     * @param aUserId User id.
     * @param aToken Authentication token.
     * @param aPois List of pois to upload.
     * @param aTracks List of tracks to upload.
     * @param aObserver Callback.
     * @param aPrivate True if POIs and tracks shall be private, false otherwise.
     */
    public static void add(final String aUserId, final String aToken, final List<GTJsonPoi> aPois, final List<GTJsonTrack> aTracks, final IGTGpsShareHttpObserver aObserver, boolean aPrivate) {
    	// Overwrites mPublic on the caller's own objects, "0" when private and "1" otherwise,
    	// before they are serialized; a null list is skipped and later sent as an empty array.
    	if (aPois != null) {
	    	for (GTJsonPoi p : aPois) {
	    		p.mPublic = aPrivate ? "0" : "1";
	    	}
    	}
    	if (aTracks != null) {
	    	for (GTJsonTrack p : aTracks) {
	    		p.mPublic = aPrivate ? "0" : "1";
	    	}
    	}
    	// Delegates to the private overload, which does the threading; the private flag travels
    	// only inside each item here, not as a separate form field.
    	add(aUserId, aToken, aPois, aTracks, aObserver);
    }
    
    /**
     * Uploads pois and/or tracks to GPSShare.
     * The data is sent as JSON:
     * {"pois": [{...}, {...}], "tracks": [{...}, {...}], "routes": []}
     * 
     * @param aUserId User id.
     * @param aToken Authentication token.
     * @param aPois List of pois to upload.
     * @param aTracks List of tracks to upload.
     * @param aObserver Callback.
     */
    private static void add(final String aUserId, final String aToken, final List<GTJsonPoi> aPois, final List<GTJsonTrack> aTracks, final IGTGpsShareHttpObserver aObserver) {
    	// Create a handler with the current thread.
    	final Handler handler = new Handler();

    	(new Thread() {
			// Serialization of the lists happens on the worker thread, so the caller should not
			// change them until the callback arrives.
			public void run() {
				addSync(aUserId, aToken, aPois, aTracks, aObserver, handler);
			}
		}).start();
    }
    
    private static void authenticateSync(final String aUserId, final String aPassword, final IGTGpsShareHttpObserver aObserver, final Handler aHandler) {
    	// Endpoint for checking a user name and password; the reply is expected to be a JSON
    	// object with username and token.
    	final String API_URL = "https://gpsshare.com/webservice/authenticate";
    	
    	List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("username", aUserId));
        params.add(new BasicNameValuePair("password", aPassword));
		
		// Network errors, and also JSONExceptions thrown by parseAuthenticateResponse for a
		// malformed or incomplete reply, all end in the catch and report (false, null, null).
		try {
			String jsonStr = httpPost(API_URL, params).mContent;
			parseAuthenticateResponse(jsonStr, aObserver, aHandler, aUserId);
		} catch (Throwable e) {
			System.gc();
			Logger.d("GTGpsShareHttp.authenticateSync(): " + e.toString());
    		if (aObserver != null) {
		    	aHandler.post(new Runnable() {
		            public void run() {
		            	aObserver.onAuthenticateFinished(false, null, null);
		            }
		        });
    		}
		}
    }
    
    private static void registerSync(final String aEmail, final String aUserId, final String aPassword, final IGTGpsShareHttpObserver aObserver, final Handler aHandler) {
    	final String API_URL = "https://gpsshare.com/webservice/register";
    	
    	List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("username", aUserId));
        params.add(new BasicNameValuePair("password", aPassword));
        // The same password is sent under both password and password2, and agree is fixed at "1".
        params.add(new BasicNameValuePair("password2", aPassword));
        params.add(new BasicNameValuePair("email", aEmail));
        params.add(new BasicNameValuePair("agree", "1"));

		try {
			// Registration counts as successful only when the status is exactly 200; the response
			// body is not read.
			final boolean result = httpPostBool(API_URL, params);
	    	if (aObserver != null) {
		    	aHandler.post(new Runnable() {
		            public void run() {
		            	aObserver.onRegisterFinished(result);
		            }
		        });
	    	}
		} catch (Throwable e) {
			System.gc();
			Logger.d("GTGpsShareHttp.registerSync(): " + e.toString());
    		if (aObserver != null) {
		    	aHandler.post(new Runnable() {
		            public void run() {
		            	aObserver.onRegisterFinished(false);
		            }
		        });
    		}
		}
    }
    
    private static void getSync(final String aUserId, final String aToken, final String aScope,
    		final String aType, final int aLimit, final int aOffset, final GTLatLon aNearLatLon,
    		final Double aNearMaxDistance, final GTLatLon aBoundary1, final GTLatLon aBoundary2,
    		final IGTGpsShareHttpObserver aObserver, final Handler aHandler) {
    	final String API_URL = "https://gpsshare.com/webservice/get";
    	
    	List<NameValuePair> params = new ArrayList<NameValuePair>();
    	params.add(new BasicNameValuePair("username", aUserId));
        params.add(new BasicNameValuePair("token", aToken));
        if (aScope != null) {
        	params.add(new BasicNameValuePair("scope", aScope));
        }
        if (aType != null) {
        	params.add(new BasicNameValuePair("type", aType));
        }
        // Limit and offset are always sent, as decimal strings, even when scope and type are null.
        params.add(new BasicNameValuePair("limit", "" + aLimit));
        params.add(new BasicNameValuePair("offset", "" + aOffset));
        // Added only when both a position and a distance are given; the value is
        // "lat,lon,distance", e.g. latitude 59.3, longitude 18.1 and distance 500 give the three
        // numbers joined by commas in that order.
        if (aNearLatLon != null && aNearMaxDistance != null) {
        	params.add(new BasicNameValuePair("near", aNearLatLon.getLatitudeD() + "," + aNearLatLon.getLongitudeD() + "," + aNearMaxDistance));
        }
        if (aBoundary1 != null && aBoundary2 != null) {
        	// The order is both latitudes and then both longitudes (lat1, lat2, lon1, lon2), not
        	// one corner after the other; both corners must be non-null or no boundary is sent.
        	params.add(new BasicNameValuePair("boundary", aBoundary1.getLatitudeD() + "," + aBoundary2.getLatitudeD() + "," + aBoundary1.getLongitudeD() + "," + aBoundary2.getLongitudeD()));
        }
        
        try {
			String jsonStr = httpPost(API_URL, params).mContent;
			// A reply without a pois or tracks array makes parseGetResponse throw, which lands in
			// the catch below.
			parseGetResponse(jsonStr, aObserver, aHandler);
		} catch (Throwable e) {
			System.gc();
			Logger.d("GTGpsShareHttp.getSync(): " + e.toString());
    		if (aObserver != null) {
		    	aHandler.post(new Runnable() {
		            public void run() {
		            	aObserver.onGetFinished(false, null, null);
		            }
		        });
    		}
		}
    }
    
    private static void addSync(final String aUserId, final String aToken, final String aFile, final int aNumberOfPois, final int aNumberOfTracks, final IGTGpsShareHttpObserver aObserver, final Handler aHandler, final boolean aPrivate) {
    	final String API_URL = "https://gpsshare.com/webservice/add";
    	
    	List<NameValuePair> params = new ArrayList<NameValuePair>();
    	params.add(new BasicNameValuePair("username", aUserId));
        params.add(new BasicNameValuePair("token", aToken));
        // Same mapping as the list overload: private sends "0", otherwise "1".
        params.add(new BasicNameValuePair("public", aPrivate ? "0" : "1"));
        
        try {
			// The file goes up as a multipart part next to the username, token and public text
			// parts.
			GTHttpPostResult postResult = httpPostFile(API_URL, aFile, params);
			String jsonStr = postResult.mContent;
			// Only exactly 200 is treated as accepted; any other status is parsed as the failure
			// reply, and if that body is not JSON with pois and tracks arrays the JSONException
			// reaches the catch and reports (false, null, null).
			if (postResult.mStatus == 200) {
				parseAddResponse(jsonStr, aNumberOfPois, aNumberOfTracks, aObserver, aHandler);
			}
			else {
				parseAddResponseFailed(jsonStr, aObserver, aHandler);
			}
		} catch (Throwable e) {
			System.gc();
			Logger.d("GTGpsShareHttp.addSync(): " + e.toString());
    		if (aObserver != null) {
		    	aHandler.post(new Runnable() {
		            public void run() {
		            	aObserver.onAddFinished(false, null, null);
		            }
		        });
    		}
		}
    }
    
    private static void addSync(final String aUserId, final String aToken, final List<GTJsonPoi> aPois, final List<GTJsonTrack> aTracks, final IGTGpsShareHttpObserver aObserver, final Handler aHandler) {
    	final String API_URL = "https://gpsshare.com/webservice/add";
    	
    	List<NameValuePair> params = new ArrayList<NameValuePair>();
    	params.add(new BasicNameValuePair("username", aUserId));
        params.add(new BasicNameValuePair("token", aToken));
        
        StringBuilder sb = new StringBuilder();
        // The entire payload is serialized up front and sent as one url-encoded form field named
        // data.
        toJsonString(sb, aPois, aTracks);
        String data = sb.toString();
        params.add(new BasicNameValuePair("data", data));
        
        try {
        	GTHttpPostResult postResult = httpPost(API_URL, params);
			String jsonStr = postResult.mContent;
			if (postResult.mStatus == 200) {
				// Expected counts come from the list sizes, with a null list counting as zero, and
				// parseAddResponse compares them with the reply.
				int numberOfPois = (aPois != null ? aPois.size() : 0);
				int numberOfTracks = (aTracks != null ? aTracks.size() : 0);
				parseAddResponse(jsonStr, numberOfPois, numberOfTracks, aObserver, aHandler);
			}
			else {
				parseAddResponseFailed(jsonStr, aObserver, aHandler);
			}
		} catch (Throwable e) {
			System.gc();
			Logger.d("GTGpsShareHttp.addSync() 2: " + e.toString());
    		if (aObserver != null) {
		    	aHandler.post(new Runnable() {
		            public void run() {
		            	aObserver.onAddFinished(false, null, null);
		            }
		        });
    		}
		}
    }
    
    private static GTHttpPostResult httpPost(String aUrl, List<NameValuePair> aParams) throws IOException {
    	Logger.d("-> GTGpsShareHttp.httpPost()");
    	// Every parameter is logged, but values named password, password2 or token are replaced by
    	// asterisks.
    	for (NameValuePair p : aParams) {
    		// Keep passwords and tokens out of the log.
    		boolean secret = "password".equals(p.getName()) || "password2".equals(p.getName()) || "token".equals(p.getName());
    		Logger.dl("  "+ p.getName() + ": " + (secret ? "***" : p.getValue()));
    	}
    	
		HttpClient httpclient = new DefaultHttpClient();
	    HttpPost httppost = new HttpPost(aUrl);
    	httppost.setHeader("Accept", "application/json");
	    
	    // The parameters are url-encoded as a UTF-8 form body.
	    HttpEntity httpEntity = new UrlEncodedFormEntity(aParams, "UTF-8");
	    httppost.setEntity(httpEntity);

	    try {
	    // The body is read whatever the status, so error replies are returned as content and the
	    // caller decides by mStatus.
	    HttpResponse response = httpclient.execute(httppost);
	    Logger.d("  HTTP status code: " + response.getStatusLine().getStatusCode());
	    
	    GTHttpPostResult result = new GTHttpPostResult();
	    result.mStatus = response.getStatusLine().getStatusCode();
	    
	    // The response is decoded explicitly as UTF-8.
	    BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent(), "UTF-8"));
        StringBuilder sb = new StringBuilder();
        String line;
        while ((line = reader.readLine()) != null) {
        	sb.append(line + "\n");
        }
        String retSrc = sb.toString();	// This is the result.
	    
        Logger.dl("<- GTGpsShareHttp.httpPost(), result: " + retSrc);
        
        reader.close();
        result.mContent = retSrc;
        return result;
	    } finally {
	    	// Shutting down the connection manager in finally releases the connection even when
	    	// reading the body throws.
	    	httpclient.getConnectionManager().shutdown();
	    }
    }
    
    private static boolean httpPostBool(String aUrl, List<NameValuePair> aParams) throws IOException {
    	Logger.d("-> GTGpsShareHttp.httpPostBool()");
    	for (NameValuePair p : aParams) {
    		// Keep passwords and tokens out of the log.
    		boolean secret = "password".equals(p.getName()) || "password2".equals(p.getName()) || "token".equals(p.getName());
    		Logger.dl("  "+ p.getName() + ": " + (secret ? "***" : p.getValue()));
    	}
    	
		HttpClient httpclient = new DefaultHttpClient();
	    HttpPost httppost = new HttpPost(aUrl);
    	httppost.setHeader("Accept", "application/json");
	    
	    HttpEntity httpEntity = new UrlEncodedFormEntity(aParams, "UTF-8");
	    httppost.setEntity(httpEntity);

	    HttpResponse response = httpclient.execute(httppost);
	    // Only status 200 yields true; the response entity is not read.
	    boolean retVal = (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK);
	    Logger.d("  HTTP status code: " + response.getStatusLine().getStatusCode());
        Logger.d("<- GTGpsShareHttp.httpPostBool(), result: " + retVal);
        return retVal;
    }

    private static GTHttpPostResult httpPostFile(String aUrl, String aFilename, List<NameValuePair> aParams) throws IOException {
    	Logger.d("-> GTGpsShareHttp.httpPostFile()");
    	for (NameValuePair p : aParams) {
    		// Keep passwords and tokens out of the log.
    		boolean secret = "password".equals(p.getName()) || "password2".equals(p.getName()) || "token".equals(p.getName());
    		Logger.dl("  "+ p.getName() + ": " + (secret ? "***" : p.getValue()));
    	}
    	
		HttpClient httpclient = new DefaultHttpClient();
	    HttpPost httppost = new HttpPost(aUrl);
    	httppost.setHeader("Accept", "application/json");
	    
    	MultipartEntity mpEntity = new MultipartEntity();
    	
    	for (NameValuePair p : aParams) {
			String key = p.getName();
			String value = p.getValue();
			// Each name/value pair becomes a plain text part.
			mpEntity.addPart(key, new StringBody(value));
		}
        // The upload is the file at the given path under the part name userfile.
        mpEntity.addPart("userfile", new FileBody(new File(aFilename)));
	    
        httppost.setEntity(mpEntity);
	    try {
	    HttpResponse response = httpclient.execute(httppost);
	        
	    HttpEntity resEntity = response.getEntity();
	    // Unlike httpPost, no charset is named here, so the platform default decodes the reply.
	    BufferedReader reader = new BufferedReader(new InputStreamReader(resEntity.getContent()));
        StringBuilder sb = new StringBuilder();
        String line;
        while ((line = reader.readLine()) != null) {
        	sb.append(line + "\n");
        }
        GTHttpPostResult result = new GTHttpPostResult();
        result.mStatus = response.getStatusLine().getStatusCode();
        String retSrc = sb.toString();	// This is the result.
	    Logger.dl("<- GTGpsShareHttp.httpPostFile(), result: " + retSrc);
        
        reader.close();
        result.mContent = retSrc;
        return result;
	    } finally {
	    	// Runs on every path, including when execute or reading throws.
	    	httpclient.getConnectionManager().shutdown();
	    }
    }
    
    /**
     * Builds the multipart body by hand over HttpURLConnection: parameter parts, the file part,
     * then the closing boundary, with a declared Content-Length.
     */
    private static GTHttpPostResult httpPostFile2(String aURL, String aFilename, List<NameValuePair> aParams) throws Exception {
		Logger.d("-> GTGpsShareHttp.httpPostFile2()");

		GTHttpPostResult result = new GTHttpPostResult();
		
		File file = new File(aFilename);
		
		HttpURLConnection conn = null;
		DataOutputStream dataOS = null;
		InputStream fileIS = null;
		InputStream is = null;
		ByteArrayOutputStream baos = null;
		
		try {
			URL url = new URL(aURL);
			conn = (HttpURLConnection) url.openConnection();
			conn.setDoOutput(true);
			conn.setDoInput(true);
			conn.setUseCaches(false);
			conn.setRequestMethod("POST");
			
			conn.setRequestProperty("Accept", "application/json");
			
			String credentials = "myuser:mypass";	// Basic authentication.
			byte[] cred_byte = credentials.getBytes();
			String encoded_credentials = Base64.encodeBytes(cred_byte);
			// The Authorization header carries the Base64 encoding of the fixed credential string
			// in basic form.
			conn.setRequestProperty("Authorization", "basic " + encoded_credentials);

			String boundary = "==================================";
			// beforeFile and afterFile are built only to measure the body length; the body itself
			// is written separately below.
			String beforeFile = beforeFile(aParams, boundary, file.getName());
			String afterFile = afterFile(boundary);
			
			// Size of the part before the file, the file and the part after the file.
			long filesize = beforeFile.length() + file.length() + afterFile.length();

			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
			// The declared length is beforeFile.length() + file.length() + afterFile.length(), so
			// the text written below must stay the same as what beforeFile and afterFile produce,
			// or the declared length and the bytes sent differ.
			conn.setRequestProperty("Content-Length", filesize + "");
			
			dataOS = new DataOutputStream(conn.getOutputStream());
			fileIS = new FileInputStream(file);
			
			// Write params:
			for (NameValuePair p : aParams) {
				String key = p.getName();
				String value = p.getValue();
				
				// Writes the same part headers as beforeFile, with each value followed by a
				// newline.
				GTStreamUtils.write(dataOS, "--" + boundary + "\n");
				GTStreamUtils.write(dataOS, "Content-Disposition: form-data; name=\"" + key + "\"\n");
				GTStreamUtils.write(dataOS, value + "\n");
			}
			
			// Write file:
			GTStreamUtils.write(dataOS, "--" + boundary + "\n");
			// The file part header and the blank line after it must match the end of beforeFile.
			GTStreamUtils.write(dataOS, "Content-Disposition: form-data; name=\"userfile\"; filename=\"" + file.getName() + "\"" + "\n");
			GTStreamUtils.write(dataOS, "Content-Type: application/octet-stream" + "\n");
			GTStreamUtils.write(dataOS, "" + "\n");
			
			// The file's bytes are copied unchanged between the file part header and the closing
			// boundary.
			GTStreamUtils.copy(fileIS, dataOS);
			
			// The closing boundary has no trailing newline, the same as afterFile.
			GTStreamUtils.write(dataOS, "--" + boundary + "--");
			dataOS.flush();
			dataOS.close();
			fileIS.close();

			// Reading the status code completes the request after the output stream is closed.
			int responseCode = conn.getResponseCode();
			
			// Any status other than 200 throws, so a returned result always has mStatus 200.
			if(responseCode != 200) {
				throw new Exception(String.format("Received the response code %d from the URL %s", responseCode, url));
			}
			
			// Extract the response:
			is = conn.getInputStream();
			baos = new ByteArrayOutputStream();
			byte[] byteBuffer = new byte[1024];
			byte[] byteData = null;
			int nLength = 0;
			// Reads the reply in 1024-byte chunks until read returns -1.
			while ((nLength = is.read(byteBuffer)) != -1) {
				baos.write(byteBuffer, 0, nLength); 
			}
			byteData = baos.toByteArray();
			
			// Closing streams is done in the "finally", but close this for clarity:
			baos.close();
			is.close();
			
			// The bytes are decoded with the platform default charset.
			String response = new String(byteData);

			Logger.d("   response: " + response);
			
			result.mStatus = responseCode;
			result.mContent = response;

		} finally {
			// Cleanup runs on every path, including after the non-200 exception.
			if(conn != null) {
				conn.disconnect();
			}
			
			GTStreamUtils.closeStream(dataOS);
			GTStreamUtils.closeStream(fileIS);
			GTStreamUtils.closeStream(is);
			GTStreamUtils.closeStream(baos);
		}
		Logger.d("-> GTGpsShareHttp.httpPostFile2()");
		return result;
	}
    
    private static String beforeFile(List<NameValuePair> aParams, String aBoundary, String aFilename) {
        // Builds the multipart text that precedes the file content.
        StringBuffer sb = new StringBuffer();
		
		for (NameValuePair p : aParams) {
			String key = p.getName();
			String value = p.getValue();
			sb.append("--" + aBoundary + "\n");
			sb.append("Content-Disposition: form-data; name=\"" + key + "\"" + "\n");
			sb.append(value + "\n");
		}
        
        // The file part: the blank line after Content-Type separates the headers from the raw file
        // content.
        sb.append("--" + aBoundary + "\n");
        sb.append("Content-Disposition: form-data; name=\"userfile\"; filename=\"" + aFilename + "\"" + "\n");
        sb.append("Content-Type: application/octet-stream" + "\n");
        sb.append("" + "\n");
        
        return sb.toString();
    }
    
    private static String afterFile(String aBoundary) {
        /*
         * Result:
         * --<boundary>--
         */
        
        StringBuffer sb = new StringBuffer();
        // Closing delimiter, the boundary with "--" before and after it.
        sb.append("--" + aBoundary  + "--");
        
        return sb.toString();
    }
    
    private static void parseAuthenticateResponse(final String aJsonStr, final IGTGpsShareHttpObserver aObserver, final Handler aHandler, final String aUserId) throws JSONException {
    	// The username and token fields must be present and the username must match the user id.
		JSONObject json = new JSONObject(aJsonStr);
		
		boolean result = true;
		// org.json get throws JSONException when the key is missing, so a missing field reaches
		// the caller's catch rather than the else branch below.
		Object obj = json.get("username");
		String username = null;
    	// A JSON null arrives as JSONObject.NULL, which is not a String, so it sets result to
    	// false.
    	if (obj != null && (obj instanceof String)) {
    		username = (String)obj;
    		// The comparison is case-sensitive, e.g. a user id "abc" against a returned username
    		// "ABC" gives false.
    		result &= username.equals(aUserId);
    	}
    	else {
    		result = false;
    	}
    	obj = json.get("token");
    	String token = null;
		if (obj != null && (obj instanceof String)) {
			token = (String)obj;
    	}
    	else {
			result = false;
    	}
    	
		// The username and token are passed along even when result is false, e.g. when the
		// returned username does not match the user id.
		if (aObserver != null) {
	    	final boolean result2 = result;
	    	final String username2 = username;
	    	final String token2 = token;
	    	aHandler.post(new Runnable() {
	            public void run() {
	            	aObserver.onAuthenticateFinished(result2, username2, token2);
	            }
	        });
		}
    }
	
    private static void parseGetResponse(final String aJsonStr, final IGTGpsShareHttpObserver aObserver, final Handler aHandler) throws JSONException {
    	// Response: {"pois": [...], "tracks": [...]}
    	JSONObject json = new JSONObject(aJsonStr);
    	
		// Never changed below; any failure in this method shows up as a thrown JSONException
		// instead.
		boolean result = true;
		
		// getJSONArray throws when pois is absent or not an array, so both arrays are required.
		JSONArray jsonPois = json.getJSONArray("pois");
		final List<GTJsonPoi> parsedPois = new ArrayList<GTJsonPoi>();
		for (int i = 0; i < jsonPois.length(); ++i) {
			JSONObject jsonPoi = jsonPois.getJSONObject(i);
			GTJsonPoi poi = GTJsonPoi.parse(jsonPoi);
			// Entries for which parse returns null are dropped, so the lists can be shorter than
			// the JSON arrays.
			if (poi != null) {
				parsedPois.add(poi);
			}
		}
		
		JSONArray jsonTracks = json.getJSONArray("tracks");
		final List<GTJsonTrack> parsedTracks = new ArrayList<GTJsonTrack>();
		for (int i = 0; i < jsonTracks.length(); ++i) {
			JSONObject jsonTrack = jsonTracks.getJSONObject(i);
			GTJsonTrack track = GTJsonTrack.parse(jsonTrack);
			if (track != null) {
				parsedTracks.add(track);
			}
		}
    	
		if (aObserver != null) {
	    	final boolean result2 = result;
	    	aHandler.post(new Runnable() {
	            public void run() {
	            	// The callback takes tracks before pois, the reverse of the JSON order.
	            	aObserver.onGetFinished(result2, parsedTracks, parsedPois);
	            }
	        });
		}
    }
    
    /**
     * Reports success if the number of returned pois and the number of returned
     * tracks matches the number uploaded.
     * @param aJsonStr JSON answer from GPSShare.
     * @param aNumberOfPois Number of uploaded POIs.
     * @param aNumberOfTracks Number of uploaded tracks.
     * @param aObserver Callback.
     * @param aHandler Handler.
     * @throws JSONException
     */
    private static void parseAddResponse(final String aJsonStr, final int aNumberOfPois, final int aNumberOfTracks, final IGTGpsShareHttpObserver aObserver, final Handler aHandler) throws JSONException {
		JSONObject json = new JSONObject(aJsonStr);
		
		boolean result = true;
		
    	JSONArray jsonPois = json.getJSONArray("pois");
    	// E.g. 3 pois and 2 tracks uploaded, with a reply listing 3 pois and 1 track, gives false.
    	result &= (jsonPois.length() == aNumberOfPois);
    	
    	JSONArray jsonTracks = json.getJSONArray("tracks");
    	result &= (jsonTracks.length() == aNumberOfTracks);
    	
    	if (aObserver != null) {
	    	final boolean result2 = result;
	    	aHandler.post(new Runnable() {
	            public void run() {
	            	// The success path never has index lists, so both are null.
	            	aObserver.onAddFinished(result2, null, null);
	            }
	        });
    	}
    }
    
    private static void parseAddResponseFailed(final String aJsonStr, final IGTGpsShareHttpObserver aObserver, final Handler aHandler) throws JSONException {
    	// The response lists the indexes of the existing pois and tracks.
    	JSONObject json = new JSONObject(aJsonStr);
    	
    	JSONArray jsonPois = json.getJSONArray("pois");
		List<Integer> existingPoiIndexes = null;
		// The lists stay null when an array is empty, so the observer gets null rather than an
		// empty list.
		if (jsonPois.length() > 0) {
			existingPoiIndexes = new ArrayList<Integer>();
		}
    	for (int i = 0; i < jsonPois.length(); ++i) {
    		// getInt throws JSONException for an entry that is not a number, which ends in the
    		// caller's catch.
    		int poi = jsonPois.getInt(i);
    		existingPoiIndexes.add(poi);
    	}
    	
		JSONArray jsonTracks = json.getJSONArray("tracks");
		List<Integer> existingTrackIndexes = null;
		if (jsonTracks.length() > 0) {
			existingTrackIndexes = new ArrayList<Integer>();
		}
    	for (int i = 0; i < jsonTracks.length(); ++i) {
    		int track = jsonTracks.getInt(i);
    		existingTrackIndexes.add(track);
    	}
    	
    	if (aObserver != null) {
	    	final List<Integer> existingTrackIndexes2 = existingTrackIndexes;
	    	final List<Integer> existingPoiIndexes2 = existingPoiIndexes;
	    	aHandler.post(new Runnable() {
	            public void run() {
	            	// This path always reports false, together with the indexes the reply listed,
	            	// tracks first.
	            	aObserver.onAddFinished(false, existingTrackIndexes2, existingPoiIndexes2);
	            }
	        });
	    }
    }
    
    private static void toJsonString(StringBuilder aSb, List<GTJsonPoi> aPois, List<GTJsonTrack> aTracks) {
    	// Produces {"pois":[...],"tracks":[...],"routes":[]} into the given builder.
    	aSb.append("{");
    	aSb.append("\"pois\":[");
    	if (aPois != null) {
	    	for (GTJsonPoi poi : aPois) {
	    		poi.toJsonString(aSb);
	    		// A comma follows every item, and removing the last one is left to
	    		// GTJsonUtil.removeTrailingComma.
	    		aSb.append(",");
	    	}
	    	GTJsonUtil.removeTrailingComma(aSb);
    	}
    	// A null list still yields an empty array, so both keys are always present.
    	aSb.append("]");
    	aSb.append(",\"tracks\":[");
    	if (aTracks != null) {
	    	for (GTJsonTrack track : aTracks) {
	    		track.toJsonString(aSb);
	    		aSb.append(",");
	    	}
	    	GTJsonUtil.removeTrailingComma(aSb);
    	}
    	aSb.append("]");
    	// Routes are always sent as an empty array.
    	aSb.append(",\"routes\":[]");
    	
    	aSb.append("}");
    }
    
    /**
     * Callback class.
     */
    public interface IGTGpsShareHttpObserver {
    	/**
    	 * Each callback runs on the thread that started the request, through its Handler; on
    	 * failure the username and token are null.
    	 */
    	public void onAuthenticateFinished(boolean aResult, String aUsername, String aToken);
    	public void onRegisterFinished(boolean aResult);
    	/**
    	 * On failure both lists are null; on success they hold the parsed items, tracks first.
    	 */
    	public void onGetFinished(boolean aResult, List<GTJsonTrack> aTracks, List<GTJsonPoi> aPois);
    	/**
    	 * The index lists are filled only when an upload was not accepted, and only for the kinds
    	 * the reply listed; otherwise they are null.
    	 */
    	public void onAddFinished(boolean aResult, List<Integer> aTrackIndexes, List<Integer> aPoiIndexes);
    }
}
