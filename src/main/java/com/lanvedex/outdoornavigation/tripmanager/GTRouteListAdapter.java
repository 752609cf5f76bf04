package com.lanvedex.outdoornavigation.tripmanager;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvedex.outdoornavigation.R;
import com.lanvedex.outdoornavigation.common.SGTSettings;
import com.lanvedex.outdoornavigation.common.SGTUtils;
import com.lanvedex.outdoornavigation.map.GTLocation;
import com.lanvedex.outdoornavigation.map.GTMapCompassView;
import com.lanvedex.outdoornavigation.route.GTRoute;
import com.lanvedex.outdoornavigation.route.SGTRouteManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Adapter used to fill the list that contains the list of routes.
 * If you change something of the UI, you must also change the getView function!
 */
public class GTRouteListAdapter implements ListAdapter
{
    /**
     * Constructor.
     */
    public GTRouteListAdapter(Context aContext)
    {
        // Field initialisers run before this body, so mRoutes already points at the route
        // manager's list here. One view is built per route here; routes added later get their
        // view in getView.
        List<GTRoute> routes = mRoutes.get();
        // Held weakly. The save button's click handler reads it when pressed, not when the row is
        // built.
        mContext = new WeakReference<Context>(aContext);
        if (routes != null) {
            int listSize = routes.size();
            for (int i = 0; i < listSize; ++i) {
                // A null convert view makes getFormattedView inflate a fresh view for each route.
                View v = getFormattedView(routes.get(i), null, aContext, i);
                mViews.add(v);
            }
        }
 
        mLastLoc = SGTSettings.getInstance().getLastLocation();
    }
 
    // -----------------------------------------------------------------------
    // Implementation of ListAdapter and Adapter
    // -----------------------------------------------------------------------
    /*
     * (non-Javadoc)
     * @see android.widget.Adapter#getCount()
     */
    @Override
    public int getCount()
    {
        // Reports 0 once the weakly held route list has been garbage-collected.
        return mRoutes.get() != null ? mRoutes.get().size() : 0;
    }
 
    /*
     * (non-Javadoc)
     * @see android.widget.Adapter#getItem(int)
     */
    @Override
    public Object getItem(int aPosition)
    {
        return mRoutes.get().get(aPosition);
    }
 
    /*
     * (non-Javadoc)
     * @see android.widget.Adapter#getItemId(int)
     */
    @Override
    public long getItemId(int aValue)
    {
        // Every item has id 0, which matches hasStableIds returning false.
        return 0;
    }
 
    /*
     * (non-Javadoc)
     * @see android.widget.Adapter#getItemViewType(int)
     */
    @Override
    public int getItemViewType(int aValue)
    {
        return 0;
    }
 
    /*
     * (non-Javadoc)
     * @see android.widget.Adapter#getView(int, android.view.View,
     * android.view.ViewGroup)
     */
    @Override
    public View getView(int aPosition, View aConvertView, ViewGroup aParent)
    {
        // The convert view is ignored. Each position always gets the same view, built once, so a
        // route's compass and distance views stay tied to its own row.
        View ret = null;

        // Build views for routes added after construction
        List<GTRoute> routes = mRoutes.get();
        while (routes != null && mViews.size() <= aPosition && mViews.size() < routes.size()) {
            int i = mViews.size();
            mViews.add(getFormattedView(routes.get(i), null, aParent.getContext(), i));
        }
    
        // Get the formatted view for this position
        ret = mViews.get(aPosition);
 
        // Apply the selected tab_selected to the list for the selected item
        if (aPosition != mSelectedIndex) {
        // Set background color
        ret.setBackgroundColor(0xFFD5D5D5);
        } else {
            // The same view object comes back for a position, so both branches must set the
            // background. Otherwise a row would keep the selected drawable after the selection
            // moves.
            ret.setBackgroundResource(R.drawable.tab_selected);
        }
 
        return ret;
    }
 
    /*
     * (non-Javadoc)
     * @see android.widget.Adapter#getViewTypeCount()
     */
    @Override
    public int getViewTypeCount()
    {
        return 1;
    }
 
    /*
     * (non-Javadoc)
     * @see android.widget.Adapter#hasStableIds()
     */
    @Override
    public boolean hasStableIds()
    {
        return false;
    }
 
    /*
     * (non-Javadoc)
     * @see android.widget.Adapter#isEmpty()
     */
    @Override
    public boolean isEmpty()
    {
        return false;
    }
 
    /*
     * (non-Javadoc)
     * @see
     * android.widget.Adapter#registerDataSetObserver(android.database.DataSetObserver
     * )
     */
    @Override
    public void registerDataSetObserver(DataSetObserver aObserver)
    {}
 
    /*
     * (non-Javadoc)
     * @see
     * android.widget.Adapter#unregisterDataSetObserver(android.database.DataSetObserver
     * )
     */
    @Override
    public void unregisterDataSetObserver(DataSetObserver aObserver)
    {}
 
    /*
     * (non-Javadoc)
     * @see android.widget.ListAdapter#areAllItemsEnabled()
     */
    @Override
    public boolean areAllItemsEnabled()
    {
        return true;
    }
 
    /*
     * (non-Javadoc)
     * @see android.widget.ListAdapter#isEnabled(int)
     */
    @Override
    public boolean isEnabled(int aPosition)
    {
        return true;
    }
 
