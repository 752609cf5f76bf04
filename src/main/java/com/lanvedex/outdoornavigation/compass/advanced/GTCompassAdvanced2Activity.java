/*
 * Shows a compass page with a zoomable, horizontally scrolling graph of the current track under a
 * chart header, plus two trip-tool views in separate rows. onCreate sizes the compass, spacers and
 * margins for the screen type, then builds the scroll area and the tools. A hit on a header button
 * zooms the graph or changes its layout; every header touch is also passed to a GestureDetector
 * whose callbacks all return false. Trip-computer and track callbacks post Runnables to the UI
 * thread to redraw the rows or refresh the graph. onResume and onPause register and unregister the
 * tool and track observers and keep the chart type in settings, while onStart and onStop handle
 * the refresh observer.
 */
package com.lanvedex.outdoornavigation.compass.advanced;

import android.content.Intent;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.lanvedex.outdoornavigation.R;
import com.lanvedex.outdoornavigation.charts.GTChartHeaderView;
import com.lanvedex.outdoornavigation.common.AGTToolViewBase;
import com.lanvedex.outdoornavigation.common.EGTToolUsedBy;
import com.lanvedex.outdoornavigation.common.GTGraphView;
import com.lanvedex.outdoornavigation.common.GTHeadView;
import com.lanvedex.outdoornavigation.common.GTToolView;
import com.lanvedex.outdoornavigation.common.IGTTripComputerRefreshObserver;
import com.lanvedex.outdoornavigation.common.SGTSettings;
import com.lanvedex.outdoornavigation.common.SGTTripComputer;
import com.lanvedex.outdoornavigation.compass.AGTCompassActivity;
import com.lanvedex.outdoornavigation.compass.EGTCompassResType;
import com.lanvedex.outdoornavigation.track.IGTTrackObserver;
import com.lanvedex.outdoornavigation.track.SGTTrackManager;

import java.util.Date;

public class GTCompassAdvanced2Activity extends AGTCompassActivity implements IGTTripComputerRefreshObserver, GestureDetector.OnGestureListener, IGTTrackObserver {
	
	private LinearLayout mFirstRow = null;
	private LinearLayout mSecondRow = null;
	/**
	 * Index 0 goes into the first row and index 1 into the second; both lifecycle loops walk
	 * exactly these two slots.
	 */
	private GTToolView[] mTools = new GTToolView[2];
	private SGTSettings mSettings = SGTSettings.getInstance();
	private GTGraphView mGraph = null;
	private LinearLayout mGraphRow = null;
	private GTChartHeaderView mHead = null;
	/**
	 * Set inside the tool loop in onCreate; the header touch listener and onTouchEvent dereference
	 * it, so it must exist before any touch arrives.
	 */
	private GestureDetector  mGestureDetector = null;
	
	
	
    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
    	 super.onCreate(savedInstanceState);
    	 setContentView(R.layout.compass_adv2);
    	 LinearLayout container = (LinearLayout)findViewById(R.id.compass_adv2_place); 
    	 
    	 // The default case scales the 280x280 compass from a 480x800 reference screen, e.g.
    	 // 720x1200 gives ratios 1.5 and 1.5, so 420x420.
    	 switch (mSettings.getScreenType())
         {
         default:
         {
             double ratioW = (double)mSettings.getScreenWidth()/(double)480;
             double ratioH = (double)mSettings.getScreenHeight()/(double)800;
             
        	 super.initCompass((int)(280*ratioW), (int)(280*ratioH),EGTCompassResType.COMPASS_ADV_PAGE2, container);
        	 break;
         }
         case SCREEN_TYPE_320x480:
         {
        	 super.initCompass(180, 180,EGTCompassResType.COMPASS_ADV_PAGE2, container);
        	 break;
         }
         case SCREEN_TYPE_480x800:
         {
        	 super.initCompass(280, 280,EGTCompassResType.COMPASS_ADV_PAGE2, container);
        	 break;
         }
         }
    	 
