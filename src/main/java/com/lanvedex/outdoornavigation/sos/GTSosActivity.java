/*
 * Provides an SOS screen that sends a distress message with the user's position, either as a
 * multipart SMS to a configured phone number or as an email to a configured address. onCreate
 * decides whether the screen is usable at all, and onStart sizes the widgets, enables only the
 * channels whose settings are filled in and registers for location updates, which onStop removes.
 * Location callbacks and the send thread share the coordinate fields under the activity's monitor.
 * Pressing Send starts a worker thread; email results are posted straight to mHandler, while SMS
 * results come back as sent broadcasts that mReceiver forwards to the same handler, which closes
 * the progress dialog and shows a toast.
 */
package com.lanvedex.outdoornavigation.sos;

import android.app.Activity;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.SmsManager;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvedex.outdoornavigation.GTMain;
import com.lanvedex.outdoornavigation.R;
import com.lanvedex.outdoornavigation.addons.SGTAddOnManager;
import com.lanvedex.outdoornavigation.common.AGTActivity;
import com.lanvedex.outdoornavigation.common.EGTLatLonFormat;
import com.lanvedex.outdoornavigation.common.EGTSendingResult;
import com.lanvedex.outdoornavigation.common.GTMail;
import com.lanvedex.outdoornavigation.common.SGTSettings;
import com.lanvedex.outdoornavigation.common.SGTUtils;
import com.lanvedex.outdoornavigation.cprovider.GTDBaseHandler;
import com.lanvedex.outdoornavigation.map.GTLocation;
import com.lanvedex.outdoornavigation.map.IGTLocationObserver;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Implements IGTLocationObserver so that GTMain can push fixes and loss notices into the fields
 * below while the screen is started.
 */
public class GTSosActivity extends AGTActivity implements IGTLocationObserver {

	private boolean mHasAdvancedSos = false;
	private RadioButton mMsgTypeInfoButton;
	private RadioButton mMsgTypePanicButton;
	private RadioButton mMsgTypeEmergencyButton;
	private RadioButton mSendingInSmsButton;
	private RadioButton mSendingInEmailButton;
	private SGTSettings mSettings = SGTSettings.getInstance();
	private double mAltitude = 0;
	private int mLongitude = 0;
	private int mLatitude = 0;
	/**
	 * True only between a non-null fix and onLocationLost, and reset in every onStart, so a send
	 * falls back to the saved location until a fresh fix arrives.
	 */
	private boolean mLocationAvailable = false;
	private boolean mHasTelephony;
	Context mContext = this;
	ProgressDialog mDialog;
	Thread mSendThread;
	/**
	 * The same action string is used for the receiver's filter in onCreate and for every
	 * PendingIntent in the SMS branch, which is how sent reports reach mReceiver.
	 */
	final static String mSENT = "SMS_SENT";
	

    @Override
    protected void onCreate(Bundle savedIstanzaState) {
    	 
    	 GTDBaseHandler dbh = new GTDBaseHandler(this);
		 mHasAdvancedSos = dbh.checkAdvancedSOS(this);
		 mHasTelephony = getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
		 
    	 // With neither feature, the add-on page is started and no layout or receiver is set up,
    	 // so every later lifecycle method repeats this condition to skip work that needs them.
    	 if(!mHasAdvancedSos && !mHasTelephony) {
    		 
    		 SGTAddOnManager.getInstance(this).startAddonPage(4, this);
    	 }
    	 else {
    		 
    		 setContentView(R.layout.sos);
    		 registerReceiver(mReceiver, new IntentFilter(mSENT));
    	 }
    	 
         super.onCreate(savedIstanzaState);
    }
    
