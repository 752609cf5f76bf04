/* Stand-in for the Facebook Android SDK 3 (com.facebook): the session states that the app reads; a stand-in, nothing is sent anywhere. */
package com.facebook;

/** The states a Session goes through: created (with or without a cached token), opening, opened, closed. */
public enum SessionState {
    /** New, with no cached token: opening it needs the login step. */
    CREATED,
    /** New, with a token cached by an earlier login: it opens without the login step. */
    CREATED_TOKEN_LOADED,
    /** The login step is under way. */
    OPENING,
    /** Logged in: requests go through. */
    OPENED,
    /** The login step failed. */
    CLOSED_LOGIN_FAILED,
    /** Closed after being open. */
    CLOSED
}
