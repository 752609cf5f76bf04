/*
 * Shows one on/off toggle with a text label for each of eleven map layers and writes every change
 * straight into the SGTSettings instance. Views and listeners are wired once in onCreate, while
 * onResume sets every toggle from the stored settings, so the screen reflects the current values
 * each time it returns. The downloaded-maps row is hidden when the database handler reports no
 * advanced offline maps. The back key leaves this screen by starting a map activity chosen from
 * the stored map id.
 */
package com.lanvedex.outdoornavigation.map;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.lanvedex.outdoornavigation.R;
import com.lanvedex.outdoornavigation.common.AGTActivity;
import com.lanvedex.outdoornavigation.common.SGTSettings;
import com.lanvedex.outdoornavigation.cprovider.GTDBaseHandler;

public class GTLayersMapActivity extends AGTActivity {
    /**
     * Eleven toggle and label pairs, one per layer; initViews binds each pair and init sets each
     * toggle from settings.
     */
    ToggleButton mToggleButtonRoute;
    ToggleButton mToggleButtonMyPois;
    ToggleButton mToggleButtonMyPhotos;
    ToggleButton mToggleButtonTracks;
    ToggleButton mToggleButtonImportedPois;
    ToggleButton mToggleButtonWikiPois;
    ToggleButton mToggleButtonAddressSearchResult;
    ToggleButton mToggleButtonTraffic;
    ToggleButton mToggleButtonWeather;
    ToggleButton mToggleButtonClouds;
    ToggleButton mToggleButtonDownloadedMaps;
    
    TextView mTextViewRoute;
    TextView mTextViewMyPois;
    TextView mTextViewMyPhotos;
    TextView mTextViewTracks;
    TextView mTextViewImportedPois;
    TextView mTextViewWikiPois;
    TextView mTextViewAddressSearchResult;
    TextView mTextViewTraffic;
    TextView mTextViewWeather;
    TextView mTextViewClouds;
    TextView mTextViewDownloadedMaps;

    /**
     * Fetched once when the activity object is built, then shared by every listener and by init.
     */
    SGTSettings mSettings = SGTSettings.getInstance();
        
    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature must come before setContentView, because Android rejects it once
        // content has been added. The layout and all listeners are in place before the base class
        // onCreate runs.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.layers_map_tab);

