/*
 * Adapts a list of rescue POIs to a ListView by inflating one row per POI up front and returning
 * those same rows from getView, so convert views are never used. Each row gets an invisible
 * compass view built on a bitmap that all rows share. The row's compass view and distance TextView
 * are stored on its GTPoi, and the activity later updates them through the POI. The selection is
 * held as an index, -1 meaning none, and shown through the row's selected state and background.
 */
package com.lanvedex.outdoornavigation.dropbox;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanvedex.outdoornavigation.R;
import com.lanvedex.outdoornavigation.map.GTMapCompassView;
import com.lanvedex.outdoornavigation.poi.GTPoi;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class GTRescuePoiListAdapter implements ListAdapter {
    /**
     * Held weakly, so getCount returns 0 once the list is gone. The rows are built only once, so
     * the activity creates a new adapter after every sort or load.
     */
    private final WeakReference<List<GTPoi>> mPois;
    private List<View> mViews = new ArrayList<View>();
    private int mSelectedIndex = -1;

    Bitmap mCompassBmp = null;

    public GTRescuePoiListAdapter(Context aContext, List<GTPoi> aPois) {
        mPois = new WeakReference<List<GTPoi>>(aPois);
        // Decoded once and shared by every row's compass view.
        mCompassBmp = BitmapFactory.decodeResource(aContext.getResources(), R.drawable.infobox_compass_arrow);

        for (GTPoi poi : mPois.get()) {
            View v = getFormattedView(poi, null, aContext);
            mViews.add(v);
        }
    }

    /**
     * No observers are kept, because an adapter's rows never change; the activity replaces the
     * adapter instead.
     */
    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
    }

    @Override
    public boolean areAllItemsEnabled() {
        return true;
    }

    @Override
    public boolean isEnabled(int position) {
        return true;
    }

    @Override
    public int getCount() {
        return mPois.get()!=null ? mPois.get().size() : 0;
    }

    @Override
    public Object getItem(int aPosition) {
        return mPois.get().get(aPosition);
    }

    @Override
    public long getItemId(int position) {
        // Every id is 0, consistent with hasStableIds returning false.
        return 0L;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getView(int aPosition, View aConvertView, ViewGroup aParent) {
        View view;
        // Returns the prebuilt row for the position. The selected row gets the tab_selected
        // drawable and every other row flat grey, so a row that was selected before loses its
        // highlight when it is redrawn.
        view = mViews.get(aPosition);
        if (aPosition!=mSelectedIndex) {
        	view.setBackgroundColor(0xffd5d5d5);
        } else {
        	view.setBackgroundResource(R.drawable.tab_selected);
        }
        return view;
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public boolean isEmpty() {
        return false;
    }

    private View getFormattedView(GTPoi aPoi, View aConvertView, Context aContext) {
        View v = aConvertView;

        if (v == null) {
            LayoutInflater vi = (LayoutInflater) aContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(R.layout.rescue_poi_list_item, null);
        }

        if (aPoi != null) {
            TextView textViewPoiName = (TextView) v.findViewById(R.id.textViewPoiName);
            textViewPoiName.setText(aPoi.getName());

            TextView textViewPoiDesc = (TextView) v.findViewById(R.id.textViewPoiDescription);
            textViewPoiDesc.setText(aPoi.getDescription());
            
            FrameLayout rlCompass = (FrameLayout) v.findViewById(R.id.rlCompass);
        	TextView textViewDistance = (TextView) v.findViewById(R.id.textViewDistance);
        	
            // The arrow is inserted first in rlCompass and stays invisible until the activity
            // knows both location and heading.
            GTMapCompassView compassView = new GTMapCompassView(aContext, mCompassBmp);
            compassView.setLayoutParams(new RelativeLayout.LayoutParams(mCompassBmp.getWidth(), mCompassBmp.getHeight()));
            compassView.setVisibility(View.INVISIBLE);
            rlCompass.addView(compassView, 0);

            aPoi.setCompassView(compassView);
            aPoi.setDistanceTextView(textViewDistance);
        }

        return v;
    }
    
    public int getSelectedIndex() {
        return mSelectedIndex;
    }

    public int getSize() {
        return mViews.size();
    }

    /**
     * Clears the selected state of the old row before marking the new one; passing -1 only clears
     * it. Any other index must be a valid row position.
     */
    public void setSelectedIndex(int aIndex) {
        if (mSelectedIndex != -1) {
            mViews.get(mSelectedIndex).setSelected(false);
        }
        mSelectedIndex = aIndex;
        if (aIndex != -1) {
            mViews.get(aIndex).setSelected(true);
        }
    }
}
