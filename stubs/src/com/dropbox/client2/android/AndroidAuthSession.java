/* Stand-in for the Dropbox Android SDK 1 (com.dropbox.client2.android): plain sign-in; authentication succeeds at once, its sign-in screen returns at once. */
package com.dropbox.client2.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.dropbox.client2.session.AccessTokenPair;
import com.dropbox.client2.session.AppKeyPair;
import com.dropbox.client2.session.Session;

/**
 * The session an Android app uses. startAuthentication opens the sign-in screen
 * ({@link AuthActivity}), which returns at once, and the authentication counts as done at once,
 * so authenticationSuccessful is true from then until finishAuthentication takes the token pair
 * ({@link #STANDIN_TOKEN_KEY} / {@link #STANDIN_TOKEN_SECRET}) into the session. As with the
 * SDK, the app sees the result when it calls finishAuthentication, normally in its next onResume.
 */
public class AndroidAuthSession implements Session {

    /** Stand-in only: the token key that authentication yields. */
    public static final String STANDIN_TOKEN_KEY = "standin-access-key";
    /** Stand-in only: the token secret that authentication yields. */
    public static final String STANDIN_TOKEN_SECRET = "standin-access-secret";

    private final AppKeyPair appKeyPair;
    private final AccessType accessType;
    private volatile AccessTokenPair accessTokenPair;
    private volatile AccessTokenPair pendingResult;

    public AndroidAuthSession(AppKeyPair appKeyPair, AccessType accessType) {
        this.appKeyPair = appKeyPair;
        this.accessType = accessType;
    }

    /** Starts authentication, which in the stand-in succeeds at once, and opens the sign-in screen. */
    public void startAuthentication(Context context) {
        pendingResult = new AccessTokenPair(STANDIN_TOKEN_KEY, STANDIN_TOKEN_SECRET);
        Intent intent = new Intent(context, AuthActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /** True when an authentication was started and its result not yet taken by finishAuthentication. */
    public boolean authenticationSuccessful() {
        return pendingResult != null;
    }

    /**
     * Takes the result of the authentication into the session and returns the user's id.
     *
     * @throws IllegalStateException when no authentication has succeeded since the last finish
     */
    public String finishAuthentication() throws IllegalStateException {
        AccessTokenPair result = pendingResult;
        if (result == null) {
            throw new IllegalStateException("No authentication has succeeded, so there is nothing to finish");
        }
        pendingResult = null;
        accessTokenPair = result;
        return "1";
    }

    public AccessTokenPair getAccessTokenPair() {
        return accessTokenPair;
    }

    public void setAccessTokenPair(AccessTokenPair accessTokenPair) {
        this.accessTokenPair = accessTokenPair;
    }

    public boolean isLinked() {
        return accessTokenPair != null;
    }
}
