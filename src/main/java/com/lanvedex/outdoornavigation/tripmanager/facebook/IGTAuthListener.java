/*
 * Receives the outcome of an authentication attempt, with an error text on failure.
 */
package com.lanvedex.outdoornavigation.tripmanager.facebook;

public interface IGTAuthListener {

    public void onAuthSucceed();
    public void onAuthFail(String error);
}