        initViews();

        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        // Settings are re-read on every resume, so values changed elsewhere while this tab was in
        // the background show up here.
        init();
        super.onResume();
    }

    private void initViews() {
        mTextViewRoute = (TextView) findViewById(R.id.textViewRoute);
        mToggleButtonRoute = (ToggleButton) findViewById(R.id.toggleButtonRoute);
        // Each listener runs on a user tap and also on any setChecked in init that changes the
        // state. It rewrites the label and stores the new value, so the setting follows the toggle
        // at once with no separate save step. The other ten pairs below follow the same pattern.
        mToggleButtonRoute.setOnCheckedChangeListener(new ToggleButton.OnCheckedChangeListener(){

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mTextViewRoute.setText(getOnOffString(GTLayersMapActivity.this, isChecked));
                mSettings.setLayersRoute(isChecked);
            }
        });

        mTextViewMyPois = (TextView) findViewById(R.id.textViewMyPois);
        mToggleButtonMyPois = (ToggleButton) findViewById(R.id.toggleButtonMyPois);
        mToggleButtonMyPois.setOnCheckedChangeListener(new ToggleButton.OnCheckedChangeListener(){

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mTextViewMyPois.setText(getOnOffString(GTLayersMapActivity.this, isChecked));
                mSettings.setLayersMyPois(isChecked);
            }
        });

        mTextViewMyPhotos = (TextView) findViewById(R.id.textViewMyPhotos);
        mToggleButtonMyPhotos = (ToggleButton) findViewById(R.id.toggleButtonMyPhotos);
        mToggleButtonMyPhotos.setOnCheckedChangeListener(new ToggleButton.OnCheckedChangeListener(){

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mTextViewMyPhotos.setText(getOnOffString(GTLayersMapActivity.this, isChecked));
                mSettings.setLayersMyPhotos(isChecked);
            }
        });

        mTextViewTracks = (TextView) findViewById(R.id.textViewTracks);
        mToggleButtonTracks = (ToggleButton) findViewById(R.id.toggleButtonTracks);
        mToggleButtonTracks.setOnCheckedChangeListener(new ToggleButton.OnCheckedChangeListener(){

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mTextViewTracks.setText(getOnOffString(GTLayersMapActivity.this, isChecked));
                mSettings.setLayersTracks(isChecked);
            }
        });
        
        
        mTextViewImportedPois = (TextView) findViewById(R.id.textViewImportedPois);
        mToggleButtonImportedPois = (ToggleButton) findViewById(R.id.toggleButtonImportedPois);
        mToggleButtonImportedPois.setOnCheckedChangeListener(new ToggleButton.OnCheckedChangeListener(){

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mTextViewImportedPois.setText(getOnOffString(GTLayersMapActivity.this, isChecked));
                mSettings.setLayersImportedPois(isChecked);
            }
        });
        
        
        mTextViewWikiPois = (TextView) findViewById(R.id.textViewWikiPois);
        mToggleButtonWikiPois = (ToggleButton) findViewById(R.id.toggleButtonWiki);
        mToggleButtonWikiPois.setOnCheckedChangeListener(new ToggleButton.OnCheckedChangeListener(){

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mTextViewWikiPois.setText(getOnOffString(GTLayersMapActivity.this, isChecked));
                mSettings.setLayersWikiPois(isChecked);
            }
        });

        mTextViewAddressSearchResult = (TextView) findViewById(R.id.textViewAddressSearchResult);
        mToggleButtonAddressSearchResult = (ToggleButton) findViewById(R.id.toggleButtonAddressSearchResult);
        mToggleButtonAddressSearchResult.setOnCheckedChangeListener(new ToggleButton.OnCheckedChangeListener(){

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mTextViewAddressSearchResult.setText(getOnOffString(GTLayersMapActivity.this, isChecked));
                mSettings.setLayersAddressSearchResult(isChecked);
            }
        });

        mTextViewTraffic = (TextView) findViewById(R.id.textViewTraffic);
        mToggleButtonTraffic = (ToggleButton) findViewById(R.id.toggleButtonTraffic);
        mToggleButtonTraffic.setOnCheckedChangeListener(new ToggleButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mTextViewTraffic.setText(getOnOffString(GTLayersMapActivity.this, isChecked));
                mSettings.setLayersTraffic(isChecked);
            }
        });
        
        mTextViewWeather = (TextView) findViewById(R.id.textViewWeather);
        mToggleButtonWeather = (ToggleButton) findViewById(R.id.toggleButtonWeather);
        mToggleButtonWeather.setOnCheckedChangeListener(new ToggleButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mTextViewWeather.setText(getOnOffString(GTLayersMapActivity.this, isChecked));
                mSettings.setLayersWeather(isChecked);
            }
        });
        
        mTextViewClouds = (TextView) findViewById(R.id.textViewClouds);
        mToggleButtonClouds = (ToggleButton) findViewById(R.id.toggleButtonClouds);
        mToggleButtonClouds.setOnCheckedChangeListener(new ToggleButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mTextViewClouds.setText(getOnOffString(GTLayersMapActivity.this, isChecked));
                mSettings.setLayersClouds(isChecked);
            }
        });

        mTextViewDownloadedMaps = (TextView) findViewById(R.id.textViewDownloadedMaps);
        mToggleButtonDownloadedMaps = (ToggleButton) findViewById(R.id.toggleButtonDownloadedMaps);
        mToggleButtonDownloadedMaps.setOnCheckedChangeListener(new ToggleButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mTextViewDownloadedMaps.setText(getOnOffString(GTLayersMapActivity.this, isChecked));
                mSettings.setLayersDownloadedMaps(isChecked);
            }
        });
        
        // If no advanced offline maps are found, the downloaded-maps toggle, its state label and
        // its caption are hidden. INVISIBLE keeps their space in the layout. The listener stays
        // attached, so init still sets the hidden toggle and can still write its setting.
        GTDBaseHandler dbh = new GTDBaseHandler(this);
        boolean offlineMapsAvailable = dbh.checkAdvancedOfflineMaps(this);
        if(!offlineMapsAvailable){
            mTextViewDownloadedMaps.setVisibility(View.INVISIBLE);
            mToggleButtonDownloadedMaps.setVisibility(View.INVISIBLE);
            TextView textViewDownloadedMapsLabel = (TextView) findViewById(R.id.textViewDownloadedMapsLabel);
            textViewDownloadedMapsLabel.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * setChecked calls the listener only when the checked state actually changes. A toggle already
     * matching its setting (Off) keeps the layout's Off label, and no setting is written back.
     */
    private void init() {
        // All values are read before any toggle is set. A setChecked that changes a toggle fires
        // its listener, which writes that same value back and refreshes the label.
        boolean isRoute = mSettings.isLayersRoute();
        boolean isMyPois = mSettings.isLayersMyPois();
        boolean isMyPhotos = mSettings.isLayersMyPhotos();
        boolean isTracks = mSettings.isLayersTracks();
        boolean isImportedPois = mSettings.isLayersImportedPois();
        boolean isWikiPois = mSettings.isLayersWikiPois();
        boolean isAddressSearch = mSettings.isLayersAddressSearchResult();
        boolean isTraffic = mSettings.isLayersTraffic();
        boolean isWeather = mSettings.isLayersWeather();
        boolean isClouds = mSettings.isLayersClouds();
        boolean isDownloadedMaps = mSettings.isLayersDownloadedMaps();

        mToggleButtonRoute.setChecked(isRoute);
        mToggleButtonMyPois.setChecked(isMyPois);
        mToggleButtonMyPhotos.setChecked(isMyPhotos);
        mToggleButtonTracks.setChecked(isTracks);
        mToggleButtonImportedPois.setChecked(isImportedPois);
        mToggleButtonWikiPois.setChecked(isWikiPois);
        mToggleButtonAddressSearchResult.setChecked(isAddressSearch);
        mToggleButtonTraffic.setChecked(isTraffic);
        mToggleButtonWeather.setChecked(isWeather);
        mToggleButtonClouds.setChecked(isClouds);
        mToggleButtonDownloadedMaps.setChecked(isDownloadedMaps);
    }
    
    /**
     * Static so the anonymous listeners can call it with GTLayersMapActivity.this as the Context;
     * true gives the On string and false the Off string.
     */
    private static String getOnOffString(Context aContext, boolean aSwitched){
        return aContext.getString(aSwitched ? R.string.map_layers_on : R.string.map_layers_off);
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the back key is handled here; every other key goes to the base class.
        boolean eventCaught = false;
        switch(keyCode){
            case KeyEvent.KEYCODE_BACK:
                eventCaught = true;
                Intent intent = new Intent();
                // A map id beginning with "Google" (case-sensitive) opens the Google map activity,
                // and any other id opens GTMapActivity. Both are named by class string, so
                // renaming either class breaks this at run time, not at compile time.
                if(SGTSettings.getInstance().getMapId().startsWith("Google")){
                    intent.setClassName("com.lanvedex.outdoornavigation", "com.lanvedex.outdoornavigation.map.google.GTGoogleMapActivity");
                }
                else{
                    intent.setClassName("com.lanvedex.outdoornavigation", "com.lanvedex.outdoornavigation.map.GTMapActivity");
                }
                startActivity(intent);
                // finish runs after startActivity, so this screen closes once the map activity has
                // been started.
                finish();
                break;
        }
        // Returns true when back was consumed; otherwise it returns whatever the base class
        // reports.
        return eventCaught ? eventCaught : super.onKeyDown(keyCode, event);
    }

}
