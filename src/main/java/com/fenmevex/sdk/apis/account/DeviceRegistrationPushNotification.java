package com.fenmevex.sdk.apis.account;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.fenmevex.sdk.GoSignPreferences;
import com.fenmevex.sdk.apis.Request;
import com.fenmevex.sdk.apis.Response;
import com.fenmevex.sdk.managers.CommunicationManager;

import java.util.HashMap;

/**
 * Registers this device's push token for the signed-in user, authorised with the user access
 * token.
 */
public class DeviceRegistrationPushNotification extends Request {
    private String deviceToken;

    public String getDeviceToken() {
        return deviceToken;
    }

    public DeviceRegistrationPushNotification(String deviceToken) {
        this.deviceToken = deviceToken;
    }

    public Response send() {
        Response response = null;
        try {
            String endpoint = GoSignPreferences.getUrl() + "/v1/authorization/push/notification";
            HashMap<String, String> requestHeaderMap = new HashMap<>();
            requestHeaderMap.put("Content-Type", "application/json");
            requestHeaderMap.put("Accept", "application/json");
            requestHeaderMap.put("Authorization", "Bearer " + GoSignPreferences.getUserAccessToken());
            requestHeaderMap.put("accept-language", GoSignPreferences.getLanguage());
            // The headers go to the shared CommunicationManager instance, so they must be set
            // right before the request they belong to.
            CommunicationManager.getInstance().setHeaders(requestHeaderMap);

            // prepare parameters
            JsonObject paramObj = new JsonObject();
            paramObj.addProperty("device_token", deviceToken);
            paramObj.addProperty("os_type", "ANDROID");

            Response ubsResponse = CommunicationManager.getInstance().sendPostRequest(endpoint, paramObj.toString());
            response = this.parseResponse(ubsResponse);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Null if building or sending the request threw.
        return response;
    }

    @Override
    public Response parseResponse(Response ubsResponse) {
        Response response = new Response();
        try {
            if (ubsResponse != null && ubsResponse.getJsonResponse() != null && !ubsResponse.getJsonResponse().isEmpty()) {
                Gson gson = new Gson();
                response = gson.fromJson(ubsResponse.getJsonResponse(), Response.class);
            }
            // A blank body leaves the empty Response in place. A null ubsResponse makes this line
            // throw, and that empty Response is returned.
            response.setStatusCode(ubsResponse.getStatusCode());
            response.setStatusMessage(ubsResponse.getStatusMessage());

        } catch (Exception ex) {
        }
        return response;
    }
}
