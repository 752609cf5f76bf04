/*
 * Fills a URL template from getBaseUrl by replacing the [wikimapia], [x], [y] and [z] placeholders
 * with the tile's values; the image ending is not appended, so the template has to include it.
 */
package com.lanvedex.outdoornavigation.map.tilesource;

import org.osmdroid.ResourceProxy;
import org.osmdroid.tileprovider.MapTile;

public class GTWikimapiaMapTileSource extends AGTMapTileSource {

    public GTWikimapiaMapTileSource(final String aId,
                                    final int aMinZoom, final int aMaxZoom, final String... aBaseUrls) {
        super(aId, ResourceProxy.string.unknown, aMinZoom, aMaxZoom, 256, ".png", aBaseUrls);
    }

    @Override
    public String getTileURLString(final MapTile aTile) {
        final String baseUrl = getBaseUrl();

        final int x = aTile.getX();
        final int y = aTile.getY();
        final int z = aTile.getZoomLevel();

        // The server index is 0 to 15 for non-negative coordinates, for example x=5, y=6 gives 1 +
        // 2*4 = 9.
        int wikimapia = (x % 4) + (y % 4) * 4;
        String url = baseUrl.replace("[wikimapia]", "" + wikimapia).replace("[x]", ""
                + x).replace("[y]", "" + y).replace("[z]", "" + z);
        return url;
    }
}
