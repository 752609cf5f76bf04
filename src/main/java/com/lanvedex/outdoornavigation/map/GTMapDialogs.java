/*
 * Builds a two-level map chooser out of Android alert dialogs. The first dialog lists map groups.
 * Tapping a group cancels that dialog and opens a second one listing the group's online maps, and
 * the back key in the second reopens the first. Both dialogs inflate R.layout.map_type and fill
 * its linearLayout1 in code with rows of two tiles, each row followed by a row of captions. The
 * SGTOnlineMapStore singleton supplies group names, per-group lists and a flat map list whose
 * indexes are passed between methods. SGTSettings holds the current map id, which marks the
 * selected tile and is overwritten when a map is picked.
 */
package com.lanvedex.outdoornavigation.map;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lanvedex.outdoornavigation.Logger;
import com.lanvedex.outdoornavigation.R;
import com.lanvedex.outdoornavigation.common.SGTSettings;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import org.osmdroid.tileprovider.util.StreamUtils;

/**
 * Holds only static methods and one constant; all shared state lives in the SGTOnlineMapStore and
 * SGTSettings singletons it reads and writes.
 */
public class GTMapDialogs {

    /**
     * Size in bytes of the buffer wrapped around the cached thumbnail file stream in
     * showImageFile.
     */
    private static final int BUFFER_SIZE = 2048;

    /**
     * Public entry point; it always opens at the group level, whichever map is currently selected.
     */
    public static void mapTypeDialog(final Context aContext) {
        groupSelectionDialog(aContext);
    }

    /**
     * Shows the dialog first and only then looks up its child views, because an AlertDialog
     * installs its content view when shown and findViewById can return null before that.
     */
    private static void groupSelectionDialog(final Context aContext) {
        LayoutInflater factory = LayoutInflater.from(aContext);
        final View settingsView = factory.inflate(R.layout.map_type, null);

        final AlertDialog.Builder builder = new AlertDialog.Builder(aContext);
        builder.setView(settingsView);
        final AlertDialog alertDialog = builder.create();
        alertDialog.show();

        final ScrollView scrollView = (ScrollView) alertDialog.findViewById(R.id.scrollview);
        final LinearLayout linearLayout = (LinearLayout) alertDialog.findViewById(R.id.linearLayout1);

        // The two header lines (group count, then total map count across all groups) are added
        // before any group rows, so they sit at the top of the scrolling list.
        List<String> groupList = SGTOnlineMapStore.getInstance().getGroupNames();

        addText(linearLayout, aContext.getResources().getString(R.string.map_selection_no_of_groups) + " " + groupList.size());
        addText(linearLayout, aContext.getResources().getString(R.string.map_selection_no_of_maps) + " " + SGTOnlineMapStore.getInstance().getOnlineMaps().size());

        // Groups are laid out two per row
        final int size = groupList.size();
        // Example: with 5 groups, i takes 0, 2 and 4, giving pairs (0,1) and (2,3) and then a
        // single tile for group 4; with 0 groups only the two headers appear.
        for (int i = 0; i < size; i+=2) {
            if (i + 1 < size) {
                String group1 = groupList.get(i);
                String group2 = groupList.get(i+1);
                addGroup(linearLayout, alertDialog, group1, group2);
            } else {
                String group1 = groupList.get(i);
                addGroup(linearLayout, alertDialog, group1);
            }
        }
    }

