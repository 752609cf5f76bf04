/*
 * Binds a list of GTPoi items to rows in one of two layouts chosen by the mode. POI mode rows show
 * name, thumbnail, colour flag, a compass arrow from the last known location toward the POI, and
 * the distance. Both share modes show name, thumbnail, flag and a non-clickable checkbox mirroring
 * the POI's share flag. getView inflates or reuses a row, restores its background and selection
 * from mSelectedIndex, and fills it through the matching holder. The direction update methods
 * store the latest position or sensor event and rebind in POI mode, except while setSelectedIndex
 * runs.
 */
package com.lanvedex.outdoornavigation.tripmanager;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.SensorEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanvedex.outdoornavigation.R;
import com.lanvedex.outdoornavigation.common.SGTSettings;
import com.lanvedex.outdoornavigation.common.SGTUtils;
import com.lanvedex.outdoornavigation.map.GTLocation;
import com.lanvedex.outdoornavigation.map.GTMapCompassView;
import com.lanvedex.outdoornavigation.poi.GTPoi;
import com.lanvedex.outdoornavigation.track.GTCheckBox;

import java.util.List;

public class GTPoiListAdapter extends BaseAdapter {
    public enum EGTPoiListAdapterMode {
        POI,
        SHARE,
        GPS_SHARE
    }

    /**
     * The activity of this adapter. The list view holders read it too.
     */
    private Activity mActivity;

    private LayoutInflater mInflater;
    private List<GTPoi> mPois;
    private EGTPoiListAdapterMode mMode;

    /**
     * Index of the highlighted row, -1 for none; it must stay below getCount because getView looks
     * the item up.
     */
    private int mSelectedIndex = -1;
    /**
     * True only while setSelectedIndex runs, so direction updates arriving then skip their own
     * refresh; setSelectedIndex notifies at its end anyway.
     */
    private boolean mSelectLock = false;

    /**
     * Stays null until the first event; until then arrows show the plain bearing.
     */
    private SensorEvent mLastSensor;
    private GTLocation mLastLoc;

    public GTPoiListAdapter(List<GTPoi> aPois, Activity aActivity, EGTPoiListAdapterMode aMode) {
        // POI mode reads this on every bind, so a last location must exist before the list is
        // shown in that mode.
        mLastLoc = SGTSettings.getInstance().getLastLocation();

        mPois = aPois;
        mActivity = aActivity;
        mMode = aMode;

        mInflater = mActivity.getLayoutInflater();
    }

    @Override
    public int getCount() {
        return mPois.size();
    }

    @Override
    public GTPoi getItem(int position) {
        return mPois.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View vi = convertView;

        ViewHolderList lVhList = null;
        ViewHolderShare lVhShare = null;

        // The mode never changes after construction, so a recycled view always carries the holder
        // type this branch expects.
        if (convertView == null) {
            if (mMode == EGTPoiListAdapterMode.POI) {
                vi = mInflater.inflate(R.layout.poi_list_item, parent, false);
                lVhList = new ViewHolderList(vi, mMode);
                vi.setTag(lVhList);
            } else {
                vi = mInflater.inflate(R.layout.poi_share_list_item, parent, false);
                lVhShare = new ViewHolderShare(vi, mMode);
                vi.setTag(lVhShare);
            }
        } else {
            if (mMode == EGTPoiListAdapterMode.POI) {
                lVhList = (ViewHolderList) vi.getTag();
            } else {
                lVhShare = (ViewHolderShare) vi.getTag();
            }
        }

        // Recycled rows may still carry the selected drawable, so each bind starts from the plain
        // grey background and unselected state.
        vi.setBackgroundColor(0xFFD5D5D5);
        vi.setSelected(false);

        if (position == mSelectedIndex) {
            vi.setBackgroundResource(R.drawable.tab_selected);
        }

        if (mSelectedIndex >= 0) {
            GTPoi lSelected = this.getItem(mSelectedIndex);
            GTPoi lNow = this.getItem(position);

            // POIs are compared with GTPoi.equals, not by position, so any row whose POI equals
            // the selected one is shown as selected.
            if (lSelected != null && lSelected.equals(lNow)) {
                vi.setSelected(true);
            }
        }

        if (mMode == EGTPoiListAdapterMode.POI) {
            setDataToListView(lVhList, position);
        } else {
            setDataToShareView(lVhShare, position);
        }

        return vi;
    }

    /**
     * Updates the row v at once, stores position even when v is null, then rebinds all rows; -1
     * clears the selection.
     */
    public void setSelectedIndex(View v, int position) {
        mSelectLock = true;

        if (v != null) {
            if (mSelectedIndex != -1) {
                v.setSelected(false);
            }

            mSelectedIndex = position;

            if (position != -1) {
                v.setSelected(true);
            }
        }

        mSelectedIndex = position;

        this.notifyDataSetChanged();

        mSelectLock = false;
    }

