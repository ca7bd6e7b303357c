/*
 * Fetches the user's device settings with an HTTP GET to the profile device settings endpoint,
 * using the user's bearer token and language header. send installs the headers on the shared
 * CommunicationManager, issues the GET and casts the result of parseResponse to
 * GetDeviceSettingsResponse. parseResponse decodes the JSON body into that type, or builds an
 * empty one when there is no body, and stamps the transport status onto it.
 */
package com.fenmevex.sdk.apis.ras;

import com.google.gson.Gson;
import com.fenmevex.sdk.GoSignPreferences;
import com.fenmevex.sdk.apis.Request;
import com.fenmevex.sdk.apis.Response;
import com.fenmevex.sdk.apis.ras.responses.GetDeviceSettingsResponse;
import com.fenmevex.sdk.managers.CommunicationManager;

import java.util.HashMap;

public class GetDeviceSettings extends Request {

    @Override
    public Response send() {
        GetDeviceSettingsResponse response = null;
        try {
            String url = GoSignPreferences.getUrl() + "/v1/users/profile/device/settings";
            HashMap<String, String> headers = new HashMap<>();
            headers.put("Content-Type", "application/json");
            headers.put("Accept", "application/json");
            headers.put("Authorization", "Bearer " + GoSignPreferences.getUserAccessToken());
            headers.put("accept-language", GoSignPreferences.getLanguage());

            CommunicationManager.getInstance().setHeaders(headers);
            
            Response result = CommunicationManager.getInstance().sendGetRequest(url);

            // The cast holds because parseResponse here returns only GetDeviceSettingsResponse
            // objects or null.
            response = (GetDeviceSettingsResponse)parseResponse(result);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return response;
    }

    @Override
    public Response parseResponse(Response result) {

        GetDeviceSettingsResponse deviceSettingsResponse = null;
        try {
            if (result != null && result.getJsonResponse() != null && !result.getJsonResponse().isEmpty()) {

                Gson gson = new Gson();
                deviceSettingsResponse = gson.fromJson(result.getJsonResponse(), GetDeviceSettingsResponse.class);
            } else {
                // With no body there is nothing to decode, but an object is still needed to carry
                // the status.
                deviceSettingsResponse = new GetDeviceSettingsResponse();
            }

            // Copying the status from the transport lets a caller check the HTTP outcome even when
            // the settings fields are unset.
            deviceSettingsResponse.setStatusCode(result.getStatusCode());
            deviceSettingsResponse.setStatusMessage(result.getStatusMessage());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return deviceSettingsResponse;
    }
}
