/*
 * Builds two stacked charts from the tracks flagged visible on chart, with a map panel above them
 * showing the same tracks. onCreate lays out the head view, two horizontal scroll views (each
 * holding one GTGraphView), two five-button headers and the map with a track overlay; onResume
 * fills both graphs and zooms the map to the tracks, and onPause saves the chart types and empties
 * the graphs. Every touch, click and header button applies to both graphs together, and
 * ScrollManager copies horizontal scrolling from one scroll view to the other. A point selected on
 * the first graph reaches pointOnChartIsSelected, which re-frames the map on the UI thread.
 * onStart overrides the map id setting, and onStop and onDestroy put the saved value back.
 */
package com.lanvedex.outdoornavigation.charts;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.lanvedex.outdoornavigation.Logger;
import com.lanvedex.outdoornavigation.R;
import com.lanvedex.outdoornavigation.addons.SGTAddOnManager;
import com.lanvedex.outdoornavigation.common.GTGraphView;
import com.lanvedex.outdoornavigation.common.GTHeadView;
import com.lanvedex.outdoornavigation.common.IGTPointSelOnChart;
import com.lanvedex.outdoornavigation.common.SGTSettings;
import com.lanvedex.outdoornavigation.common.ScrollListener;
import com.lanvedex.outdoornavigation.common.ScrollNotifier;
import com.lanvedex.outdoornavigation.cprovider.GTDBaseHandler;
import com.lanvedex.outdoornavigation.map.AGTGoogleMapActivity;
import com.lanvedex.outdoornavigation.map.GTLocation;
import com.lanvedex.outdoornavigation.map.GTTrackView;
import com.lanvedex.outdoornavigation.map.IGTMap;
import com.lanvedex.outdoornavigation.track.GTTrack;
import com.lanvedex.outdoornavigation.track.SGTTrackManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Creation of charts from selected tracks. Co-operation with GTHeadView and
 * GTTrackView.
 */
