/* Stand-in for the Dropbox Android SDK 1 (com.dropbox.client2.session): the user's access token and secret; a stand-in. */
package com.dropbox.client2.session;

/** The token and secret that a finished authentication gives, and that the app stores. */
public final class AccessTokenPair {

    public final String key;
    public final String secret;

    public AccessTokenPair(String key, String secret) {
        this.key = key;
        this.secret = secret;
    }
}
