/*
 * Add-on screen: it shows the app name with the installed version name, lists the add-ons through
 * GTAddonListAdapter with the chosen row highlighted, and offers an update button. The button
 * starts disabled. A background thread fetches the latest version code from the update server and,
 * if it is newer than the installed one, posts a message to mHandler, which enables the button on
 * the UI thread. Non-pro users also see a banner that reports the click and opens the pro listing.
 * Market intents that no app can handle end in an alert rather than an exception.
 */
package com.lanvedex.outdoornavigation.addons;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvedex.outdoornavigation.R;
import com.lanvedex.outdoornavigation.common.AGTActivity;
import com.lanvedex.outdoornavigation.cprovider.GTDBaseHandler;
import com.lanvedex.outdoornavigation.track.SGTTrackManager;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class GTAddOnActivity extends AGTActivity {

	/**
	 * Addresses of the update service; the version check posts to HTTPGETVERSION and click
	 * counting posts to HTTPCLICKONPRO.
	 */
	private static String HTTPGETVERSION = "http://updates.example/android/getcurrver";
	private static String HTTPGETVERSION_PEARL = "http://updates.example/android/getcurrver_pearl";
	private static String HTTPGETVERSION_RESCUE = "http://updates.example/android/getcurrver_rescue";	
	private static String HTTP_NEW_PACKAGE_PEARL = "http://updates.example/android/downloadpro_pearl";
	private static String HTTP_NEW_PACKAGE_RESCUE = "http://updates.example/android/downloadpro_rescue";	
	public static String HTTPCLICKONPRO = "http://updates.example/android/clickonpro";
	private GTAddonListAdapter mAdapter = null;
	private ListView mListView;
	private Button mUpdateButton = null;
	/**
	 * Installed version code, set in onCreate and 0 until then.
	 */
	private int mCode = 0;
	private static final int mMsgNeedUpdate = 89710;
	private static int NOTIFICATION_ID = 0xDEADBEEF;
	
	/**
	 * Created with the activity on the main thread, so handleMessage runs there. The update-check
	 * thread must not touch views itself, so it goes through this handler instead.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message aMsg) {
			// if message number = needed update -> enable update button
			if (aMsg.what == mMsgNeedUpdate) {
				if (mUpdateButton != null) {
					mUpdateButton.setEnabled(true);
				}
			}
		}};
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.addons);
		TextView tw = (TextView) findViewById(R.id.textViewBaseAppName);
		tw.setText(getResources().getString(R.string.app_name)+" v"+getVersion(this));
		mListView = (ListView) findViewById(R.id.addonsList);
		mAdapter = new GTAddonListAdapter(this);
		mListView.setAdapter(mAdapter);
		mListView.setSelector(R.drawable.tab_selected);
		mListView.setOnItemLongClickListener(
				new AdapterView.OnItemLongClickListener() {
					public boolean onItemLongClick(
							AdapterView<?> parent, View view, int aPos, long id) {
						// Long presses change the selection only when at least one track exists;
						// returning true consumes the long press either way.
						if (SGTTrackManager.getInstance().getNumberOfTracks() > 0) {
							((GTAddonListAdapter) mListView.getAdapter()).setSelectedIndex(aPos);
							mListView.invalidateViews();							
						}
						return true;
					}
				});
		mListView.setOnItemClickListener(
				new AdapterView.OnItemClickListener() {

					public void onItemClick(AdapterView<?> parent,
							View view, int aPos, long id) {
						((GTAddonListAdapter) mListView.getAdapter()).setSelectedIndex(aPos);
						mListView.invalidateViews();													
					}
				});
		mListView.setOnItemSelectedListener(
				new AdapterView.OnItemSelectedListener() {

					public void onItemSelected(AdapterView<?> parent,
							View view, int aPos, long id) {
						((GTAddonListAdapter) mListView.getAdapter()).setSelectedIndex(aPos);
						mListView.invalidateViews();
					}

					public void onNothingSelected(AdapterView<?> parent) {
						((GTAddonListAdapter) mListView.getAdapter()).setSelectedIndex(-1);
						mListView.invalidateViews();
					}});
		mUpdateButton = (Button) findViewById(R.id.buttonBaseApp);
		// Disabled until the background check finds a newer version.
		mUpdateButton.setEnabled(false);
		// Read before the thread starts, because checkVersion compares against it.
		mCode = getVersionCode(this);
		Thread threadchkupdate = new Thread() {
			public void run() {
				//if new version on market -> enable update button, send message to handler to notify UI
				if (checkVersion() && !isFinishing()) {
					Message msg = Message.obtain();
					msg.setTarget(mHandler);
					msg.what = mMsgNeedUpdate;
					msg.sendToTarget();
				}
			}
		};
		initAd();
		threadchkupdate.start();
    }
	
	public void baseAppUpdateBtnClicked(View aView) {
		try {
        	Intent addonint = new Intent(Intent.ACTION_VIEW);
        	// Opens the market page of this app's own package, not of an add-on.
        	addonint.setData(Uri.parse("market://details?id="+getPackageName()));
        	aView.getContext().startActivity(addonint);
    	} 
		catch (ActivityNotFoundException e) {
    		AlertDialog alertDialog = new AlertDialog.Builder(this).create();
	    	alertDialog.setTitle(getText(R.string.market_access_title));
	    	alertDialog.setMessage(getText(R.string.market_access_error));
	    	alertDialog.setButton(getText(R.string.market_ok), new DialogInterface.OnClickListener() {
	    	      public void onClick(DialogInterface dialog, int which) {
	    	      } });
	    	alertDialog.show();
    	}

	}
	
	private String getVersion(Context aContext) {
		String version = "";
		try {
			PackageManager manager = aContext.getPackageManager();
			PackageInfo info = manager.getPackageInfo(getPackageName(), 0);
			version = info.versionName;
		} catch (Exception e) {}
		return version;
	}
	
	private int getVersionCode(Context aContext) {
		int version = 0;
		try {
			PackageManager manager = aContext.getPackageManager();
			PackageInfo info = manager.getPackageInfo(getPackageName(), 0);
			version = info.versionCode;
		} catch (Exception e) {}
		return version;
	}
	
	private String getVersionAvailableOnMarket() {
		// Returned when the server answers with a status other than 200 or the request throws an
		// IOException; it parses to 0 and so never triggers an update.
		String  versionText = "Version: 0";
		try {
			HttpClient hc=new DefaultHttpClient();
	        HttpPost post = new HttpPost(HTTPGETVERSION);
	        HttpResponse rp = hc.execute(post);
	        // check 200 = OK
	        if(rp.getStatusLine().getStatusCode()==200)
	        {
	        	// The body is returned as is and parsed by checkVersion.
	        	versionText = EntityUtils.toString(rp.getEntity());
	        }
		} catch (IOException e) {
			e.printStackTrace();
		}
		return versionText;
	}
	
	private boolean checkVersion() {
		boolean updateNeeded = true;
		String versionString = getVersionAvailableOnMarket();
		int codemv;
		// get only the closing number (7) from "Version: 7"
		String[] splitversion = versionString.split(":");
		for (String value : splitversion) {
			value = value.trim();
			try {
				codemv = Integer.parseInt(value);
				if (codemv <= mCode)
					updateNeeded = false;
				break;
			} catch (NumberFormatException nfe) {continue;}
		}
		return updateNeeded;
    }	
	
	/**
	 * Same alert fallback as the add-on links when no app handles the market intent.
	 */
	private void gotoMarketForPro() {
		Uri uri = Uri.parse("market://details?id=com.lanvedex.outdoornavigation.pro");
		try {
        	Intent addonint = new Intent(Intent.ACTION_VIEW);
        	addonint.setData(uri);
        	startActivity(addonint);
    	} catch (ActivityNotFoundException e) {
    		AlertDialog alertDialog = new AlertDialog.Builder(this).create();
	    	alertDialog.setTitle(getText(R.string.market_access_title));
	    	alertDialog.setMessage(getText(R.string.market_access_error));
	    	alertDialog.setButton(getText(R.string.market_ok), new DialogInterface.OnClickListener() {
	    	      public void onClick(DialogInterface dialog, int which) {
	    	      } });
	    	alertDialog.show();
    	}
	}
	
	private void SetIntentToDownloadAndInstall()
	{
	}
	
	/**
	 * Counts a click on the pro offer at the update server, on a thread of its own. The response
	 * is ignored; IO failures are printed and otherwise swallowed. The main menu counts its offer
	 * here too.
	 */
	public static void increaseClickonPro() {
		new Thread() {
			public void run() {
				HttpClient hc=new DefaultHttpClient();
				try {
			        HttpPost post = new HttpPost(HTTPCLICKONPRO);
			        hc.execute(post);
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					// Shutting the connection manager down in finally releases its connections
					// whether or not the post failed.
					hc.getConnectionManager().shutdown();
				}
			}
		}.start();
	}
	
	/**
	 * Only non-pro users get the banner. It goes at index 0 of the main layout, above the list. A
	 * click reports to the server in the background and opens the pro listing.
	 */
	private void initAd() {
		GTDBaseHandler dbh = new GTDBaseHandler(this);
		if (!dbh.checkProVersion(this)) {
			FrameLayout adLayout = new FrameLayout(this);
			LinearLayout mainl = (LinearLayout) findViewById(R.id.main);
			mainl.addView(adLayout, 0);
			ImageView banner = new ImageView(this);
			banner.setImageResource(R.drawable.banner_outdoor_pro);
			banner.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					increaseClickonPro();
					gotoMarketForPro();
				}
			});
			adLayout.addView(banner);
		}
	}
}
