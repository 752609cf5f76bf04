/* Stand-in for the Facebook Android SDK 3 (com.facebook): the outcome of a Graph request; a stand-in, nothing is sent anywhere. */
package com.facebook;

/** What a Request got back: the request itself and an error, which is null when it went through. */
public class Response {

    private final Request request;
    private final FacebookRequestError error;

    Response(Request request, FacebookRequestError error) {
        this.request = request;
        this.error = error;
    }

    public Request getRequest() {
        return request;
    }

    /** Null when the request went through. */
    public FacebookRequestError getError() {
        return error;
    }

    @Override
    public String toString() {
        return "Response{request=" + request + ", error=" + error + "}";
    }
}
