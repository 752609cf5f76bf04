/* Stand-in for the Dropbox Android SDK 1 (com.dropbox.client2.session): the session type that DropboxAPI works with; a stand-in. */
package com.dropbox.client2.session;

/** A session with Dropbox: linked once it holds an access token pair. */
public interface Session {

    /** Which part of the account the app may reach. The stand-in gives both the same local folder. */
    enum AccessType {
        DROPBOX,
        APP_FOLDER
    }

    /** True when the session holds an access token pair, so file calls may be made. */
    boolean isLinked();
}