         LinearLayout head = (LinearLayout)findViewById(R.id.compass_adv2_charthead);
         this.mHead = new GTChartHeaderView(this, GTChartHeaderView.EGTHeaderStyle.HEADER_3BUTTONS);
   	     head.addView(mHead);  
   	     
   	    mHead.setOnTouchListener(new View.OnTouchListener() 
	    {
            @Override 
            public boolean onTouch(View v, MotionEvent event) 
            {
            	// Header buttons are checked only on ACTION_DOWN, so one press fires at most one
            	// action however long the finger stays.
            	if(event.getAction() == MotionEvent.ACTION_DOWN ) 
                {
            		float x = event.getX();
    				float y = event.getY();
    				 
    				 
    				// Any result other than the three handled buttons falls through with no
    				// action.
    				switch (mHead.isButtonPressed(x, y))
    				{
    				case BUTTON_TYPE_PRESSED:
    				{
    					onLayoutTypeChangePressed(mHead);
    					break;
    				}
    				case BUTTON_ZIN_PRESSED:
    				{
    					onZoomInPressed(mHead);  
    					break;
    				}
    				case BUTTON_ZOUT_PRESSED:
    				{
    					onZoomOutPressed(mHead);
    					break;
    				}
    				}
                }
            	
            	// Every event, including the one that hit a button, goes to the gesture detector;
            	// since all listener callbacks below return false, this path does not claim the
            	// touch stream.
            	return mGestureDetector.onTouchEvent(event);
            }
        });
   	   
   	    int leftmargin = 0;
   	    int rightmargin = 0;
   	   
   	    LinearLayout space0 = (LinearLayout)findViewById(R.id.compass_adv2_space0);
     	LinearLayout space = (LinearLayout)findViewById(R.id.compass_adv2_space);
     	// The default case scales the 24 and 60 pixel spacer heights and the 18 pixel side margins
     	// by the reference ratios, e.g. on 720x1200 the heights become 36 and 90 and the margins
     	// 27.
     	switch (mSettings.getScreenType())
   	    {
   		default:
   		{
   			double ratioW = (double)mSettings.getScreenWidth()/(double)480;
   			double ratioH = (double)mSettings.getScreenHeight()/(double)800;
   			
   			space0.addView(new GTHeadView(this, 0, mSettings.getScreenWidth(), (int)(24*ratioH)));
        	space.addView(new GTHeadView(this, 0, mSettings.getScreenWidth(), (int)(60*ratioH)));
        	leftmargin = (int)(18*ratioW);
        	rightmargin = (int)(18*ratioW);
			break;
   		}
   		case SCREEN_TYPE_320x480:
   		{
   			space0.addView(new GTHeadView(this, 0, mSettings.getScreenWidth(), 10));
        	space.addView(new GTHeadView(this, 0, mSettings.getScreenWidth(), 8));
        	leftmargin = 12;
        	rightmargin = 12;
			break;
   		}
   		case SCREEN_TYPE_480x800:
   		{
   			space0.addView(new GTHeadView(this, 0, mSettings.getScreenWidth(), 24));
        	space.addView(new GTHeadView(this, 0, mSettings.getScreenWidth(), 60));
        	leftmargin = 18;
        	rightmargin = 18;
			break;
   		}
   	    }
   	
    	
    	mFirstRow = (LinearLayout) findViewById(R.id.compass_adv2_tt_first);
    	mSecondRow = (LinearLayout) findViewById(R.id.compass_adv2_tt_second);
    	LinearLayout parent1 = (LinearLayout)findViewById(R.id.compass_adv2_chart_place);
        RelativeLayout rel1 = new RelativeLayout(this);
        // The chart area fills its parent but keeps the screen-dependent side margins worked out
        // above.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
		lp.setMargins(leftmargin, 0, rightmargin, 0);
	    parent1.addView(rel1, lp);
        
