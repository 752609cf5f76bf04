/*
 * Lets an object store one scroll listener and return it later.
 */
package com.lanvedex.outdoornavigation.common;

public interface ScrollNotifier {
    void setScrollListener(ScrollListener listener);
    ScrollListener getScrollListener();
}
