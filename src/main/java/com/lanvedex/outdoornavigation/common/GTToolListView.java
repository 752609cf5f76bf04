/*
 * A tool view subclass that passes its context and 0 to the base class constructor.
 */
package com.lanvedex.outdoornavigation.common;

import android.content.Context;

public class GTToolListView extends AGTToolViewBase {
    public GTToolListView(Context context) {
        super(context, 0);
    }
}
