/*
 * Adapter that inflates and fills one row per POI when it is constructed, then returns those same
 * views from getView and ignores any recycled view. The row count and items are read through a
 * weak reference to the caller's list. The selection is kept as an index, which getView shows by
 * swapping the row background and setSelectedIndex marks with setSelected. Data set observers are
 * never stored, so the list does not refresh by itself; the owner builds a new adapter when the
 * POIs change.
 */
package com.lanvedex.outdoornavigation.tripmanager.dropbox;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.lanvedex.outdoornavigation.R;
import com.lanvedex.outdoornavigation.poi.GTPoi;
import com.lanvedex.outdoornavigation.track.GTCheckBox;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class GTDropboxExportPoiListAdapter implements ListAdapter
{

    private List<View> mViews;
    /**
     * Weak reference to the caller's list, which the activity also holds in its own field;
     * getCount and getItem read through it.
     */
    private final WeakReference<List<GTPoi>> mPois;
    /**
     * -1 means no row is highlighted.
     */
    private int mSelectedIndex = -1;
    private CompoundButton.OnCheckedChangeListener mCCListener = new CompoundButton.OnCheckedChangeListener()
    {
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
        {
            // A change in the check state asks the checkbox to lay out again so it redraws.
            if (buttonView != null)
                buttonView.requestLayout();
        }
    };

    public GTDropboxExportPoiListAdapter(Context aContext, List<GTPoi> aPois)
    {
        mViews = new ArrayList<View>();
        mPois = new WeakReference<List<GTPoi>>(aPois);
        // Rows are built eagerly in list order, so mViews index i matches POI i. An empty list
        // gives an adapter with no rows.
        for (GTPoi poi : mPois.get())
        {
            View v = getFormattedView(poi, null, aContext);
            mViews.add(v);
        }
    }

    public boolean areAllItemsEnabled()
    {
        return true;
    }

    public boolean isEnabled(int position)
    {
        return true;
    }

    public int getCount()
    {
        return mPois.get().size();
    }

    public Object getItem(int aPosition)
    {
        return mPois.get().get(aPosition);
    }

    public long getItemId(int position)
    {
        return 0;
    }

    public int getItemViewType(int position)
    {
        return 0;
    }

    public View getView(int aPosition, View aConvertView, ViewGroup aParent)
    {
        // The cached row for the position is returned whatever aConvertView is, so each POI keeps
        // its own view and checkbox state.
        View ret = mViews.get(aPosition);
        if (aPosition == mSelectedIndex)
        {
            ret.setBackgroundResource(R.drawable.tab_selected);
        }
        else
        {
            ret.setBackgroundColor(0xFFD5D5D5);
        }
        return ret;
    }

    public int getViewTypeCount()
    {
        return 1;
    }

    public boolean hasStableIds()
    {
        return false;
    }

    public boolean isEmpty()
    {
        return false;
    }

    /**
     * Observers are ignored, so data changes appear only when a new adapter is set.
     */
    public void registerDataSetObserver(DataSetObserver observer)
    {
    }

    public void unregisterDataSetObserver(DataSetObserver observer)
    {
    }

    /**
     * Inflates a row when no view is given, then fills in the name, the small bitmap and the flag
     * colour. A null POI yields an unfilled row.
     */
    private View getFormattedView(GTPoi aPoi, View aConvertView, Context aContext)
    {
        View view = aConvertView;
        if (view == null)
        {
            LayoutInflater vi = (LayoutInflater) aContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = vi.inflate(R.layout.dropbox_export_poi_list_item, null);
        }

        if (aPoi != null)
        {
            TextView textViewPoiName = (TextView) view.findViewById(R.id.textViewPoiName);
            ImageView imageView = (ImageView) view.findViewById(R.id.imageViewPoiImage);
            ImageView imageViewFlag = (ImageView) view.findViewById(R.id.imageViewFlag);

            textViewPoiName.setText(aPoi.getName());

            Bitmap smallBmp = aPoi.getSmallBitmap();

            imageView.setImageBitmap(smallBmp);
            imageViewFlag.setBackgroundColor(0xFF6B8E23);

            GTCheckBox check = (GTCheckBox) view.findViewById(R.id.checkBoxSelected);
            // The row's checkbox is stored on the POI itself, which links each POI to the checkbox
            // in its row.
            aPoi.mCheckBox = check;
            aPoi.mCheckBox.setClickable(true);
            aPoi.mCheckBox.setOnCheckedChangeListener(mCCListener);
        }

        return view;
    }

    public int getSelectedIndex()
    {
        return mSelectedIndex;
    }

    /**
     * Counts the cached views. This equals the list size at construction, but not if the list
     * changes later.
     */
    public int getSize()
    {
        return mViews.size();
    }

    public void setSelectedIndex(int aIndex)
    {
        // The previous row's selected state is cleared first, so at most one row is marked;
        // passing -1 only clears it.
        if (mSelectedIndex != -1)
            mViews.get(mSelectedIndex).setSelected(false);

        mSelectedIndex = aIndex;
        if (aIndex != -1)
            mViews.get(aIndex).setSelected(true);
    }

}
