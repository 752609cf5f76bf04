/* Stand-in for the Facebook Android SDK 3 (com.facebook): the Graph request methods; a stand-in, nothing is sent anywhere. */
package com.facebook;

/** How a Graph request is made. */
public enum HttpMethod {
    GET,
    POST
}
