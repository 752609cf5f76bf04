/*
 * Callback for a scrolled view, passing its new and old offsets.
 */
package com.lanvedex.outdoornavigation.common;

import android.view.View;

public interface ScrollListener
{
	void onScrollChanged(View scrollView, int x, int y, int oldx, int oldy);
}