    /**
     * Lists the maps of one group, reached only by tapping a group tile; aGroup is used as a key
     * into the grouped map, so it must be a name the store knows.
     */
    private static void mapSelectionDialog(final Context aContext, String aGroup) {
        LayoutInflater factory = LayoutInflater.from(aContext);
        final View settingsView = factory.inflate(R.layout.map_type, null);

        final AlertDialog.Builder builder = new AlertDialog.Builder(aContext);
        builder.setView(settingsView);
        final AlertDialog alertDialog = builder.create();
        // Back key returns to the group selection dialog
        alertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            // Returning true consumes the back key so the dialog's default cancel handling does
            // not run as well; any other key returns false and is handled normally.
            public boolean onKey(DialogInterface dialog, int aKeyCode, KeyEvent aEvent) {
                if(aKeyCode == KeyEvent.KEYCODE_BACK) {
                    alertDialog.cancel();
                    groupSelectionDialog(aContext);
                    return true;
                } else {
                    return false;
                }
            }
        });
        alertDialog.show();

        final LinearLayout linearLayout = (LinearLayout) alertDialog.findViewById(R.id.linearLayout1);

        // Maps come from the per-group list but are turned into positions in the flat list below,
        // because addMap and the map manager both work with flat-list indexes.
        List<GTOnlineMap> mapList = SGTOnlineMapStore.getInstance().getGroupedOnlineMaps().get(aGroup);
        final int size = mapList.size();
        // Same pairing as for groups: with 3 maps, i=0 builds a row for maps 0 and 1 and i=2
        // builds a single-tile row for map 2.
        for (int i = 0; i < size; i+=2) {
            if (i + 1 < size) {
                // getIndexOfId maps each map's id back to its position in getOnlineMaps(); that
                // index is captured by the tile's click handler.
                int index1 = SGTOnlineMapStore.getInstance().getIndexOfId(mapList.get(i).mId);
                int index2 = SGTOnlineMapStore.getInstance().getIndexOfId(mapList.get(i+1).mId);
                addMap(linearLayout, alertDialog, index1, index2);
            } else {
                int index1 = SGTOnlineMapStore.getInstance().getIndexOfId(mapList.get(i).mId);
                addMap(linearLayout, alertDialog, index1);
            }
        }
    }

    /**
     * Adds two rows for a pair of maps: a row of two thumbnail tiles, each a FrameLayout that can
     * carry a selection overlay, then a row with the two map names. Tapping a tile closes the
     * dialog, switches the map manager to that flat index when one is available, and stores the
     * map id in settings.
     */
    private static void addMap(final LinearLayout aParent, final AlertDialog aDialog, final int aMapIndex1, final int aMapIndex2) {
        List<GTOnlineMap> mapList = SGTOnlineMapStore.getInstance().getOnlineMaps();
        final String mapId1 = mapList.get(aMapIndex1).mId;
        final String mapId2 = mapList.get(aMapIndex2).mId;
        String mapName1 = mapList.get(aMapIndex1).getName();
        String mapName2 = mapList.get(aMapIndex2).getName();

        final Context context = aParent.getContext();
        final Resources res = context.getResources();
        final SGTSettings settings = SGTSettings.getInstance();
        // The manager is only reachable when the dialog's context is the map activity; from any
        // other context it stays null and a pick only updates the stored map id.
        final SGTMapManager mapMgr = (context instanceof AGTGoogleMapActivity) ? ((AGTGoogleMapActivity) context).mMapMgr : null;

        // Converts a 6 dp margin to pixels, e.g. 12 px at a display density of 2.0; the same
        // margin is used for tiles and captions.
        final int margin = dip2pixel(res, 6);

        final LinearLayout ll1 = new LinearLayout(context);
        LinearLayout.LayoutParams pll1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        ll1.setLayoutParams(pll1);
        ll1.setOrientation(LinearLayout.HORIZONTAL);

        // The current map id from settings is compared by equals on that id, so a non-null current
        // id is expected here.
        final boolean selected1 = settings.getMapId().equals(mapId1);
        final ImageView iv1 = new ImageView(context);
        // Thumbnail loading errors are only logged, so a bad map entry leaves a blank tile instead
        // of stopping the dialog from being built.
        try {
            showImage(res, iv1, SGTOnlineMapStore.getInstance().getOnlineMaps().get(aMapIndex1));
        } catch (Throwable e) {
            Logger.d(e.toString());
        }
        iv1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is cancelled first, then the manager switches map, and settings are
                // written last with the chosen id.
                aDialog.cancel();
                if (mapMgr != null) {
                    mapMgr.setMapIndex(aMapIndex1);
                }
                settings.setMapId(mapId1);
            }
        });
        // A FrameLayout draws later children on top, so the active marker added below overlays the
        // thumbnail; weight 1 on each tile splits the row width evenly between the two.
        final FrameLayout fl1 = new FrameLayout(context);
        LinearLayout.LayoutParams pfl1 = new LinearLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        pfl1.weight = 1.0f;
        pfl1.setMargins(margin, margin, margin, margin);
        fl1.setLayoutParams(pfl1);
        fl1.addView(iv1);
        // Only the tile whose id equals the stored map id gets the maptype_active overlay, so at
        // most one tile per row is marked unless both ids match.
        if (selected1) {
            final ImageView ivSelected1 = new ImageView(context);
            ivSelected1.setImageResource(R.drawable.maptype_active);
            fl1.addView(ivSelected1);
        }
        ll1.addView(fl1);

        final boolean selected2 = settings.getMapId().equals(mapId2);
        final ImageView iv2 = new ImageView(context);
        try {
            showImage(res, iv2, SGTOnlineMapStore.getInstance().getOnlineMaps().get(aMapIndex2));
        } catch (Throwable e) {
            Logger.d(e.toString());
        }
        iv2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                aDialog.cancel();
                if (mapMgr != null) {
                    mapMgr.setMapIndex(aMapIndex2);
                }
                settings.setMapId(mapId2);
            }
        });
        final FrameLayout fl2 = new FrameLayout(context);
        LinearLayout.LayoutParams pfl2 = new LinearLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        pfl2.weight = 1.0f;
        pfl2.setMargins(margin, margin, margin, margin);
        fl2.setLayoutParams(pfl2);
        fl2.addView(iv2);
        if (selected2) {
            final ImageView ivSelected2 = new ImageView(context);
            ivSelected2.setImageResource(R.drawable.maptype_active);
            fl2.addView(ivSelected2);
        }
        ll1.addView(fl2);
        // The tile row is added before the caption row so each name appears beneath its thumbnail.
        aParent.addView(ll1);

        LinearLayout ll2 = new LinearLayout(context);
        LinearLayout.LayoutParams pll2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        ll2.setLayoutParams(pll2);
        ll2.setOrientation(LinearLayout.HORIZONTAL);

        TextView tv1 = new TextView(context);
        // Width 0 with weight 1 gives each caption an equal share of the row, keeping the names
        // lined up under the tiles above.
        LinearLayout.LayoutParams ptv1 = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.FILL_PARENT);
        ptv1.weight = 1.0f;
        ptv1.setMargins(margin, margin, margin, margin);
        tv1.setLayoutParams(ptv1);
        tv1.setTextAppearance(context, R.style.styleMapType);
        tv1.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        tv1.setText(mapName1);
        ll2.addView(tv1);

        TextView tv2 = new TextView(context);
        LinearLayout.LayoutParams ptv2 = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.FILL_PARENT);
        ptv2.weight = 1.0f;
        ptv2.setMargins(margin, margin, margin, margin);
        tv2.setLayoutParams(ptv2);
        tv2.setTextAppearance(context, R.style.styleMapType);
        tv2.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        tv2.setText(mapName2);
        ll2.addView(tv2);

        aParent.addView(ll2);
    }

    /**
     * Single-tile version of addMap, used for the last map when a group has an odd count; it
     * builds the same tile and caption with one entry per row.
     */
    private static void addMap(final LinearLayout aParent, final AlertDialog aDialog, final int aMapIndex1) {
        List<GTOnlineMap> mapList = SGTOnlineMapStore.getInstance().getOnlineMaps();
        final String mapId1 = mapList.get(aMapIndex1).mId;
        String mapName1 = mapList.get(aMapIndex1).getName();

        final Context context = aParent.getContext();
        final Resources res = context.getResources();
        final SGTSettings settings = SGTSettings.getInstance();
        final SGTMapManager mapMgr = (context instanceof AGTGoogleMapActivity) ? ((AGTGoogleMapActivity) context).mMapMgr : null;

        final int margin = dip2pixel(res, 6);

        final LinearLayout ll1 = new LinearLayout(context);
        LinearLayout.LayoutParams pll1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        ll1.setLayoutParams(pll1);
        ll1.setOrientation(LinearLayout.HORIZONTAL);

        // Marks this tile as active when its id equals the stored current map id, just as in the
        // two-tile version.
        final boolean selected1 = settings.getMapId().equals(mapId1);
        final ImageView iv1 = new ImageView(context);
        try {
            showImage(res, iv1, SGTOnlineMapStore.getInstance().getOnlineMaps().get(aMapIndex1));
        } catch (Throwable e) {
            Logger.d(e.toString());
        }
        iv1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same order as in the two-tile version: cancel, switch the manager if present,
                // then store the id.
                aDialog.cancel();
                Log.d("alma", "mapMgr: " + (mapMgr == null));
                if (mapMgr != null ) {
                    mapMgr.setMapIndex(aMapIndex1);
                }
                settings.setMapId(mapId1);
            }
        });
        final FrameLayout fl1 = new FrameLayout(context);
        LinearLayout.LayoutParams pfl1 = new LinearLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        pfl1.weight = 1.0f;
        pfl1.setMargins(margin, margin, margin, margin);
        fl1.setLayoutParams(pfl1);
        fl1.addView(iv1);
        if (selected1) {
            final ImageView ivSelected1 = new ImageView(context);
            ivSelected1.setImageResource(R.drawable.maptype_active);
            fl1.addView(ivSelected1);
        }
        ll1.addView(fl1);

        aParent.addView(ll1);

        LinearLayout ll2 = new LinearLayout(context);
        LinearLayout.LayoutParams pll2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        ll2.setLayoutParams(pll2);
        ll2.setOrientation(LinearLayout.HORIZONTAL);

        TextView tv1 = new TextView(context);
        // With a single caption at weight 1 and width 0, the name takes the full row width and is
        // centred.
        LinearLayout.LayoutParams ptv1 = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.FILL_PARENT);
        ptv1.weight = 1.0f;
        ptv1.setMargins(margin, margin, margin, margin);
        tv1.setLayoutParams(ptv1);
        tv1.setTextAppearance(context, R.style.styleMapType);
        tv1.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        tv1.setText(mapName1);
        ll2.addView(tv1);

        aParent.addView(ll2);
    }

    /**
     * Adds two rows for a pair of groups: icon tiles chosen by getGroupDrawable, then captions
     * with each group's name and map count. Tapping an icon closes this dialog and opens
     * mapSelectionDialog for that group. Returns the icon of the group holding the current map, or
     * null when neither group does.
     */
    private static View addGroup(final LinearLayout aParent, final AlertDialog aDialog, final String aGroup1, final String aGroup2) {
        View selectedView = null;
        final Context context = aParent.getContext();
        final Resources res = context.getResources();
        final SGTSettings settings = SGTSettings.getInstance();
        final String selectedMapId = settings.getMapId();
        final int margin = dip2pixel(res, 6);
        // The current map is looked up by the stored id; the checks below allow for the store
        // returning no map or a map without a group.
        final GTOnlineMap selectedMap = SGTOnlineMapStore.getInstance().getOnlineMap(selectedMapId);

        LinearLayout ll1 = new LinearLayout(context);
        LinearLayout.LayoutParams pll1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        ll1.setLayoutParams(pll1);
        ll1.setOrientation(LinearLayout.HORIZONTAL);

        ImageView iv1 = new ImageView(context);
        LinearLayout.LayoutParams piv1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        piv1.weight = 1.0f;
        piv1.setMargins(margin, margin, margin, margin);
        iv1.setLayoutParams(piv1);
        // A group counts as selected when the current map's mGroup equals its name exactly
        // (case-sensitive here, unlike the icon lookup).
        final boolean selected1 = (selectedMap != null) && (selectedMap.mGroup != null) && selectedMap.mGroup.equals(aGroup1);
        if (selected1) selectedView = iv1;
        // The selected flag picks the pressed icon variant, which is how the dialog shows which
        // group holds the active map.
        iv1.setImageDrawable(res.getDrawable(getGroupDrawable(aGroup1, selected1)));
        iv1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                aDialog.cancel();
                // The row's own context is passed on, and mapSelectionDialog builds its new dialog
                // from it.
                mapSelectionDialog(context, aGroup1);
            }
        });
        ll1.addView(iv1);

        ImageView iv2 = new ImageView(context);
        LinearLayout.LayoutParams piv2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        piv2.weight = 1.0f;
        piv2.setMargins(margin, margin, margin, margin);
        iv2.setLayoutParams(piv2);
        // Same selection test for the second group; if both names matched, the second icon would
        // be the one returned.
        final boolean selected2 = (selectedMap != null) && (selectedMap.mGroup != null) && selectedMap.mGroup.equals(aGroup2);
        if (selected2) selectedView = iv2;
        iv2.setImageDrawable(res.getDrawable(getGroupDrawable(aGroup2, selected2)));
        iv2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                aDialog.cancel();
                mapSelectionDialog(context, aGroup2);
            }
        });
        ll1.addView(iv2);

        aParent.addView(ll1);

        LinearLayout ll2 = new LinearLayout(context);
        LinearLayout.LayoutParams pll2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        ll2.setLayoutParams(pll2);
        ll2.setOrientation(LinearLayout.HORIZONTAL);

        TextView tv1 = new TextView(context);
        LinearLayout.LayoutParams ptv1 = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.FILL_PARENT);
        ptv1.weight = 1.0f;
        ptv1.setMargins(margin, margin, margin, margin);
        tv1.setLayoutParams(ptv1);
        tv1.setTextAppearance(context, R.style.styleMapType);
        tv1.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        // Caption is the group name followed by its map count from the grouped map, e.g. a group
        // "Hiking" with 3 maps shows "Hiking (3)".
        tv1.setText(aGroup1 + " (" + SGTOnlineMapStore.getInstance().getGroupedOnlineMaps().get(aGroup1).size() + ")");
        ll2.addView(tv1);

        TextView tv2 = new TextView(context);
        LinearLayout.LayoutParams ptv2 = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.FILL_PARENT);
        ptv2.weight = 1.0f;
        ptv2.setMargins(margin, margin, margin, margin);
        tv2.setLayoutParams(ptv2);
        tv2.setTextAppearance(context, R.style.styleMapType);
        tv2.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        tv2.setText(aGroup2 + " (" + SGTOnlineMapStore.getInstance().getGroupedOnlineMaps().get(aGroup2).size() + ")");
        ll2.addView(tv2);

        aParent.addView(ll2);
        return selectedView;
    }

    /**
     * Single-group version of addGroup, used for the last group when the group count is odd; it
     * builds one icon and one full-width caption.
     */
    private static View addGroup(final LinearLayout aParent, final AlertDialog aDialog, final String aGroup) {
        View selectedView = null;
        final Context context = aParent.getContext();
        final Resources res = context.getResources();
        final SGTSettings settings = SGTSettings.getInstance();
        final String selectedMapId = settings.getMapId();
        final int margin = dip2pixel(res, 6);
        final GTOnlineMap selectedMap = SGTOnlineMapStore.getInstance().getOnlineMap(selectedMapId);

        LinearLayout ll1 = new LinearLayout(context);
        LinearLayout.LayoutParams pll1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        ll1.setLayoutParams(pll1);
        ll1.setOrientation(LinearLayout.HORIZONTAL);

        ImageView iv1 = new ImageView(context);
        LinearLayout.LayoutParams piv1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        piv1.weight = 1.0f;
        piv1.setMargins(margin, margin, margin, margin);
        iv1.setLayoutParams(piv1);
        // Same exact-name test against the current map's group as in the two-group version.
        final boolean selected1 = (selectedMap != null) && (selectedMap.mGroup != null) && selectedMap.mGroup.equals(aGroup);
        iv1.setImageDrawable(res.getDrawable(getGroupDrawable(aGroup, selected1)));
        iv1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                aDialog.cancel();
                // Opens the map list for this group, with the same flow as the paired tiles.
                mapSelectionDialog(context, aGroup);
            }
        });
        ll1.addView(iv1);

        aParent.addView(ll1);

        LinearLayout ll2 = new LinearLayout(context);
        LinearLayout.LayoutParams pll2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        ll2.setLayoutParams(pll2);
        ll2.setOrientation(LinearLayout.HORIZONTAL);

        TextView tv1 = new TextView(context);
        LinearLayout.LayoutParams ptv1 = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.FILL_PARENT);
        ptv1.weight = 1.0f;
        ptv1.setMargins(margin, margin, margin, margin);
        tv1.setLayoutParams(ptv1);
        tv1.setTextAppearance(context, R.style.styleMapType);
        tv1.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        // Caption format is the same as for paired groups: name, a space, and the map count in
        // parentheses.
        tv1.setText(aGroup + " (" + SGTOnlineMapStore.getInstance().getGroupedOnlineMaps().get(aGroup).size() + ")");
        ll2.addView(tv1);

        aParent.addView(ll2);
        return selectedView;
    }

    /**
     * Adds one centred full-width text row using the map type caption style; used for the header
     * lines with the group and map counts.
     */
    private static void addText(final LinearLayout aParent, String aText) {
        final Context context = aParent.getContext();
        final int margin = dip2pixel(context.getResources(), 6);
        LinearLayout ll2 = new LinearLayout(context);
        LinearLayout.LayoutParams pll2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        ll2.setLayoutParams(pll2);
        ll2.setOrientation(LinearLayout.HORIZONTAL);

        TextView tv1 = new TextView(context);
        LinearLayout.LayoutParams ptv1 = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.FILL_PARENT);
        ptv1.weight = 1.0f;
        ptv1.setMargins(margin, margin, margin, margin);
        tv1.setLayoutParams(ptv1);
        tv1.setTextAppearance(context, R.style.styleMapType);
        tv1.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        tv1.setText(aText);
        ll2.addView(tv1);

        aParent.addView(ll2);
    }

    /**
     * Scales dp by the display density and truncates toward zero, e.g. 6 dp at density 1.75 gives
     * 10.5 and returns 10.
     */
    private static int dip2pixel(Resources aRes, float aDip) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, aDip, aRes.getDisplayMetrics());
    }

    // Shows the cached thumbnail, otherwise downloads it off the UI thread; falls back to the
    // generic icon
    private static void showImage(final Resources aRes, final ImageView aImageView, GTOnlineMap aMap) {
        final SGTSettings settings = SGTSettings.getInstance();
        // The cache file name and the download URL below are both derived from the map and the
        // screen type, so a downloaded image is saved under the name that is looked up next time.
        final String filenameStr = SGTOnlineMapStore.getMapthumbFilename(aMap, settings.getScreenType());
        File file = new File(filenameStr);
        // The download path is taken when the cached file is missing or cannot be decoded; the
        // short-circuit skips decoding when the file does not exist.
        if (!file.exists() || !showImageFile(aImageView, file)) {
            final String urlStr = SGTOnlineMapStore.getMapthumbUrl(aMap, settings.getScreenType());
            // A new thread is started for each tile that needs a download, so network reads stay
            // off the thread that builds the dialog.
            new Thread() {
                public void run() {
                    if (!showImageUrl(aImageView, urlStr, filenameStr)) {
                        // Falling back to the generic icon is posted to the view so that the
                        // drawable change runs on the UI thread.
                        aImageView.post(new Runnable() {
                            public void run() {
                                aImageView.setImageDrawable(aRes.getDrawable(R.drawable.map_categories_other));
                            }
                        });
                    }
                }
            }.start();
        }
    }

    /**
     * Runs on the background thread started by showImage. It opens an HTTP connection, decodes the
     * body into a bitmap, posts it to the view and then saves it to aOutputFilename. Returns true
     * only if every step completes without throwing.
     */
    private static boolean showImageUrl(final ImageView aImageView, String aUrlStr, String aOutputFilename) {
        boolean result = false;
        InputStream in = null;

        try {
            Logger.d("-> GTMapDialogs.showImageUrl() aUrlStr: " + aUrlStr);

            URL url = new URL(aUrlStr);
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setDoInput(true);
            urlConnection.connect();

            in = urlConnection.getInputStream();
            // decodeStream reads the whole response body; the bitmap is final so the posted
            // runnable can capture it.
            final Bitmap myBitmap = BitmapFactory.decodeStream(in);
            // The view is changed only through post, since this method runs off the UI thread.
            aImageView.post(new Runnable() {
                public void run() {
                    aImageView.setImageBitmap(myBitmap);
                }
            });

            // This save runs after the bitmap is posted for display. If saving throws, result
            // stays false and the caller replaces the thumbnail with the generic icon.
            GTOnlineMapUtil.saveImage(aOutputFilename, myBitmap);

            // Reached only after the save returns, so true means the thumbnail was both shown and
            // written to the cache file.
            result = true;

        } catch (Throwable e) {
            Logger.d(e.toString());

        } finally {
            // The input stream is closed in finally so it is released on success and on any
            // exception; it is still null if the failure came before getInputStream.
            StreamUtils.closeStream(in);
        }

        // The exit log entry is written on both the success and failure paths, after the stream is
        // closed.
        Logger.d("<- GTMapDialogs.showImageUrl()");

        return result;
    }

    /**
     * Decodes a cached thumbnail synchronously on the caller's thread and sets it on the view.
     * Returns true only when decoding produced a bitmap; a null result is still set on the view,
     * and the false return makes showImage fall back to downloading.
     */
    private static boolean showImageFile(ImageView aImageView, File aFile) {
        Logger.d("-> GTMapDialogs.showImageFile()");

        boolean result = false;
        InputStream in = null;

        try {
            in = new BufferedInputStream(new FileInputStream(aFile), BUFFER_SIZE);
            Bitmap myBitmap = BitmapFactory.decodeStream(in);
            aImageView.setImageBitmap(myBitmap);

            // decodeStream returns null for data it cannot decode, so an empty or corrupt cache
            // file yields false here without throwing.
            result = (myBitmap != null);
        } catch (Throwable e) {
            Logger.d(e.toString());

        } finally {
            // Closing in finally releases the file handle whether decoding succeeded, returned
            // null or threw.
            StreamUtils.closeStream(in);
        }

        Logger.d("<- GTMapDialogs.showImageFile()");
        return result;
    }

    /**
     * Maps a group name to its icon drawable, comparing case-insensitively against a fixed list of
     * known names. aSelected picks the pressed variant of each pair. A null or unrecognised name
     * falls back to the generic "other" pair, e.g. "Hiking" with aSelected false gives
     * map_categories_other.
     */
    private static int getGroupDrawable(String aGroup, boolean aSelected) {
        int result;

        if (aGroup == null) {
            result = aSelected ? R.drawable.map_categories_other_pressed : R.drawable.map_categories_other;
        } else {
            // Names are compared whole and in this order, and the first match wins; a group name
            // with extra words or spacing does not match and falls through to the default.
            if (aGroup.equalsIgnoreCase("ArcGIS")) {
                result = aSelected ? R.drawable.map_categories_arcgis_pressed : R.drawable.map_categories_arcgis;

            } else if (aGroup.equalsIgnoreCase("Bing")) {
                result = aSelected ? R.drawable.map_categories_bing_pressed : R.drawable.map_categories_bing;

            } else if (aGroup.equalsIgnoreCase("Eniro")) {
                result = aSelected ? R.drawable.map_categories_eniro_pressed : R.drawable.map_categories_eniro;

            } else if (aGroup.equalsIgnoreCase("Freemap SK")) {
                result = aSelected ? R.drawable.map_categories_freemapsk_pressed : R.drawable.map_categories_freemapsk;

            } else if (aGroup.equalsIgnoreCase("Google")) {
                result = aSelected ? R.drawable.map_categories_google_pressed : R.drawable.map_categories_google;

            } else if (aGroup.equalsIgnoreCase("Navteq")) {
                result = aSelected ? R.drawable.map_categories_navteq_pressed : R.drawable.map_categories_navteq;

            } else if (aGroup.equalsIgnoreCase("Nearmap")) {
                result = aSelected ? R.drawable.map_categories_nearmap_pressed : R.drawable.map_categories_nearmap;

            } else if (aGroup.equalsIgnoreCase("NLS")) {
                result = aSelected ? R.drawable.map_categories_nls_pressed : R.drawable.map_categories_nls;

            } else if (aGroup.equalsIgnoreCase("Old Oakland")) {
                result = aSelected ? R.drawable.map_categories_oldoakland_pressed : R.drawable.map_categories_oldoakland;

            } else if (aGroup.equalsIgnoreCase("Ordnance Survey")) {
                result = aSelected ? R.drawable.map_categories_ordnancesurvey_pressed : R.drawable.map_categories_ordnancesurvey;

            } else if (aGroup.equalsIgnoreCase("OpenStreet Browser")) {
                result = aSelected ? R.drawable.map_categories_osb_pressed : R.drawable.map_categories_osb;

            } else if (aGroup.equalsIgnoreCase("OSM")) {
                result = aSelected ? R.drawable.map_categories_osm_pressed : R.drawable.map_categories_osm;

            } else if (aGroup.equalsIgnoreCase("Outdooractive")) {
                result = aSelected ? R.drawable.map_categories_outdooractive_pressed : R.drawable.map_categories_outdooractive;

            } else if (aGroup.equalsIgnoreCase("Nokia OVI")) {
                result = aSelected ? R.drawable.map_categories_ovi_pressed : R.drawable.map_categories_ovi;

            } else if (aGroup.equalsIgnoreCase("Statkart")) {
                result = aSelected ? R.drawable.map_categories_statkart_pressed : R.drawable.map_categories_statkart;

            } else if (aGroup.equalsIgnoreCase("TopOSM")) {
                result = aSelected ? R.drawable.map_categories_toposm_pressed : R.drawable.map_categories_toposm;

            } else if (aGroup.equalsIgnoreCase("Yahoo")) {
                result = aSelected ? R.drawable.map_categories_yahoo_pressed : R.drawable.map_categories_yahoo;

            } else {
                result = aSelected ? R.drawable.map_categories_other_pressed : R.drawable.map_categories_other;
            }
        }

        return result;
    }
}
