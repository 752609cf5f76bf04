/*
 * Shows 24 trip computer tool views in a table of two or three rows, using the layout type read
 * from settings. onStart registers the activity for trip computer refreshes and builds a fresh
 * table; onResume and onPause subscribe and unsubscribe each tool view. The menu cycles the layout
 * or resets the computer. A long press on a tool saves its values to temp and opens the tool
 * picker. refreshTripTools gives each view the visible scroll area and redraws the table on the UI
 * thread.
 */
package com.lanvedex.outdoornavigation.triptools;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;

import com.lanvedex.outdoornavigation.R;
import com.lanvedex.outdoornavigation.common.AGTActivity;
import com.lanvedex.outdoornavigation.common.AGTToolViewBase;
import com.lanvedex.outdoornavigation.common.EGTToolUsedBy;
import com.lanvedex.outdoornavigation.common.GTToolView;
import com.lanvedex.outdoornavigation.common.IGTTripComputerRefreshObserver;
import com.lanvedex.outdoornavigation.common.SGTSettings;
import com.lanvedex.outdoornavigation.common.SGTTripComputer;

public class GTTripToolsActivity 
	extends AGTActivity
	implements IGTTripComputerRefreshObserver {

    /**
     * Every slot is replaced with a new view each time rebuildTable runs.
     */
    private GTToolView[] mArrayViews = new GTToolView[24];
    private TableLayout mTable;
    private EGTTripToolLayout mToolType = EGTTripToolLayout.Layout_Undefined;
    private SGTSettings mSettings = SGTSettings.getInstance();
    HorizontalScrollView mHorScroll =  null;
    

	@Override
	protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.triptools);
        mToolType = mSettings.getTripComputerLayoutType();
        mTable = (TableLayout) findViewById(R.id.TripTool_Layout_Table);
        mHorScroll = (HorizontalScrollView) findViewById(R.id.TripTool_Layout_HSV);
		super.onCreate(savedInstanceState);
	}//end onCreate

	@Override
	protected void onStart() {
        SGTTripComputer.getInstance().addRefreshObserver(this);
        // Builds new tool views each time the activity becomes visible, for example after
        // returning from the tool picker.
        rebuildTable(mToolType);

        mSettings.storeData();
		super.onStart();
	}//end onStart

	@Override
	protected void onResume() {
        // Paired with onPause, so tool views receive trip computer updates only while the activity
        // is resumed.
        for(int i = 0; i < 24; i++){
            if(mArrayViews[i] != null) mArrayViews[i].addToTripComputerObserver();
        }
		super.onResume();
	}//end onResume

	@Override
	protected void onPause() {
        for(int i = 0; i < 24; i++){
            if(mArrayViews[i] != null) mArrayViews[i].removefromTripComputerObserver();
        }
		super.onPause();
	}//end onPause

	@Override
	protected void onStop() {
		// Paired with the refresh observer that onStart adds.
		SGTTripComputer.getInstance().removeRefresObserver(this);
		super.onStop();
	}//end onStop

    /**
     * Cycles 3 rows, then 2 rows, then 2 large rows, then back to 3 rows; Layout_Undefined maps to
     * itself.
     */
    public void triptoolLayoutChanged() {
        EGTTripToolLayout type = EGTTripToolLayout.Layout_Undefined;
        switch(mToolType) {
            case Layout_3Rows:
                type = EGTTripToolLayout.Layout_2Rows;
                break;
            case Layout_2Rows:
                type = EGTTripToolLayout.Layout_2Rows_Large;
                break;
            case Layout_2Rows_Large:
                type = EGTTripToolLayout.Layout_3Rows;
                break;
            default:
                break;
        }// end switch(mToolType
        
        // The old views are unsubscribed before rebuildTable replaces them, and the new ones are
        // subscribed afterwards; otherwise the discarded views would stay registered.
        for(int i = 0; i < 24; i++){
            if(mArrayViews[i] != null) mArrayViews[i].removefromTripComputerObserver();
        }    
        rebuildTable(type);
        
        for(int i = 0; i < 24; i++){
            if(mArrayViews[i] != null) mArrayViews[i].addToTripComputerObserver();
        }// end for(int 
        
        // rebuildTable has already stored the new type in mToolType, so the new layout is what
        // gets saved.
        mSettings.setTripComputerLayoutType(mToolType);
        mSettings.storeData();
    }// end triptoolLayoutChanged()
    
    public void triptoolResetComputer() {
    	SGTTripComputer.getInstance().reset();
        for(int i = 0; i < 24; i++){
            // Relies on all 24 slots being filled by an earlier rebuildTable.
            mArrayViews[i].forceUpdate();
        }    
        mTable.invalidate();
    }// end triptoolResetComputer()
    
    
    /**
     * Returns false and leaves mToolType unchanged when the table view was not found.
     */
    private boolean rebuildTable(EGTTripToolLayout aType) {
        boolean ret = false;
        
        if(mTable != null) {
            mTable.removeAllViews();
            int i = 0;
            for(; i < 24;i++){
                mArrayViews[i] = new GTToolView(this, i, EGTToolUsedBy.TOOL_USED_BY_TRIP_COMPUTER);
                // Gives the views ids 2048 through 2071.
                mArrayViews[i].setId(i+2048);
                mArrayViews[i].setOnLongClickListener(new View.OnLongClickListener()
                {
					public boolean onLongClick(View aView) {
						GTToolView tmp = (GTToolView)aView;
						tmp.storeValuesToTemp();
					    // Saves the current layout and opens the tool picker by explicit class
					    // name; the pressed view's values were stored to temp first.
					    Intent i = new Intent ();
					    i.setClassName("com.lanvedex.outdoornavigation",
					       "com.lanvedex.outdoornavigation.triptools.GTTripToolsListActivity");
						mSettings.setTripComputerLayoutType(mToolType);
					    startActivity(i);
						return true;
					}//end onLongClick()
                });
                mArrayViews[i].setOnTouchListener(new View.OnTouchListener()
                {
                	public boolean onTouch(View aView, MotionEvent event) {
						GTToolView tmp = (GTToolView)aView;
						// The touch flag stays set while the finger is down or moving and clears
						// on any other action; returning false lets the long click still fire.
						if(event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE ){
							tmp.setTouchFlag(true);
						}
						else{
						tmp.setTouchFlag(false);
						}
						mTable.invalidate();
						return false;
                	}//end onTouch
                });
                
            }// end for(int i = 0
            
            // Chooses the number of rows and passes an index to changePaintDesc: 0 for 3 rows, 1
            // for large 2 rows, 2 for 2 rows.
            int rmax = 0;
            switch(aType){
            	case Layout_2Rows:
            		rmax = 2;
            		AGTToolViewBase.changePaintDesc(2);
            		break;
            	case Layout_3Rows:
            		rmax = 3;
            		AGTToolViewBase.changePaintDesc(0);
            		break;
            	case Layout_2Rows_Large:
            		rmax = 2;
            		AGTToolViewBase.changePaintDesc(1);
            		break;
				default:
					break;
            }// end switch(aType
            // 3 rows give 8 columns and 2 rows give 12; views fill row by row, so view i lands in
            // row i / cmax.
            int cmax = 24 / rmax;
            
            i = 0;
            for(int r = 0; r < rmax; r++) {
                TableRow trow = new TableRow(mTable.getContext());
                for(int c = 0; c < cmax; c++) {
                	trow.addView(mArrayViews[i]);
                	i++;
                }
                trow.invalidate();
                mTable.addView(trow, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, 
                													  ViewGroup.LayoutParams.WRAP_CONTENT)); 
            }// end for(int r
            
            mToolType = aType;
            ret = true;
        }// end if(mTable!= null)
        
        return ret;
    }// end rebuildTable()

	public void refreshTripTools() {
		// Visible part of the scroll content; for example, scrollX 300 and width 480 give left 300
		// and right 780.
		Rect tmpRect = new Rect(mHorScroll.getScrollX(),  mHorScroll.getScrollY(), mHorScroll.getScrollX() + mHorScroll.getWidth(),mHorScroll.getScrollY() + mHorScroll.getHeight());
		for(int i = 0; i < 24; i++){
            if(mArrayViews[i] != null) mArrayViews[i].setAllBoundary(tmpRect);
        }
		// runOnUiThread runs the redraw at once when already on the UI thread and posts it
		// otherwise.
		runOnUiThread(Timer_Tick);
	}

    private Runnable Timer_Tick = new Runnable() {
        public void run(){
             GTTripToolsActivity.this.mTable.invalidate();  
        }
   };   


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.triptools, menu);
        return true;
    }

    
    /**
     * Returns true for the two handled items; any other item is passed to the base class.
     */
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.Menu_Layout:
            	triptoolLayoutChanged();
                break;
		    case R.id.Menu_Reset:
		    	triptoolResetComputer();
		        break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }
    
}// end class GTTripToolsActivity