        // Centred in the RelativeLayout; setFillViewport stretches a graph narrower than the view
        // to its width, while a wider graph scrolls sideways.
        HorizontalScrollView hsv = new HorizontalScrollView(this);
        RelativeLayout.LayoutParams relpar = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.FILL_PARENT);
        relpar.addRule(RelativeLayout.CENTER_IN_PARENT);
        hsv.setFillViewport(true);
        rel1.addView(hsv,relpar);
     	
        // The scroll view's only child and the graph's parent; zoom and graph refresh call
        // requestLayout on it so the scrollable width follows the graph size.
        mGraphRow = new LinearLayout(this); 
        ViewGroup.LayoutParams linpar = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        hsv.addView(mGraphRow,linpar);
        
     	for (int i = 0; i <2; i++)                                         
     	{
     			mTools[i] = new GTToolView(this, i, EGTToolUsedBy.TOOL_USED_BY_COMPASS_PAGE2);
     			mTools[i].setId(i+2048);
     			mTools[i].setOnLongClickListener(new View.OnLongClickListener()
     			{
					@Override
					public boolean onLongClick(View aView) {
						GTToolView tmp = (GTToolView)aView;
						
						// The tool's values are stored with storeValuesToTemp before the trip
						// tools list opens, and returning true consumes the long press.
						tmp.storeValuesToTemp();
						Intent i = new Intent();
    	    			i.setClassName("com.lanvedex.outdoornavigation", "com.lanvedex.outdoornavigation.triptools.GTTripToolsListActivity");
    	    			startActivity(i);
						return true;
					}
     				
     			});
						
				mTools[i].setOnTouchListener(new View.OnTouchListener()
				{
					@Override
					public boolean onTouch(View aView, MotionEvent event) {
					
		                GTToolView tmp = (GTToolView)aView;
		                // The flag stays true while the finger is down or moving and is cleared on
		                // any other action such as UP or CANCEL; both rows are invalidated so the
		                // drawing reflects it.
		                if(event.getAction() ==MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) 
		                {
		                	tmp.setTouchFlag(true);
		                } else {
		                	tmp.setTouchFlag(false);
		                }
		                
		                mFirstRow.invalidate();
		                mSecondRow.invalidate();
		                // Returning false lets the view's own touch handling run, which is what
		                // detects the long click above.
		                return false;
					}
				});
     		
     			
     			if (i < 1){ mFirstRow.addView(mTools[i]);} else {mSecondRow.addView(mTools[i]);} 
     			mGestureDetector = new GestureDetector(this,this); 
     	}	
     	
     	AGTToolViewBase.changePaintDesc(4);
     	mGraph = new GTGraphView(this,getString(R.string.ChartsNoCurrentTrack), false, false, -1, -1);
        mGraphRow.addView(mGraph);
     	
    }
    
    
    @Override
    protected void onStart() 
    {
    	// Trip-computer refreshes arrive through refreshTripTools from here until onStop.
    	SGTTripComputer.getInstance().addRefreshObserver(this);
		mSettings.storeData();
	    super.onStart();
    }
    
    @Override
    protected void onStop() 
    {
    	// Paired with the refresh observer that onStart adds.
    	SGTTripComputer.getInstance().removeRefresObserver(this);
	    super.onStop();
    }
    
    @Override
    protected void onResume() 
    {
    	// Restores the chart type that onPause saved, so the choice survives leaving the page.
    	mGraph.setChartType(mSettings.getCompassChartType());
    	for (int i =0;i<2;i++)
  		{
  			if (mTools[i] != null) 
  			{
  				mTools[i].reReadToolName();
  				// Each tool subscribes while the page is resumed; onPause removes the same two.
  				mTools[i].addToTripComputerObserver();
  			}	
  		}
    	// The track observer is registered only between onResume and onPause.
    	SGTTrackManager.getInstance().addTrackObserver(this);
	    super.onResume();
    }
    
    @Override
    protected void onPause() 
    {
    	SGTTrackManager.getInstance().removeTrackObserver(this);
    	for (int i =0;i<2;i++)
  		{
  			if (mTools[i] != null) 
  			{
  				mTools[i].removefromTripComputerObserver();
  			}	
  		}
    	// The chart type is written into settings before storeData persists them.
    	mSettings.setCompassChartType(mGraph.getChartType());
    	mSettings.storeData();
	    super.onPause();
    }
    
    @Override
    protected void onDestroy() 
    {	
    	super.onDestroy();
    }   
    
	@Override
	public void refreshTripTools() 
	{
		// runOnUiThread lets this be called from any thread; the redraw itself always runs on the
		// UI thread.
		runOnUiThread(Timer_Tick);
	}
	
	private Runnable Timer_Tick = new Runnable()
	{
		public void run()
		{
			mFirstRow.invalidate();
			mSecondRow.invalidate();   			 	  			  
		}
		
	};
	
	/**
	 * Runs for each new track point: recomputes the graph, then requests layout on the row because
	 * the graph's size may change.
	 */
	private Runnable mTTRefreshGraph = new Runnable()
	{
		public void run()
		{
			mGraph.refreshGraph();
			mGraphRow.requestLayout();
			mGraph.invalidate();
		}
	};
	
	// Replaces the current track at most once every two seconds
	private Runnable mTTReplaceCurrTrack = new Runnable()
	{
		public void run()
		{
			Date dt = new Date();
			// Throttle, e.g. with the last replace at time 0, calls at 0.5 s and 1.5 s are skipped
			// and one at 2.1 s replaces the track; mLastRefresh moves only when a replace happens.
			if (dt.getTime()-mLastRefresh.getTime()>2000)
			{		
				mGraph.replaceCurrentTrack();
				mGraph.refreshGraph();         
			    mGraph.invalidate(); 
			    mLastRefresh = dt;
			}	   
		}
	};
	
	/**
	 * Starts at construction time, so track changes in the first two seconds of the activity's
	 * life are skipped.
	 */
	private Date mLastRefresh = new Date();
	
	@Override
    public boolean onCreateOptionsMenu(Menu menu) 
    {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.compass, menu);
        return true;
    }
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) 
    {
        switch (item.getItemId()) 
        {
        case R.id.Menu_Layout:
            {        	
    			Intent i = new Intent();
    			// Opens the four-tool compass page and finishes this one, so switching layouts
    			// swaps pages rather than stacking them.
    			i.setClassName("com.lanvedex.outdoornavigation", "com.lanvedex.outdoornavigation.compass.advanced.GTCompassAdvancedActivity");
    			startActivity(i);   
    			finish();
                return true;
            }
        }
        return super.onOptionsItemSelected(item);
    }	
	
	public void onZoomInPressed(View aView)
	{
		mGraph.zoomIn();
		// Zooming changes the graph size, so the row is re-laid out for the scroll view to pick up
		// the new width.
		mGraphRow.requestLayout();
		mGraph.invalidate();
	}
	
	public void onZoomOutPressed(View aView)
	{
		mGraph.zoomOut();
		mGraphRow.requestLayout();
		mGraph.invalidate();
	}

	public void onLayoutTypeChangePressed(View aView)
	{
		// Only redraws; unlike zoom, no relayout is requested here.
		mGraph.switchLayoutType();
		mGraph.invalidate();
	}
	

	 // OnGestureListener METHODS BELOW
    @Override
     public boolean onDown(MotionEvent e)
     {
          // All OnGestureListener callbacks decline their events, so the detector never consumes a
          // touch on its own.
          return false;
     }

     @Override
     public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
               float velocityY)
     {
          return false;
     }

     @Override
     public void onLongPress(MotionEvent e)
     {
     }

     @Override
     public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
               float distanceY)
     {
          return false;
               
     }

     @Override
     public void onShowPress(MotionEvent e)
     {
     }

     @Override
     public boolean onSingleTapUp(MotionEvent e)
     {  
          return false;
     }
    
    @Override
    public boolean onTouchEvent(MotionEvent me)
    {
	    // Touches no child view consumed reach the same detector as the header.
	    return this.mGestureDetector.onTouchEvent(me);
    }

	@Override
	public void newTrackPointHasArrived() 
	{
		// Each new track point posts one graph refresh to the UI thread.
		runOnUiThread(mTTRefreshGraph);	
	}

	@Override
	public void currentTrackIsChanged() 
	{
		// Track changes are posted too but applied at most once every two seconds by the throttle.
		runOnUiThread(mTTReplaceCurrTrack);	
	}
	
	
}
