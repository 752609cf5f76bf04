/*
 * Builds one row view per dropbox item up front and serves those same views as a fixed list, with
 * one row highlighted as selected. The constructor inflates each row through getFormattedView,
 * which shows the item's name and hands the row's checkbox to the item itself. getView returns the
 * prebuilt view and only repaints its background from mSelectedIndex. getCount and getItem read
 * the item list through the weak reference on every call, while getSize counts the prebuilt views.
 */
package com.lanvedex.outdoornavigation.tripmanager.dropbox;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.lanvedex.outdoornavigation.R;
import com.lanvedex.outdoornavigation.track.GTCheckBox;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class GTDropboxImportListAdapter implements ListAdapter {
    /**
     * One view per item, in the same order as the item list; built once in the constructor and
     * reused by getView.
     */
    private List<View> mViews;
    /**
     * -1 means no row is selected.
     */
    private int mSelectedIndex;
    private final WeakReference<List<GTDropboxItem>> mDropboxItems;

    public GTDropboxImportListAdapter(Context aContext, List<GTDropboxItem> aItems) {
        mViews = new ArrayList<View>();
        mSelectedIndex = -1;
        mDropboxItems = new WeakReference<List<GTDropboxItem>>(aItems);
        // A null convert view makes getFormattedView inflate a fresh row for every item.
        for(GTDropboxItem item : mDropboxItems.get()) {
            View v = getFormattedView(item, null, aContext);
            mViews.add(v);
        }// end for(GTDropboxItem item
    }

    public boolean areAllItemsEnabled() { return true; }
    public boolean isEnabled(int position) { return true; }
    public void registerDataSetObserver(DataSetObserver observer) { }
    public void unregisterDataSetObserver(DataSetObserver observer) {}
    public int getCount() { return mDropboxItems.get().size(); }
    public Object getItem(int aPosition) { return mDropboxItems.get().get(aPosition); }
    public long getItemId(int position) { return 0; }
    public boolean hasStableIds() { return false; }
    /**
     * aConvertView is ignored; the background is reset on every call, so a row that lost the
     * selection goes back to grey.
     */
    public View getView(int aPosition, View aConvertView, ViewGroup aParent) {
        View ret = mViews.get(aPosition);
        if(aPosition != mSelectedIndex){
            ret.setBackgroundColor(0xFFD5D5D5);
        } else {
            ret.setBackgroundResource(R.drawable.tab_selected);
        }
        return ret;
    }
    public int getItemViewType(int position) { return 0; }
    public int getViewTypeCount() { return 1; }
    public boolean isEmpty() { return false; } 
    
    private View getFormattedView(GTDropboxItem aItem, View aConvertView, Context aContext) {
        View v = aConvertView;
        if(null == v){
            LayoutInflater li = (LayoutInflater) aContext.
                                                    getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = li.inflate(R.layout.dropbox_import_list_item, null);
        }// end if(null
        if(aItem != null) {
            TextView textViewName = (TextView) v.findViewById(R.id.textViewName);
            textViewName.setText(aItem.getName());
            GTCheckBox check = (GTCheckBox) v.findViewById(R.id.checkBoxSelected);
            // The item keeps its own row's checkbox, so code holding the item can read or set its
            // checked state.
            aItem.mCheckBox = check;
            // Not clickable, so taps on the box itself do not toggle it.
            aItem.mCheckBox.setClickable(false);
            aItem.mCheckBox.setOnCheckedChangeListener(mCCListener);
        }
        return v;
    }
    
    private CompoundButton.OnCheckedChangeListener mCCListener = 
        new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                 // Requests a new layout of the box whenever its checked state changes.
                 if(buttonView != null) buttonView.requestLayout();               
            } //end onCheckedChanged
    };
    
    public int getSelectedIndex() {
        return mSelectedIndex;
    }
    
    public int getSize() {
        return mViews.size();
    }
    
    /**
     * Clears the selected state on the old row before marking the new one; -1 clears the
     * selection, and any other index must be a valid row.
     */
    public void setSelectedIndex(int aIndex) {
        if(mSelectedIndex != -1) {
            mViews.get(mSelectedIndex).setSelected(false);
        }// end if(-1 != 
        mSelectedIndex = aIndex;
        if(aIndex != -1) {
            mViews.get(aIndex).setSelected(true);
        }
    }// end setSelectedIndex
}// end class GTDropboxImportListAdapter
