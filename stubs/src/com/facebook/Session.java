/* Stand-in for the Facebook Android SDK 3 (com.facebook): plain sign-in and requests; nothing is sent anywhere. */
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A Facebook login session. The stand-in has no login screen: opening succeeds at once, the
 * state moves to OPENED and every StatusCallback is called with each state, on the caller's
 * thread, before the open call returns. As in the SDK, the token of an opened session is cached
 * in the application's shared preferences, so a session built later starts in
 * CREATED_TOKEN_LOADED and opens without the login step; closeAndClearTokenInformation removes
 * it. The active session is a static of this class (it outlives a Robolectric test; a test may
 * call setActiveSession(null) first).
 */
public class Session {

    /** Called on every state change of the session it was given to. */
    public interface StatusCallback {
        void call(Session session, SessionState state, Exception exception);
    }

    /** What to open a session with: the asking activity, the permissions and a callback. */
    public static class OpenRequest {

        private final Activity activity;
        private List<String> permissions = Collections.emptyList();
        private StatusCallback callback;

        public OpenRequest(Activity activity) {
            this.activity = activity;
        }

        public OpenRequest setPermissions(List<String> permissions) {
            this.permissions = permissions == null ? Collections.<String>emptyList()
                    : new ArrayList<String>(permissions);
            return this;
        }

        public OpenRequest setCallback(StatusCallback callback) {
            this.callback = callback;
            return this;
        }
    }

    /** Builds a new session for the application of the given context. */
    public static class Builder {

        private final Context context;

        public Builder(Context context) {
            this.context = context;
        }

        public Session build() {
            return new Session(context);
        }
    }

    /** Where the token of an opened session is kept between sessions (stand-in name). */
    private static final String TOKEN_CACHE = "com.facebook.standin.TokenCache";
    private static final String TOKEN_KEY = "access_token";

    private static volatile Session activeSession;

    private final Context context;
    private final List<StatusCallback> callbacks = new CopyOnWriteArrayList<StatusCallback>();
    private volatile SessionState state;
    private volatile String accessToken;
    private volatile List<String> permissions = Collections.emptyList();

    private Session(Context context) {
        Context app = context == null ? null : context.getApplicationContext();
        this.context = app != null ? app : context;
        this.accessToken = readCachedToken();
        this.state = accessToken != null ? SessionState.CREATED_TOKEN_LOADED : SessionState.CREATED;
    }

    public static Session getActiveSession() {
        return activeSession;
    }

    public static void setActiveSession(Session session) {
        activeSession = session;
    }

    public SessionState getState() {
        return state;
    }

    public boolean isOpened() {
        return state == SessionState.OPENED;
    }

    /**
     * Opens the session for publishing. With a cached token it goes straight to OPENED; otherwise
     * through OPENING to OPENED, the login step always succeeding. Like the SDK, it refuses a
     * session that is already open or closed.
     */
    public void openForPublish(OpenRequest openRequest) {
        SessionState from;
        synchronized (this) {
            from = state;
            if (from != SessionState.CREATED && from != SessionState.CREATED_TOKEN_LOADED) {
                throw new UnsupportedOperationException(
                        "Cannot open a session that is already opened or closed (state " + from + ")");
            }
            if (openRequest != null) {
                permissions = openRequest.permissions;
                if (openRequest.callback != null && !callbacks.contains(openRequest.callback)) {
                    callbacks.add(openRequest.callback);
                }
            }
        }
        if (from == SessionState.CREATED) {
            moveTo(SessionState.OPENING);
            accessToken = "standin-token-" + UUID.randomUUID();
            writeCachedToken(accessToken);
        }
        moveTo(SessionState.OPENED);
    }

    /** Closes the session and forgets its cached token, so the next session needs the login step. */
    public void closeAndClearTokenInformation() {
        writeCachedToken(null);
        accessToken = null;
        boolean wasClosed;
        synchronized (this) {
            wasClosed = state == SessionState.CLOSED || state == SessionState.CLOSED_LOGIN_FAILED;
        }
        if (!wasClosed) {
            moveTo(SessionState.CLOSED);
        }
    }

    /**
     * The stand-in starts no login activity, so no activity result belongs to it: returns false.
     */
    public boolean onActivityResult(Activity currentActivity, int requestCode, int resultCode, Intent data) {
        return false;
    }

    @Override
    public String toString() {
        return "Session{state=" + state + ", permissions=" + permissions + "}";
    }

    private void moveTo(SessionState newState) {
        synchronized (this) {
            state = newState;
        }
        for (StatusCallback callback : callbacks) {
            callback.call(this, newState, null);
        }
    }

    private SharedPreferences tokenCache() {
        return context == null ? null : context.getSharedPreferences(TOKEN_CACHE, Context.MODE_PRIVATE);
    }

    private String readCachedToken() {
        SharedPreferences prefs = tokenCache();
        return prefs == null ? null : prefs.getString(TOKEN_KEY, null);
    }

    private void writeCachedToken(String token) {
        SharedPreferences prefs = tokenCache();
        if (prefs == null) {
            return;
        }
        if (token == null) {
            prefs.edit().remove(TOKEN_KEY).commit();
        } else {
            prefs.edit().putString(TOKEN_KEY, token).commit();
        }
    }
}
