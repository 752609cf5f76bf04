package com.lanvedex.outdoornavigation.tripmanager;

import android.widget.ZoomButtonsController;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowZoomButtonsController;

/**
 * Robolectric's ShadowZoomButtonsController leaves the controller without its zoom controls, so
 * osmdroid's MapView fails when it enables or disables the zoom buttons (setTileSource). The
 * detail screens' tests use this shadow: enabling the buttons does nothing here.
 */
@Implements(ZoomButtonsController.class)
public class ZoomButtonsShadow extends ShadowZoomButtonsController {
    @Implementation
    protected void setZoomInEnabled(boolean aEnabled) {
    }

    @Implementation
    protected void setZoomOutEnabled(boolean aEnabled) {
    }
}
