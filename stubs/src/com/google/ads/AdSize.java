/* Stand-in for the legacy Google AdMob SDK (com.google.ads): ad sizes only; no ad is ever fetched or shown. */
package com.google.ads;

/** The banner sizes that the app picks between, in density-independent pixels. */
public final class AdSize {

    /** The standard phone banner. */
    public static final AdSize BANNER = new AdSize(320, 50);

    /** The wider IAB banner used on larger screens. */
    public static final AdSize IAB_BANNER = new AdSize(468, 60);

    private final int width;
    private final int height;

    private AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    @Override
    public String toString() {
        return width + "x" + height;
    }
}
