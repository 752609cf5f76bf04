/*
 * Builds and runs a two-level animated launcher menu. onResume turns each button into a
 * GTMainMenuButton record holding view ids, a size, a pixel position, a target intent and its
 * animations, then passes the list to displayMenuLevel. The position comes from the display's
 * width and height and the label's width. displayMenuLevel shows the buttons of one level and
 * wires their listeners. Tapping trip tools on level 0 slides it to the center, and the end of
 * that slide opens level 1; the center button or the back key returns to level 0. onCreate runs
 * before the first onResume: it picks button sizes, loads saved tracks behind a progress dialog
 * and runs the startup checks, while mCurrentMenuLevel, mIsAnimationInProgress and mMenuButtons
 * carry the state that the menu steps share.
 */
package com.lanvedex.outdoornavigation.mainmenu;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanvedex.outdoornavigation.GTMain;
import com.lanvedex.outdoornavigation.R;
import com.lanvedex.outdoornavigation.addons.GTAddOnActivity;
import com.lanvedex.outdoornavigation.common.AGTActivity;
import com.lanvedex.outdoornavigation.common.EGTScreenType;
import com.lanvedex.outdoornavigation.common.SGTSettings;
import com.lanvedex.outdoornavigation.common.SGTUtils;
import com.lanvedex.outdoornavigation.cprovider.GTDBaseHandler;
import com.lanvedex.outdoornavigation.track.SGTTrackManager;

import java.util.ArrayList;
import java.util.List;


/**
 * Displays the main activity from which you can select all other activities
 */
public class GTMainMenuActivity extends AGTActivity
{
    // some constants
    private static final int MENU_BUTTON_SIZE_SMALL_IN_DP   = 80;
    private static final int MENU_BUTTON_SIZE_SMALL_IN_DP_600x976 = 120;
    /**
     * Chosen in onCreate from the screen type together with the big size below; onResume gives
     * each button one of these two fields, so onCreate must have set them first.
     */
    private int mMENU_BUTTON_SIZE_SMALL_IN_DP = MENU_BUTTON_SIZE_SMALL_IN_DP;
    private static final int MENU_BUTTON_SIZE_BIG_IN_DP     = 110;
    private static final int MENU_BUTTON_SIZE_BIG_IN_DP_600x976     = 165;
    private int mMENU_BUTTON_SIZE_BIG_IN_DP = MENU_BUTTON_SIZE_BIG_IN_DP;
    /**
     * Extra dip gap above the square menu band; getPositionY adds it to every vertical position
     * and uses it in both of its clamps.
     */
    private static final int MENU_TOP_MARGIN_IN_DP          = 100;
    
    /**
     * Length of most fades and slides; the level-1 buttons use a third of it, which is 500 / 3 =
     * 166 ms in integer arithmetic.
     */
    private static final int ANIMATION_DURATION_IN_MILIS 			= 500;

    /**
     * Positions are fractions marking the button's center: X is a fraction of the display width,
     * and Y is a fraction of a square band whose side is also the display width. getPositionX and
     * getPositionY then clamp them so the button stays inside, so 1.0 on X puts a button flush
     * against the right edge.
     */
    private static final float TRIP_TOOLS_BUTTON_POS_X        = 0.0f;
    private static final float TRIP_TOOLS_BUTTON_POS_X_600x976        = 0.2f;
    private static final float TRIP_TOOLS_BUTTON_POS_Y        = 0.28f;
    private static final float TRIP_COMP_TOOLS_BUTTON_POS_X   = 0.51f;
    private static final float TRIP_COMP_TOOLS_BUTTON_POS_Y   = 0.0f;
    private static final float TRIP_SPEEDOMETER_BUTTON_POS_X  = 0.15f;
    private static final float TRIP_SPEEDOMETER_BUTTON_POS_Y  = 0.7f;
    private static final float TRIP_GRAPH_BUTTON_POS_X        = 0.8f;
    private static final float TRIP_GRAPH_BUTTON_POS_Y        = 0.9f;
    private static final float SETTINGS_BUTTON_POS_X          = 0.15f;
    private static final float SETTINGS_BUTTON_POS_X_600x976          = 0.2f;
    private static final float SETTINGS_BUTTON_POS_Y          = 0.7f;
    private static final float MAP_BUTTON_X                   = 0.75f;
    private static final float MAP_BUTTON_Y                   = 0.07f;
    private static final float TRIPMANAGER_BUTTON_POS_X       = 0.67f;
    private static final float TRIPMANAGER_BUTTON_POS_Y       = 1.0f;
    private static final float COMPASS_BUTTON_POS_X           = 1.0f;
    private static final float COMPASS_BUTTON_POS_X_600x976           = 0.85f;
    private static final float COMPASS_BUTTON_POS_Y           = 0.52f;
    private static final float ADDONS_BUTTON_POS_X            = 0.4f;
    private static final float ADDONS_BUTTON_POS_Y            = 1.0f;
    private static final float SOS_BUTTON_POS_X               = 0.45f;
    private static final float SOS_BUTTON_POS_Y               = 0.0f;
    /**
     * Background image ids indexed by menu level, so displayMenuLevel accepts only 0 and 1; any
     * other level would index past the array.
     */
    private static int[] mMenuLevelBackgrounds = { R.id.main_menu_level0_background, R.id.main_menu_level1_background };
    
    /**
     * Read for width and height by every position helper; it is set in onCreate, before onResume
     * needs it.
     */
    private Display mDisplay;
    /**
     * Set true by the start listeners of the trip tools slide and of the center button's timer. It
     * is cleared when they end and at the end of displayMenuLevel, and while it is true the click
     * handler ignores every tap.
     */
    private boolean mIsAnimationInProgress;
    /**
     * Exists only while onResume builds the buttons: it is created at the start, nulled at the
     * end, and used by getPositionByPercentX to measure labels.
     */
    private Paint mPaint;

    /**
     * 0 for the main ring of buttons, 1 for the trip tools submenu. It is written at the end of
     * displayMenuLevel and reset to 0 at the start of onResume, and read by the click handler and
     * the back key.
     */
    private int mCurrentMenuLevel;
    /**
     * Rebuilt on every onResume; the order in which buttons are added is the order in which the
     * click handler visits them.
     */
    private List<GTMainMenuButton> mMenuButtons;
    
    /**
     * Filled in onCreate; density turns dip into pixels throughout, and scaledDensity turns sp
     * into pixels for the forced 24sp labels.
     */
    private DisplayMetrics mMetrics = new DisplayMetrics();

    /**
     * Left edge that centers a square of the given dip size horizontally. Example: width 480 and
     * density 1.5 make 110 dip into 165 px, so 480 / 2 - 82.5 = 157.5, truncated to 157.
     */
    int getCenterX(final int aSizeInDip)
    {
        return (int) ((mDisplay.getWidth() / 2) - ((aSizeInDip * mMetrics.density) / 2));
    }

    /**
     * Top edge of a square at the middle of the band, pushed down by a thirtieth of the display
     * width, which adds 16 px when the width is 480. The center button is placed here and the trip
     * tools slide ends here, so both depend on this one formula.
     */
    int getCenterY(final int aSizeInDip)
    {
        return (int) (getPositionY(0.5f, (int) (aSizeInDip * mMetrics.density)) + (mDisplay.getWidth()/30));
    }

