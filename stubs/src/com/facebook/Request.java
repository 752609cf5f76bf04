/* Stand-in for the Facebook Android SDK 3 (com.facebook): plain Graph requests; nothing is sent anywhere, the requests are recorded. */
package com.facebook;

import android.os.Bundle;

import com.facebook.model.GraphUser;

import java.util.ArrayList;
import java.util.List;

/**
 * A Graph API request. The stand-in sends nothing: a request made with an open session goes
 * through (its Response has no error) and is added to a static record that tests read with
 * {@link #getExecutedRequests()} and clear with {@link #clearExecutedRequests()}. A request
 * without an open session fails, as the service refuses a call without an access token, and
 * is not recorded. A "me" request returns the user {@link #ME_ID} / {@link #ME_NAME}.
 */
public class Request {

    /** Receives the user of a "me" request (null when the request failed). */
    public interface GraphUserCallback {
        void onCompleted(GraphUser user, Response response);
    }

    /** Stand-in only: the id of the user that a "me" request returns. */
    public static final String ME_ID = "100000000000001";
    /** Stand-in only: the name of the user that a "me" request returns. */
    public static final String ME_NAME = "Stand-in User";

    private static final List<Request> EXECUTED = new ArrayList<Request>();

    private final Session session;
    private final String graphPath;
    private final Bundle parameters;
    private final HttpMethod httpMethod;
    private final GraphUserCallback userCallback;

    public Request(Session session, String graphPath, Bundle parameters, HttpMethod httpMethod) {
        this(session, graphPath, parameters, httpMethod, null);
    }

    private Request(Session session, String graphPath, Bundle parameters, HttpMethod httpMethod,
            GraphUserCallback userCallback) {
        this.session = session;
        this.graphPath = graphPath;
        this.parameters = parameters == null ? new Bundle() : new Bundle(parameters);
        this.httpMethod = httpMethod == null ? HttpMethod.GET : httpMethod;
        this.userCallback = userCallback;
    }

    /** A GET of "me"; executing it calls the callback with the user. */
    public static Request newMeRequest(Session session, GraphUserCallback callback) {
        return new Request(session, "me", null, HttpMethod.GET, callback);
    }

    /** Runs the request on the caller's thread and returns its response. */
    public Response executeAndWait() {
        Response response;
        GraphUser user = null;
        if (session == null || !session.isOpened()) {
            response = new Response(this, new FacebookRequestError(
                    "An active access token must be used to query information about the current user."));
        } else {
            response = new Response(this, null);
            if (isMePath(graphPath)) {
                user = new StandInUser(ME_ID, ME_NAME);
            }
            synchronized (EXECUTED) {
                EXECUTED.add(this);
            }
        }
        if (userCallback != null) {
            userCallback.onCompleted(user, response);
        }
        return response;
    }

    public Session getSession() {
        return session;
    }

    public String getGraphPath() {
        return graphPath;
    }

    public Bundle getParameters() {
        return parameters;
    }

    public HttpMethod getHttpMethod() {
        return httpMethod;
    }

    /** Stand-in only: the requests that went through, oldest first (a copy). */
    public static List<Request> getExecutedRequests() {
        synchronized (EXECUTED) {
            return new ArrayList<Request>(EXECUTED);
        }
    }

    /** Stand-in only: forgets the recorded requests. */
    public static void clearExecutedRequests() {
        synchronized (EXECUTED) {
            EXECUTED.clear();
        }
    }

    @Override
    public String toString() {
        return "Request{" + httpMethod + " " + graphPath + " " + parameters + "}";
    }

    private static boolean isMePath(String path) {
        return "me".equals(path) || "/me".equals(path);
    }

    private static final class StandInUser implements GraphUser {

        private final String id;
        private final String name;

        StandInUser(String id, String name) {
            this.id = id;
            this.name = name;
        }

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        @Override
        public String toString() {
            return "GraphUser{id=" + id + ", name=" + name + "}";
        }
    }
}
