/*
 * Wraps the Dropbox Android client so the app can link an account, keep its access token and move
 * files to and from Dropbox. The constructor builds one API object whose session holds the app's
 * key pair. The access token's key and secret are kept in the shared SGTSettings singleton: login
 * either loads them into the session or starts the Dropbox sign-in, and finishAuthentication must
 * run once sign-in returns so the new tokens are saved. The transfer and query methods log
 * failures and return false or null rather than throwing.
 */
package com.lanvedex.outdoornavigation.dropbox;

import android.content.Context;

import com.dropbox.client2.DropboxAPI;
import com.dropbox.client2.android.AndroidAuthSession;
import com.dropbox.client2.exception.DropboxException;
import com.dropbox.client2.exception.DropboxUnlinkedException;
import com.dropbox.client2.session.AccessTokenPair;
import com.dropbox.client2.session.AppKeyPair;
import com.dropbox.client2.session.Session;
import com.lanvedex.outdoornavigation.Logger;
import com.lanvedex.outdoornavigation.common.SGTSettings;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

/**
 * <p> 	
 * Drop box communication
 * </p>
 *
 */
public class GTDropBox  
{
	final static private String APP_KEY    = "YOUR_APP_KEY";
	final static private String APP_SECRET = "YOUR_APP_SECRET";
	final static private Session.AccessType ACCESS_TYPE = Session.AccessType.DROPBOX;
	
	/**
	 * Created once in the constructor; every Dropbox call goes through this object's session.
	 */
	private DropboxAPI<AndroidAuthSession> mDBApi = null;

	public GTDropBox() 
	{
		init();
	}
	
	private void init()
	{
		AppKeyPair appKeys = new AppKeyPair(APP_KEY, APP_SECRET);
	    AndroidAuthSession session = new AndroidAuthSession(appKeys, ACCESS_TYPE);
	    mDBApi = new DropboxAPI<AndroidAuthSession>(session);
	}

	/**
	 * Uses only the stored key and secret to decide; an attached token is not checked against the
	 * server here.
	 */
	public void login(Context aContext) 
	{	
		if (isLoggedIn())
		{
			attach();
		}
		else // not linked yet  
		{
			authenticate(aContext);
		}
	}
	
	/**
	 * Storing empty strings makes isLoggedIn return false, so the next login starts a new sign-in;
	 * the current session's token is left as it was.
	 */
	public void logout()
	{
		storeKeys("","");
	}

	public void authenticate(Context aContext) 
	{
		mDBApi.getSession().startAuthentication(aContext);
	}

	/**
	 * The result is read before finishing, so true is returned even if finishing throws
	 * IllegalStateException and the tokens are not saved.
	 */
	public boolean finishAuthentication() 
	{
		boolean result = mDBApi.getSession().authenticationSuccessful();
		if (mDBApi.getSession().authenticationSuccessful()) 
		{
			try 
			{
				// Mandatory call to complete the auth
				mDBApi.getSession().finishAuthentication();
	
				// Store it locally in our app for later use
				AccessTokenPair tokens = mDBApi.getSession().getAccessTokenPair();
				storeKeys(tokens.key, tokens.secret);
			} 
			catch (IllegalStateException e) 
			{
				Logger.d("DbAuthLog: Error authenticating " + e.toString());
			}
		}

		return result;
	}

	/**
	 * Reads the key and secret from settings, so it assumes they were saved earlier, as login
	 * checks.
	 */
	public void attach() 
	{
		AccessTokenPair access = getStoredKeys();
		mDBApi.getSession().setAccessTokenPair(access);
	}

