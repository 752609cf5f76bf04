/* Stand-in for the Facebook Android SDK 3 (com.facebook.model): the user that a "me" request returns; a stand-in, nothing is sent anywhere. */
package com.facebook.model;

/** A Facebook user as the Graph API describes it: the id and the display name. */
public interface GraphUser {

    String getId();

    String getName();
}
