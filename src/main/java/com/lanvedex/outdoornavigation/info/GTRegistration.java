/*
 * Lets the user enter a registration key and request a registration code from a server. The key
 * field is filled from settings in onCreate and written back and saved in onDestroy, so an edit is
 * kept when the screen closes. The request button posts an MD5 of the phone ID and the user's
 * stored email as URL query values, then shows a success or error alert depending on the HTTP
 * status.
 */
package com.lanvedex.outdoornavigation.info;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.lanvedex.outdoornavigation.GTMain;
import com.lanvedex.outdoornavigation.R;
import com.lanvedex.outdoornavigation.common.AGTActivity;
import com.lanvedex.outdoornavigation.common.SGTSettings;
import com.lanvedex.outdoornavigation.cprovider.GTDBaseHandler;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;

public class GTRegistration extends AGTActivity {

	private static final String mCreateFormat = "http://registration.example/android/createregcode?code=%s&email=%s";
	
	private SGTSettings mSettings = SGTSettings.getInstance();
	
	private EditText mEditKey = null;
    

	@Override
	public void onCreate(Bundle savedInstanceState) {
		/* Set up registration view */
        super.onCreate(savedInstanceState);
        setContentView(R.layout.registration);

        // Uses the same padding rule as the about screen: 10, 16, or 16 scaled by screen height
        // over 800.
        int paddingHorizontal = 10;
        switch (mSettings.getScreenType()) {
        case SCREEN_TYPE_320x480:
        	paddingHorizontal = 10;
            break;
        case SCREEN_TYPE_480x800:
        case SCREEN_TYPE_480x854:
        	paddingHorizontal = 16;
            break;
        default:
        	double ratio = mSettings.getScreenHeight() / 800.0;
        	paddingHorizontal = (int) (16.0 * ratio);
        	break;
        }
		RelativeLayout layout = (RelativeLayout) findViewById(R.id.RelativeLayout01);
        layout.setPadding(paddingHorizontal, 0, paddingHorizontal, 0);
        
        final Button btn = (Button) findViewById(R.id.requestButton);  
        btn.setOnClickListener(new View.OnClickListener() {            
            @Override  
            public void onClick(View v) {  
            	sendRegistrationRequest();
            }  
        });
        
		// Kept in a field so onDestroy can read the final text; it stays null if onCreate did not
		// reach this line.
		mEditKey = (EditText) findViewById(R.id.editKey);
		mEditKey.setText(mSettings.getRegKeyForAdvertise());
	}

	@Override
	public void onStart() {
		super.onStart();
	}
	
	@Override
	public void onDestroy() {
		/* Save the entered registration key */
		if (mEditKey != null) {
			mSettings.setRegKeyForAdvertise(mEditKey.getText().toString());
			mSettings.storeData();
		}
		
	     
	     /* Call standard onDestroy */
	     super.onDestroy();
	}
	
    /**
     * Sends request and checks answer from the registration server.
     * Shows alert with result. 
     */
    private void sendRegistrationRequest()
    {
    	String md5;
    	String mail;
    	
    	try {
    		// Both values are URL-encoded as UTF-8 before going into the query string, so
    		// characters such as @ in the email are escaped; an encoding failure shows the error
    		// alert and sends nothing.
    		md5 = URLEncoder.encode(GTDBaseHandler.generateMD5(GTMain.getPhoneID(this)), "utf-8");
    		mail = URLEncoder.encode(mSettings.getMyEmailAddress(), "utf-8");
    	} catch (UnsupportedEncodingException e) {
    		AlertDialog alertDialog = new AlertDialog.Builder(this).create();
		    alertDialog.setTitle(getText(R.string.RegistrationTitle));
		    alertDialog.setMessage(getText(R.string.RegistrationError));
		    alertDialog.show();
		    
    		return;
    	}

    	// Builds the request URL by filling the two %s slots in order: the hashed phone ID as
    	// code, then the email.
    	String mess = String.format(mCreateFormat, md5, mail);  
    	
    	try {
    		HttpClient hc = new DefaultHttpClient();
    		HttpPost post = new HttpPost(mess);
    		HttpResponse rp = hc.execute(post);

    		// Only status 200 counts as success; any other status shows the error text, and both
    		// alerts close with an OK button that does nothing else.
    		if (rp.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
    			AlertDialog alertDialog = new AlertDialog.Builder(this).create();
    		    alertDialog.setTitle(getText(R.string.RegistrationTitle));
    		    alertDialog.setMessage(getText(R.string.RegistrationDesc));
    		    alertDialog.setButton(getText(R.string.RegistrationOK), new DialogInterface.OnClickListener() {
    		      public void onClick(DialogInterface dialog, int which) {
    		      }
    		    }); 
    		    
    		    alertDialog.show();
    		} else {
    			AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        		alertDialog.setTitle(getText(R.string.RegistrationTitle));
        		alertDialog.setMessage(getText(R.string.RegistrationError));
        		alertDialog.setButton(getText(R.string.RegistrationOK), new DialogInterface.OnClickListener() {
        		  public void onClick(DialogInterface dialog, int which) {
        		  }
        		}); 

        		alertDialog.show();
    		}
    	} catch (IOException e) {
    		// A network failure is only logged; no alert is shown and the method returns.
    		e.printStackTrace();
    		return;
    	}
    }
}