	public boolean upload(String aLocalFilename, String aRemoteFilename) 
	{
		boolean result = false;
		
		FileInputStream inputStream = null;
		try 
		{
		    File file = new File(aLocalFilename);
		    // The file's length is passed to putFile as the upload size.
		    inputStream = new FileInputStream(file);
		    DropboxAPI.Entry response = mDBApi.putFile(aRemoteFilename, inputStream,
		        file.length(), null, null);
		    Logger.d("DbExampleLog: The uploaded file's rev is: " + response.rev);

		    result = true;
		    
	    } 
		catch (DropboxUnlinkedException e) 
	    {
		    Logger.d("DbExampleLog: User has unlinked.");
		} 
		catch (DropboxException e) 
	    {
		    Logger.d("DbExampleLog: Something went wrong while uploading.");
		} 
		catch (FileNotFoundException e) 
	    {
		    Logger.d("DbExampleLog: File not found.");
		} 
		finally 
		{
		    if (inputStream != null)
		    {
		        try 
		        {
		            inputStream.close();
		        } 
		        catch (IOException e) 
		        {
		        	// nothing !!
		        }
		    }
		}
	    
		return result;
	}
	
	/**
	 * Returns true only if getFile completes without an exception; failures are logged and give
	 * false.
	 */
	public boolean download(String aLocalFilename, String aRemoteFilename) 
	{
		boolean result = false;
		
		FileOutputStream outputStream = null;
		try 
		{
		    File file = new File(aLocalFilename);
		    // Opening the stream creates or truncates the local file before any data arrives, so a
		    // failed download can leave it empty or partial.
		    outputStream = new FileOutputStream(file);
		    DropboxAPI.DropboxFileInfo info = mDBApi.getFile(aRemoteFilename, null, outputStream, null);
		    Logger.d("DbExampleLog: The file's rev is: " + info.getMetadata().rev);

		    result = true;
		    
	    } 
		catch (DropboxException e) 
	    {
		    Logger.d("DbExampleLog: Something went wrong while downloading.");
		} 
		catch (FileNotFoundException e) 
	    {
		    Logger.d("DbExampleLog: File not found.");
		} 
		finally 
		{
		    if (outputStream != null)
		    {
		        try 
		        {
		            outputStream.close();
		        } 
		        catch (IOException e) 
		        {
		        	// nothing !!
		        }
		    }
		}
	    
		return result;
	}

	/**
	 * Returns null when the metadata call fails, so callers must check for it before reading
	 * fields.
	 */
	public DropboxAPI.Entry getFileMetadata(String aRemoteFilename)
	{
		DropboxAPI.Entry existingEntry = null;
		try 
		{
		    // Requests metadata for this single path with a file limit of 1 and without listing
		    // contents.
		    existingEntry = mDBApi.metadata(aRemoteFilename, 1, null, false, null);
		    Logger.d("DbExampleLog: The file's rev is now: " + existingEntry.rev);
		} 
		catch (DropboxException e) 
		{
			Logger.d("DbExampleLog: Something went wrong while getting metadata.");
		}

		return existingEntry; 
	}
	
	public List<DropboxAPI.Entry> search(String aRemotePath)
	{
		List<DropboxAPI.Entry> existingEntries = null;
		try 
		{
		    // Runs the search with an empty query and no deleted entries.
		    existingEntries = mDBApi.search(aRemotePath, "", 0, false);
		} 
		catch (DropboxException e) 
		{
			// on failure null is returned
		}

		return existingEntries; 
	}

	/**
	 * True only when both key and secret are non-null and non-empty; for example, a stored key
	 * with an empty secret gives false.
	 */
	public boolean isLoggedIn()
	{
		boolean loggedIn = false;
		
		SGTSettings settings = SGTSettings.getInstance();
    	
    	String key 		= settings.getDropBoxKey();
    	String secret 	= settings.getDropBoxSecret();
    	
    	if (key != null && 
			key.length() > 0 &&
			secret != null &&
    		secret.length() > 0)
    	{
    		loggedIn = true;
    	}
    	
    	return loggedIn;
	} 
	
	private AccessTokenPair getStoredKeys() 
	{
    	SGTSettings settings = SGTSettings.getInstance();
    	
    	String key = settings.getDropBoxKey();
    	String secret = settings.getDropBoxSecret();

        AccessTokenPair ret = new AccessTokenPair(key, secret);
        
        return ret;
    }

	/**
	 * Overwrites both values together in the shared settings, so the key and secret always change
	 * as a pair.
	 */
	private void storeKeys(String key, String secret) 
	{
    	SGTSettings settings = SGTSettings.getInstance();
    	
    	settings.setDropBoxKey(key);
    	settings.setDropBoxSecret(secret);
    }
}
