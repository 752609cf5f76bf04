/*
 * Shows a compass page with four trip-tool views in four rows, two on top and two below. onCreate
 * sizes the compass for the screen type, builds the tools with long-press and touch listeners,
 * places them, and only then calls super.onCreate. Trip-computer refreshes post a redraw of all
 * four rows to the UI thread. onResume and onPause subscribe and unsubscribe each tool, and the
 * menu swaps to the two-tool page.
 */
package com.lanvedex.outdoornavigation.compass.advanced;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.lanvedex.outdoornavigation.R;
import com.lanvedex.outdoornavigation.common.AGTToolViewBase;
import com.lanvedex.outdoornavigation.common.EGTToolUsedBy;
import com.lanvedex.outdoornavigation.common.GTToolView;
import com.lanvedex.outdoornavigation.common.IGTTripComputerRefreshObserver;
import com.lanvedex.outdoornavigation.common.SGTSettings;
import com.lanvedex.outdoornavigation.common.SGTTripComputer;
import com.lanvedex.outdoornavigation.compass.AGTCompassActivity;
import com.lanvedex.outdoornavigation.compass.EGTCompassResType;

public class GTCompassAdvancedActivity extends AGTCompassActivity implements  IGTTripComputerRefreshObserver
{
	private LinearLayout mFirstRowL = null;
	private LinearLayout mFirstRowR = null;
	private LinearLayout mSecondRowL = null;
	private LinearLayout mSecondRowR = null;
	
	private GTToolView[] mTools = new GTToolView[4];
	private SGTSettings mSettings = SGTSettings.getInstance();
    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {	
    	 // Layout and compass are set up before super.onCreate, which is called only at the end of
    	 // this method.
    	 setContentView(R.layout.compass_adv);
    	 LinearLayout container = (LinearLayout)findViewById(R.id.compass_adv_place); 
    	 
    	 // The default case scales a 480x360 compass from a 480x800 reference, e.g. 720x1200 gives
    	 // ratios 1.5 and 1.5, so 720x540.
    	 switch (mSettings.getScreenType())
         {
         default:
         {
        	 double ratioW = (double)mSettings.getScreenWidth()/(double)480;
             double ratioH = (double)mSettings.getScreenHeight()/(double)800;
             
        	 super.initCompass((int)(480*ratioW), (int)(360*ratioH),EGTCompassResType.COMPASS_ADV_PAGE1, container);
        	 break;
         }
         case SCREEN_TYPE_320x480:
         {
        	 super.initCompass(320, 240,EGTCompassResType.COMPASS_ADV_PAGE1, container);
        	 break;
         }
         case SCREEN_TYPE_480x800:
         {
        	 super.initCompass(480, 360,EGTCompassResType.COMPASS_ADV_PAGE1, container);
        	 break;
         }
         }
    	 
    	 
    	mFirstRowL = (LinearLayout) findViewById(R.id.compass_adv_tt_first_rowL);
    	mFirstRowR = (LinearLayout) findViewById(R.id.compass_adv_tt_first_rowR);
    	mSecondRowL = (LinearLayout) findViewById(R.id.compass_adv_tt_second_rowL);
    	mSecondRowR = (LinearLayout) findViewById(R.id.compass_adv_tt_second_rowR);
     	for (int i = 0; i <4; i++)                                         
     	{
     			// Creates four tools with ids 2048 to 2051; they are placed in the rows after the
     			// loop.
     			mTools[i] = new GTToolView(this, i, EGTToolUsedBy.TOOL_USED_BY_COMPASS_PAGE1);
     			mTools[i].setId(i+2048);
     			mTools[i].setOnLongClickListener(new View.OnLongClickListener() 
     			{
					@Override
					public boolean onLongClick(View aView) 
					{
						GTToolView tmp = (GTToolView)aView;
						// The tool's values are stored before the trip tools list opens; returning
						// true consumes the long press.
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
		                // The flag is true while the finger is down or moving and false otherwise;
		                // all four rows are redrawn, and returning false keeps long-click
		                // detection working.
		                if(event.getAction() ==MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) 
		                {
		                	tmp.setTouchFlag(true);
		                } else {
		                	tmp.setTouchFlag(false);
		                }
		                
		                mFirstRowL.invalidate();
		                mFirstRowR.invalidate();
		                mSecondRowL.invalidate();
		                mSecondRowR.invalidate();
		                return false;
					}
				});
     	}
     	
     	// Tool 0 goes top left, 1 top right, 2 bottom left and 3 bottom right.
     	mFirstRowL.addView(mTools[0]);
    	mFirstRowR.addView(mTools[1]);
    	mSecondRowL.addView(mTools[2]);
    	mSecondRowR.addView(mTools[3]);
     	
     	AGTToolViewBase.changePaintDesc(3);
    	super.onCreate(savedInstanceState);
    }
    
   
    
    @Override
    protected void onStart() 
    {
    	// Registers for trip-computer refreshes until onStop removes the observer.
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
    	
    	for (int i =0;i<4;i++)
  		{
  			if (mTools[i] != null) 
  			{
  				mTools[i].reReadToolName();
  				// Each tool subscribes while resumed; onPause unsubscribes the same four.
  				mTools[i].addToTripComputerObserver();
  			}	
  		}
    	
	    super.onResume();
    }
    
    @Override
    protected void onPause() 
    {
    	for (int i =0;i<4;i++)
  		{
  			if (mTools[i] != null) 
  			{
  				mTools[i].removefromTripComputerObserver();
  			}	
  		}
    	
    	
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
		// Redraws are posted with runOnUiThread so this callback can come from any thread.
		runOnUiThread(Timer_Tick);
	}
	
	private Runnable Timer_Tick = new Runnable()
	{
		public void run()
		{
			mFirstRowL.invalidate();
			mFirstRowR.invalidate();
			mSecondRowL.invalidate();
			mSecondRowR.invalidate();   			 	  			  
		}
		
	};
	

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
    			// Opens the two-tool graph page and finishes this one, so the two layouts replace
    			// each other rather than stacking.
    			i.setClassName("com.lanvedex.outdoornavigation", "com.lanvedex.outdoornavigation.compass.advanced.GTCompassAdvanced2Activity");
    			startActivity(i); 
    			finish();
                return true;
            }
        }
        return super.onOptionsItemSelected(item);
    }	
}
