/*
 * Shows the selected POI's Wikipedia link in an embedded WebView with JavaScript on. Only http,
 * https or scheme-less links are loaded, both for the first page and for links tapped inside it.
 * The back key steps through the WebView's history before leaving the activity.
 */
package com.lanvedex.outdoornavigation.poi.geonames;

import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lanvedex.outdoornavigation.R;
import com.lanvedex.outdoornavigation.common.AGTActivity;
import com.lanvedex.outdoornavigation.poi.SGTPoiManager;

public class GTWikipediaActivity extends AGTActivity {
	
	private WebView mWebView = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
        setContentView(R.layout.wikiweb);

        // The selected POI must be a GTGeoNamePoi here, or the cast throws. If nothing is
        // selected, the layout stays empty and mWebView stays null.
        GTGeoNamePoi mpoi = (GTGeoNamePoi) (SGTPoiManager.getInstance().getSelectedPoi());
        
        if (mpoi != null) { 
	        mWebView = (WebView) findViewById(R.id.webkitWebView1);
	        mWebView.getSettings().setJavaScriptEnabled(true);
	        if (isWebLink(mpoi.getLink())) {
	        	mWebView.loadUrl(mpoi.getLink());
	        }
	        // Installed after the first load; every later navigation from a tapped link goes
	        // through this client.
	        mWebView.setWebViewClient(new HelloWebViewClient());             
        }
    }

    private class HelloWebViewClient extends WebViewClient {
    	  @Override
    	  public boolean shouldOverrideUrlLoading(WebView view, String url) {
    	   if (isWebLink(url)) {
    		   view.loadUrl(url);
    	   }
    	   // Returning true means the WebView never navigates on its own. A link that fails
    	   // isWebLink is simply ignored.
    	   return true;
    	  }
    }

    /**
     * Whitespace is trimmed before parsing. A link with no scheme counts as web, while
     * "mailto:a@b" yields scheme "mailto" and returns false.
     */
    private static boolean isWebLink(String link) {
    	if (link == null) {
    		return false;
    	}
    	String scheme = Uri.parse(link.trim()).getScheme();
    	return scheme == null || "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
    }

    @Override 
    public boolean onKeyDown(int keyCode, KeyEvent event) {
		// mWebView is null when no POI was selected, so the back key then falls through to the
		// default handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && mWebView != null && mWebView.canGoBack()) {
			mWebView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
    } 
}
