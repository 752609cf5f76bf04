package com.lanvedex.outdoornavigation;

import android.widget.ZoomButtonsController;

import org.robolectric.annotation.Implements;

/**
 * Lets ZoomButtonsController run its own code (robolectric.properties installs it for every
 * test). Robolectric's built-in shadow skips the constructor, so the controller has no zoom
 * controls and osmdroid's MapView (which owns one) fails on its first setTileSource or touch.
 */
@Implements(ZoomButtonsController.class)
public class RealZoomButtons {
}
