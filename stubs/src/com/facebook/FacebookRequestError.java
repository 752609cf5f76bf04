/* Stand-in for the Facebook Android SDK 3 (com.facebook): the error a request reports; a stand-in, nothing is sent anywhere. */
package com.facebook;

/** Why a request failed; the stand-in fails a request only when it has no open session. */
public class FacebookRequestError {

    private final String errorMessage;

    FacebookRequestError(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    @Override
    public String toString() {
        return "FacebookRequestError: " + errorMessage;
    }
}