public class GTChartsActivity extends AGTGoogleMapActivity implements GestureDetector.OnGestureListener,
    IGTPointSelOnChart {
  // Different messages
  private static final int mMsgNeedNoTrackDialog = 821;
  /**
   * Holds the map view at child index 0 and the track view above it at index 1;
   * removePreviousMapView relies on the map being child 0.
   */
  private RelativeLayout mRLCenterPanel;
  /**
   * Map id saved in onStart and written back in onStop and onDestroy; it stays null if onStart
   * never ran, and then nothing is restored.
   */
  private String tmpMapName;

  private LinearLayout mGraphRow1 = null;
  private LinearLayout mGraphRow2 = null;
  /**
   * mRow2a and mRow2b are alternative second rows; the Menu_Layout item keeps exactly one of them
   * visible, as recorded in mVisibleRowa.
   */
  private LinearLayout mRow2a = null;
  private LinearLayout mRow2b = null;
  private GTGraphView mGraph1 = null;
  private GTGraphView mGraph2 = null;
  private GTHorizontalScrollView mFirstHSV = null;
  private GTHorizontalScrollView mSecondHSV = null;
  private boolean mVisibleRowa = true;
  /**
   * Read only when a touch arrives, so assigning it after the listeners are attached in onCreate
   * still precedes any use.
   */
  private GestureDetector mGestureDetector = null;
  private GTChartHeaderView mFirstHeader = null;
  private GTChartHeaderView mSecondHeader = null;
  private GTTrackView mTrackView = null;
  /**
   * Only its non-null state is used: updateMapPositions does nothing until a point has been
   * selected.
   */
  private GTLocation mLocSelceted = null;
  /**
   * Recomputed on every onResume and used to choose between the two menu resources.
   */
  private boolean mAdvActivated = false;
  
  // Keeps the scroll positions of the registered views in sync
  public class ScrollManager implements ScrollListener {
    private static final int SCROLL_HORIZONTAL = 1;
    private static final int SCROLL_VERTICAL = 2;
 
    private ArrayList<ScrollNotifier> clients = new ArrayList<ScrollNotifier>(2);
    /**
     * A client's scrollTo can report back into this listener while the loop below is running; the
     * flag makes those nested calls do nothing, so the views cannot keep re-scrolling each other.
     */
    private volatile boolean isSyncing = false;
    private int scrollType = SCROLL_HORIZONTAL;
 
    /**
     * Registers this manager as the client's listener, so each client both reports its own scrolls
     * and receives the scrolls of the others.
     */
    public void addScrollClient(ScrollNotifier client) {
        clients.add(client);
        client.setScrollListener(this);
    }
 
    @Override
    public void onScrollChanged(View sender, int l, int t, int oldl, int oldt) {
        if (!isSyncing) {
            isSyncing = true;
            // A horizontal change wins when both offsets move; for example l going from 0 to 40
            // counts as horizontal even if t also changed.
            if (l != oldl) 
                scrollType = SCROLL_HORIZONTAL;
            else if (t != oldt) 
                scrollType = SCROLL_VERTICAL;
            else {
                // The flag must be cleared before the early return, otherwise every later scroll
                // would be ignored.
                isSyncing = false;
                return;
            }
            for (ScrollNotifier client : clients) {
                View view = (View)client;
                // Only clients of the matching kind other than the sender are moved; with the two
                // horizontal scroll views registered here, scrolling one to l=120 moves the other
                // to l=120.
                if (view != sender && (scrollType == SCROLL_HORIZONTAL && view instanceof HorizontalScrollView
                        || scrollType == SCROLL_VERTICAL && view instanceof ScrollView
                        || scrollType == SCROLL_VERTICAL && view instanceof ListView)) {
                    // Both coordinates are passed, so the target also takes the sender's vertical
                    // offset.
                    view.scrollTo(l, t);
                }
            }
            isSyncing = false;
        }
    }}

  
  /**
   * Posted through runOnUiThread by pointOnChartIsSelected, so the map is updated on the UI thread
   * whatever thread reports the selection.
   */
  private Runnable mSelIsChanged = new Runnable() {
    @Override
    public void run() {
      updateMapPositions();
    }
  };

  /**
   * Created with the looper of the thread that constructs the activity; the no-tracks dialog is
   * therefore shown on a later pass of that queue, not inside onOptionsItemSelected.
   */
  private Handler mHandlerNoTrack = new Handler() {
    @Override
    public void handleMessage(Message aMsg) {
      if (aMsg.what == mMsgNeedNoTrackDialog) {
        showNoTracksMessage();
      }
    }
  };

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.chart);

    // Add head view
    LinearLayout space0 = (LinearLayout) findViewById(R.id.chart_space0);
    SGTSettings settings = SGTSettings.getInstance();
    int leftmargin = 0;
    int rightmargin = 0;

    // The two known screen types use fixed head heights and margins. Other screens scale the
    // 480x800 values; for example 720x1280 gives ratioW 1.5 and ratioH 1.6, so a head value of 38
    // and margins of 27.
    switch (settings.getScreenType()) {
    case SCREEN_TYPE_320x480:
      space0.addView(new GTHeadView(this, 0, settings.getScreenWidth(), 2));
      leftmargin = 12;
      rightmargin = 12;
      break;

    case SCREEN_TYPE_480x800:
      space0.addView(new GTHeadView(this, 0, settings.getScreenWidth(), 24));
      leftmargin = 18;
      rightmargin = 18;
      break;

    default:
      double ratioW = (double)settings.getScreenWidth() / 480.0;
      double ratioH = (double)settings.getScreenHeight() / 800.0;
      space0.addView(new GTHeadView(this, 0, settings.getScreenWidth(), (int) (24 * ratioH)));
      leftmargin = (int)(18 * ratioW);
      rightmargin = (int)(18 * ratioW);
      break;
    }

    // Each chart place gets a RelativeLayout with margins, a centered horizontal scroll view and a
    // LinearLayout row that holds the graph.
    LinearLayout parent1 = (LinearLayout)findViewById(R.id.chart_place_1);
    RelativeLayout rel1 = new RelativeLayout(this);
    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams( LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT );
    lp.setMargins(leftmargin, 0, rightmargin, 0);
    parent1.addView(rel1, lp);
    mFirstHSV = new GTHorizontalScrollView(this);
    mFirstHSV.setHorizontalScrollBarEnabled(true);
    RelativeLayout.LayoutParams relpar = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT);
    relpar.addRule(RelativeLayout.CENTER_IN_PARENT);
    mFirstHSV.setScrollbarFadingEnabled(false);
    mFirstHSV.setFillViewport(true);
    rel1.addView(mFirstHSV, relpar);
    mGraphRow1 = new LinearLayout(this);
    mFirstHSV.addView(mGraphRow1, relpar);

    LinearLayout parent2 = (LinearLayout)findViewById(R.id.chart_place_2);
    RelativeLayout rel2 = new RelativeLayout(this);
    LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams( LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT );
    lp2.setMargins(leftmargin, 0, rightmargin, 0);
    parent2.addView(rel2, lp2);
    mSecondHSV = new GTHorizontalScrollView(this);
    mSecondHSV.setHorizontalScrollBarEnabled(true);
    RelativeLayout.LayoutParams relpar2 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT);
    relpar2.addRule(RelativeLayout.CENTER_IN_PARENT);
    mSecondHSV.setFillViewport(true);
    rel2.addView(mSecondHSV, relpar2);
    mGraphRow2 = new LinearLayout(this);
    mSecondHSV.addView(mGraphRow2, relpar2);

    mRow2a = (LinearLayout)findViewById(R.id.charts_second_row);
    mRow2b = (LinearLayout)findViewById(R.id.charts_second_rowb);

    // The gesture callbacks of this class all return false, so these listeners do not consume
    // events through the detector, and the scroll views keep their normal scrolling.
    OnTouchListener tlistener1 = new View.OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        Logger.d("-> Charts - onTouch - first");
        return mGestureDetector.onTouchEvent(event);
      }
    };
    
    OnTouchListener tlistener2 = new View.OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        Logger.d("-> Charts - onTouch - second");
        return mGestureDetector.onTouchEvent(event);
      }
    };
    
    mFirstHSV.setOnTouchListener(tlistener1);
    mSecondHSV.setOnTouchListener(tlistener2);

    mFirstHSV.setScrollbarFadingEnabled(true);
    mSecondHSV.setScrollbarFadingEnabled(true);
    
    // Links the two scroll views so that scrolling one chart scrolls the other to the same offset.
    ScrollManager scrollManager = new ScrollManager();
    scrollManager.addScrollClient(mFirstHSV);
    scrollManager.addScrollClient(mSecondHSV);

    // Matches the initial mVisibleRowa value of true.
    mRow2a.setVisibility(View.VISIBLE);
    mRow2b.setVisibility(View.GONE);

    mGraph1 = new GTGraphView(this, getString(R.string.ChartsNoChart), true, false, -1, -1);
    mGraph1.setHorizontalScrollBarEnabled(true);
    
    mGraphRow1.addView(mGraph1);
    
    // A click on either graph applies the selection to both graphs and redraws both, keeping their
    // selections aligned.
    mGraph1.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        mGraph1.onClickForSel();
        mGraph2.onClickForSel();
        mGraph1.invalidate();
        mGraph2.invalidate();
        Logger.d("-> Charts - onClick - first");
      }
    });
    
    mGraph1.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        Logger.d("-> Charts - onTouch - first");
        // Both graphs receive the coordinates of whichever graph was touched, so the later
        // onClickForSel acts at the same point in each.
        mGraph1.setTouch(event.getX(), event.getY());
        mGraph2.setTouch(event.getX(), event.getY());
        return mGestureDetector.onTouchEvent(event);
      }
    });
    // Only the first graph reports selections to this activity; updateMapPositions likewise reads
    // its boundary from mGraph1.
    mGraph1.addSelObserver(this);

    mGraph2 = new GTGraphView(this, getString(R.string.ChartsNoChart), true, false, -1, -1);
    mGraph2.setHorizontalScrollBarEnabled(true);
    
    mGraphRow2.addView(mGraph2); 
    
    mGraph2.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Logger.d("-> Charts - onClick - second");
        mGraph1.onClickForSel();
        mGraph2.onClickForSel();
        mGraph1.invalidate();
        mGraph2.invalidate();
      }
    });
    
    mGraph2.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        Logger.d("-> Charts - onTouch - second");
        mGraph1.setTouch(event.getX(), event.getY());
        mGraph2.setTouch(event.getX(), event.getY());
        return mGestureDetector.onTouchEvent(event);
      }
    });

    mGestureDetector = new GestureDetector(this, this);

    // Acts only on ACTION_DOWN but returns true for every action, so the header consumes the whole
    // gesture and the later move and up events are ignored.
    mFirstHeader = new GTChartHeaderView(this, GTChartHeaderView.EGTHeaderStyle.HEADER_5BUTTONS);
    mFirstHeader.setOnTouchListener(new OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        if(event.getAction() == MotionEvent.ACTION_DOWN) {
          float x = event.getX();
          float y = event.getY();
  
          // Up, down and zoom act on both graphs, while the type button changes only the graph
          // under this header.
          switch(mFirstHeader.isButtonPressed(x, y)) {
            case BUTTON_UP_PRESSED:
              onUpPressed(mFirstHeader);
              break;
    
            case BUTTON_DOWN_PRESSED:
              onDownPressed(mFirstHeader);
              break;
    
            case BUTTON_TYPE_PRESSED:
              onLayoutTypeChangePressed1(mFirstHeader);
              break;
    
            case BUTTON_ZIN_PRESSED:
              onZoomInPressed(mFirstHeader);
              break;
    
            case BUTTON_ZOUT_PRESSED:
              onZoomOutPressed(mFirstHeader);
              break;

            default:
              break;
          }
        }
  
        return true;
      }
    });

    mSecondHeader = new GTChartHeaderView(this, GTChartHeaderView.EGTHeaderStyle.HEADER_5BUTTONS);
    mSecondHeader.setOnTouchListener(new OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        if(event.getAction() == MotionEvent.ACTION_DOWN) {
          float x = event.getX();
          float y = event.getY();
  
          switch(mSecondHeader.isButtonPressed(x, y)) {
            case BUTTON_UP_PRESSED:
              onUpPressed(mSecondHeader);
              break;
    
            case BUTTON_DOWN_PRESSED:
              onDownPressed(mSecondHeader);
              break;
    
            case BUTTON_TYPE_PRESSED:
              onLayoutTypeChangePressed2(mSecondHeader);
              break;
    
            case BUTTON_ZIN_PRESSED:
              onZoomInPressed(mSecondHeader);
              break;
    
            case BUTTON_ZOUT_PRESSED:
              onZoomOutPressed(mSecondHeader);
              break;

            default:
              break;
          }
        }
  
        return true;
      }
    });

    LinearLayout tmp1 = (LinearLayout)findViewById(R.id.chart_charthead1);
    tmp1.addView(mFirstHeader);

    LinearLayout tmp2 = (LinearLayout)findViewById(R.id.chart_charthead2);
    tmp2.addView(mSecondHeader);

    mRLCenterPanel = (RelativeLayout)findViewById(R.id.charts_rlformap);
    // The track view must exist before addNewMapView, which loads tracks only when mTrackView is
    // non-null; the map goes to index 0 and the track view to index 1 above it.
    mTrackView = new GTTrackView(this, false);
    
    addNewMapView(mMap);
    mTrackView.setVisibleAll(true);
    mRLCenterPanel.addView(mTrackView, 1);
  }
  
  @Override
  protected void onStart() {
    super.onStart();

    // Paired with removeObserver in onStop; while registered, onMapControllerChanged can swap the
    // map view.
    mMapMgr.addObserver(this);
    // Charts always use this map; the previous map id is restored on stop
    SGTSettings mSettings = SGTSettings.getInstance();
    tmpMapName = mSettings.getMapId();
    mSettings.setMapId("MapquestOSM");

  }

  @Override
  protected void onStop() {
    mMapMgr.removeObserver(this);

    super.onStop();

    if(tmpMapName != null) {
      SGTSettings mSettings = SGTSettings.getInstance();
      mSettings.setMapId(tmpMapName);
    }
  }

  @Override
  protected void onDestroy() {
    if(tmpMapName != null) {
      SGTSettings mSettings = SGTSettings.getInstance();
      mSettings.setMapId(tmpMapName);
    }

    super.onDestroy();
    
    System.gc();
  }
  
  @Override
  protected void onResume() {
    super.onResume();

    SGTSettings sett = SGTSettings.getInstance();

    // Chart types come from settings here and are written back in onPause.
    mGraph1.setChartType(sett.getCharts1stChartType());
    mGraph2.setChartType(sett.getCharts2ndChartType());
    // Starts both graphs empty, so each resume rebuilds their track lists from the current
    // visibility flags.
    mGraph1.clearTrackList();
    mGraph2.clearTrackList();

    // The first visible track seeds the bounds and later tracks widen them; for example latitude
    // ranges 48.1–48.3 and 48.2–48.5 give 48.1–48.5. The value 1 matters only when no track is
    // visible, and then the bounds are not used.
    boolean first = true;
    double minlat = 1;
    double maxlat = 1;
    double minlon = 1;
    double maxlon = 1;
    List<GTTrack> visibletracks = new ArrayList<GTTrack>();
    if(SGTTrackManager.getInstance().getNumberOfTracks() > 0) {
      List<GTTrack> tracks = SGTTrackManager.getInstance().getTrackList();

      for(GTTrack track : tracks) {
        if(track.isVisibleOnChart()) {
          track.getData();

          mGraph1.addTrack(track, true);
          mGraph2.addTrack(track, true);
          
          visibletracks.add(track);
          
          if(first) {
            minlat = track.getMinLatitude();
            maxlat = track.getMaxLatitude();
            minlon = track.getMinLongitude();
            maxlon = track.getMaxLongitude();
            first = false;
          } else {
            if(minlat > track.getMinLatitude()) minlat = track.getMinLatitude();
            if(maxlat < track.getMaxLatitude()) maxlat = track.getMaxLatitude();
            if(minlon > track.getMinLongitude()) minlon = track.getMinLongitude();
            if(maxlon < track.getMaxLongitude()) maxlon = track.getMaxLongitude();
          }
        }
      }
    }
    
    mGraph1.updateGraphValues();
    mGraph2.updateGraphValues();

    setVisible(true);

    if(visibletracks != null && visibletracks.size() > 0) {
      double centlat = (maxlat + minlat) / 2;
      double centlon = (maxlon + minlon) / 2;
  
      mTrackView.setTracks(visibletracks);
      mTrackView.setVisibility(View.VISIBLE);
      GTLocation center = new GTLocation();
      center.setLatitude(centlat);
      center.setLongitude(centlon);
  
      // The map is framed on the union of all visible track bounds, passed as min latitude, min
      // longitude, max latitude, max longitude after conversion by GTLocation.toInt.
      mMap.zoomInBounds(GTLocation.toInt(minlat), GTLocation.toInt(minlon), GTLocation.toInt(maxlat), GTLocation.toInt(maxlon));
    } else {
      mTrackView.setVisibility(View.INVISIBLE);
    }

    // Recomputed on every resume so the menu reflects the current check; the result is also stored
    // in settings.
    mAdvActivated = false;
    GTDBaseHandler h = new GTDBaseHandler(this);
    mAdvActivated = h.checkAdvancedCharts(this);
    SGTSettings.getInstance().setChartExtended(mAdvActivated);

    // Applies the map id that onStart set in settings.
    mMapMgr.setMapId(SGTSettings.getInstance().getMapId());
    mMap.setLayer(IGTMap.EGTMapLayer.TRAFFIC, false);
    mMap.setStreetView(false);
  }

  
  @Override
  protected void onPause() {
    SGTSettings sett = SGTSettings.getInstance();

    // Chart types are saved before the graphs are emptied, so onResume can restore them.
    sett.setCharts1stChartType(mGraph1.getChartType());
    sett.setCharts2ndChartType(mGraph2.getChartType());
    sett.storeData();
      
    setVisible(false);

    // Both graphs are emptied while paused; onResume refills them, and requestLayout lets each row
    // be measured again.
    mGraph1.clearTrackList();
    mGraphRow1.requestLayout();
    mGraph2.clearTrackList();
    mGraphRow2.requestLayout();
    super.onPause();
  }
  
  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    MenuInflater inflater = getMenuInflater();
    if(mAdvActivated) {
      inflater.inflate(R.menu.chart, menu);
    } else {
      inflater.inflate(R.menu.chart_base, menu);
    }
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem aItem) {
    Intent i;
    boolean retValue = true;

    // Handle all the events
    switch(aItem.getItemId()) {
    case R.id.Menu_ShoppingCart:
      startAddons();
      break;

    // Swaps which second-row layout is visible.
    case R.id.Menu_Layout:
      mVisibleRowa = !mVisibleRowa;
  
      if(mVisibleRowa) {
        mRow2a.setVisibility(View.VISIBLE);
        mRow2b.setVisibility(View.GONE);
      } else {
        mRow2a.setVisibility(View.GONE);
        mRow2b.setVisibility(View.VISIBLE);
      }
      break;

    case R.id.Menu_Tracks:
      // With no tracks loaded, a message is queued to mHandlerNoTrack instead of opening the
      // selection screen, and the handler then shows the empty-list dialog.
      if(SGTTrackManager.getInstance().getNumberOfTracks() > 0) {
        i = new Intent();
        i.setClassName("com.lanvedex.outdoornavigation", "com.lanvedex.outdoornavigation.track.GTTrackSelectionActivity");
        startActivity(i);
      } else {
        Message msg = Message.obtain();
        msg.setTarget(mHandlerNoTrack);
        msg.what = mMsgNeedNoTrackDialog;
        msg.sendToTarget();
      }
      break;

    default:
      retValue = super.onOptionsItemSelected(aItem);
      break;
    }

    return retValue;
  }
  
  private void startAddons() {
    SGTAddOnManager.getInstance(this).startAddonPage(3, this);
  }

  /**
   * Both graphs zoom together; requestLayout on each row lets the enclosing scroll view measure
   * the graph again, and invalidate redraws it.
   */
  public void onZoomInPressed(View aView) {
    mGraph1.zoomIn();
    mGraphRow1.requestLayout();
    mGraph1.invalidate();
    mGraph2.zoomIn();
    mGraphRow2.requestLayout();
    mGraph2.invalidate();
  }
  
  public void onZoomOutPressed(View aView) {
    mGraph1.zoomOut();
    mGraphRow1.requestLayout();
    mGraph1.invalidate();
    mGraph2.zoomOut();
    mGraphRow2.requestLayout();
    mGraph2.invalidate();
  }
  
  /**
   * Affects only the first graph; onLayoutTypeChangePressed2 is the matching handler for the
   * second.
   */
  public void onLayoutTypeChangePressed1(View aView) {
    mGraph1.switchLayoutType();
    mGraph1.invalidate();
  }
  
  public void onLayoutTypeChangePressed2(View aView) {
    mGraph2.switchLayoutType();
    mGraph2.invalidate();
  }
  
  /**
   * Moves both graphs and re-frames the map at once; updateMapPositions does nothing until a point
   * has been selected.
   */
  public void onUpPressed(View aView) {
    mGraph1.moveChartsUp();
    mGraph2.moveChartsUp();
    mGraph1.invalidate();
    mGraph2.invalidate();
    updateMapPositions();
  }

  public void onDownPressed(View aView) {
    mGraph1.moveChartsDown();
    mGraph2.moveChartsDown();
    mGraph1.invalidate();
    mGraph2.invalidate();
    updateMapPositions();
  }

  /**
   * Every gesture callback returns false or does nothing, so the detector never reports a touch as
   * handled here.
   */
  @Override
  public boolean onDown(MotionEvent e) {
    return false;
  }

  @Override
  public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
    return false;
  }

  @Override
  public void onLongPress(MotionEvent e) {
  }

  @Override
  public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
    return false;
  }

  @Override
  public void onShowPress(MotionEvent e) {
  }

  @Override
  public boolean onSingleTapUp(MotionEvent e) {
    return false;
  }

  /**
   * Touches that no child view handled end here and are consumed without further action.
   */
  @Override
  public boolean onTouchEvent(MotionEvent me) {
    Logger.d("-> Charts - onTouchEvent");
    return true;
  }

  @Override
  protected boolean isRouteDisplayed() {
    return false;
  }

  /**
   * Stores the location and then queues the map update on the UI thread; if already on the UI
   * thread, runOnUiThread runs it immediately.
   */
  @Override
  public void pointOnChartIsSelected(GTLocation aLocation) {
    mLocSelceted = aLocation;
    runOnUiThread(mSelIsChanged);
  }
  
  private void updateMapPositions() {
    if(mLocSelceted != null) {
      Rect bnd = mGraph1.getActiveBoundaryLoc();
      if(bnd != null) {
        mMap.zoomInBounds(bnd.left, bnd.top, bnd.right, bnd.bottom);
        GTLocation center = new GTLocation();
        center.setLatitude(GTLocation.toDouble(bnd.left + bnd.right) / 2);
        center.setLongitude(GTLocation.toDouble(bnd.top + bnd.bottom) / 2);
        mMap.setMapCenter(center);
      }
    }
  }
  
  /**
   * A one-button dialog whose button only dismisses it.
   */
  private void showNoTracksMessage() {
    AlertDialog restartBox = new AlertDialog.Builder(this).create();
    final Resources res = getResources();

    restartBox.setMessage(res.getText(R.string.track_list_empty));

    OnClickListener listener;

    listener = new OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
      }
    };

    restartBox.setButton(res.getText(R.string.appclose_system_ok), listener);
    restartBox.show();
  }

  /**
   * Assumes the map view is child 0 and clears its listeners before removing it; only a null panel
   * is guarded.
   */
  private void removePreviousMapView() {
    if(mRLCenterPanel != null) {
      View mapView = mRLCenterPanel.getChildAt(0);
      mapView.setOnTouchListener(null);
      mapView.setOnClickListener(null);
      mRLCenterPanel.removeViewAt(0);
    }
  }
  
  /**
   * Adopts the given map, inserts its view under the track view and, when the track view exists,
   * repeats onResume's loading of visible tracks into both graphs and re-frames the map on their
   * bounds.
   */
  private void addNewMapView(IGTMap aNewMap) {
    mMap = aNewMap;
    
    View mapView = mMap.getMapView();

    mapView.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
    // Index 0 keeps the map below the track view at index 1.
    mRLCenterPanel.addView(mapView, 0);
    
    if(mTrackView != null) {
      boolean first = true;
      double minlat = 1;
      double maxlat = 1;
      double minlon = 1;
      double maxlon = 1;
      List<GTTrack> visibletracks = new ArrayList<GTTrack>();
      if(SGTTrackManager.getInstance().getNumberOfTracks() > 0) {
        List<GTTrack> tracks = SGTTrackManager.getInstance().getTrackList();

        for(GTTrack track : tracks) {
          if(track.isVisibleOnChart()) {
            track.getData();

            mGraph1.addTrack(track, true);
            mGraph2.addTrack(track, true);
            
            visibletracks.add(track);
            
            if(first) {
              minlat = track.getMinLatitude();
              maxlat = track.getMaxLatitude();
              minlon = track.getMinLongitude();
              maxlon = track.getMaxLongitude();
              first = false;
            } else {
              if(minlat > track.getMinLatitude()) minlat = track.getMinLatitude();
              if(maxlat < track.getMaxLatitude()) maxlat = track.getMaxLatitude();
              if(minlon > track.getMinLongitude()) minlon = track.getMinLongitude();
              if(maxlon < track.getMaxLongitude()) maxlon = track.getMaxLongitude();
            }
          }
        }
      }
      
      mGraph1.updateGraphValues();
      mGraph2.updateGraphValues();

      setVisible(true);

      if(visibletracks != null && visibletracks.size() > 0) {
        double centlat = (maxlat + minlat) / 2;
        double centlon = (maxlon + minlon) / 2;
    
        mTrackView.setTracks(visibletracks);
        mTrackView.setVisibility(View.VISIBLE);
        GTLocation center = new GTLocation();
        center.setLatitude(centlat);
        center.setLongitude(centlon);
    
        mMap.zoomInBounds(GTLocation.toInt(minlat), GTLocation.toInt(minlon), GTLocation.toInt(maxlat), GTLocation.toInt(maxlon));
      } else {
        mTrackView.setVisibility(View.INVISIBLE);
      }
    }
  }
 
  /**
   * Removal must come first: removePreviousMapView removes child 0, which after the add would be
   * the new map.
   */
  @Override
  public void onMapControllerChanged(IGTMap aNewMap) {
    removePreviousMapView();
    addNewMapView(aNewMap);
  }
 
}
