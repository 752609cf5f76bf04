/* Stand-in for the Dropbox Android SDK 1 (com.dropbox.client2): told how far a transfer got; a stand-in. */
package com.dropbox.client2;

/** Told the bytes moved so far and the total; the stand-in calls it once, when a transfer ends. */
public abstract class ProgressListener {

    public abstract void onProgress(long bytes, long total);
}