    /**
     * Creates a view for the given route. If aConvertView is valid,
     * then no new View is created. Only the values for the given route
     * are set to the existing View.
     * If you want to change the UI of one list item, you must check the
     * getView function!!!
     * @param aRoute The route for which a view should be created/changed.
     * @param aConvertView Can be null. If not null, the the values of
     *                     this view are just changed and no new view is created.
     * @param aContext The Context to use for this new view.
     * @return The created or modified view.
     *         Returns an empty list item, if aRoute is null.
     */
    private View getFormattedView(final GTRoute aRoute,
                                  View aConvertView,
                                  final Context aContext,
								  int aIndex)
    {
        // When a convert view is passed, its widgets are overwritten and nothing new is inflated.
        View v = aConvertView;
        if (v == null) {
            LayoutInflater vi =
                (LayoutInflater) aContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // With a null root, the layout_* attributes on the item's root element are not
            // applied.
            v = vi.inflate(R.layout.route_list_item, null);
        }
 
        // A null route leaves the inflated layout without any data.
        if (aRoute != null) {
            ImageView imageViewWalking = (ImageView) v.findViewById(R.id.walking);
            TextView textViewName = (TextView) v.findViewById(R.id.name);
            TextView textViewTimestamp = (TextView) v.findViewById(R.id.timestamp);
            TextView textViewLength = (TextView) v.findViewById(R.id.length);
            TextView textViewLengthUnit = (TextView) v.findViewById(R.id.lengthUnit);
            FrameLayout rlCompass = (FrameLayout) v.findViewById(R.id.rlCompass);
            TextView textViewDistance = (TextView) v.findViewById(R.id.textViewDistance);
            ImageView imageViewSave = (ImageView) v.findViewById(R.id.imageViewSave);
            imageViewWalking.setBackgroundColor(aRoute.getColor());
            textViewName.setText(aRoute.getName());
            // Use the offical Android function for the date!
            // We need this, because there is some magic inside which formats
            // the date for the locale and for relative dates.
            Date date = aRoute.getDate();
            // Dates less than two days old are described relative to now, with one-minute
            // resolution. Older dates are shown as an absolute date.
            long dateMin = DateUtils.MINUTE_IN_MILLIS;
            long dateMax = DateUtils.DAY_IN_MILLIS * 2;
            int flags = 0;
            CharSequence chs = DateUtils.getRelativeDateTimeString(aContext,
                    date.getTime(), dateMin, dateMax, flags);
            textViewTimestamp.setText(chs);
            SGTSettings settings = SGTSettings.getInstance();
            double lengthM = aRoute.getLength();
            textViewLength.setText(SGTUtils.getFormattedLengthNoUnit(settings, lengthM));
            textViewLengthUnit.setText(SGTUtils.getCorrectUnitLength(settings, aContext, lengthM));
            // Each row decodes its own compass bitmap and creates its own compass view, sized to
            // that bitmap. Index 0 puts the view beneath the frame's other children.
            Bitmap compassBmp = BitmapFactory.decodeResource(aContext.getResources(), R.drawable.infobox_compass_arrow);        
            GTMapCompassView compassView = new GTMapCompassView(aContext, compassBmp);
            compassView.setLayoutParams(new RelativeLayout.LayoutParams(compassBmp.getWidth(), compassBmp.getHeight()));
            rlCompass.addView(compassView, 0);
            // The route keeps references to this row's compass and distance views. They stay valid
            // because rows are never replaced.
            aRoute.setCompassView(compassView);
            aRoute.setDistanceTextView(textViewDistance);
            imageViewSave.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View aView) {
                    // After saving, the button is hidden for this row.
                    aRoute.save();
                    Toast.makeText(mContext.get(), R.string.route_saved,
                                   Toast.LENGTH_SHORT).show();
                    aView.setVisibility(View.INVISIBLE);
                } });
            // Set on every formatting, so a view showing an already saved route hides the button.
            imageViewSave.setVisibility(aRoute.isSaved() ? View.INVISIBLE : View.VISIBLE);        	
        }    
        return v;
    }
 
    
    // -----------------------------------------------------------------------
    // Selected Item
    // -----------------------------------------------------------------------
    /*
     * Gets the selected item index, if a list item is selected
     */
    public int getSelectedIndex()
    {
        return mSelectedIndex;
    }
 
    /*
     * Gets the size of the adapter (number of stored routes)
     */
    public int getSize()
    {
        // Counts the views built so far. This can differ from getCount if the route list
        // changes afterwards.
        return mViews.size();
    }
 
    /**
     * Selects the item with the given index
     * 
     * @param aIndex The index to select, -1 to clear the selection.
     */
    public void setSelectedIndex(int aIndex)
    {
        // The old selection is cleared first, and -1 on either side skips the lookup. An index
        // outside the built views throws. Only the selected state changes here; the background
        // follows on the next getView.
        if (mSelectedIndex != -1) {
            mViews.get(mSelectedIndex).setSelected(false);
        }
 
        mSelectedIndex = aIndex;
        if (aIndex != -1) {
            mViews.get(aIndex).setSelected(true);
        }
    }
 
    // -----------------------------------------------------------------------
    // Members
    // -----------------------------------------------------------------------
    /** Contains a list of Views for all routes */
    private List<View> mViews = new ArrayList<View>();
    /** The selected index of a list item, -1 if not selected */
    private int mSelectedIndex = -1;
    /**
     * Weak reference: the route manager must keep the list alive. Once it is collected, getCount
     * returns 0.
     */
    private final WeakReference<List<GTRoute>> mRoutes = new WeakReference<List<GTRoute>>(
        SGTRouteManager.getInstance().getRouteList());
    private final WeakReference<Context> mContext;
    /** Last known location */
    private GTLocation mLastLoc;    
}
