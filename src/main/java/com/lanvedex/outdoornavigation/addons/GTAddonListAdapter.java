/*
 * Supplies a list widget with one row per add-on from the shared add-on manager. Every row view is
 * built once in the constructor, and getView hands back those same views. Availability is
 * refreshed before the rows are built, so each row's layout and detail button follow the add-on's
 * enabled state at that moment. A single selected index, -1 for none, decides which row gets the
 * selected tab background and selected view state.
 */
package com.lanvedex.outdoornavigation.addons;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.lanvedex.outdoornavigation.R;

import java.util.ArrayList;
import java.util.List;

public class GTAddonListAdapter implements ListAdapter {

	private SGTAddOnManager mAddonManager = null;
	private int mSelectedIndex = -1;
	private final List<GTAddOn> mAddons;
	private List<View> mViews = new ArrayList<View>();


	public GTAddonListAdapter(Context aContext) {
		mAddonManager = SGTAddOnManager.getInstance(aContext);
		// Must run before the views are built, because getFormattedView picks each row's layout
		// from the add-on's enabled flag.
		mAddonManager.checkAvailabilities(aContext);	
		mAddons = mAddonManager.getAddons();
		
		for (GTAddOn addon : mAddons) {
			mViews.add(getFormattedView(addon, null, aContext)); 
		}
	}

	public boolean areAllItemsEnabled() {
		return true;
	}

	public boolean isEnabled(int position) {
		return true;
	}


	public int getCount() {
		return mAddons.size();
	}

	public Object getItem(int position) {
		return mAddons.get(position);
	}

	public long getItemId(int position) {
		return 1;
	}

	public int getItemViewType(int position) {
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is ignored. The prebuilt view for the position is reused and only its
		// background is reset, so it shows the current selection on every redraw.
		View ret = mViews.get(position);
		if (position != mSelectedIndex) {
			ret.setBackgroundColor(0xffd5d5d5);
		} else {
			ret.setBackgroundResource(R.drawable.tab_selected);
		}
		return ret;
	}

	public int getViewTypeCount() {
		return 1;
	}

	public boolean hasStableIds() {
		return false;
	}

	public boolean isEmpty() {
		return false;
	}

	/**
	 * Observers are not kept, so a selection change does not reach the list by itself and the
	 * caller has to trigger a redraw.
	 */
	public void registerDataSetObserver(DataSetObserver observer) {
	}

	public void unregisterDataSetObserver(DataSetObserver observer) {
	}



	private View getFormattedView(GTAddOn aAddon, View aConvertView, Context aContext) {
		View v = aConvertView;
		if (v == null) {
			LayoutInflater vi = (LayoutInflater)aContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Enabled add-ons get the check-item layout, and its detail button is then handed to
			// the add-on. Others get the installed-item layout.
			if (aAddon!=null && aAddon.isEnabled())
				v = vi.inflate(R.layout.addoncheckitem, null);
			else	
				v = vi.inflate(R.layout.addoninstalleditem, null);
		}
		if (aAddon != null) {
			TextView textViewName = (TextView)v.findViewById(R.id.addonViewName);
			textViewName.setText(aAddon.getName());

			if (aAddon.isEnabled()) {
				Button b = (Button)v.findViewById(R.id.buttonAddonDetail);
				aAddon.setButton(b);
			}

			ImageView im = (ImageView)v.findViewById(R.id.addonlogo);
			im.setImageResource(aAddon.getLogoID());
		}
		return v;
	}

	public int getSelectedIndex() {
		return mSelectedIndex;
	}
	
	public int getSize() {
		return mViews.size();
	}
	
	
	public void setSelectedIndex(int aIndex) {
		// Clears the old row's selected state first. Any index other than -1 must lie within the
		// built views.
		if (mSelectedIndex != -1) {
			mViews.get(mSelectedIndex).setSelected(false);
		}
		mSelectedIndex = aIndex;
		if (aIndex != -1) {
			mViews.get(aIndex).setSelected(true);				
		}
	}
}
