package com.lanvedex.outdoornavigation.map.download;

import android.content.Context;

import com.lanvedex.outdoornavigation.R;

import java.util.ArrayList;
import java.util.List;

/**
 * This manager handles all the intercomunication between map download different classes like GTMapArea, loading and saving. 
 *
 *
 */
public class SGTMapDownloadManager {
  /**
   * Created on the first getInstance call. The null check is unsynchronized, so concurrent first
   * calls could build two instances.
   */
  private static SGTMapDownloadManager mSelf = null;
  private int mSelectedIndex = -1;
 
  private List<GTMapArea> mMapAreaList;
  
  private SGTMapDownloadManager ()
  {
	  mMapAreaList = new ArrayList<GTMapArea>();
	  load();
  }
  
  public static SGTMapDownloadManager getInstance() {
    if(mSelf ==null) {
    	mSelf = new SGTMapDownloadManager();
    }
    return mSelf;
  }
  
	public void addMapArea(GTMapArea aMapArea) { 
		addMapArea(aMapArea, true);
	}
  
	public String generateMapAreaName(Context aContext) {
		
		String strName = aContext.getText(R.string.map_download_name).toString();
		
		// Formats 1, 2, 3 and so on into the localized name pattern and returns the first name no
		// area uses. "" is returned only if all indices up to one million are taken.
		for (int index = 1; index < 1000*1000; index++)	{
			
			String str = String.format(strName, index);
			boolean flag = false;
			
			for(GTMapArea mapArea : getMapAreaList())	{
				if(str.equals(mapArea.getName())) {
					flag = true;
					break;
				}
			}
			if(!flag) return str;
		}
		return "";
	}
	
	private void addMapArea(GTMapArea aMapArea, boolean aSave) {
		// New areas go to the front, which shifts every existing index by one. mSelectedIndex is
		// shifted with them.
		getMapAreaList().add(0, aMapArea);
		if(mSelectedIndex != -1) mSelectedIndex++;
		if(aSave) save();		
	}

	public GTMapArea getSelectedMapArea() {
		// -1 or an empty list gives null. An index past the end falls back to the first area.
		return mSelectedIndex == -1 || mMapAreaList.size() == 0 ? null : 
			mSelectedIndex < mMapAreaList.size() ? mMapAreaList.get(mSelectedIndex) : mMapAreaList.get(0);
	}
	
	public void setSelectedIndex(int aSelectedIndex) {
	  this.mSelectedIndex = aSelectedIndex;
	}
	  
	public void deleteSelectedItem(){
		// Removal shifts later areas down by one, so the selection is cleared.
		if(mSelectedIndex!= -1) {
			getMapAreaList().remove(mSelectedIndex);
			mSelectedIndex = -1;
		}
		save();
	}
	
	public void load() {
	}
	
  public void save() {
	}

  public List<GTMapArea> getMapAreaList() {
    return mMapAreaList;
  }
}
