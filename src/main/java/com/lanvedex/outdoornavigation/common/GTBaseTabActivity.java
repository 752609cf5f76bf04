package com.lanvedex.outdoornavigation.common;

import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.lanvedex.outdoornavigation.R;

/***
 * The base activity class for the whole application. 
 * Creates base application layout with tabs.
 * The activity layout contains the whole UI
 * 	 
 *
 */
public abstract class GTBaseTabActivity extends AGTTabActivity  {
	
	/***
	 * Current TabHost object
	 */
    private TabHost mTabHost;
    
    /***
     * Initializes the layout and internal variables
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	
    	// The layout must be set before findViewById, or the tab host lookup returns null.
    	setContentView(R.layout.base_tab);

        // The layout must hold a TabHost with id android.R.id.tabhost. setupTab uses mTabHost, so
        // it must only be called after this onCreate has run.
        mTabHost = (TabHost)findViewById(android.R.id.tabhost);
        mTabHost.getTabWidget().setDividerDrawable(R.drawable.tab_sep);
         	
    }
    
    /***
     * Adds the new tab to the tabhost   
     * @param aTag Tab tag
     * @param aTitle Tab title (string resource ID) 
     * @param aTextSize Title text size
     * @param aImage Icon image resource ID 
     * @param aCls Corresponding Activity class
     */
    protected void setupTab(String aTag, int aTitle, float aTextSize, int aImage, Class<?> aCls) {
    	/**
    	 * Setup tab and add to view
    	 */
    	View tabview = LayoutInflater.from(mTabHost.getContext()).inflate(R.layout.tab, null);
    	ImageView iv =  (ImageView) tabview.findViewById(R.id.tabsImage);
    	iv.setImageDrawable(mTabHost.getContext().getResources().getDrawable(aImage));
    	TextView tv = (TextView) tabview.findViewById(R.id.tabsText);
    	// aTextSize is in raw pixels, so it is not scaled for screen density or the user's font
    	// size.
    	tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, aTextSize);
    	tv.setText(aTitle);
    	
        // Each tab's content is a separate activity of class aCls, started inside this tab host.
        mTabHost.addTab(mTabHost.newTabSpec(aTag).setIndicator(tabview).setContent(
                    new Intent().setClass(this, aCls)));
    }

}
