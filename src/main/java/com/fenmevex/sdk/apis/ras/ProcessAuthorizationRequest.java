/*
 * Updates one authorization request by PUTting to that request's URL a JSON object whose single
 * request property holds the given string. The call uses the user's bearer token and language.
 * send installs the headers on the shared CommunicationManager, sends the body and passes the
 * result to parseResponse. parseResponse decodes any JSON body into a plain Response and stamps
 * the transport status on it. A socket timeout becomes the response built by the inherited
 * timeOutResponse, and any other exception is printed and leaves send returning null.
 */
package com.fenmevex.sdk.apis.ras;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.fenmevex.sdk.GoSignPreferences;
import com.fenmevex.sdk.apis.Request;
import com.fenmevex.sdk.apis.Response;
import com.fenmevex.sdk.managers.CommunicationManager;

import java.net.SocketTimeoutException;
import java.util.HashMap;

public class ProcessAuthorizationRequest extends Request
{
    private String request;
    private String requestId;

    /**
     * The request ID comes first and the request string second, the reverse of the field order
     * above.
     */
    public ProcessAuthorizationRequest(String requestId, String request) {
        super(null);
        this.request = request;
        this.requestId = requestId;
    }

    public String getRequestId() {
        return requestId;
    }

    @Override
    public Response send() {
        Response response = null;
        try {
            String url = GoSignPreferences.getUrl() + "/v1/authorization/request/" + requestId;
            HashMap<String, String> headers = new HashMap<>();
            headers.put("Content-Type", "application/json");
            headers.put("Accept", "application/json");
            headers.put("Authorization", "Bearer " + GoSignPreferences.getUserAccessToken());
            headers.put("accept-language", GoSignPreferences.getLanguage());

            CommunicationManager.getInstance().setHeaders(headers);
            // JsonObject escapes the string value, so quotes or backslashes in it still give valid
            // JSON.
            JsonObject jsonBody = new JsonObject();
            jsonBody.addProperty("request", this.request);

            Response result = CommunicationManager.getInstance().sendPutRequest(url, jsonBody.toString());
            response = parseResponse(result);
        }
        catch(SocketTimeoutException e) {
            response = timeOutResponse();
        }
        catch(Exception e) {
            e.printStackTrace();
        }
        return response;
    }

    @Override
    public Response parseResponse(Response result) {
        // Default result, kept when the body is null or empty.
        Response response = new Response();
        try {
            if(result == null || result.getJsonResponse() == null) {

            }
            else if(!result.getJsonResponse().isEmpty()){
                Gson gson = new Gson();
                response = gson.fromJson(result.getJsonResponse(), Response.class);
            }

            // Copied after decoding, so the transport's code and message win over anything Gson
            // read from the body.
            response.setStatusCode(result.getStatusCode());
            response.setStatusMessage(result.getStatusMessage());
        }
        catch(Exception e) {
            // A body that is not JSON still reports the transport's status.
            if (result != null) {
                response.setStatusCode(result.getStatusCode());
                response.setStatusMessage(result.getStatusMessage());
            }
        }
        return response;
    }
}
