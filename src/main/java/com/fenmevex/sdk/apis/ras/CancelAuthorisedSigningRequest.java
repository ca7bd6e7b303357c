/*
 * Cancels one authorization request by sending an HTTP DELETE for its ID to the configured service
 * URL, with the user's bearer token and language. send builds the headers and installs them on the
 * shared CommunicationManager. It then issues the call and hands the raw result to parseResponse,
 * which decodes any JSON body into a plain Response and copies the transport status onto it. An
 * exception thrown while building or sending the request is printed, and send then returns null.
 */
package com.fenmevex.sdk.apis.ras;

import com.google.gson.Gson;
import com.fenmevex.sdk.GoSignPreferences;
import com.fenmevex.sdk.apis.Request;
import com.fenmevex.sdk.apis.Response;
import com.fenmevex.sdk.managers.CommunicationManager;

import java.util.HashMap;

public class CancelAuthorisedSigningRequest extends Request {

    private String requestID;

    public CancelAuthorisedSigningRequest(String requestID) {
        this.requestID = requestID;
    }

    public String getRequestID() {
        return requestID;
    }

    @Override
    public Response send() {
        Response response = null;
        try {
            String url = GoSignPreferences.getUrl() + "/v1/authorization/request/" + requestID;
            HashMap<String, String> headers = new HashMap<>();
            headers.put("Content-Type", "application/json");
            headers.put("Accept", "application/json");
            headers.put("Authorization", "Bearer " + GoSignPreferences.getUserAccessToken());
            headers.put("accept-language", GoSignPreferences.getLanguage());
            // The headers are set on the singleton first, so they are in place for the DELETE that
            // follows, which carries a null body.
            CommunicationManager.getInstance().setHeaders(headers);
            Response result = CommunicationManager.getInstance().sendDeleteRequest(url, null);
            response = parseResponse(result);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return response;
    }

    @Override
    public Response parseResponse(Response result) {

        Response response = null;
        try {
            // An empty body yields a bare Response, which still receives the transport's status
            // code and message below.
            if (result != null && result.getJsonResponse() != null && !result.getJsonResponse().isEmpty()) {

                Gson gson = new Gson();
                response = gson.fromJson(result.getJsonResponse(), Response.class);

            } else {
                response = new Response();
            }
            // The status is taken from the transport result and replaces any value Gson read from
            // the body for these fields.
            response.setStatusCode(result.getStatusCode());
            response.setStatusMessage(result.getStatusMessage());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return response;
    }
}
