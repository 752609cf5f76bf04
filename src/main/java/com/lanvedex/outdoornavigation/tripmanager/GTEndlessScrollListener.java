package com.lanvedex.outdoornavigation.tripmanager;

import android.widget.AbsListView;

/**
 * Calls onLoadMore with the next page number when the list is scrolled to within a few rows of
 * its end. A new call waits until the previous page has grown the list.
 */
public abstract class GTEndlessScrollListener implements AbsListView.OnScrollListener {
	private static final int VISIBLE_THRESHOLD = 5;
	private int mCurrentPage = 0;
	private int mPreviousTotal = 0;
	private boolean mLoading = false;

	public abstract void onLoadMore(int page, int totalItemsCount);

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (totalItemCount < mPreviousTotal) {
			// the list was emptied: start again from the first page
			mCurrentPage = 0;
			mPreviousTotal = totalItemCount;
			mLoading = false;
		}
		if (mLoading && totalItemCount > mPreviousTotal) {
			mLoading = false;
			mPreviousTotal = totalItemCount;
		}
		if (!mLoading && totalItemCount > 0
				&& firstVisibleItem + visibleItemCount + VISIBLE_THRESHOLD >= totalItemCount) {
			mCurrentPage++;
			mLoading = true;
			mPreviousTotal = totalItemCount;
			onLoadMore(mCurrentPage, totalItemCount);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}
}
