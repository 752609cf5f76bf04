/*
 * Appends x, a flipped y and a shifted zoom as query parameters to the base URL from getBaseUrl.
 */
package com.lanvedex.outdoornavigation.map.tilesource;

import org.osmdroid.ResourceProxy;
import org.osmdroid.tileprovider.MapTile;

public class GTYahooMapTileSource extends AGTMapTileSource {


    public GTYahooMapTileSource(final String aId,
                                final int aMinZoom, final int aMaxZoom, final String... aBaseUrls) {
        super(aId, ResourceProxy.string.unknown, aMinZoom, aMaxZoom, 256, ".png", aBaseUrls);
    }


    @Override
    public String getTileURLString(final MapTile aTile) {
        final String baseUrl = getBaseUrl();
        final int x = aTile.getX();
        final int y = aTile.getY();
        final int z = aTile.getZoomLevel();

        // y is counted from the other edge as 2^(z-1) - 1 - y, and zoom is sent as z+1. For
        // example z=3, y=1 gives y=2 and z=4. The base URL must already contain a query string,
        // since parameters start with "&".
        String url = baseUrl + "&x=" + x + "&y=" + ((1 << (z - 1)) - 1 - y) + "&z=" + (z + 1) + "&r=" + 1;
        return url;
    }


}