    @Override
    protected void onStart() {
    	 
    	 // Same guard as onCreate, because findViewById needs the layout that only that branch
    	 // sets.
    	 if(mHasAdvancedSos || mHasTelephony) {
    		 
    		 mLocationAvailable = false;
    		 GTMain.getInstance().addObserverToLMList(this);
        	 float textSize = getTextSize();
        	 TextView msgTypeText = (TextView)findViewById(R.id.msgTypeText);
        	 msgTypeText.setPadding(0, getPaddingVertical(), 0, 0);
        	 msgTypeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        	 TextView sendingInText = (TextView)findViewById(R.id.sendingInText);
        	 sendingInText.setPadding(0, getPaddingVertical(), 0, 0);
        	 sendingInText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        	 RadioGroup radioMsgTypeGroup = (RadioGroup)findViewById(R.id.radioMsgTypeGroup);
        	 radioMsgTypeGroup.setPadding(0, getGroupPaddingVertical(), 0, 0);
        	 RadioGroup radioSendingInGroup = (RadioGroup)findViewById(R.id.radioSendingInGroup);
        	 radioSendingInGroup.setPadding(0, getGroupPaddingVertical(), 0, 0);
        	 mMsgTypeInfoButton = (RadioButton)findViewById(R.id.msgTypeInfo);
        	 mMsgTypePanicButton = (RadioButton)findViewById(R.id.msgTypePanic);
        	 mMsgTypeEmergencyButton = (RadioButton)findViewById(R.id.msgTypeEmergency);
        	 mMsgTypeInfoButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        	 mMsgTypePanicButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        	 mMsgTypeEmergencyButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        	 // Without advanced SOS only the info message type stays selectable.
        	 if(!mHasAdvancedSos) {
        		 
        		 mMsgTypePanicButton.setEnabled(false);
        		 mMsgTypeEmergencyButton.setEnabled(false);
        	 }
        	 Resources res = getResources();
        	 mSendingInSmsButton = (RadioButton)findViewById(R.id.sendingInSMS);
        	 mSendingInSmsButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        	 // The SMS label is built with the sms_Radio format and shows either the target number
        	 // or the reason SMS is unavailable.
        	 if(!mHasTelephony) {
        		 
        		 mSendingInSmsButton.setText(String.format(res.getString(R.string.sms_Radio), res.getString(R.string.SMSNotAvailable)));
        		 mSendingInSmsButton.setEnabled(false);
        	 } 
        	 else if(mSettings.getSosPhoneNumber().equals("")) {
        		 
        		 mSendingInSmsButton.setText(String.format(res.getString(R.string.sms_Radio), res.getString(R.string.SMSNoPhonenumber)));
        		 mSendingInSmsButton.setEnabled(false);
        	 }
        	 else mSendingInSmsButton.setText(String.format(res.getString(R.string.sms_Radio), mSettings.getSosPhoneNumber()));
        	 
        	 mSendingInEmailButton = (RadioButton)findViewById(R.id.sendingInMail);
        	 mSendingInEmailButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        	 if(mSettings.getSosEmail().equals("")) {
        		 
        		 mSendingInEmailButton.setText(String.format(res.getString(R.string.Email_Radio), res.getString(R.string.EmailNoEmailAddress)));
        		 mSendingInEmailButton.setEnabled(false);
        	 }
        	 else mSendingInEmailButton.setText(String.format(res.getString(R.string.Email_Radio), mSettings.getSosEmail()));
        	 // Email also needs advanced SOS and the user's own address, which the send thread
        	 // uses as reply-to.
        	 if(!mHasAdvancedSos || mSettings.getMyEmailAddress().equals(""))
        		 mSendingInEmailButton.setEnabled(false);
        	 
        	 
        	 // SMS is preferred, then email; if both are disabled, Send is disabled so no send can
        	 // start without a usable channel.
        	 if(mSendingInSmsButton.isEnabled()) mSendingInSmsButton.setChecked(true);
        	 else {
        		 if(mSendingInEmailButton.isEnabled()) mSendingInEmailButton.setChecked(true);
        		 else {
        			 
        			 Button sendButton = (Button)findViewById(R.id.btnSend);
        			 sendButton.setEnabled(false);
        		 }
        	 }
    	 }
    	 
    	 super.onStart();
    }

    @Override
	protected void onStop() {
		
		// Mirrors the registration condition in onStart.
		if(mHasAdvancedSos || mHasTelephony) 
			GTMain.getInstance().removeObserverFromLMList(this);
		
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		
		// The receiver is registered only in this case, and unregisterReceiver throws for a
		// receiver that was never registered.
		if(mHasAdvancedSos || mHasTelephony) {
		
			// Stops a pending send and closes its dialog so neither outlives the activity.
			if(mSendThread!=null) mSendThread.interrupt();
			if(mDialog!=null) mDialog.dismiss();
			unregisterReceiver(mReceiver);
		}
		
		super.onDestroy();
	}

