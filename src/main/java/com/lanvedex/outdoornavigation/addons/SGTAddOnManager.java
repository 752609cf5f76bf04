/*
 * Lazily created single holder of the add-on list. The list is filled once from the database
 * handler's ids, with display names from a string resource. Callers get the same list object back,
 * and its enabled flags are refreshed on request.
 */
package com.lanvedex.outdoornavigation.addons;

import android.content.Context;

import com.lanvedex.outdoornavigation.R;
import com.lanvedex.outdoornavigation.cprovider.GTDBaseHandler;

import java.util.ArrayList;
import java.util.List;

public class SGTAddOnManager  {
	private static SGTAddOnManager mSelf = null;
	private static boolean mInitialized = false;


	private List<GTAddOn> mAddOns = new ArrayList<GTAddOn>();

	private SGTAddOnManager(Context aContext) {		
		initialize(aContext);
	}


	public static SGTAddOnManager getInstance(Context aContext) {
		if (mSelf==null) {
			mSelf = new SGTAddOnManager(aContext);
		}
		return mSelf;
	}



	private void initialize(Context aContext) {

		if (mInitialized) {
			return;
		}
		final String[] names = aContext.getResources().getStringArray(R.array.addons_array);

		int[] ids = GTDBaseHandler.getIds();
		for(int i : ids) {
			// Each id indexes the names array. Inserting at the front reverses the order: ids 1,
			// 2, 3 give add-ons 3, 2, 1.
			mAddOns.add(0,new GTAddOn(GTDBaseHandler.getPackageName(i), names[i], i));
		}

		mInitialized = true;
	}

	public void checkAvailabilities(Context aContext) {
		GTDBaseHandler dbHandler = new GTDBaseHandler(aContext);
		for (GTAddOn addon : mAddOns) {
			addon.updateEnableFlag(dbHandler, aContext);
		}
	}

	public void startAddonPage(int aID, Context aContext) {
		for(GTAddOn a : mAddOns) {
			// Every add-on with a matching id opens its store page. No match does nothing.
			if (a.getID() == aID) {
				a.gotoMarket(aContext);
			}
		}
	}

	public List<GTAddOn> getAddons() {
		return mAddOns;
	}



}
