package com.lanvedex.outdoornavigation.charts;

import android.widget.ZoomButtonsController;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowZoomButtonsController;

/**
 * Robolectric's ZoomButtonsController shadow builds no zoom controls, so the calls that osmdroid's
 * MapView makes on them (setZoomInEnabled and the like) would hit null. These do nothing, as the
 * hidden controls draw nothing here.
 */
@Implements(ZoomButtonsController.class)
public class ZoomButtonsShadow extends ShadowZoomButtonsController {
    @Implementation
    protected void setZoomInEnabled(boolean aEnabled) {
    }

    @Implementation
    protected void setZoomOutEnabled(boolean aEnabled) {
    }

    @Implementation
    protected void setVisible(boolean aVisible) {
    }
}