    /**
     * Left edge for a button from its percentPosX, using the wider of the rendered label and the
     * icon, so the clamp in getPositionX also keeps a long label on screen. It needs mPaint, so it
     * only works inside onResume, and on 600x976 screens it also changes the label's text size.
     */
    int getPositionByPercentX(final GTMainMenuButton aButton)
    {
    	TextView textView = (TextView)findViewById(aButton.textViewId);
    	
    	float textSize;
    	EGTScreenType screenType = SGTSettings.getInstance().getScreenType();
     	// On 600x976 screens the label is forced to 24sp here, and its pixel size is computed from
     	// scaledDensity directly, so the measured width matches the text as it is displayed.
     	if(screenType == EGTScreenType.SCREEN_TYPE_600x976)
     	{
     		textSize = 24f * mMetrics.scaledDensity;
     		textView.setTextSize(24f);
     	}
     	else
     	{
     		textSize = textView.getTextSize();
     	}
    	
    	mPaint.setTextSize(textSize);
		String str = textView.getText().toString();
		
		Rect bound = new Rect();
		// ask the paint for the bounding rect if it were to draw this
		// text.
		mPaint.getTextBounds(str, 0, str.length(), bound);
		// Tight width of the label's glyphs; the TextView's padding is not included.
		int textWidth = bound.width();
		
    	int buttonWidth = (int) (aButton.sizeInDip * mMetrics.density);  	
        // Example: a 120 px label over a 110 dip icon at density 1.5 (165 px) gives 165; a 200 px
        // label gives 200.
        int width = Math.max(textWidth, buttonWidth);
        return getPositionX(aButton.percentPosX, width);
    }

    int getPositionByPercentY(final GTMainMenuButton aButton)
    {
        return getPositionY(aButton.percentPosY, (int) (aButton.sizeInDip * mMetrics.density));
    }

    /**
     * Top edge for an item of the given pixel height at a fraction of a square band one display
     * width tall. The band sits below the top margin and is centered vertically in the space left
     * after reserving 25 dip for the status bar and 20 dip at the bottom, and the result is
     * clamped so the item stays inside the band.
     */
    int getPositionY(final float aPercent, final int aSizeInPx)
    {
        float notifBarHeightInDip = 25;
        float bottomSpace = 20;

        float maxHeight = mDisplay.getWidth();
        // Example: on a 480x800 display at density 1.5 this is (800 - 480 - 145 * 1.5) / 2 = 51.25
        // px.
        float topSpace = (mDisplay.getHeight() - maxHeight - (MENU_TOP_MARGIN_IN_DP + notifBarHeightInDip + bottomSpace) * mMetrics.density) / 2;

        // On screens too short for the band plus the reserves, the band starts right at the top
        // instead of above it.
        if (topSpace < 0)
        {
            topSpace = 0;
        }

        // Continuing the example with 0.5 and 165 px: 51.25 + 240 + 150 - 82 = 359.25, returned as
        // 359; aSizeInPx / 2 is integer division.
        float result = topSpace + maxHeight * aPercent + (MENU_TOP_MARGIN_IN_DP * mMetrics.density) - aSizeInPx / 2;

        // Lower clamp: the item never starts above the band's top, which is 201.25 px in the
        // example.
        if (result < topSpace + MENU_TOP_MARGIN_IN_DP * mMetrics.density)
        {
            result = topSpace + MENU_TOP_MARGIN_IN_DP * mMetrics.density;
        }

        // Upper clamp: the item's bottom never passes the band's bottom, which puts its top at no
        // more than 516.25 px for 165 px in the example.
        if (result > topSpace + maxHeight + MENU_TOP_MARGIN_IN_DP * mMetrics.density - aSizeInPx)
        {
            result = topSpace + maxHeight + MENU_TOP_MARGIN_IN_DP * mMetrics.density - aSizeInPx;
        }

        return (int) result;
    }

    /**
     * Left edge for an item of the given pixel width centered at a fraction of the display width,
     * clamped into the screen. Example: with width 480 and 120 px, 0.0 gives -60, clamped to 0,
     * and 1.0 gives 420, clamped to 360.
     */
    int getPositionX(final float aPercent, final int aSizeInPx)
    {
    	float result = mDisplay.getWidth() * aPercent;
        
    	result -= (aSizeInPx / 2);

        if (result < 0)
        {
            result = 0;
        }

        if (result > mDisplay.getWidth() - aSizeInPx)
        {
            result = mDisplay.getWidth() - aSizeInPx;
        }

        return (int) result;
    }

