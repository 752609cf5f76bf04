/* Stand-in for the Dropbox Android SDK 1 (com.dropbox.client2): thrown when a call is made without a linked session; a stand-in. */
package com.dropbox.client2.exception;

/** A file call was made while the session held no access token pair. */
public class DropboxUnlinkedException extends DropboxException {

    private static final long serialVersionUID = 1L;

    public DropboxUnlinkedException() {
        super("401 Unauthorized: the session is not linked to an account");
    }
}
