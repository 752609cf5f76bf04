/* Stand-in for the Dropbox Android SDK 1 (com.dropbox.client2.android): the sign-in screen; plain, it returns at once. */
package com.dropbox.client2.android;

import android.app.Activity;
import android.os.Bundle;

/**
 * The screen that AndroidAuthSession.startAuthentication opens and that the app declares in its
 * manifest. The stand-in shows nothing and finishes at once, so the app's screen comes back and
 * finishes the authentication in its onResume.
 */
public class AuthActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
