/*
 * Builds one row view per route up front from the route manager's list and hands back those same
 * views by position instead of recycling. The list is held through a WeakReference, and the
 * reported count is the smaller of the live list size and the number of built views, or 0 once the
 * reference is cleared. A single selected index drives each row's selected state and background.
 * Observer registration does nothing, so the activity shows list changes by creating a new
 * adapter.
 */
package com.lanvedex.outdoornavigation.tripmanager.dropbox;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanvedex.outdoornavigation.R;
import com.lanvedex.outdoornavigation.common.SGTSettings;
import com.lanvedex.outdoornavigation.common.SGTUtils;
import com.lanvedex.outdoornavigation.map.GTMapCompassView;
import com.lanvedex.outdoornavigation.route.GTRoute;
import com.lanvedex.outdoornavigation.route.SGTRouteManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class GTDropboxExportRouteListAdapter implements ListAdapter {

    /**
     * Row views built in the constructor, index i matching route i of the list at that time.
     */
    private List<View> mViews = new ArrayList<View>();
    /**
     * -1 means no row is selected.
     */
    private int mSelectedIndex = -1;
    private final WeakReference<List<GTRoute>> mRoutes;

    public GTDropboxExportRouteListAdapter(Context aContext) {
        mRoutes = new WeakReference<List<GTRoute>>(SGTRouteManager.getInstance()
                .getRouteList());
        final List<GTRoute> routes = mRoutes.get();
        if (routes != null) {
            final int listSize = routes.size();
            for (int i = 0; i < listSize; ++i) {
                final View view = getFormattedView(routes.get(i), null,
                        aContext, i);
                mViews.add(view);
            }
        }
    }

    @Override
    public int getCount() {
        // The minimum guards against a list that has grown since construction: 5 routes but 4
        // built views reports 4.
        return mRoutes.get() != null ? Math.min(mRoutes.get().size(), mViews.size()) : 0;
    }

    @Override
    public Object getItem(int aPosition) {
        // Reads the route directly from the manager's list at that position.
        return mRoutes.get().get(aPosition);
    }

    @Override
    public long getItemId(int aValue) {
        // Every id is 0; hasStableIds returns false to match.
        return 0;
    }

    @Override
    public int getItemViewType(int aValue) {
        return 0;
    }

    @Override
    public View getView(int aPosition, View aConvertView, ViewGroup aParent) {
        // aConvertView is ignored; each position always gets its own prebuilt view.
        View ret = mViews.get(aPosition);
        // The background is reapplied on every call, so a change of mSelectedIndex shows on the
        // next redraw: grey for ordinary rows, tab_selected for the chosen one.
        if (aPosition != mSelectedIndex) {
            ret.setBackgroundColor(0xFFD5D5D5);
        } else {
            ret.setBackgroundResource(R.drawable.tab_selected);
        }
        return ret;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isEmpty() {
        return false;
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
    public void registerDataSetObserver(DataSetObserver observer) {

    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {

    }

    /**
     * Returns a view with formatted content.
     * 
     * @param aRoute The route for which the view will be returned.
     * @param aConvertView The convert view.
     * @param aContext The context.
     * @param aIndex The index of the element in the list.
     * @return The view of the list entry.
     */
    private View getFormattedView(GTRoute aRoute, View aConvertView,
            Context aContext, int aIndex) {
        // The constructor always passes null, so every row is freshly inflated.
        View view = aConvertView;
        if (view == null) {
            final LayoutInflater inflater = (LayoutInflater) aContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            view = inflater.inflate(R.layout.dropbox_export_route_list_item,
                    null);
        }

        // A null route leaves the inflated layout without any route data.
        if (aRoute != null) {
            final ImageView imageViewWalking =
                    (ImageView) view.findViewById(R.id.walking);
            final TextView textViewName = (TextView) view.findViewById(R.id.name);
            final TextView textViewTimestamp =
                    (TextView) view.findViewById(R.id.timestamp);
            final TextView textViewLength =
                    (TextView) view.findViewById(R.id.length);
            final TextView textViewLengthUnit =
                    (TextView) view.findViewById(R.id.lengthUnit);

            imageViewWalking.setBackgroundColor(aRoute.getColor());
            textViewName.setText(aRoute.getName());

            final Date date = aRoute.getDate();
            // Times less than a minute apart are not distinguished, and dates older than two days
            // are shown as an absolute date instead of relative text.
            final long dateMin = DateUtils.MINUTE_IN_MILLIS;
            final long dateMax = DateUtils.DAY_IN_MILLIS * 2;
            final int flags = 0;
            final CharSequence chs = DateUtils.getRelativeDateTimeString(
                    aContext, date.getTime(), dateMin, dateMax, flags);
            textViewTimestamp.setText(chs);

            final SGTSettings settings = SGTSettings.getInstance();

            // Number and unit are formatted separately from the same settings, so the two row
            // labels always agree on the unit.
            final double lengthM = aRoute.getLength();
            textViewLength.setText(SGTUtils.getFormattedLengthNoUnit(settings,
                    lengthM));
            textViewLengthUnit.setText(SGTUtils.getCorrectUnitLength(settings,
                    aContext, lengthM));

            // The compass view is sized to the arrow bitmap's own pixel width and height.
            Bitmap compassBmp = BitmapFactory.decodeResource(
                    aContext.getResources(),
                    R.drawable.infobox_compass_arrow);
            GTMapCompassView compassView = new GTMapCompassView(aContext,
                    compassBmp);
            compassView.setLayoutParams(new RelativeLayout.LayoutParams(compassBmp.getWidth(),
                    compassBmp.getHeight()));
        }

        return view;
    }

    public int getSelectedIndex() {
        return mSelectedIndex;
    }

    /**
     * Counts built views, which can differ from getCount when the live list changes.
     */
    public int getSize() {
        return mViews.size();
    }

    /**
     * Clears the old row's selected flag before marking the new one, so at most one row is
     * selected; aIndex must be -1 or a valid index into mViews.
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
