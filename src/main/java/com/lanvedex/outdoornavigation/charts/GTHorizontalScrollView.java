package com.lanvedex.outdoornavigation.charts;

import android.content.Context;
import android.widget.HorizontalScrollView;

import com.lanvedex.outdoornavigation.common.ScrollListener;
import com.lanvedex.outdoornavigation.common.ScrollNotifier;

/**
 * A horizontal scroll view that hands each scroll change to its ScrollListener, so that the
 * two charts can scroll together.
 */
public class GTHorizontalScrollView extends HorizontalScrollView implements ScrollNotifier {
	private ScrollListener mScrollListener = null;

	public GTHorizontalScrollView(Context aContext) {
		super(aContext);
	}

	@Override
	protected void onScrollChanged(int x, int y, int oldx, int oldy) {
		super.onScrollChanged(x, y, oldx, oldy);
		if (mScrollListener != null)
			mScrollListener.onScrollChanged(this, x, y, oldx, oldy);
	}

	@Override
	public void setScrollListener(ScrollListener aListener) {
		mScrollListener = aListener;
	}

	@Override
	public ScrollListener getScrollListener() {
		return mScrollListener;
	}
}
