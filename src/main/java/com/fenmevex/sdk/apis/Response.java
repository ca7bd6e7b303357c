package com.fenmevex.sdk.apis;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.HashMap;

/**
 * Base of every reply: the HTTP status code and message, the raw body, the server's error
 * description and the response headers. The typed replies extend it and Gson fills their fields
 * from the body. Serializable, so a reply can travel in a Bundle.
 */
public class Response implements Serializable {

    private int statusCode;
    private String statusMessage;
    /**
     * Raw body as read by CommunicationManager.
     */
    private String response;
    @SerializedName("error_description")
    private String errorDescription;
    private HashMap<String, String> responseHeaders;

    public int getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public String getStatusMessage() {
        return statusMessage;
    }

    public void setStatusMessage(String statusMessage) {
        this.statusMessage = statusMessage;
    }

    public void setResponse(String response) {
        this.response = response;
    }

    public String getJsonResponse() {
        return response;
    }

    public String getErrorDescription() {
        return errorDescription;
    }

    public HashMap<String, String> getResponseHeaders() {
        return responseHeaders;
    }

    public void setResponseHeaders(HashMap<String, String> responseHeaders) {
        this.responseHeaders = responseHeaders;
    }
}
