/*
 * Removes a registered device by sending an HTTP DELETE for its ID to the authorization devices
 * endpoint, with the user's bearer token and language. send sets the headers on the shared
 * CommunicationManager, issues the call with an empty body and passes the result to parseResponse.
 * parseResponse decodes any JSON body into a Response and copies the transport status onto it. A
 * refused connection becomes a Response with status 503, and other failures in send return null.
 */
package com.fenmevex.sdk.apis.ras;

import com.google.gson.Gson;
import com.fenmevex.sdk.GoSignPreferences;
import com.fenmevex.sdk.apis.Request;
import com.fenmevex.sdk.apis.Response;
import com.fenmevex.sdk.managers.CommunicationManager;

import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.util.HashMap;

public class DeleteDevice extends Request {

    private String deviceID;

    public DeleteDevice(String deviceID) {
        this.deviceID = deviceID;
    }

    @Override
    public Response send() {
        Response response = null;
        try {

            String url = GoSignPreferences.getUrl() + "/v1/authorization/devices/" + deviceID;
            HashMap<String, String> headers = new HashMap<>();
            headers.put("Content-Type", "application/json");
            headers.put("Accept", "application/json");
            headers.put("Authorization", "Bearer " + GoSignPreferences.getUserAccessToken());
            headers.put("accept-language", GoSignPreferences.getLanguage());

            CommunicationManager.getInstance().setHeaders(headers);

            // The DELETE is sent with an empty string as its body.
            Response result = CommunicationManager.getInstance().sendDeleteRequest(url, "");

            response = parseResponse(result);

        } catch (ConnectException e) {
            e.printStackTrace();
            response = new Response();
            response.setStatusCode(HttpURLConnection.HTTP_UNAVAILABLE);
        }
        catch(Exception e) {
            e.printStackTrace();
        }
        return response;
    }

    @Override
    public Response parseResponse(Response result) {

        // Default object returned when the body is empty; it still receives the status fields
        // below.
        Response response = new Response();

        try {
            if (result != null && result.getJsonResponse() != null && !result.getJsonResponse().isEmpty()) {
                Gson gson = new Gson();
                response = gson.fromJson(result.getJsonResponse(), Response.class);
            }

            response.setStatusCode(result.getStatusCode());
            response.setStatusMessage(result.getStatusMessage());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return response;
    }
}
