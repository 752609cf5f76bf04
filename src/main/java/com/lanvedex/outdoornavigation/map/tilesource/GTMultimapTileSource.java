/*
 * Builds tile URLs without base URLs: it chooses a server digit, a layer name and a zoom directory
 * from the tile, then appends one digit per zoom bit that packs the matching y and x bits into 0
 * to 3.
 */
package com.lanvedex.outdoornavigation.map.tilesource;

import org.osmdroid.ResourceProxy;
import org.osmdroid.tileprovider.MapTile;

public class GTMultimapTileSource extends AGTMapTileSource {


    public GTMultimapTileSource(final String aId, final int aMinZoom, final int aMaxZoom) {
        // Base URLs are an empty string because the whole URL is assembled in getTileURLString.
        super(aId, ResourceProxy.string.unknown, aMinZoom, aMaxZoom, 256, ".png", "");
    }


    @Override
    public String getTileURLString(final MapTile aTile) {
        final int x = aTile.getX();
        final int y = aTile.getY();
        final int z = aTile.getZoomLevel();

        // The low bits choose the server digit, for example x=5, y=2 gives (0<<1)+1 = 1.
        final int digit = ((y & 1) << 1) + (x & 1);
        String url = "http://mc" + digit + ".multimap.com/ptiles/map/";

        // The layer is chosen from z+1 thresholds of 16, 13 and 6; for example z=12 gives 13, so
        // "mi904" is used.
        url += z + 1 >= 16 ? "mi932" : (z + 1 >= 13 ? "mi904" : (z + 1 >= 6 ? "mi916" : "mi915"));
        url += "/" + (z + 1) + "/";
        int mmchars = 0;
        // This emits z digits from the most significant bit, with a slash after the 6th and 12th.
        // For example x=1, y=2, z=2 gives 2 and then 1, so the path is "21".
        for (int i = z - 1; i >= 0; i--) {
            if (mmchars == 6 || mmchars == 12) {
                url += "/";
            }
            url += ((y >> i & 1) << 1) + (x >> i & 1);
            mmchars++;
        }
        return url + ".png";
    }
}
