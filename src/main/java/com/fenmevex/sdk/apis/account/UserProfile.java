/*
 * Fetches the signed-in user's profile with a GET that carries the stored user access token. send
 * sets the headers on the shared CommunicationManager first. parseResponse then turns the body
 * into a UserProfileResponse and copies the transport status onto it.
 */
package com.fenmevex.sdk.apis.account;

import com.google.gson.Gson;
import com.fenmevex.sdk.GoSignPreferences;
import com.fenmevex.sdk.apis.Request;
import com.fenmevex.sdk.apis.Response;
import com.fenmevex.sdk.apis.account.response.UserProfileResponse;
import com.fenmevex.sdk.managers.CommunicationManager;

import java.util.HashMap;

public class UserProfile extends Request {

    public Response send() {
        // Stays null if building the headers or the request throws, because the exception is only
        // printed.
        Response response = null;
        try {
            String endpoint = GoSignPreferences.getUrl() + "/v1/users/profile";
            HashMap<String, String> requestHeaderMap = new HashMap<>();
            requestHeaderMap.put("Content-Type", "application/json");
            requestHeaderMap.put("Accept", "application/json");
            requestHeaderMap.put("Authorization", "Bearer " + GoSignPreferences.getUserAccessToken());
            requestHeaderMap.put("accept-language", GoSignPreferences.getLanguage());
            CommunicationManager.getInstance().setHeaders(requestHeaderMap);

            Response result = CommunicationManager.getInstance().sendGetRequest(endpoint);
            response = this.parseResponse(result);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return response;
    }

    @Override
    public Response parseResponse(Response result) {
        // Starts as an empty response, so a blank body still yields one carrying only the status.
        // A null result returns that empty object as is.
        UserProfileResponse userProfileResponse = new UserProfileResponse();
        try {
            if (result != null && result.getJsonResponse() != null && !result.getJsonResponse().isEmpty()) {
                Gson gson = new Gson();
                // Gson builds a fresh object, so the status has to be copied on after parsing. If
                // fromJson throws on malformed JSON, the empty object is returned with no status.
                userProfileResponse = gson.fromJson(result.getJsonResponse(), UserProfileResponse.class);
            }
            userProfileResponse.setStatusCode(result.getStatusCode());
            userProfileResponse.setStatusMessage(result.getStatusMessage());

        } catch (Exception ex) {
        }
        return userProfileResponse;
    }
}
