/* Stand-in for the legacy Google AdMob SDK (com.google.ads): an ad view of zero size that draws nothing; no ad is fetched. */
package com.google.ads;

import android.app.Activity;
import android.graphics.Canvas;
import android.view.View;

/**
 * Takes the place of the banner in the layout. It measures to zero by zero, draws nothing and
 * loadAd contacts no server, so the screen looks as it does while an ad has not arrived.
 */
public class AdView extends View {

    public AdView(Activity activity, AdSize adSize, String adUnitId) {
        super(activity);
        setWillNotDraw(true);
    }

    /** Does nothing: no ad is requested or shown. */
    public void loadAd(AdRequest request) {
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(0, 0);
    }

    @Override
    protected void onDraw(Canvas canvas) {
    }
}
