/*
 * Keeps the dropbox item list and a selected index in a single shared instance that getInstance
 * creates on first use. Items are appended to whatever list setItemList last installed. The
 * selected index picks the item that getSelectedItem returns and deleteSelectedItem removes.
 * generatePoiName finds the first numbered name that no item uses yet.
 */
package com.lanvedex.outdoornavigation.tripmanager.dropbox;

import android.content.Context;

import com.lanvedex.outdoornavigation.R;

import java.util.ArrayList;
import java.util.List;

public class SGTDropboxManager {
    private static SGTDropboxManager mSelf = null;
    
    private List<GTDropboxItem> mItemList;
    /**
     * -1 means nothing is selected; deleteSelectedItem leaves this value unchanged.
     */
    private int mSelectedIndex;
    
    private SGTDropboxManager() {
        mSelectedIndex = -1;
        mItemList = new ArrayList<GTDropboxItem>();
    }
    
    public static SGTDropboxManager getInstance() {
        if(mSelf == null) {
            mSelf = new SGTDropboxManager();
        }// end if(mSelf == null)
        return mSelf;
    }
    
    public List<GTDropboxItem> getItemList() { return mItemList; }
    
    public void setItemList(List<GTDropboxItem> aList) { mItemList = aList; }
     
    public void addItem(GTDropboxItem aItem) { addItem(aItem, true); }

    //Generate POI name based on its existing unique number
    //*****Currently the max number is 999999************
    public String generatePoiName(Context aContext) {
        // Stays empty if all numbers from 1 to 999999 are already taken.
        String result = "";
        String formatStr = aContext.getText(R.string.my_poi).toString();
        // Formats the localized pattern with 1, 2, 3 and so on, and scans every item for each
        // candidate; if the names for 1 and 2 exist, the name for 3 is returned.
        for(int i = 1; i < 1000000; i++) {
            String poiName = String.format(formatStr, i);
            boolean existing = false;
            for(GTDropboxItem item : getItemList()) {
                if(poiName.equals(item.getName())) {
                    existing = true;
                    break;
                }// end if(poiName.equals(
            }// end for(GTDropboxItem item :...
            if(!existing) {
                result = poiName;
                break;
            }// end if(!existing
        }// end for(int i = 1
        return result;
    }// end generatePoiName
    
    /**
     * aSave is not read; the item is simply appended.
     */
    private void addItem(GTDropboxItem aItem, boolean aSave) {
        List<GTDropboxItem> list = getItemList();
        list.add(aItem);
    }
    
    public GTDropboxItem getSelectedItem() {
        GTDropboxItem result = (mSelectedIndex == -1) ? 
                                    null : 
                                    getItemList().get((int)mSelectedIndex);
        return result;
    }
    
    public void setSelectedIndex(int aSelectedIndex) { mSelectedIndex = aSelectedIndex; }
    
    public void deleteSelectedItem() {
        if(mSelectedIndex != -1) {
            getItemList().remove((int)mSelectedIndex);
        }// end if
    }// end deleteSelectedItem

}// end SGTDropboxManager
