/*
 * Builds z/x/y tile URLs from a base URL chosen by getBaseUrl, replacing a "[abc]" placeholder
 * with a random letter a, b or c so that requests spread across those hosts.
 */
package com.lanvedex.outdoornavigation.map.tilesource;

import java.util.Random;

import org.osmdroid.ResourceProxy;
import org.osmdroid.tileprovider.MapTile;

public class GTOsmMapTileSource extends AGTMapTileSource {

    /**
     * Each call draws on its own, so the same tile can map to different hosts on different calls.
     */
    private Random mRandom = new Random();

    public GTOsmMapTileSource(final String aId,
                              final String aImageFilenameEnding,
                              final int aMinZoom, final int aMaxZoom, final String... aBaseUrls) {
        super(aId, ResourceProxy.string.unknown, aMinZoom, aMaxZoom, 256, aImageFilenameEnding, aBaseUrls);
    }

    public GTOsmMapTileSource(final String aId,
                              final int aMinZoom, final int aMaxZoom, final String... aBaseUrls) {
        // Defaults the image ending to ".png".
        this(aId, ".png", aMinZoom, aMaxZoom, aBaseUrls);
    }


    @Override
    public String getTileURLString(final MapTile aTile) {
        final String baseUrl = getBaseUrl();
        final int z = aTile.getZoomLevel();

        final int x = aTile.getX();
        final int y = aTile.getY();

        // pick one of the subdomains a, b or c at random
        String url = baseUrl.replace("[abc]", "" + (char) ('a' + mRandom.nextInt(3)));
        // The base URL must end with a separator. For example z=3, x=4, y=2 appends "3/4/2.png".
        return url + z + "/" + x + "/" + y + mImageFilenameEnding;
    }

}
