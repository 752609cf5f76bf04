/*
 * Activity that lists the device's Google accounts in a spinner and keeps the chosen address in
 * the shared settings singleton, so the spinner, mMyEmailAddress and the stored license mail stay
 * in step. Static helpers read an HTTP response body as text, taking the charset from the
 * Content-Type header, and turn a server reply into a string resource id by keyword search. The
 * options menu offers a way back to the main menu activity. mMailAdapter must exist before
 * getCurrentSettings runs, because that method clears and refills it.
 */
package com.lanvedex.outdoornavigation.license;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.net.ParseException;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.lanvedex.outdoornavigation.R;
import com.lanvedex.outdoornavigation.common.AGTActivity;
import com.lanvedex.outdoornavigation.common.SGTSettings;
import com.lanvedex.outdoornavigation.cprovider.GTDBaseHelper;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;

import org.apache.http.HeaderElement;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;

public class GTLicenseActivity extends AGTActivity {

    /**
     * Server reply keywords, matched with contains, so the first keyword tested that appears
     * anywhere in the reply decides the result.
     */
    private static final String mResponseAccept   		= "ACCEPTED";
    private static final String mResponseDisabled   	= "DISABLED";
    private static final String mResponseNotFound   	= "NOTFOUND";
    private static final String mResponseMissLicense    = "MISSING_LICENSE";
    private static final String mResponseMissEmail      = "MISSING_EMAIL";
    private static final String mResponseCheckPassed    = "CHECK_OK";
    private static final String mResponseDiffEmail      = "DIFF_EMAIL";
    private static final String mResponseDiffPhone      = "DIFF_PHONE";
    private static final String mResponseTimeExp		= "TIME_EXPIRED";

    /**
     * URL templates whose %s placeholders take, in order, the code, the email and the license
     * value.
     */
    private static final String mCreateFormat           = "http://license-server.example/android/checklicense?code=%s&email=%s&license=%s";
    private static final String mCreateFormatPEARL      = "http://license-server.example/android/checklicense_pearl?code=%s";
    private static final String mCreateFormatRESCUE     = "http://license-server.example/android/checklicense_rescue?code=%s";

    // DATA
    private String[]				mMailAccounts;
    /**
     * Static, so one helper is shared by every instance of this activity in the process.
     */
    private static GTDBaseHelper 	mDBaseHelper = null;
    private EditText 				mEditText = null;
    private Spinner 				mSpinnerEmailAccount;
    private GTEmailCustomAdapter    mMailAdapter;
	/**
	 * Address currently chosen in the spinner; each change is written through to mSettings.
	 */
	private String                  mMyEmailAddress;
	private boolean                 mAvailableAccounts = false;
	private SGTSettings 			mSettings = SGTSettings.getInstance();
	/**
	 * Adapter index of the chosen account; getCurrentSettings uses -1 while it searches for a
	 * match.
	 */
	private int                     mSelectedAddress = 0;
	private int                     mAlertReason = 0;

