/*
 * Base for the API calls: subclasses implement send, which performs the call, and parseResponse,
 * which turns the raw transport Response into a typed one. timeOutResponse gives a bare Response
 * that carries HTTP 504.
 */
package com.fenmevex.sdk.apis;

import android.content.Context;

import java.net.HttpURLConnection;

public abstract class Request {

    public String packageID;
    public Context activity;

    public String getPackageID() {
        return packageID;
    }

    public void setPackageID(String packageID) {
        this.packageID = packageID;
    }

    public Request() {
    }

    public Request(String packageID) {
        this.packageID = packageID;
    }

    public Response timeOutResponse() {
        Response response = new Response();
        response.setStatusCode(HttpURLConnection.HTTP_GATEWAY_TIMEOUT);
        return response;
    }


    public abstract Response parseResponse(Response response);

    public abstract Response send();
}
