/*
 * Binds a list of POIs to list rows that show each POI's colour, name and import-mark checkbox,
 * and lets the caller flip that mark row by row. getView reuses recycled rows through a ViewHolder
 * kept in the view's tag, then setDataToView fills the holder from the POI at that position. The
 * checkbox cannot be clicked itself, so marks change only through toggleCheckbox. That method
 * writes the mark onto the GTPoi object and mirrors it onto the row's checkbox. The marks
 * therefore live on the objects in the list passed to the constructor, which the adapter keeps as
 * a reference.
 */
package com.lanvedex.outdoornavigation.tripmanager;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvedex.outdoornavigation.R;
import com.lanvedex.outdoornavigation.poi.GTPoi;
import com.lanvedex.outdoornavigation.track.GTCheckBox;

import java.util.List;

public class GTGpsSharePoiAdapter extends BaseAdapter {

	private Activity mActivity;
	private List<GTPoi> mPois;
	private LayoutInflater mInflater;

	// maximum number of POIs that can be selected
	private static final int DOWNLOAD_LIMIT = 1000;

	public  GTGpsSharePoiAdapter(Activity activity, List<GTPoi> d) {
		mPois = d;
		mActivity = activity;
		mInflater = activity.getLayoutInflater();
	}

	public int getCount() {
		return mPois.size();
	}

	public GTPoi getItem(int position) {
		return mPois.get(position);
	}

	public long getItemId(int position) {
		// The position doubles as the id, so ids follow list order rather than identifying a POI.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View vi=convertView;

		ViewHolder vh;

		// Inflation and the findViewById lookups happen only for a fresh row. A recycled row gets
		// its holder back from the tag.
		if(convertView==null) {
			vi = mInflater.inflate(R.layout.poi_share_list_item, parent, false);
			vh = new ViewHolder(vi);
			vi.setTag(vh);
		} else {
			vh = (ViewHolder) vi.getTag();
		}

		setDataToView(vh, position);

		return vi;
	}


	private void setDataToView(ViewHolder vh, int position) {

		GTPoi poi = getItem(position);
		if (poi != null) {

			// A colour of 0 counts as unset and falls back to red. This includes fully transparent
			// black, whose value is 0.
			if (poi.getColor() != 0) {
				vh.icon.setBackgroundColor(poi.getColor());
			} else {
				vh.icon.setBackgroundColor(Color.RED);
			}

			vh.poiName.setText(poi.getName());
			vh.checkBox.setChecked(poi.isMarkedForImport());
			// Keeps the box from consuming the tap itself, so its state changes only when
			// toggleCheckbox is called.
			vh.checkBox.setClickable(false);

		}
	}

	static class ViewHolder {

		ImageView icon;
		TextView poiName;
		ImageView image;
		GTCheckBox checkBox;

		public ViewHolder(View anRootView) {
			icon = (ImageView)anRootView.findViewById(R.id.imageViewFlag);
			poiName = (TextView)anRootView.findViewById(R.id.textViewPoiName);
			image = (ImageView)anRootView.findViewById(R.id.imageViewPoiImage);
			checkBox = (GTCheckBox)anRootView.findViewById(R.id.poiCheckBox);
			// The image view is always hidden in these rows.
			image.setVisibility(View.GONE);
		}
	}
	
	/**
	 * v must be a row built by getView, because its tag is cast to ViewHolder. An imported POI is
	 * forced unmarked. Otherwise the mark flips when the limit is not yet reached, or when the POI
	 * is already marked, so unmarking is never blocked. Example: with 1000 marked, marking another
	 * shows the too-many toast, but unmarking one drops the count to 999 and marking is possible
	 * again.
	 */
	public void toggleCheckbox(View v, int position) {
		
		GTPoi poi = getItem(position);
		
		if (poi.isImported()) {
			Toast.makeText(mActivity, R.string.tripmanager_gpsshare_already_imported, Toast.LENGTH_SHORT).show();
			poi.setMarkedForImport(false);
			ViewHolder vh = (ViewHolder)v.getTag();
			vh.checkBox.setChecked(false);
		} else {
			
			if (isSelectedItemsCountUnderLimit() || poi.isMarkedForImport()) {
				
				if (poi != null) {
					poi.setMarkedForImport(!poi.isMarkedForImport());
					ViewHolder vh = (ViewHolder)v.getTag();
					vh.checkBox.setChecked(poi.isMarkedForImport());
				}
			} else {
				// The string resource gets the limit filled in through String.format.
				String msg = String.format(mActivity.getString(R.string.tripmanager_share_too_much_selected), DOWNLOAD_LIMIT);
				Toast.makeText(mActivity, msg, Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	/**
	 * Rescans the whole list on every call. Returns true while fewer than 1000 are marked, so with
	 * 999 marked the 1000th can still be added.
	 */
	private boolean isSelectedItemsCountUnderLimit() {
		int count = 0;
		for (GTPoi g : mPois) {
			if (g.isMarkedForImport()) {
				count++;
			}
		}
		return count < DOWNLOAD_LIMIT;
	}
}