	/**
	 * Synchronized with the send thread's block so a message never mixes coordinates from two
	 * fixes; a null fix is ignored and the previous coordinates stay.
	 */
	@Override
    public synchronized void onLocationChanged(GTLocation aLocation) {
           
		if(aLocation!=null) {
			
			mLocationAvailable = true;
			mAltitude = aLocation.getAltitude();
			mLongitude = aLocation.getLongitude();
			mLatitude = aLocation.getLatitude();
		}
    }
    
    @Override
    public synchronized void onLocationLost() {
    	
    	mLocationAvailable = false;
    }
	
	@Override
	public void onLocationExpired() {
		
		SGTUtils.applicationExpired(this);
	}

	
	public void onSendButtonClicked(View v) {
		
		Resources res = getResources();
		String title;
		
		if(mSendingInSmsButton.isChecked()) title = res.getString(R.string.SmsTitle);
		else title = res.getString(R.string.EmailTitle);
		
		String body = res.getString(R.string.SendingMsg);
		// Indeterminate dialog; it is closed only in mHandler once a result is posted.
		mDialog = ProgressDialog.show(this, title, body, true);
		mSendThread = new Thread() {
			
		public void run() {
			
			String typeOfMsg = "";
			String startBody = "";
			String strMapLink= "";
			
			Resources res = getResources();
			GTLocation lastLocation = mSettings.getLastLocation();
			
			String strPosition;
			// Holds the activity monitor so the flag and coordinates read here cannot change
			// halfway through.
			synchronized(GTSosActivity.this) {
			// The position falls back from the current fix to the last saved location, then to an
			// "unknown" line. Settings hold 0,0 until a first fix. In the unknown case strMapLink
			// stays empty.
			if(!mLocationAvailable && (lastLocation==null || lastLocation.isLatLonZero()))
				strPosition = "\n"+res.getString(R.string.GPSPosUnknown);
			else {
			
				String typeOfPos;
				if(mLocationAvailable)
					typeOfPos = res.getString(R.string.MapCurrPos);	
				else {
				
					typeOfPos = res.getString(R.string.MapLastPos);
					// The saved location overwrites the shared fields; the next real fix replaces
					// them again.
					mLatitude=lastLocation.getLatitude();
					mLongitude=lastLocation.getLongitude();
					mAltitude=lastLocation.getAltitude();
				}
			
				// Latitude is formatted in DMS with S/N suffixes and longitude with W/E, then the
				// altitude is appended as a raw double.
				strPosition = "\n"+typeOfPos+" "+GTLocation.toFormattedString(EGTLatLonFormat.DMS, res.getString(R.string.degree_format_dms), res.getString(R.string.direction_s),res.getString(R.string.direction_n), mLatitude)+" "+GTLocation.toFormattedString(EGTLatLonFormat.DMS, res.getString(R.string.degree_format_dms), res.getString(R.string.direction_w),res.getString(R.string.direction_e), mLongitude)+" \n"+res.getString(R.string.GPSAltitude)+" "+Double.toString(mAltitude);
				// Decimal point is required in the link regardless of the device locale
				strMapLink = String.format(Locale.US, "\n\n%s http://maps.google.com/maps?q=%f,%f", typeOfPos, GTLocation.toDouble(mLatitude), GTLocation.toDouble(mLongitude));
			}
			}
			
			if(mSendingInSmsButton.isChecked()) {
				
				// The info type leaves typeOfMsg empty, so the SMS starts directly with the name;
				// SMS bodies never carry the map link.
				if(mMsgTypePanicButton.isChecked()) typeOfMsg = res.getString(R.string.SMSTrouble);
				else if(mMsgTypeEmergencyButton.isChecked()) typeOfMsg = res.getString(R.string.SMSMedicalEmergency);

				String body = typeOfMsg+res.getString(R.string.SosName)+" "+mSettings.getSosMyName()+strPosition;
				SmsManager sm = SmsManager.getDefault();
				// divideMessage splits a long body into parts that each fit one SMS, and each part
				// gets its own sent intent.
				ArrayList<String> parts = sm.divideMessage(body);
				int messageCount = parts.size();
				ArrayList<PendingIntent> sentIntents = new ArrayList<PendingIntent>(messageCount);

				for (int j = 0; j < messageCount; j++) 
					sentIntents.add(PendingIntent.getBroadcast(mContext, j, new Intent(mSENT), PendingIntent.FLAG_CANCEL_CURRENT));
				// Passing null as the service centre uses the default one, and null delivery
				// intents mean only sent status is reported; this branch posts nothing to mHandler
				// itself.
				sm.sendMultipartTextMessage(mSettings.getSosPhoneNumber(), null, parts, sentIntents, null);
			}
			else if(mSendingInEmailButton.isChecked()) {
				
				GTMail mail = new GTMail();
				mail.setToArray(new String[] {mSettings.getSosEmail()});
				// Each message type also maps to a subject word, and the panic and emergency types
				// put a description at the start of the body.
				if(mMsgTypeInfoButton.isChecked()) typeOfMsg = res.getString(R.string.info_Radio);
				else if(mMsgTypePanicButton.isChecked()) {
				
					typeOfMsg = res.getString(R.string.panic_Radio);
					startBody = res.getString(R.string.TroubleDesc)+"\n\n";
				}
				else if(mMsgTypeEmergencyButton.isChecked()) {
					
					typeOfMsg = res.getString(R.string.emergency_Radio);
					startBody = res.getString(R.string.MedicalEmergencyDesc)+"\n\n";
				}

				// For example, the panic type gives "Outdoor Navigation " + panic_Radio + " " +
				// SosMessage.
				String subject = "Outdoor Navigation "+typeOfMsg+" "+res.getString(R.string.SosMessage);
				mail.setSubject(subject);
				// Unlike the SMS, the email also carries the sender's phone number and the map
				// link, which stays empty when the position is unknown.
				String body = startBody+res.getString(R.string.SosName)+" "+mSettings.getSosMyName()+"\n"+res.getString(R.string.MyPhone)+" "+mSettings.getSosMyPhoneNumber()+strPosition+strMapLink;
				mail.setBody(body);
				String myAddress = mSettings.getMyEmailAddress();
				mail.setReplyTo(myAddress);
				EGTSendingResult msgValue = EGTSendingResult.SENDING_RESULT_EMAIL_OK;

				// There are three outcomes: OK, NOT_SENT when sendPlainMsg returns false, and
				// PROBLEM on any exception; finally posts the result either way, so the dialog is
				// always closed.
				try { 
					
					if(!mail.sendPlainMsg()) msgValue = EGTSendingResult.SENDING_RESULT_EMAIL_NOT_SENT;
				}
				catch (Exception e) {
				
					msgValue = EGTSendingResult.SENDING_RESULT_EMAIL_PROBLEM;
				}
            	finally {
            		// The enum ordinal travels as msg.what and is decoded by
            		// EGTSendingResult.getResultByID, so both sides depend on the enum's order.
            		mHandler.sendEmptyMessage(msgValue.ordinal());
            	}
			}
	     }
    	};
    	 
		mSendThread.start();
	}

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
    	
