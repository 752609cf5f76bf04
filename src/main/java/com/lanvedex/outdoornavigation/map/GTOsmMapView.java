package com.lanvedex.outdoornavigation.map;

import android.content.Context;
import android.graphics.Canvas;

import org.osmdroid.DefaultResourceProxyImpl;
import org.osmdroid.tileprovider.MapTileProviderBase;
import org.osmdroid.views.MapView;

/**
 * Class to wrap OSM MapView.
 * 
 */
public class GTOsmMapView extends MapView
{
    public GTOsmMapView(Context aContext, int aTileSizePixels, DefaultResourceProxyImpl aResourceProxy, MapTileProviderBase aTileProvider)
    {
        super(aContext, aTileSizePixels, aResourceProxy, aTileProvider);
    }
    
    /**
     * Draws the children, ignoring anything thrown while drawing.
     */
    @Override
    protected void dispatchDraw(Canvas c) {
       // Any Throwable from the children is dropped. The frame may be left partly drawn instead of
       // the exception propagating.
       try {
            super.dispatchDraw(c);
        } catch (Throwable t) {
            // Ignore errors while drawing.
        }
    }
}
