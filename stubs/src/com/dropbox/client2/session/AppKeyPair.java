/* Stand-in for the Dropbox Android SDK 1 (com.dropbox.client2.session): the app's key and secret; a stand-in. */
package com.dropbox.client2.session;

/** The key and secret that identify the app. */
public final class AppKeyPair {

    public final String key;
    public final String secret;

    public AppKeyPair(String key, String secret) {
        this.key = key;
        this.secret = secret;
    }
}