    	// The menu appears only without advanced SOS and offers the same add-on page as onCreate.
    	if(!mHasAdvancedSos) {
    		
    		MenuInflater inflater = getMenuInflater();
    		inflater.inflate(R.menu.sos, menu);
    		return true;
    	}
    	else return false;
    	  
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
   
           switch (item.getItemId()) {
           
               case R.id.Menu_Sos:
            	   SGTAddOnManager.getInstance(this).startAddonPage(4, this);
            	   return true;
               default:
                   return super.onOptionsItemSelected(item);
           }
       
    }
    
    /**
     * Known screen types use fixed sizes; others scale the 480x800 value by screen height and
     * truncate to a whole number, e.g. height 1280 gives 1.6 × 28 = 44.8, which becomes 44.
     */
    protected float getTextSize(){
		
		float textSize;
		
		switch(mSettings.getScreenType()) {
		
			case SCREEN_TYPE_320x480: 
				textSize = 19f; 
				break;
				
			case SCREEN_TYPE_480x800: 
				textSize = 28f; 
				break;
				
			default: 
				
				double relation = mSettings.getScreenHeight()/800.0;
				textSize = (int)(28 * relation);
				break;
		}
		
		return textSize;
	}

	/**
	 * Same scaling as getTextSize with a base of 38, e.g. height 600 gives 0.75 × 38 = 28.5, which
	 * becomes 28.
	 */
	protected int getPaddingVertical(){
		
		int vertical;
		
		switch(mSettings.getScreenType()){
		
			case SCREEN_TYPE_320x480: 
				vertical = 10; 
				break;
				
			case SCREEN_TYPE_480x800: 
				vertical = 38; 
				break;
				
			default: 
				
				double relation = mSettings.getScreenHeight()/800.0;
				vertical = (int)(38 * relation);	
				break;
		}
		
		return vertical;
	}
	
	/**
	 * Same scaling with a base of 14, e.g. height 1024 gives 1.28 × 14 = 17.92, which becomes 17.
	 */
	protected int getGroupPaddingVertical(){
		
		int vertical;
		
		switch(mSettings.getScreenType()){
				
			case SCREEN_TYPE_320x480: 
				vertical = 6; 
				break;
				
			case SCREEN_TYPE_480x800: 
				vertical = 14; 
				break;
				
			default: 
				
				double relation = mSettings.getScreenHeight()/800.0;
				vertical = (int)(14 * relation);	
				break;
		}
		
		return vertical;
	}
	
	
	/**
	 * Created during construction on the main thread, so handleMessage runs there and may touch
	 * the dialog and show toasts for results posted from the worker thread or the receiver.
	 */
	private Handler mHandler = new Handler() {
			
		public void handleMessage(Message msg) {
		        
			Resources res = getResources();
			String strMsg;
		
			// Results with no case of their own, such as SMS generic failure and email problem,
			// fall through to the generic failure text.
			EGTSendingResult value = EGTSendingResult.getResultByID(msg.what);
			switch(value) {
			
				case SENDING_RESULT_SMS_OK: strMsg = res.getString(R.string.ResultSmsSuccessful); break;
				case SENDING_RESULT_SMS_NO_SERVICE: strMsg = res.getString(R.string.ResultSmsNoService); break;
				case SENDING_RESULT_SMS_NULL_PDU: strMsg = res.getString(R.string.ResultSmsNullPDU); break;
				case SENDING_RESULT_SMS_RADIO_OFF: strMsg = res.getString(R.string.ResultSmsRadioOff); break;
				case SENDING_RESULT_EMAIL_OK: strMsg = res.getString(R.string.ResultEmailSuccessful); break;
				case SENDING_RESULT_EMAIL_NOT_SENT: strMsg = res.getString(R.string.ResultEmailNotSent); break;
				default: strMsg = res.getString(R.string.ResultGenericFailure);
			}

			mDialog.dismiss();
			Toast.makeText(getBaseContext(), strMsg, Toast.LENGTH_LONG).show();
			// Interrupts the worker once its result has been reported.
			mSendThread.interrupt();
	    }
	};
		
	BroadcastReceiver mReceiver = new BroadcastReceiver() {
	            	
			@Override 
	        public void onReceive(Context context, Intent intent) {
						
	            EGTSendingResult msgValue = EGTSendingResult.SENDING_RESULT_SMS_GENERIC_FAILURE;
	            // getResultCode returns the status the SMS stack set on the sent PendingIntent;
	            // any code not listed keeps the generic failure value.
	            switch (getResultCode()) {    
	                case Activity.RESULT_OK:
	                	msgValue = EGTSendingResult.SENDING_RESULT_SMS_OK;
	                	break;
	                
	                case SmsManager.RESULT_ERROR_RADIO_OFF:
	                		msgValue = EGTSendingResult.SENDING_RESULT_SMS_RADIO_OFF;
	                		break;
	                	
	                case SmsManager.RESULT_ERROR_NO_SERVICE:
	                		msgValue = EGTSendingResult.SENDING_RESULT_SMS_NO_SERVICE;
	                		break;
	                	
	                case SmsManager.RESULT_ERROR_NULL_PDU:
	                		msgValue = EGTSendingResult.SENDING_RESULT_SMS_NULL_PDU;
	                		break;
	            }    
	            
	            mHandler.sendEmptyMessage(msgValue.ordinal());
	        }
		};
	        
	private Runnable Timer_Tick = new Runnable() {
			
		public void run() {
	    }
	};
}