	/** Standard Android. */
    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
    	super.onCreate(savedInstanceState);
    } 
    
  	/**
  	 * Spinner adapter whose closed view and dropdown rows both use the spinnericonrow layout: the
  	 * item text plus the same gmail icon on every row.
  	 */
  	public class GTEmailCustomAdapter extends ArrayAdapter<CharSequence> {

  		// constructor
  		public GTEmailCustomAdapter(Context aActCtx) {
  			super(aActCtx, R.layout.spinnericonrow);
  		}  	

  		@Override
  		public View getDropDownView(int position, View cnvtView, ViewGroup prnt) {
  			return getCustomView(position, cnvtView, prnt);
  		}
  		
  		@Override
  		public View getView(int pos, View cnvtView, ViewGroup prnt) {
  			return getCustomView(pos, cnvtView, prnt);
  		}

  		/**
  		 * Inflates a new row on every call and ignores aCnvtView; attachToRoot is false, so aPrnt
  		 * only supplies layout parameters.
  		 */
  		public View getCustomView(int aPos, View aCnvtView, ViewGroup aPrnt) {
  			LayoutInflater inflater = getLayoutInflater();
  			View mySpinner = inflater.inflate(R.layout.spinnericonrow, aPrnt, false);
  			TextView label = (TextView) mySpinner.findViewById(R.id.langString);
  			label.setText((CharSequence)getItem(aPos));
  			ImageView icon=(ImageView)mySpinner.findViewById(R.id.icon);
  			icon.setImageResource(R.drawable.gmail);
  			return mySpinner;
  		}
  	}

 	/**
 	 * Keeps mMyEmailAddress, the stored license mail and mSelectedAddress in step with the
 	 * spinner.
 	 */
 	public class GTOnEmailItemSelectedListener implements OnItemSelectedListener {

        public void onItemSelected(AdapterView<?> parent, 
			     				   View view, int pos, long id) 
		{
			// Uses the item's text, so selecting the no-account placeholder row would store that
			// text as the license mail.
			String selectedAddress = parent.getItemAtPosition(pos).toString();
			mMyEmailAddress = selectedAddress;
	   		mSettings.setLicenseMail(mMyEmailAddress);
			mSelectedAddress = pos;
	   	}

		/**
		 * Clears the address but leaves mSelectedAddress at its last value.
		 */
		public void onNothingSelected(AdapterView<?> parent) {
			mMyEmailAddress = "";
	   		mSettings.setLicenseMail(mMyEmailAddress);
	   	}
	}

 	/**
 	 * Rebuilds the adapter from the "com.google" accounts and selects the saved address, ignoring
 	 * case. For example, if the saved name matches the second of two accounts, mSelectedAddress
 	 * ends as 1. With no match it falls back to the first account and saves it. With no accounts
 	 * it shows one placeholder row.
 	 */
 	protected void getCurrentSettings()
 	{
		// Mail accounts
    	mMyEmailAddress = mSettings.getLicenseMail();
    	AccountManager accountManager = AccountManager.get(this);
    	Account[] accounts = accountManager.getAccountsByType("com.google");
	    mMailAdapter.clear();
	    mSelectedAddress  = -1;
	    mAvailableAccounts = accounts.length > 0;
	    if (mAvailableAccounts) {
	    	mMailAccounts = new String[accounts.length];
	    	int i = 0;
	    	for (Account account : accounts) {
	    		// If several accounts match, the last matching index wins.
	    		if (mMyEmailAddress.toLowerCase().compareTo(account.name.toLowerCase()) == 0){
	    			mSelectedAddress = i;
	    		}
	    		mMailAccounts[i++] = account.name;
	    		mMailAdapter.add(account.name);
	    	}
	    	// default selected account
    		if (mSelectedAddress < 0){
    			mMyEmailAddress = (String) mMailAdapter.getItem(0);
   	    		mSettings.setLicenseMail(mMyEmailAddress);
   	    		mSelectedAddress = 0;
	    	}	    	
	    } else {
	    	// The placeholder row sits at index 0. mMyEmailAddress keeps the saved value, and
	    	// mMailAccounts is not rebuilt.
	    	mMailAdapter.add(this.getResources().getText(R.string.settings_account_empty));
	    	mSelectedAddress = 0;
	    }
    }

    private void callCheck()
    {
    }

    private boolean checkLicenseForActivity()
    {
    	return true;
    }

    static public void checkLicenseForPEARL(Context aAppCtxt, IGTLicenseCallback aLicenseCB)
    {
    }

    static public void checkLicense(Context aAppCtxt, IGTLicenseCallback aLicenseCB)
	{
	}

 	/**
 	 * Returns the body text, or null when reading throws ParseException or IOException. After an
 	 * IOException, consumeContent is called to release the entity's resources, and any failure
 	 * there is ignored. An IllegalArgumentException from getResponseBodySub is not caught here.
 	 */
 	private static String getResponseBody(final HttpResponse response)
    {
        HttpEntity entity = null;
        String response_text = null;

        try {
            entity = response.getEntity();
            response_text = getResponseBodySub(entity);

        } catch (ParseException e) {
        } catch (IOException e) {
            if (entity != null) {
                try {
                    entity.consumeContent();
                } catch (IOException e1) {
                }
            }
        }

        return response_text;
    }

    /**
     * Buffers the whole entity as a String. A null entity throws IllegalArgumentException, while a
     * null content stream gives "". An unknown length, reported as -1, passes the size check.
     */
    private static String getResponseBodySub(final HttpEntity entity) throws IOException, ParseException
    {
        if (entity == null) {
            throw new IllegalArgumentException("HTTP entity may not be null");
        }

        final InputStream instream = entity.getContent();
        if (instream == null) 
        {
            return "";
        }
        if (entity.getContentLength() > Integer.MAX_VALUE) 
        {
            throw new IllegalArgumentException("HTTP entity too large to be buffered in memory");
        }
        
        String charset = getContentCharSet(entity);
        if (charset == null)
        {
            // ISO-8859-1 is the HTTP/1.1 default charset for text when the header names none.
            charset = "ISO-8859-1";
        }
        
        
        final Reader reader = new InputStreamReader(instream, charset);
        final StringBuilder buffer = new StringBuilder();
        try {
            // Reads in chunks of 1024 chars; the finally block closes the reader, and with it the
            // stream, even if a read fails.
            final char[] tmp = new char[1024];
            int l;
            while ((l = reader.read(tmp)) != -1) {
                buffer.append(tmp, 0, l);
            }
        } finally {
            reader.close();
        }
        return buffer.toString();
    }

    /**
     * Returns the "charset" parameter of the first Content-Type element. For example, "text/plain;
     * charset=UTF-8" gives "UTF-8". A missing header or parameter gives null.
     */
    private static String getContentCharSet(final HttpEntity aEntity) throws ParseException
    {
        if (aEntity == null) {
            throw new IllegalArgumentException("HTTP entity may not be null");
        }

        String charset = null;
        if (aEntity.getContentType() != null) {
        	HeaderElement values[] = aEntity.getContentType().getElements();
            if (values.length > 0) {
                NameValuePair param = values[0].getParameterByName("charset");
                if (param != null) {
                    charset = param.getValue();
                }
            }
        }
        return charset;
    }

    /**
     * Checks only four keywords, in the order accepted, disabled, time expired, not found. A null
     * reply or a reply with none of them gives license_check_unkown.
     */
    private static int processResponsePEARL(String aResponse)
    {
    	int result = R.string.license_check_unkown;
    	
        if ( (aResponse != null) && (aResponse != "") )
        {
            if (aResponse.contains(mResponseAccept)){
            	result = R.string.license_check_accepted;
            } else if (aResponse.contains(mResponseDisabled)){
            	result = R.string.license_check_disabled;
            }else if (aResponse.contains(mResponseTimeExp)){
            	result = R.string.license_time_expired;
            } else if (aResponse.contains(mResponseNotFound)){
            	result = R.string.license_check_notfound;
            }
        }        
        return result;
    }
    
    /**
     * Tests nine keywords in a fixed order and stops at the first one found. For example, a reply
     * "CHECK_OK TIME_EXPIRED" yields license_check_passed, because CHECK_OK is tested before
     * TIME_EXPIRED. A null reply or a reply with no keyword gives license_check_unkown.
     */
    private static int processResponse(String aResponse)
    {
    	int result = R.string.license_check_unkown;
    	
        if ( (aResponse != null) && (aResponse != "") )
        {
            if (aResponse.contains(mResponseAccept)){
            	result = R.string.license_check_accepted;
            } else if (aResponse.contains(mResponseDisabled)){
            	result = R.string.license_check_disabled;
            } else if (aResponse.contains(mResponseNotFound)){
            	result = R.string.license_check_notfound;
            } else if (aResponse.contains(mResponseCheckPassed)){
            	result = R.string.license_check_passed;
            } else if (aResponse.contains(mResponseDiffEmail)){
            	result = R.string.license_different_email;
            } else if (aResponse.contains(mResponseDiffPhone)){
                result = R.string.license_different_phone;
            } else if (aResponse.contains(mResponseTimeExp)){
            	result = R.string.license_time_expired;
            } else if (aResponse.contains(mResponseMissEmail)){
            	result = R.string.license_failed_noemail;
            } else if (aResponse.contains(mResponseMissLicense)){
            	result = R.string.license_failed_nolicense;
            }
            
         }        
        return result;
    }

    private void insert(int aPackID, String aCode, Context aContext){
    }
    
    static public void insert(GTDBaseHelper aHandler, int aPackID, String aCode, Context aContext){
	}

    /************************** M E N U *******************************************************/
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning true lets the inflated license menu be shown.
		MenuInflater inflater = getMenuInflater();
	    inflater.inflate(R.menu.license, menu);
	    return true;
	}
	/** Menu event callback */
	@Override
	public boolean onOptionsItemSelected(MenuItem item){
		boolean result = true;

		// Only Menu_StartBaseApp is handled here; every other id goes to the superclass, whose
		// answer is returned.
		switch (item.getItemId()) {
		case R.id.Menu_StartBaseApp:
				startBaseApp();			
				break;
		default:	result = super.onOptionsItemSelected(item);
		}
		return result;
	}

    /** Start base application again */
	private void startBaseApp(){
		// Explicit intent naming the package and the main menu class directly. finish() then
		// removes this activity from the back stack.
		Intent explicitIntent = new Intent();
		explicitIntent.setClassName("com.lanvedex.outdoornavigation", "com.lanvedex.outdoornavigation.mainmenu.GTMainMenuActivity");
		startActivity(explicitIntent);
		finish();
	}


}
