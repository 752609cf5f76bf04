/*
 * Holds one dropbox entry's display name and, once the import list adapter has built its row, that
 * row's checkbox.
 */
package com.lanvedex.outdoornavigation.tripmanager.dropbox;

import com.lanvedex.outdoornavigation.track.GTCheckBox;

public class GTDropboxItem {
    private String mName;
    public GTCheckBox mCheckBox;
    
    public GTDropboxItem() {
        mCheckBox = null;
    }
    
    public void setName(String aName) { mName = aName; }
    
    public String getName() { return mName; }
}// end class GTDropboxItem