    /**
     * Not static because it needs mActivity to load the arrow bitmap and build the compass view.
     */
    class ViewHolderList {
        // All items
        TextView textViewPoiName;
        ImageView imageView;
        ImageView imageViewFlag;

        // POI list items
        FrameLayout rlCompass;
        TextView textViewDistance;
        GTMapCompassView compassView;

        public ViewHolderList(View v, EGTPoiListAdapterMode aMode) {
            textViewPoiName = (TextView) v.findViewById(R.id.textViewPoiName);
            imageView = (ImageView) v.findViewById(R.id.imageViewPoiImage);
            imageViewFlag = (ImageView) v.findViewById(R.id.imageViewFlag);

            rlCompass = (FrameLayout) v.findViewById(R.id.rlCompass);
            textViewDistance = (TextView) v.findViewById(R.id.textViewDistance);

            Bitmap lBmp = BitmapFactory.decodeResource(mActivity.getResources(), R.drawable.infobox_compass_arrow);

            // Each holder builds its own compass view sized to the arrow bitmap. It is inserted as
            // the first child of rlCompass, so it draws beneath that layout's other children.
            compassView = new GTMapCompassView(mActivity, lBmp);
            compassView.setLayoutParams(new RelativeLayout.LayoutParams(lBmp.getWidth(), lBmp.getHeight()));

            rlCompass.addView(compassView, 0);
        }
    }

    static class ViewHolderShare {
        // All items
        TextView textViewPoiName;
        ImageView imageView;
        ImageView imageViewFlag;

        // Share list items
        GTCheckBox check;

        public ViewHolderShare(View v, EGTPoiListAdapterMode aMode) {
            textViewPoiName = (TextView) v.findViewById(R.id.textViewPoiName);
            imageView = (ImageView) v.findViewById(R.id.imageViewPoiImage);
            imageViewFlag = (ImageView) v.findViewById(R.id.imageViewFlag);

            check = (GTCheckBox) v.findViewById(R.id.poiCheckBox);
            // The checkbox ignores taps; its state is set only from isCheckedForShare in
            // setDataToShareView.
            check.setClickable(false);
        }
    }

    private void setDataToListView(final ViewHolderList aVh, int aPosition) {
        GTPoi lPoi = getItem(aPosition);

        if (lPoi != null) {
            aVh.textViewPoiName.setText(lPoi.getName());

            Bitmap lSmall = lPoi.getSmallBitmap();
            aVh.imageView.setImageBitmap(lSmall);

            aVh.imageViewFlag.setBackgroundColor(lPoi.getColor());

            float lAzimuth = (float) SGTUtils.bearing(mLastLoc.getLatitudeD(), mLastLoc.getLongitudeD(), lPoi.getLocation().getLatitudeD(), lPoi.getLocation().getLongitudeD());

            if (mLastSensor != null) {
                // Subtracting the first sensor value makes the arrow relative to the device, e.g.
                // a bearing of 90 with a sensor value of 30 gives 60.
                float lIncl = -mLastSensor.values[0];
                aVh.compassView.setOrientation(lAzimuth + lIncl);
            } else {
                aVh.compassView.setOrientation(lAzimuth);
            }

            double lDsd = SGTUtils.distance(mLastLoc.getLatitudeD(), mLastLoc.getLongitudeD(), lPoi.getLocation().getLatitudeD(), lPoi.getLocation().getLongitudeD());
            // Distance is formatted with the units from the shared settings.
            aVh.textViewDistance.setText(SGTUtils.getFormattedLength(mActivity, SGTSettings.getInstance(), lDsd));
        }
    }

    private void setDataToShareView(ViewHolderShare aVh, int aPosition) {
        GTPoi lPoi = getItem(aPosition);

        if (lPoi != null) {
            aVh.textViewPoiName.setText(lPoi.getName());

            Bitmap lSmall = lPoi.getSmallBitmap();
            aVh.imageView.setImageBitmap(lSmall);

            aVh.imageViewFlag.setBackgroundColor(lPoi.getColor());

            aVh.check.setChecked(lPoi.isCheckedForShare());
        }
    }

    public int getSelectedIndex() {
        return mSelectedIndex;
    }

    public void updateDirectionLocation(GTLocation aLocation) {
        mLastLoc = aLocation;

        // Share modes show no compass or distance, so only POI mode rebinds on new positions.
        if (!mSelectLock && (mMode == EGTPoiListAdapterMode.POI)) {
            this.notifyDataSetChanged();
        }
    }

    public void updateDirectionSensor(SensorEvent aEvent) {
        mLastSensor = aEvent;

        if (!mSelectLock && (mMode == EGTPoiListAdapterMode.POI)) {
            this.notifyDataSetChanged();
        }
    }
}
