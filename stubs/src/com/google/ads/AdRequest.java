/* Stand-in for the legacy Google AdMob SDK (com.google.ads): an ad request that carries nothing and is sent nowhere. */
package com.google.ads;

/** An empty ad request; AdView.loadAd accepts it and does nothing. */
public class AdRequest {

    public AdRequest() {
    }
}
