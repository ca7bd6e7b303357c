/*
 * Registers this device's push token with the server. send sets headers on the shared
 * CommunicationManager, posts a JSON body with the token and an ANDROID os_type, and passes the
 * transport result to parseResponse. parseResponse copies the status onto a plain Response parsed
 * from the body.
 */
package com.fenmevex.sdk.apis.account;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.fenmevex.sdk.GoSignPreferences;
import com.fenmevex.sdk.apis.Request;
import com.fenmevex.sdk.apis.Response;
import com.fenmevex.sdk.managers.CommunicationManager;

import java.util.HashMap;

public class DeviceRegistrationPushNotification extends Request {
    private String deviceToken;

    public String getDeviceToken() {
        return deviceToken;
    }

    public DeviceRegistrationPushNotification(String deviceToken) {
        this.deviceToken = deviceToken;
    }

    /**
     * Returns null when anything before parsing throws, because the exception is only printed;
     * callers have to handle a null result.
     */
    public Response send() {
        Response response = null;
        try {
            String endpoint = GoSignPreferences.getUrl() + "/v1/authorization/push/notification";
            HashMap<String, String> requestHeaderMap = new HashMap<>();
            requestHeaderMap.put("Content-Type", "application/json");
            requestHeaderMap.put("Accept", "application/json");
            // Uses the stored user access token, not the client token that the enrolment and
            // verification requests send.
            requestHeaderMap.put("Authorization", "Bearer " + GoSignPreferences.getUserAccessToken());
            requestHeaderMap.put("accept-language", GoSignPreferences.getLanguage());
            // The headers are held by the singleton manager and the post below takes none of its
            // own, so they have to be set first.
            CommunicationManager.getInstance().setHeaders(requestHeaderMap);

            // prepare parameters
            JsonObject paramObj = new JsonObject();
            paramObj.addProperty("device_token", deviceToken);
            paramObj.addProperty("os_type", "ANDROID");

            Response result = CommunicationManager.getInstance().sendPostRequest(endpoint, paramObj.toString());
            response = this.parseResponse(result);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return response;
    }

    @Override
    public Response parseResponse(Response result) {
        Response response = new Response();
        try {
            if (result != null && result.getJsonResponse() != null && !result.getJsonResponse().isEmpty()) {
                Gson gson = new Gson();
                // Malformed JSON throws here and is swallowed, and the empty Response comes back
                // without a status.
                response = gson.fromJson(result.getJsonResponse(), Response.class);
            }
            // A blank body leaves the empty Response in place. A null result makes this line
            // throw, and that empty Response is returned.
            response.setStatusCode(result.getStatusCode());
            response.setStatusMessage(result.getStatusMessage());

        } catch (Exception ex) {
        }
        return response;
    }
}
