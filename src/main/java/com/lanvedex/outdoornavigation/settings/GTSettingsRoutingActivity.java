/*
 * Lets the user pick a route type from six radio buttons and writes each choice straight into the
 * settings singleton. A database check, made once, tells whether the advanced terrain data is
 * present. That answer decides whether the terrain button can be used, whether a stored terrain
 * type falls back to pedestrian, and which options menu is shown. When the screen was opened from
 * the map, Back starts the matching map activity and closes this one.
 */
package com.lanvedex.outdoornavigation.settings;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.lanvedex.outdoornavigation.R;
import com.lanvedex.outdoornavigation.addons.SGTAddOnManager;
import com.lanvedex.outdoornavigation.common.EGTRouteType;
import com.lanvedex.outdoornavigation.common.SGTSettings;
import com.lanvedex.outdoornavigation.cprovider.GTDBaseHandler;

public class GTSettingsRoutingActivity extends AGTSettingsBaseActivity
{
	private SGTSettings mSettings = SGTSettings.getInstance();
	
	private RadioButton mRadioButtonCar;
	private RadioButton mRadioButtonPedestrian;
	private RadioButton mRadioButtonBicycle;
	private RadioButton mRadioButtonBeeline;
	private RadioButton mRadioButtonTerrain;
	private RadioButton mRadioButtonPublicTransport;
	private TextView    mNoticeText;
	/**
	 * Null until the first getCurrentSettings call in onResume, so the setChecked calls in
	 * initViews leave every button unchecked; setValues then checks the right one.
	 */
	private EGTRouteType mRouteType;
	private boolean mHasAdvancedTerrain;

	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_routing_tab);
        
        GTDBaseHandler dbh = new GTDBaseHandler(this);
    	// Must be known before initViews, which enables or disables the terrain button from it.
    	mHasAdvancedTerrain = dbh.checkAdvancedTerrain(this);
        
        initViews();
	}
	
	private void initViews()
	{
		// The tab strip image is set only when the screen sits inside the settings tabs; when
		// opened from the map, the strip keeps whatever the layout gives it.
		if(mSettings.isTempRoutingSettingsFromMap() == false)
		{
			ImageView iv = (ImageView) findViewById(R.id.tabsStrip);
			iv.setImageDrawable(getResources().getDrawable(R.drawable.tab_line));
		}		
		
		TextView title = (TextView) findViewById(R.id.routingTypeText);
		RadioGroup group = (RadioGroup) findViewById(R.id.radioRoutingTypeGroup);
		
		mRadioButtonCar = (RadioButton) findViewById(R.id.routingTypeCar);
		mRadioButtonCar.setChecked( mRouteType == EGTRouteType.ROUTE_TYPE_CAR );
		mRadioButtonCar.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton aButtonView, boolean aIsChecked) {
				if(aIsChecked == true) {
					mRouteType = EGTRouteType.ROUTE_TYPE_CAR;
					mSettings.setRouteType(mRouteType);
				}
			}
		});	
		
		mRadioButtonPublicTransport = (RadioButton) findViewById(R.id.routingTypePublicTransport);
		mRadioButtonPublicTransport.setChecked( mRouteType == EGTRouteType.ROUTE_TYPE_PUBLIC_TRANSPORT );
		mRadioButtonPublicTransport.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton aButtonView, boolean aIsChecked) {
				if(aIsChecked == true) {
					mRouteType = EGTRouteType.ROUTE_TYPE_PUBLIC_TRANSPORT;
					mSettings.setRouteType(mRouteType);
				}
			}
		});	
		
		mRadioButtonPedestrian = (RadioButton) findViewById(R.id.routingTypePedestrian);
		mRadioButtonPedestrian.setChecked( mRouteType == EGTRouteType.ROUTE_TYPE_PEDESTRIAN	);
		mRadioButtonPedestrian.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton aButtonView, boolean aIsChecked) {
				if(aIsChecked == true) {
					mRouteType = EGTRouteType.ROUTE_TYPE_PEDESTRIAN	;
					mSettings.setRouteType(mRouteType);
				}
			}
		});
		
		mRadioButtonBicycle = (RadioButton) findViewById(R.id.routingTypeBicycle);
		mRadioButtonBicycle.setChecked(mRouteType == EGTRouteType.ROUTE_TYPE_BICYCLE);
		mRadioButtonBicycle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton aButtonView, boolean aIsChecked) {
				if(aIsChecked == true) {
					mRouteType = EGTRouteType.ROUTE_TYPE_BICYCLE;
					mSettings.setRouteType(mRouteType);
				}
			}
		});	
		
		mRadioButtonBeeline = (RadioButton) findViewById(R.id.routingTypeBeeline);
		mRadioButtonBeeline.setChecked(mRouteType == EGTRouteType.ROUTE_TYPE_BEELINE);
		mRadioButtonBeeline.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton aButtonView, boolean aIsChecked) {
				if(aIsChecked == true) {
					mRouteType = EGTRouteType.ROUTE_TYPE_BEELINE;
					mSettings.setRouteType(mRouteType);
				}
			}
		});	
		
		mRadioButtonTerrain = (RadioButton) findViewById(R.id.routingTypeTerrain);
		// Without advanced terrain the button gets no listener and is greyed and disabled, so the
		// terrain type cannot be chosen from this screen.
		if(mHasAdvancedTerrain == true)
		{
			mRadioButtonTerrain.setChecked(mRouteType == EGTRouteType.ROUTE_TYPE_TERRAIN);
			mRadioButtonTerrain.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() 
			{

				@Override
				public void onCheckedChanged(CompoundButton aButtonView, boolean aIsChecked) 
				{
					if(aIsChecked == true) 
					{
						mRouteType = EGTRouteType.ROUTE_TYPE_TERRAIN;
						mSettings.setRouteType(mRouteType);
					}
				}
			});
		}
		else
		{
			mRadioButtonTerrain.setEnabled(false);
			mRadioButtonTerrain.setClickable(false);
			mRadioButtonTerrain.setTextColor(Color.GRAY);			
		}
		
		LinearLayout layout = (LinearLayout) findViewById(R.id.LinearLayout02);			
		// The base helpers return pixel values, which is why the text sizes below use
		// COMPLEX_UNIT_PX: the system does not rescale them for density or font scale.
		layout.setPadding(getPaddingHorizontal(), 0, getPaddingHorizontal(), 0);		
	
		float textSize = getTextSize();

		title.setPadding(0, getPaddingVertical(), 0, 0);
		title.setTextSize(TypedValue.COMPLEX_UNIT_PX , textSize); 
		group.setPadding(0, getGroupPaddingVertical(), 0, 0);
		mRadioButtonCar.setTextSize(TypedValue.COMPLEX_UNIT_PX , textSize);
		mRadioButtonPublicTransport.setTextSize(TypedValue.COMPLEX_UNIT_PX , textSize);
		mRadioButtonPedestrian.setTextSize(TypedValue.COMPLEX_UNIT_PX , textSize);
		mRadioButtonBicycle.setTextSize(TypedValue.COMPLEX_UNIT_PX , textSize); 
		mRadioButtonBeeline.setTextSize(TypedValue.COMPLEX_UNIT_PX , textSize); 
		mRadioButtonTerrain.setTextSize(TypedValue.COMPLEX_UNIT_PX , textSize); 
		
		mNoticeText = (TextView) findViewById(R.id.routingTypeNotice);
		// The notice uses the smaller hint size rather than the option text size.
		mNoticeText.setTextSize(TypedValue.COMPLEX_UNIT_PX , getHintTextSize());	        
	}

	@Override
	protected void getCurrentSettings() 
	{
		mRouteType = mSettings.getRouteType();
		// A stored terrain type without the terrain data falls back to pedestrian, and the
		// fallback is saved so the settings stop holding a type this screen cannot show.
		if( (mRouteType == EGTRouteType.ROUTE_TYPE_TERRAIN) && (mHasAdvancedTerrain == false) )
		{
			mRouteType = EGTRouteType.ROUTE_TYPE_PEDESTRIAN;
			mSettings.setRouteType(mRouteType);
		}
	}

	@Override
	protected void setValues() 
	{
		// Each button is checked only when it matches mRouteType, so at most one of them ends up
		// checked.
		mRadioButtonCar.setChecked(mRouteType == EGTRouteType.ROUTE_TYPE_CAR);
		mRadioButtonPublicTransport.setChecked(mRouteType == EGTRouteType.ROUTE_TYPE_PUBLIC_TRANSPORT);
		mRadioButtonPedestrian.setChecked(mRouteType == EGTRouteType.ROUTE_TYPE_PEDESTRIAN);
		mRadioButtonBicycle.setChecked(mRouteType == EGTRouteType.ROUTE_TYPE_BICYCLE);
		mRadioButtonBeeline.setChecked(mRouteType == EGTRouteType.ROUTE_TYPE_BEELINE);
		mRadioButtonTerrain.setChecked(mRouteType == EGTRouteType.ROUTE_TYPE_TERRAIN);
	}	
	
    private void startAddons()
    {
		// Hands the add-on manager a fixed page index, with this activity as the context to start
		// from.
		SGTAddOnManager.getInstance(this).startAddonPage(6, this);
    }    
    
	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		MenuInflater inflater = getMenuInflater();
		
		// This replaces the base class's menu, choosing between two menu resources depending on
		// whether the terrain data is present.
		if(mHasAdvancedTerrain == true)
			inflater.inflate(R.menu.settings, menu);
		else
			inflater.inflate(R.menu.settings_base, menu);
		
		return true;		
	}		
	
    
    @Override
	public boolean onOptionsItemSelected(MenuItem item)
    {
		boolean result = true;
		switch (item.getItemId())
		{				
			case R.id.Menu_ShoppingCart:
			{
				startAddons();
				result = true;
				break;
			}	
			// Every other item goes to the base class, which handles the reset item.
			default:
				result = super.onOptionsItemSelected(item);
		}
		return result;
	}
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) 
    {
    	boolean result = false;

    	// When opened from the map, Back returns to the map activity
    	if( keyCode == KeyEvent.KEYCODE_BACK && SGTSettings.getInstance().isTempRoutingSettingsFromMap() )
    	{
    		Intent map = new Intent();
    		// A map id starting with "Google" picks the Google map activity; any other id picks
    		// the default map activity.
    		if(SGTSettings.getInstance().getMapId().startsWith("Google"))
        	{
    			map.setClassName("com.lanvedex.outdoornavigation","com.lanvedex.outdoornavigation.map.google.GTGoogleMapActivity");   	 			
        	}
        	else
        	{
    			map.setClassName("com.lanvedex.outdoornavigation","com.lanvedex.outdoornavigation.map.GTMapActivity");
        	}
    	 			
			startActivity(map);
			// Finishing this screen removes it, so Back pressed in the map does not return here.
			GTSettingsRoutingActivity.this.finish();	    		  
    		result = true;
    	} 
    	else
    	{
    		// When the screen was not opened from the map, or for any other key, the normal key
    		// handling applies.
    		result = super.onKeyDown(keyCode, event);
    	}

    	return result;
    }
}