    /**
     * Shows one menu level: it fades in that level's background, hides the other background, lays
     * out and animates the level's buttons, hides every other button and attaches fresh listeners.
     * It is called by the click handler to return to level 0 and by the end of the trip tools
     * slide to open level 1.
     */
    void displayMenuLevel(final int aLevelId)
    {
    	ImageView backgroundToDisplay = (ImageView) findViewById(mMenuLevelBackgrounds[aLevelId]);
    	// The background is a square one display width on each side, matching the band the buttons
    	// are placed in.
    	RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(mDisplay.getWidth(), mDisplay.getWidth());
    	
    	// getPositionY(0.5, width) for a square one band tall equals the band's top. Level 0
    	// raises its background by a fixed 24 or 36 px depending on screen type, and level 1 uses
    	// the top as it is.
    	if(aLevelId == 0)
    	{
            EGTScreenType screenType = SGTSettings.getInstance().getScreenType();
            switch (screenType)
            {
                case SCREEN_TYPE_320x480:
        	        lp.setMargins(0, getPositionY(0.5f, (int) mDisplay.getWidth()) - 24, 0, 0);
                    break;
                default:
        	        lp.setMargins(0, getPositionY(0.5f, (int) mDisplay.getWidth()) - 36, 0, 0);
                    break;
            }
    	}
    	else
    		lp.setMargins(0, getPositionY(0.5f, (int) mDisplay.getWidth()), 0, 0);
    	backgroundToDisplay.setLayoutParams(lp);
        backgroundToDisplay.setVisibility(View.VISIBLE);
        
        Animation backgroundFadeIn = new AlphaAnimation(0.0f, 1.0f);
        backgroundFadeIn.setDuration(ANIMATION_DURATION_IN_MILIS);
        backgroundFadeIn.setFillEnabled(true);
        backgroundFadeIn.setFillAfter(true);

        backgroundToDisplay.startAnimation(backgroundFadeIn);
        
        // Hiding the other background and clearing its animation stops a fill-after fade from the
        // last switch from still applying to it.
        for (int i = 0; i < mMenuLevelBackgrounds.length; i++)
        {
        	if(i != aLevelId)
        	{
        		ImageView backgroundToHide = (ImageView) findViewById(mMenuLevelBackgrounds[i]);
        		backgroundToHide.setVisibility(View.GONE);
        		backgroundToHide.clearAnimation();
        	}
        }
        
        // Each record's menuLevelId decides whether it is shown; buttons of other levels become
        // GONE with their animation cleared.
        for (GTMainMenuButton menuButton: mMenuButtons)
        {
            final View containerView = findViewById(menuButton.containerViewId);
            final View buttonView = findViewById(menuButton.buttonViewId);
            
        	if (menuButton.menuLevelId == aLevelId)
        	{		                
            	// The icon's parent must be a LinearLayout and the container's parent a
            	// RelativeLayout, matching the LayoutParams types used. Here the icon gets its
            	// nominal size back, undoing any shrink the touch listener left behind.
            	LinearLayout.LayoutParams blp = new LinearLayout.LayoutParams(
            			(int)(menuButton.sizeInDip * mMetrics.density), 
            			(int)(menuButton.sizeInDip * mMetrics.density));
            	
            	buttonView.setLayoutParams(blp);

                RelativeLayout.LayoutParams clp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
                // The container wraps both icon and label and is placed by absolute margins from
                // the posX and posY computed in onResume.
                clp.setMargins(menuButton.posX, menuButton.posY, 0, 0);
            	
                containerView.setLayoutParams(clp);
                
            	// The tag carries the button id so the touch listener can find this button's
            	// record when the press ends.
            	buttonView.setTag(new Integer(menuButton.buttonViewId));
            	containerView.setVisibility(View.VISIBLE);
            	
                // The first showing of level 0 (current level still 0, as onResume resets it) uses
                // the staggered fade-ins. Returning from level 1 uses appearAnim, which for trip
                // tools slides it back from the center.
                if (aLevelId==0 && mCurrentMenuLevel==0)
                {
                    if (menuButton.initialAppearAnim != null)
                    {
                        containerView.startAnimation(menuButton.initialAppearAnim);
                    }
                }
                else
                {
                    if (menuButton.appearAnim != null)
                    {
                        containerView.startAnimation(menuButton.appearAnim);
                    }
                }

                // Each call replaces the previous listener. It walks mMenuButtons in order: the
                // tapped record starts its intent and click animation, and every other visible
                // container plays its disappear animation and becomes GONE. Example: tapping trip
                // tools on level 0 slides it to the center and fades out the six other level-0
                // buttons, while the level-1 containers are already GONE and are skipped.
                buttonView.setOnClickListener(
                        new View.OnClickListener()
                        {
                            @Override
                            public void onClick(View v)
                            {
                                Log.d("MENU", "Animation status: "+mIsAnimationInProgress);
                                if (mIsAnimationInProgress==false)
                                {
                                    for (GTMainMenuButton menubutton: mMenuButtons)
                                    {
                                        // ignore a click on the trip tools button when it is not on the current level
                                        if (menubutton.disAppearAnim != null &&
                                                menubutton.buttonViewId == R.id.main_menu_trip_tools &&
                                                R.id.main_menu_trip_tools == v.getId() &&
                                                menubutton.menuLevelId != mCurrentMenuLevel)
                                        {
                                            return;
                                        }

                                        // A tap on the center button returns to level 0. Records
                                        // visited before it are level-0 buttons that are already
                                        // GONE, and records after it are made GONE by this
                                        // displayMenuLevel(0) call, so the loop hides nothing
                                        // more.
                                        if (menubutton.disAppearAnim != null &&
                                                menubutton.buttonViewId == R.id.main_menu_trip_tools_center &&
                                                R.id.main_menu_trip_tools_center == v.getId())
                                        {
                                            displayMenuLevel(0);
                                        }
                                        else
                                        {
                                            if (v.getId()==menubutton.buttonViewId)
                                            {
                                                // Trip tools and the center button have no intent,
                                                // so tapping them only animates.
                                                if (menubutton.intent != null)
                                                {
                                                    startActivity(menubutton.intent);
                                                }

                                                if (menubutton.clickAnim != null)
                                                {
                                                    GTMainMenuActivity.this.findViewById(menubutton.containerViewId).startAnimation(menubutton.clickAnim);
                                                }
                                            }
                                            else
                                            {
                                                View button = GTMainMenuActivity.this.findViewById(menubutton.containerViewId);
                                                if (button.getVisibility()!=View.GONE)
                                                {
                                                    if (menubutton.disAppearAnim != null)
                                                    {
                                                        button.startAnimation(menubutton.disAppearAnim);
                                                    }
                                                    button.setVisibility(View.GONE);
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                );

                // Gives press feedback by resizing the icon; it returns false so the click
                // listener still receives the tap.
                buttonView.setOnTouchListener(new View.OnTouchListener()
                {

					@Override
					public boolean onTouch(View v, MotionEvent event) {
							
						int eventaction = event.getAction();
						
						if (eventaction == MotionEvent.ACTION_DOWN)
						{
							// Example: a 165 px icon becomes 132 px with 16 px margins on each
							// side (165 * 0.2 / 2 = 16.5, truncated), which keeps its center in
							// place.
							float shrinkRatio = 0.8f;
							
							// shrink button when it's pressed to make pressing animation
							LinearLayout.LayoutParams blp = new LinearLayout.LayoutParams(
									(int)(v.getWidth()*shrinkRatio),
									(int)(v.getHeight()*shrinkRatio));
							blp.setMargins(
									(int)((v.getWidth()*(1-shrinkRatio))/2), 
									(int)((v.getHeight()*(1-shrinkRatio))/2),
									(int)((v.getWidth()*(1-shrinkRatio))/2),
									(int)((v.getHeight()*(1-shrinkRatio))/2));
							
			            	v.setLayoutParams(blp);		
						}
						else if (eventaction == MotionEvent.ACTION_UP || 
								 eventaction == MotionEvent.ACTION_CANCEL || 
								 eventaction == MotionEvent.ACTION_OUTSIDE)
						{
					        // Restores the nominal size from the record whose button id matches
					        // the tag set in displayMenuLevel.
					        for (GTMainMenuButton button: mMenuButtons)
					        {
					        	if(v.getTag().equals(new Integer(button.buttonViewId)))
					        	{
					            	LinearLayout.LayoutParams blp = new LinearLayout.LayoutParams(
					            			(int)(button.sizeInDip * mMetrics.density), 
					            			(int)(button.sizeInDip * mMetrics.density));
					            	
					            	v.setLayoutParams(blp);
					        	}
					        }
						}
						
						return false;
					}
                });
            }
             else
        	 {
            	 containerView.setVisibility(View.GONE);
            	 containerView.clearAnimation();
        	 }
        }
        // Set only after the loop, because the choice between initial and return animations above
        // must still see the previous level.
        mCurrentMenuLevel = aLevelId;
        mIsAnimationInProgress = false;
    }

    /**
     * Picks button sizes for the screen type, reads display metrics, loads saved tracks behind a
     * progress dialog and runs the startup checks; the menu itself is built in onResume, which
     * follows.
     */
    @Override
    public void onCreate(final Bundle aSavedInstanceState)
    {
        super.onCreate(aSavedInstanceState);

        // Android requires requestWindowFeature before setContentView and throws otherwise.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.main);
        EGTScreenType screenType = SGTSettings.getInstance().getScreenType();
        boolean isScreen600x976 = screenType == EGTScreenType.SCREEN_TYPE_600x976;
        mMENU_BUTTON_SIZE_BIG_IN_DP = isScreen600x976 ? MENU_BUTTON_SIZE_BIG_IN_DP_600x976 : MENU_BUTTON_SIZE_BIG_IN_DP;
        mMENU_BUTTON_SIZE_SMALL_IN_DP = isScreen600x976 ? MENU_BUTTON_SIZE_SMALL_IN_DP_600x976 : MENU_BUTTON_SIZE_SMALL_IN_DP;

        getWindowManager().getDefaultDisplay().getMetrics(mMetrics);
        	
        mDisplay = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        
        ImageView view = (ImageView) findViewById(R.id.logo);

        // The saved tracks are read in the background; the dialog shows the bytes read so far.
        final ProgressDialog loadDialog = new ProgressDialog(this);
        loadDialog.setMessage(getText(R.string.Load_Tracks));
        loadDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        loadDialog.setCancelable(false);
        loadDialog.show();
        // The Handler is created on the main thread, so handleMessage runs there and may update
        // the dialog. Because the dialog cannot be cancelled, only the finished message removes
        // it.
        SGTTrackManager.getInstance().startLoadTracks(new Handler() {
            @Override
            public void handleMessage(Message aMsg) {
                if (aMsg.what == SGTTrackManager.mMsgLoadTracksMax) {
                    // Byte lengths arrive as longs and are narrowed to int for the dialog.
                    loadDialog.setMax((int) aMsg.getData().getLong(SGTTrackManager.mMsgMaxLength));
                } else if (aMsg.what == SGTTrackManager.mMsgLoadTracksIncrease) {
                    loadDialog.setProgress((int) aMsg.getData().getLong(SGTTrackManager.mMsgActLength));
                } else if (aMsg.what == SGTTrackManager.mMsgLoadTracksFinished) {
                    loadDialog.dismiss();
                }
            }
        });

        // Each check may open its own dialog; dialogs do not block, so several can stack on top of
        // each other.
        checkExpiration();
        checkSDCard();
        checkAccessLocation();
        checkProVersion();
    }

    /**
     * Rebuilds the whole menu each time the activity returns to the foreground. It queries which
     * features are unlocked, swaps locked buttons to their buy images, creates every button record
     * with position, target and animations, and shows level 0, which also brings back buttons
     * hidden by the last tap.
     */
    @Override
    public void onResume()
    {
        // Created first because getPositionByPercentX measures labels with it.
        mPaint = new Paint();
        GTDBaseHandler dbh = new GTDBaseHandler(this);
        
        boolean compassAvailable = dbh.checkCompass(this);
        boolean advancedChartsAvailable = dbh.checkAdvancedCharts(this);
        boolean advancedShareAvailable = dbh.checkAdvancedShare(this);
        boolean advancedSosAvailable = dbh.checkAdvancedSOS(this);
        boolean speedoMeterAvailable = dbh.checkSpeedoMeter(this);
        boolean terrainIntelligenceAvailable = dbh.checkAdvancedTerrain(this);
        boolean offlineMapsAvailable = dbh.checkAdvancedOfflineMaps(this);
        
        dbh.checkViewSonicUpgrade(this);

        // Add-ons count as complete only when these six flags all hold; offline maps affect only
        // the map button.
        boolean everythingAvailable = (compassAvailable&&advancedChartsAvailable&&advancedShareAvailable&&advancedSosAvailable&&
        							   speedoMeterAvailable&&terrainIntelligenceAvailable);
        // Trip tools need both charts and speedometer; the map needs both terrain and offline
        // maps.
        boolean tripToolsAvailable = (advancedChartsAvailable&&speedoMeterAvailable);
        boolean mapAvailable = (terrainIntelligenceAvailable&&offlineMapsAvailable);
        
        //compass
        if(compassAvailable == false)
        {
        	// A locked feature only gets a different image; the button keeps the target that is
        	// set further below.
        	ImageButton btnCompass = (ImageButton)findViewById(R.id.main_menu_compass);
        	btnCompass.setImageResource(R.drawable.main_compass_buy);
        }
        
    	//charts, trip tools
        if(advancedChartsAvailable == false)
        {
        	ImageButton btnCharts = (ImageButton)findViewById(R.id.main_menu_graph);
        	btnCharts.setImageResource(R.drawable.main_graph_buy);
         }
         
         //sharing, trip manager
         if(advancedShareAvailable == false)
         {
         	ImageButton btnShare = (ImageButton)findViewById(R.id.main_menu_tripmanager);
             btnShare.setImageResource(R.drawable.main_trip_manager_buy);
         }
         
         //sos
         if(advancedSosAvailable == false)
         {
         	ImageButton btnSos = (ImageButton)findViewById(R.id.main_menu_sos);
         	btnSos.setImageResource(R.drawable.main_sos_buy);
         }
         
         //speedometer
         if(speedoMeterAvailable == false)
         {
         	ImageButton btnSpeedoMeter = (ImageButton)findViewById(R.id.main_menu_speedometer);
         	btnSpeedoMeter.setImageResource(R.drawable.main_speedometer_buy);
         }
         
         //map
         if(mapAvailable == false)
         {
         	ImageButton btnMap = (ImageButton)findViewById(R.id.main_menu_map);
         	btnMap.setImageResource(R.drawable.main_map_buy);
         }
         
         //add ons
         if(everythingAvailable == false)
         {
         	ImageButton btnAddOns = (ImageButton)findViewById(R.id.main_menu_addons);
         	btnAddOns.setImageResource(R.drawable.main_addons_buy);
         }
         
         //trip tools
         if(tripToolsAvailable == false)
         {
         	// Both trip tools buttons, the ring button and the center one, change together.
         	ImageButton btnTripTools = (ImageButton)findViewById(R.id.main_menu_trip_tools);
         	btnTripTools.setImageResource(R.drawable.main_trip_tools_buy);
         	
         	ImageButton btnTripToolsCenter = (ImageButton)findViewById(R.id.main_menu_trip_tools_center);
         	btnTripToolsCenter.setImageResource(R.drawable.main_trip_tools_buy);
         }

        // Starting at 0 makes displayMenuLevel(0) at the end use the initial fade-ins.
        mCurrentMenuLevel = 0;
        mMenuButtons = new ArrayList<GTMainMenuButton>();

        // animations
        Animation fadeOut = new AlphaAnimation(1.0f, 0.0f);
        // This one fade-out instance is shared as the disappear animation of every level-0 button.
        fadeOut.setDuration(ANIMATION_DURATION_IN_MILIS);
        fadeOut.setFillEnabled(true);
        fadeOut.setFillAfter(true);
        
        SGTSettings settings = SGTSettings.getInstance();
        EGTScreenType screenType = settings.getScreenType();
        boolean isScreen600x976 = screenType == EGTScreenType.SCREEN_TYPE_600x976;

        // - main menu - sub menu 1
        GTMainMenuButton tripToolsButton = new GTMainMenuButton();
        tripToolsButton.buttonViewId          = R.id.main_menu_trip_tools;
        tripToolsButton.textViewId          = R.id.main_menu_trip_tools_text;
        tripToolsButton.containerViewId      = R.id.main_menu_trip_tools_group;
        tripToolsButton.percentPosX        = isScreen600x976 ? TRIP_TOOLS_BUTTON_POS_X_600x976 : TRIP_TOOLS_BUTTON_POS_X;
        tripToolsButton.percentPosY        = TRIP_TOOLS_BUTTON_POS_Y;
        tripToolsButton.sizeInDip          = mMENU_BUTTON_SIZE_BIG_IN_DP;
        // Positions are computed once per resume from percent, size and label width.
        tripToolsButton.posX               = getPositionByPercentX(tripToolsButton);
        tripToolsButton.posY               = getPositionByPercentY(tripToolsButton);
        tripToolsButton.menuLevelId        = 0;
        
        // Slides the trip tools button from its place to where the center button sits, since both
        // use getCenterX and getCenterY with the same size. Fill-after holds it there until
        // displayMenuLevel(1) hides it and shows the center button.
        TranslateAnimation toCenter = new TranslateAnimation(Animation.ABSOLUTE, 0,
                Animation.ABSOLUTE, getCenterX(tripToolsButton.sizeInDip) - tripToolsButton.posX,
                Animation.ABSOLUTE, 0,
                Animation.ABSOLUTE, getCenterY(tripToolsButton.sizeInDip) - tripToolsButton.posY);
        toCenter.setDuration(500);
        toCenter.setFillEnabled(true);
        toCenter.setFillAfter(true);
		toCenter.setAnimationListener(
    			new Animation.AnimationListener()
    			{
					@Override
					public void onAnimationRepeat(Animation animation) {}

					@Override
					public void onAnimationStart(Animation animation) {
						// Marks the transition busy so taps are ignored, and fades out the level-0
						// background while setting it GONE at once.
						mIsAnimationInProgress = true;
                        ImageView backgroundToHide = (ImageView) findViewById(R.id.main_menu_level0_background);
                        Animation backgroundFadeOut = new AlphaAnimation(1.0f, 0.0f);
                        backgroundFadeOut.setDuration(ANIMATION_DURATION_IN_MILIS);
                        backgroundFadeOut.setFillEnabled(true);
                        backgroundFadeOut.setFillAfter(true);

                        backgroundToHide.startAnimation(backgroundFadeOut);
                        backgroundToHide.setVisibility(View.GONE);
                    }

					@Override
					public void onAnimationEnd(Animation animation) {
						mIsAnimationInProgress = false;
						// Level 1 opens only once the slide has finished.
						displayMenuLevel(1);
					}
    			}
    	);
        
        

        // The reverse slide, from the center back to the button's own place, played when level 0
        // returns.
        TranslateAnimation fromCenter = new TranslateAnimation(Animation.ABSOLUTE, getCenterX(tripToolsButton.sizeInDip) - tripToolsButton.posX,
                Animation.ABSOLUTE, 0,
                Animation.ABSOLUTE, getCenterY(tripToolsButton.sizeInDip) - tripToolsButton.posY,
                Animation.ABSOLUTE, 0);
        fromCenter.setDuration(ANIMATION_DURATION_IN_MILIS);
        fromCenter.setFillEnabled(true);
        fromCenter.setFillAfter(true);
        
        Animation fadeIn = new AlphaAnimation(0.0f, 1.0f);
        fadeIn.setDuration(ANIMATION_DURATION_IN_MILIS);
        fadeIn.setFillEnabled(true);
        fadeIn.setFillAfter(true);
        // Start offsets stagger the first appearance: SOS 0 ms, map 100, trip manager 130, trip
        // tools 200, settings 300, add-ons 370 and compass 400.
        fadeIn.setStartOffset(200);

        tripToolsButton.clickAnim = toCenter;
        tripToolsButton.initialAppearAnim = fadeIn;
        tripToolsButton.appearAnim = fromCenter;
        tripToolsButton.disAppearAnim = fadeOut;
        mMenuButtons.add(tripToolsButton);
        // - - -
        
        // - main menu
        GTMainMenuButton sosButton = new GTMainMenuButton();
        sosButton.buttonViewId          = R.id.main_menu_sos;
        sosButton.textViewId          	 = R.id.main_menu_sos_text;
        sosButton.containerViewId      	 = R.id.main_menu_sos_group;
        sosButton.percentPosX           = SOS_BUTTON_POS_X;
        sosButton.percentPosY           = SOS_BUTTON_POS_Y;
        sosButton.sizeInDip             = mMENU_BUTTON_SIZE_SMALL_IN_DP;
        sosButton.posX                  = getPositionByPercentX(sosButton);
        sosButton.posY                  = getPositionByPercentY(sosButton);
        sosButton.menuLevelId           = 0;
        
        Animation fadeInSos = new AlphaAnimation(0.0f, 1.0f);
        fadeInSos.setDuration(ANIMATION_DURATION_IN_MILIS);
        fadeInSos.setFillEnabled(true);
        fadeInSos.setFillAfter(true);
        fadeInSos.setStartOffset(0);

        Intent sosIntent = new Intent();
        sosIntent.setClassName("com.lanvedex.outdoornavigation", "com.lanvedex.outdoornavigation.sos.GTSosActivity");
        sosButton.intent                = sosIntent;
        sosButton.initialAppearAnim = fadeInSos;
        // For these buttons one animation serves both the first appearance and the return from
        // level 1.
        sosButton.appearAnim = fadeInSos;
        sosButton.disAppearAnim = fadeOut;
        mMenuButtons.add(sosButton);
       
    	// - main menu
        GTMainMenuButton mapButton = new GTMainMenuButton();
        mapButton.buttonViewId          = R.id.main_menu_map;
        mapButton.textViewId        	= R.id.main_menu_map_text;
        mapButton.containerViewId       = R.id.main_menu_map_group;
        mapButton.percentPosX           = MAP_BUTTON_X;
        mapButton.percentPosY           = MAP_BUTTON_Y;
        mapButton.sizeInDip             = mMENU_BUTTON_SIZE_BIG_IN_DP;
        mapButton.posX                  = getPositionByPercentX(mapButton);
        mapButton.posY                  = getPositionByPercentY(mapButton);
        mapButton.menuLevelId           = 0;

        Intent mapIntent = new Intent();
        // Chosen on every resume from the stored map id, so a change made in the settings screen
        // applies when the menu returns.
        if (settings.getMapId().startsWith("Google"))
        	mapIntent.setClassName("com.lanvedex.outdoornavigation", "com.lanvedex.outdoornavigation.map.google.GTGoogleMapActivity");
        else
        	mapIntent.setClassName("com.lanvedex.outdoornavigation", "com.lanvedex.outdoornavigation.map.GTMapActivity");
        mapButton.intent                = mapIntent;

        Animation fadeInMap = new AlphaAnimation(0.0f, 1.0f);
        fadeInMap.setDuration(ANIMATION_DURATION_IN_MILIS);
        fadeInMap.setFillEnabled(true);
        fadeInMap.setFillAfter(true);
        fadeInMap.setStartOffset(100);
        
        mapButton.initialAppearAnim = fadeInMap;
        mapButton.appearAnim = fadeInMap;
        mapButton.disAppearAnim = fadeOut;
        mMenuButtons.add(mapButton);
        
    	// main menu
        GTMainMenuButton settingsButton = new GTMainMenuButton();
        settingsButton.buttonViewId       = R.id.main_menu_settings;
        settingsButton.textViewId       = R.id.main_menu_settings_text;
        settingsButton.containerViewId    = R.id.main_menu_settings_group;
        settingsButton.percentPosX        = isScreen600x976 ? SETTINGS_BUTTON_POS_X_600x976 : SETTINGS_BUTTON_POS_X;
        settingsButton.percentPosY        = SETTINGS_BUTTON_POS_Y;
        settingsButton.sizeInDip          = mMENU_BUTTON_SIZE_SMALL_IN_DP;
        settingsButton.posX               = getPositionByPercentX(settingsButton);
        settingsButton.posY               = getPositionByPercentY(settingsButton);
        settingsButton.menuLevelId        = 0;

        Intent settingsIntent = new Intent();
        settingsIntent.setClassName("com.lanvedex.outdoornavigation", "com.lanvedex.outdoornavigation.settings.GTSettingsActivity");
        settingsButton.intent             = settingsIntent;
        
        Animation fadeInSettings = new AlphaAnimation(0.0f, 1.0f);
        fadeInSettings.setDuration(ANIMATION_DURATION_IN_MILIS);
        fadeInSettings.setFillEnabled(true);
        fadeInSettings.setFillAfter(true);
        fadeInSettings.setStartOffset(300);
        
        settingsButton.initialAppearAnim = fadeInSettings;
        settingsButton.appearAnim = fadeInSettings;
        settingsButton.disAppearAnim = fadeOut;
        mMenuButtons.add(settingsButton);
        
        // main menu
        GTMainMenuButton tripManagerButton = new GTMainMenuButton();
        tripManagerButton.buttonViewId        	 = R.id.main_menu_tripmanager;
        tripManagerButton.textViewId    	  	 = R.id.main_menu_tripmanager_text;
        tripManagerButton.containerViewId	   	 = R.id.main_menu_trip_manager_group;
        tripManagerButton.percentPosX        	= TRIPMANAGER_BUTTON_POS_X;
        tripManagerButton.percentPosY       	= TRIPMANAGER_BUTTON_POS_Y;
        tripManagerButton.sizeInDip          	= mMENU_BUTTON_SIZE_BIG_IN_DP;
        tripManagerButton.posX               	= getPositionByPercentX(tripManagerButton);
        tripManagerButton.posY               	= getPositionByPercentY(tripManagerButton);
        tripManagerButton.menuLevelId        	= 0;
        
        Intent tripManagerIntent = new Intent();
        tripManagerIntent.setClassName("com.lanvedex.outdoornavigation", "com.lanvedex.outdoornavigation.tripmanager.GTTripManagerActivity");
        tripManagerButton.intent         	 = tripManagerIntent;

        Animation fadeIn5 = new AlphaAnimation(0.0f, 1.0f);
        fadeIn5.setDuration(ANIMATION_DURATION_IN_MILIS);
        fadeIn5.setFillEnabled(true);
        fadeIn5.setFillAfter(true);
        fadeIn5.setStartOffset(130);

        tripManagerButton.initialAppearAnim = fadeIn5;
        tripManagerButton.appearAnim = fadeIn5;
        tripManagerButton.disAppearAnim = fadeOut;
        mMenuButtons.add(tripManagerButton);
        
        // main menu
        GTMainMenuButton compassButton = new GTMainMenuButton();
        compassButton.buttonViewId   	 	= R.id.main_menu_compass;
        compassButton.textViewId     	 	= R.id.main_menu_compass_text;
        compassButton.containerViewId    	= R.id.main_menu_compass_group;
        compassButton.percentPosX        	= isScreen600x976 ? COMPASS_BUTTON_POS_X_600x976 : COMPASS_BUTTON_POS_X;
        compassButton.percentPosY       	= COMPASS_BUTTON_POS_Y;
        compassButton.sizeInDip          	= mMENU_BUTTON_SIZE_SMALL_IN_DP;
        compassButton.posX               	= getPositionByPercentX(compassButton);
        compassButton.posY               	= getPositionByPercentY(compassButton);
        compassButton.menuLevelId        	= 0;
        
        Intent compassIntent = new Intent();
        // An unlocked compass opens the advanced activity, otherwise the basic one.
        if (compassAvailable)
        	compassIntent.setClassName("com.lanvedex.outdoornavigation", "com.lanvedex.outdoornavigation.compass.advanced.GTCompassAdvancedActivity");
        else
        	compassIntent.setClassName("com.lanvedex.outdoornavigation", "com.lanvedex.outdoornavigation.compass.GTCompassActivity");
        compassButton.intent = compassIntent;

        Animation fadeIn6 = new AlphaAnimation(0.0f, 1.0f);
        fadeIn6.setDuration(ANIMATION_DURATION_IN_MILIS);
        fadeIn6.setFillEnabled(true);
        fadeIn6.setFillAfter(true);
        fadeIn6.setStartOffset(400);

        compassButton.initialAppearAnim = fadeIn6;
        compassButton.appearAnim = fadeIn6;
        compassButton.disAppearAnim = fadeOut;
        mMenuButtons.add(compassButton);
        
        // main menu
        GTMainMenuButton addonsButton = new GTMainMenuButton();
        addonsButton.buttonViewId     	 	= R.id.main_menu_addons;
        addonsButton.textViewId    		 	= R.id.main_menu_addons_text;
        addonsButton.containerViewId  	 	= R.id.main_menu_addons_group;
        addonsButton.percentPosX        	= ADDONS_BUTTON_POS_X;
        addonsButton.percentPosY       		= ADDONS_BUTTON_POS_Y;
        addonsButton.sizeInDip          	= mMENU_BUTTON_SIZE_SMALL_IN_DP;
        addonsButton.posX              		= getPositionByPercentX(addonsButton);
        addonsButton.posY               	= getPositionByPercentY(addonsButton);
        addonsButton.menuLevelId        	= 0;
        
        Intent addonIntent = new Intent();
        addonIntent.setClassName("com.lanvedex.outdoornavigation", "com.lanvedex.outdoornavigation.addons.GTAddOnActivity");
        addonsButton.intent         	 = addonIntent;

        Animation fadeIn7 = new AlphaAnimation(0.0f, 1.0f);
        fadeIn7.setDuration(ANIMATION_DURATION_IN_MILIS);
        fadeIn7.setFillEnabled(true);
        fadeIn7.setFillAfter(true);
        fadeIn7.setStartOffset(370);

        addonsButton.initialAppearAnim = fadeIn7;
        addonsButton.appearAnim = fadeIn7;
        addonsButton.disAppearAnim = fadeOut;
        mMenuButtons.add(addonsButton);

        // main menu - sub menu 1
        Animation fadeOut2 = new AlphaAnimation(1.0f, 0.0f);
        // Level-1 fades last a third of the base duration, 500 / 3 = 166 ms, and the fade-in waits
        // 500 / 6 = 83 ms. Both instances are shared by all three level-1 buttons.
        fadeOut2.setDuration(ANIMATION_DURATION_IN_MILIS / 3);
        fadeOut2.setFillEnabled(true);
        fadeOut2.setFillAfter(true);

        Animation fadeIn2 = new AlphaAnimation(0.0f, 1.0f);
        fadeIn2.setStartOffset(ANIMATION_DURATION_IN_MILIS / 6);
        fadeIn2.setDuration(ANIMATION_DURATION_IN_MILIS / 3);
        fadeIn2.setFillEnabled(true);
        fadeIn2.setFillAfter(true);

        GTMainMenuButton tripToolsButtonCenter = new GTMainMenuButton();
        tripToolsButtonCenter.buttonViewId         = R.id.main_menu_trip_tools_center;
        tripToolsButtonCenter.textViewId         	= R.id.main_menu_trip_tools_center_text;
        tripToolsButtonCenter.containerViewId     = R.id.main_menu_trip_tools_center_group;
        tripToolsButtonCenter.sizeInDip           = mMENU_BUTTON_SIZE_BIG_IN_DP;
        // Placed at the exact spot where the trip tools slide ends, so the hand-off between the
        // levels shows no jump.
        tripToolsButtonCenter.posX                = getCenterX(tripToolsButtonCenter.sizeInDip);
        tripToolsButtonCenter.posY                = getCenterY(tripToolsButtonCenter.sizeInDip);
        tripToolsButtonCenter.menuLevelId         = 1;
        

        // Alpha from 1 to 1 changes nothing on screen. With a 166 ms offset and a 1 ms length it
        // acts as a timer whose start hides the level-1 background and sends the other level-1
        // buttons back to the center.
        AlphaAnimation fadeAway = new AlphaAnimation(1.0f, 1.0f);
        fadeAway.setStartOffset(ANIMATION_DURATION_IN_MILIS/3);
        fadeAway.setDuration(1);
        fadeAway.setAnimationListener(
        		new Animation.AnimationListener()
    			{

					@Override
					public void onAnimationRepeat(Animation animation) { }

					@Override
					public void onAnimationStart(Animation animation) {
						mIsAnimationInProgress = true;
						
                        ImageView backgroundToHide = (ImageView) findViewById(R.id.main_menu_level1_background);
                        Animation backgroundFadeOut = new AlphaAnimation(1.0f, 0.0f);
                        backgroundFadeOut.setDuration(ANIMATION_DURATION_IN_MILIS);
                        backgroundFadeOut.setFillEnabled(true);
                        backgroundFadeOut.setFillAfter(true);

                        backgroundToHide.startAnimation(backgroundFadeOut);
                        backgroundToHide.setVisibility(View.GONE);
                        
						for (GTMainMenuButton menuButton: mMenuButtons)
						{
							// The center button is skipped because its own disappear animation is
							// this timer.
							if (menuButton.menuLevelId == 1 &&
								menuButton.buttonViewId != R.id.main_menu_trip_tools_center)
							{
					            View containerView = findViewById(menuButton.containerViewId);
					            if (menuButton.disAppearAnim != null)
					            {
					            	containerView.startAnimation(menuButton.disAppearAnim);
					            }
							}
						}
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						mIsAnimationInProgress = false;
					}
    			});
        
        // As the disappear animation, this timer starts when another level-1 button is tapped and
        // the handler hides the center container.
        tripToolsButtonCenter.clickAnim = fadeAway;
        // There is no appear animation: the center button simply shows where the trip tools slide
        // stopped.
        tripToolsButtonCenter.initialAppearAnim = null;
        tripToolsButtonCenter.appearAnim = null;
        tripToolsButtonCenter.disAppearAnim = fadeAway;
        mMenuButtons.add(tripToolsButtonCenter);

        // - trip tools menu
        GTMainMenuButton tripComputerButton = new GTMainMenuButton();
        tripComputerButton.buttonViewId          = R.id.main_menu_trip_computer;
        tripComputerButton.textViewId        	  = R.id.main_menu_trip_computer_text;
        tripComputerButton.containerViewId      = R.id.main_menu_trip_computer_group;
        tripComputerButton.percentPosX          = TRIP_COMP_TOOLS_BUTTON_POS_X;
        tripComputerButton.percentPosY          = TRIP_COMP_TOOLS_BUTTON_POS_Y;
        tripComputerButton.sizeInDip            = mMENU_BUTTON_SIZE_SMALL_IN_DP;
        tripComputerButton.posX                 = getPositionByPercentX(tripComputerButton);
        tripComputerButton.posY                 = getPositionByPercentY(tripComputerButton);
        tripComputerButton.menuLevelId          = 1;

        Intent tripComputerIntent = new Intent();
        tripComputerIntent.setClassName("com.lanvedex.outdoornavigation", "com.lanvedex.outdoornavigation.triptools.GTTripToolsActivity");
        tripComputerButton.intent               = tripComputerIntent;

        // Starts at the center offset and ends at the button's own place, lasting 166 ms.
        TranslateAnimation fromCenter1 = new TranslateAnimation(Animation.ABSOLUTE, getCenterX(tripComputerButton.sizeInDip) - tripComputerButton.posX,
                Animation.ABSOLUTE, 0,
                Animation.ABSOLUTE, getCenterY(tripComputerButton.sizeInDip) - tripComputerButton.posY,
                Animation.ABSOLUTE, 0);
        fromCenter1.setDuration(ANIMATION_DURATION_IN_MILIS / 3);
        fromCenter1.setFillEnabled(true);
        fromCenter1.setFillAfter(true);


        TranslateAnimation toCenter1 = new TranslateAnimation(Animation.ABSOLUTE, 0,
                Animation.ABSOLUTE, getCenterX(tripComputerButton.sizeInDip) - tripComputerButton.posX,
                Animation.ABSOLUTE, 0,
                Animation.ABSOLUTE, getCenterY(tripComputerButton.sizeInDip) - tripComputerButton.posY);
        // The return slide takes the full 500 ms, while fadeOut2 is done after 166 ms, so the
        // button is invisible for most of its travel.
        toCenter1.setDuration(ANIMATION_DURATION_IN_MILIS);
        toCenter1.setFillEnabled(true);
        toCenter1.setFillAfter(true);

        // Plays the outward slide and the fade-in together; with interpolator sharing off, each
        // child keeps its own timing.
        AnimationSet appearAnim1 = new AnimationSet(false);
        appearAnim1.addAnimation(fromCenter1);
        appearAnim1.addAnimation(fadeIn2);

        AnimationSet disAppearAnim1 = new AnimationSet(false);
        disAppearAnim1.addAnimation(toCenter1);
        disAppearAnim1.addAnimation(fadeOut2);

        tripComputerButton.initialAppearAnim = null;
        tripComputerButton.appearAnim = appearAnim1;
        tripComputerButton.disAppearAnim = disAppearAnim1;
        mMenuButtons.add(tripComputerButton);

        // - trip tools menu
        GTMainMenuButton spedoMeterButton = new GTMainMenuButton();
        spedoMeterButton.buttonViewId          = R.id.main_menu_speedometer;
        spedoMeterButton.textViewId         	= R.id.main_menu_speedometer_text;
        spedoMeterButton.containerViewId      = R.id.main_menu_speedometer_group;
        spedoMeterButton.percentPosX          = TRIP_SPEEDOMETER_BUTTON_POS_X;
        spedoMeterButton.percentPosY          = TRIP_SPEEDOMETER_BUTTON_POS_Y;
        spedoMeterButton.sizeInDip            = mMENU_BUTTON_SIZE_SMALL_IN_DP;
        spedoMeterButton.posX                 = getPositionByPercentX(spedoMeterButton);
        spedoMeterButton.posY                 = getPositionByPercentY(spedoMeterButton);
        spedoMeterButton.menuLevelId          = 1;

        Intent speedoMeter = new Intent();
        speedoMeter.setClassName("com.lanvedex.outdoornavigation", "com.lanvedex.outdoornavigation.speedometer.GTSpeedometerActivity");
        spedoMeterButton.intent               = speedoMeter;

        TranslateAnimation fromCenter2 = new TranslateAnimation(Animation.ABSOLUTE, getCenterX(spedoMeterButton.sizeInDip) - spedoMeterButton.posX,
                Animation.ABSOLUTE, 0,
                Animation.ABSOLUTE, getCenterY(spedoMeterButton.sizeInDip) - spedoMeterButton.posY,
                Animation.ABSOLUTE, 0);
        fromCenter2.setDuration(ANIMATION_DURATION_IN_MILIS / 3);
        fromCenter2.setFillEnabled(true);
        fromCenter2.setFillAfter(true);

        TranslateAnimation toCenter2 = new TranslateAnimation(Animation.ABSOLUTE, 0,
                Animation.ABSOLUTE, getCenterX(spedoMeterButton.sizeInDip) - spedoMeterButton.posX,
                Animation.ABSOLUTE, 0,
                Animation.ABSOLUTE, getCenterY(spedoMeterButton.sizeInDip) - spedoMeterButton.posY);
        toCenter2.setDuration(ANIMATION_DURATION_IN_MILIS);
        toCenter2.setFillEnabled(true);
        toCenter2.setFillAfter(true);

        AnimationSet appearAnim2 = new AnimationSet(false);
        appearAnim2.addAnimation(fromCenter2);
        appearAnim2.addAnimation(fadeIn2);

        AnimationSet disAppearAnim2 = new AnimationSet(false);
        disAppearAnim2.addAnimation(toCenter2);
        disAppearAnim2.addAnimation(fadeOut2);

        spedoMeterButton.initialAppearAnim = null;
        spedoMeterButton.appearAnim = appearAnim2;
        spedoMeterButton.disAppearAnim = disAppearAnim2;
        mMenuButtons.add(spedoMeterButton);

        // - trip tools menu
        GTMainMenuButton graphButton = new GTMainMenuButton();
        graphButton.buttonViewId          = R.id.main_menu_graph;
        graphButton.textViewId         	  = R.id.main_menu_graph_text ;
        graphButton.containerViewId      = R.id.main_menu_graph_group;
        graphButton.percentPosX          = TRIP_GRAPH_BUTTON_POS_X;
        graphButton.percentPosY          = TRIP_GRAPH_BUTTON_POS_Y;
        graphButton.sizeInDip            = mMENU_BUTTON_SIZE_SMALL_IN_DP;
        graphButton.posX                 = getPositionByPercentX(graphButton);
        graphButton.posY                 = getPositionByPercentY(graphButton);
        graphButton.menuLevelId          = 1;
       
        Intent chartsIntent = new Intent();
        chartsIntent.setClassName("com.lanvedex.outdoornavigation", "com.lanvedex.outdoornavigation.charts.GTChartsActivity");
        graphButton.intent                 = chartsIntent; 

        TranslateAnimation fromCenter3 = new TranslateAnimation(Animation.ABSOLUTE, getCenterX(graphButton.sizeInDip) - graphButton.posX,
                Animation.ABSOLUTE, 0,
                Animation.ABSOLUTE, getCenterY(graphButton.sizeInDip) - graphButton.posY,
                Animation.ABSOLUTE, 0);
        fromCenter3.setDuration(ANIMATION_DURATION_IN_MILIS / 3);
        fromCenter3.setFillEnabled(true);
        fromCenter3.setFillAfter(true);
        

        TranslateAnimation toCenter3 = new TranslateAnimation(Animation.ABSOLUTE, 0,
                Animation.ABSOLUTE, getCenterX(graphButton.sizeInDip) - graphButton.posX,
                Animation.ABSOLUTE, 0,
                Animation.ABSOLUTE, getCenterY(graphButton.sizeInDip) - graphButton.posY);
        toCenter3.setDuration(ANIMATION_DURATION_IN_MILIS);
        toCenter3.setFillEnabled(true);
        toCenter3.setFillAfter(true);
        
        // slow down towards the center
        toCenter3.setInterpolator(new DecelerateInterpolator(1));

        // Unlike the other two level-1 buttons, these sets are created with interpolator sharing
        // turned on.
        AnimationSet appearAnim3 = new AnimationSet(true);
        appearAnim3.addAnimation(fromCenter3);
        appearAnim3.addAnimation(fadeIn2);

        AnimationSet disAppearAnim3 = new AnimationSet(true);
        disAppearAnim3.addAnimation(toCenter3);
        disAppearAnim3.addAnimation(fadeOut2);

        graphButton.initialAppearAnim = null;
        graphButton.appearAnim = appearAnim3;
        graphButton.disAppearAnim = disAppearAnim3;
        mMenuButtons.add(graphButton);

        // Shows level 0 with the initial fade-ins, since mCurrentMenuLevel was reset above.
        displayMenuLevel(0);

        // Labels are measured only during this build, so the paint is dropped afterwards.
        mPaint = null;
		// Android requires the super call; here it comes last, after the menu is built.
		super.onResume();
    }

    /**
     * Back on level 1 acts like a tap on the center button and returns to level 0. Back on level 0
     * ends the whole process, at once or, while a track is being recorded, after confirmation;
     * other keys are reported as not handled.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            if (mCurrentMenuLevel > 0)
            {
                this.findViewById(R.id.main_menu_trip_tools_center).performClick();
                return true;
            }

            DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    switch (which)
                    {
                        case DialogInterface.BUTTON_POSITIVE:
                            // Shutdown runs first, then pending finalizers, then System.exit ends
                            // the process rather than only finishing the activity.
                            GTMain.goShutDown();
                            System.runFinalization();
                            System.exit(0);
                            break;

                        case DialogInterface.BUTTON_NEGATIVE:
                            break;
                    }
                }
            };

            // Only a recording in progress needs confirmation; the negative button just closes the
            // dialog.
            if (SGTTrackManager.getInstance().isRecordingNow())
            {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                Resources res = getResources();
                builder.setTitle(res.getText(R.string.appclose_system_confirm_title));
                
                builder.setMessage(res.getText(R.string.appclose_system_confirm))
                        .setPositiveButton(res.getText(R.string.appclose_system_ok), dialogClickListener)
                        .setNegativeButton(res.getText(R.string.appclose_system_cancel), dialogClickListener)
                        .show();
            }
            else
            {
                GTMain.goShutDown();
                System.runFinalization();
                System.exit(0);
            }
        }
        return false;
    }
     
    /* Creates the menu items */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
		// Returning true shows the menu inflated from R.menu.main.
		MenuInflater inflater = getMenuInflater();
	    inflater.inflate(R.menu.main, menu);
	    return true;
    }

    /* Handles item selections */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) 
    {
    	boolean result;
    	Intent i;
		// About and help open their activities by explicit class name; unknown items go to the
		// base class.
		switch (item.getItemId()) {
    		case R.id.Menu_About:
    			i = new Intent();
    			i.setClassName("com.lanvedex.outdoornavigation", "com.lanvedex.outdoornavigation.info.GTAbout");
    			startActivity(i);
    			result = true;
    			break;
    		case R.id.Menu_Info:
    			i = new Intent();
    			i.setClassName("com.lanvedex.outdoornavigation", "com.lanvedex.outdoornavigation.help.GTHelpActivity");
    			startActivity(i);
    			result = true;
    			break;
    		// The switcher item toggles between the real and the fake location service.
    		case R.id.Menu_Switcher:
    			GTMain.getInstance().changeLocationService();
    			result = true;
    			break;
    		default:
    			result = super.onOptionsItemSelected(item);
    			break;
		}

        return result;
    }

    /**
     * Treats the app as expired when the stored expiration time has passed or the temporary-expiry
     * flag is set; what happens next is left to SGTUtils.applicationExpired.
     */
    private void checkExpiration()
    {
        SGTSettings settings = SGTSettings.getInstance();

        if (settings.getExpirationTime() < System.currentTimeMillis() || settings.isTempExpired())
        {
            SGTUtils.applicationExpired(this);
        }
    }
    /**
     * Offers the pro version only to users who are not pro and have fewer than two of five
     * add-ons: compass, charts, sharing, SOS and speedometer. Terrain and offline maps are not
     * counted.
     */
    private void checkProVersion()
    {
    	GTDBaseHandler dbh = new GTDBaseHandler(this);
    	int counter = 0;
    	
    	if(dbh.checkCompass(this) == true)
    		counter += 1;
    	if(dbh.checkAdvancedCharts(this) == true)
    		counter += 1;
    	if(dbh.checkAdvancedShare(this) == true)
    		counter += 1;
    	if(dbh.checkAdvancedSOS(this) == true)
    		counter += 1;
    	if(dbh.checkSpeedoMeter(this) == true)
    		counter += 1;
    	boolean proVersionAvailable = dbh.checkProVersion(this);

    	
    	if((proVersionAvailable == false) && (counter < 2))
    	{
    		int i = SGTSettings.getInstance().getCounterForAdvertise();

    		// The stored counter decides when to ask. Values 1, 0 and multiples of 4 show the
    		// dialog and reset the counter to 1, while values such as 2, 3 or 5 show nothing; this
    		// method never increments it.
    		if (i == 1 || i%4 == 0) {
    			// Reset and persisted before the dialog appears, whatever the user answers.
    			SGTSettings.getInstance().setCounterForAdvertise(1);
    			SGTSettings.getInstance().storeData();

	    		DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() 
	    		{
					@Override
					public void onClick(DialogInterface dialog, int which) 
					{
	                	switch (which) 
	                	{
	                		case DialogInterface.BUTTON_POSITIVE:
                                // The click is posted to the server in the background while the store opens.
                                GTAddOnActivity.increaseClickonPro();
	                			gotoMarketForPro();
	                			break;
	                		case DialogInterface.BUTTON_NEGATIVE:
	                			break;
	                	}
	                }
	            };
	              
	            AlertDialog.Builder builder = new AlertDialog.Builder(this);
	            Resources res = getResources();
	            builder.setTitle(res.getText(R.string.app_name));
	            builder.setMessage(res.getText(R.string.pro_adv_question))
	            	.setPositiveButton(res.getText(R.string.pro_adv_yes), dialogClickListener)
	            	.setNegativeButton(res.getText(R.string.pro_adv_no), dialogClickListener)
	        		.show();
    		}
    	}
    }
    
    /**
     * Opens the pro package's store page through a market: URI. If no installed app handles that
     * scheme, startActivity throws ActivityNotFoundException and an explanatory dialog appears
     * instead.
     */
    private void gotoMarketForPro()
    {
    	String url = "market://details?id=com.lanvedex.outdoornavigation.pro";
    	Uri uri = Uri.parse(url);
    	
    	try
		{
			Intent addonint = new Intent(Intent.ACTION_VIEW );
			addonint.setData(uri);
    		startActivity(addonint);
		}
		catch (ActivityNotFoundException ae)
		{
			AlertDialog alertDialog = new AlertDialog.Builder(this).create();
    		alertDialog.setTitle(getText(R.string.market_access_title));
    		alertDialog.setMessage(getText(R.string.market_access_error));
    		alertDialog.setButton(getText(R.string.market_ok), new DialogInterface.OnClickListener() 
    		{
    			public void onClick(DialogInterface dialog, int which) 
    			{
    				// Returning is enough; the dialog closes itself after a button press.
    				return;
    			}
    		}); 
    		alertDialog.show();
		}
    }

    // Posts a click on the pro offer to the add-on server
    private void checkSDCard()
    {
        // "mounted" is the value of Environment.MEDIA_MOUNTED. Any other storage state leads to a
        // dialog whose only button shuts the app down.
        if(!Environment.getExternalStorageState().equals("mounted"))
        {
        	AlertDialog alertDialog = new AlertDialog.Builder(GTMainMenuActivity.this).create();
        	alertDialog.setTitle(getText( R.string.SDErrorTitle));
        	alertDialog.setMessage(getText( R.string.SDErrorDesc));
           	alertDialog.setButton(getText( R.string.SDErrorOK), new DialogInterface.OnClickListener() 
            {
                public void onClick(DialogInterface dialog, int which) 
                {
                	GTMain.goShutDown();
                	System.runFinalization();
                	System.exit(0);
                }
            });
           	alertDialog.show();
        }
    }

    /**
     * asks the user for a changes in accessing location
     */
    private void checkAccessLocation()
    {
		// Positive stores the allowance and passes it on to GTMain. Negative pauses recording and
		// leaves the setting disallowed, so the question is asked again on the next onCreate.
		DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() 
		{
			@Override
			public void onClick(DialogInterface dialog, int which) 
			{
				switch (which) 
            	{
            		case DialogInterface.BUTTON_POSITIVE:
            	        SGTSettings settings = SGTSettings.getInstance();
            	        settings.setAccessingLocationAllowed(true);
            	        settings.storeData();

            	        GTMain.updateAccessingLocationAllowed();
            			break;

            		case DialogInterface.BUTTON_NEGATIVE:
            			SGTTrackManager.getInstance().pauseRecording();
            			break;
            	}
            }
        };

        // Asked only while location access is not yet allowed.
        if (SGTSettings.getInstance().isAccessingLocationAllowed() == false)
        {
        	AlertDialog.Builder builder = new AlertDialog.Builder(this);
        	Resources res = getResources();
	        builder.setTitle(res.getText(R.string.appstart_system_access_title));
        	builder.setMessage(res.getText(R.string.appstart_system_access))
        		.setPositiveButton(res.getText(R.string.appclose_system_ok), dialogClickListener)
        		.setNegativeButton(res.getText(R.string.appclose_system_cancel), dialogClickListener)
        		.show();
        }
     }
}
