/* Stand-in for the Dropbox Android SDK 1 (com.dropbox.client2): the SDK's general error; a stand-in, the "server" is a local folder. */
package com.dropbox.client2.exception;

/** Any failure of a Dropbox call; the message starts with the HTTP-like status where there is one. */
public class DropboxException extends Exception {

    private static final long serialVersionUID = 1L;

    public DropboxException(String message) {
        super(message);
    }

    public DropboxException(String message, Throwable cause) {
        super(message, cause);
    }
}
