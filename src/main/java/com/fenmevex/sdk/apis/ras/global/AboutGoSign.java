/*
 * Fetches the server's about information with an authenticated GET and turns its JSON body into an
 * AboutResponse. send builds the URL and headers from GoSignPreferences and installs the headers
 * on the shared CommunicationManager before sending. It then hands the raw Response to
 * parseResponse, which maps the body with Gson and copies the HTTP status code across.
 */
package com.fenmevex.sdk.apis.ras.global;

import com.google.gson.Gson;
import com.fenmevex.sdk.GoSignPreferences;
import com.fenmevex.sdk.apis.Request;
import com.fenmevex.sdk.apis.Response;
import com.fenmevex.sdk.apis.ras.global.responses.AboutResponse;
import com.fenmevex.sdk.managers.CommunicationManager;

import java.util.HashMap;

public class AboutGoSign extends Request {

    @Override
    public Response send() {
        AboutResponse aboutResponse = null;
        Response response;
        String url;

        try {
            url = GoSignPreferences.getUrl() + "/v1/about";

            // Set Headers
            HashMap<String, String> headers = new HashMap<>();
            headers.put("Content-Type", "application/json");
            headers.put("Accept", "application/json");
            headers.put("Authorization", "Bearer " + GoSignPreferences.getClientAccessToken());
            headers.put("accept-language", GoSignPreferences.getLanguage());
            // Headers go to the shared manager rather than into the call itself, so they must be
            // set before sendGetRequest.
            CommunicationManager.getInstance().setHeaders(headers);

            response = CommunicationManager.getInstance().sendGetRequest(url);
            aboutResponse = (AboutResponse) this.parseResponse(response);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // If building or sending the request throws, this stays null, so the caller gets null
        // rather than an AboutResponse.
        return aboutResponse;
    }

    @Override
    public Response parseResponse(Response response) {
        AboutResponse aboutResponse = new AboutResponse();
        Gson gsonObject;

        try {
            // A missing response or an empty body skips parsing and returns a blank AboutResponse
            // whose status code is never set.
            if (response != null && response.getJsonResponse() != null && !response.getJsonResponse().isEmpty()) {
                gsonObject = new Gson();
                aboutResponse = gsonObject.fromJson(response.getJsonResponse(), AboutResponse.class);
                aboutResponse.setStatusCode(response.getStatusCode());
            }
        } catch(Exception e) {
            e.printStackTrace();
        }

        return aboutResponse;
    }

}
