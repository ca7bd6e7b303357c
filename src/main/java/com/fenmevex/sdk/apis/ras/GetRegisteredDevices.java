/*
 * Lists the devices registered to the stored user with an HTTP GET to the authorization devices
 * endpoint, authorised with the client access token rather than the user's. send sets the headers
 * on the shared CommunicationManager and hands the result to parseResponse. parseResponse expects
 * the body to be a JSON array of device entries and wraps that list in a
 * GetRegisteredDevicesResponse. If decoding as a list throws, it decodes the body as a single
 * GetRegisteredDevicesResponse object instead, and both decoding paths copy the transport status
 * onto the result.
 */
package com.fenmevex.sdk.apis.ras;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.fenmevex.sdk.GoSignPreferences;
import com.fenmevex.sdk.apis.Request;
import com.fenmevex.sdk.apis.Response;
import com.fenmevex.sdk.apis.ras.responses.GetRegisteredDevicesResponse;
import com.fenmevex.sdk.managers.CommunicationManager;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class GetRegisteredDevices extends Request {

    @Override
    public Response send() {
        Response response = null;
        try {
            // The stored user ID chooses whose devices are listed, through the user_id query
            // parameter.
            String url = GoSignPreferences.getUrl() + "/v1/authorization/devices?user_id=" + GoSignPreferences.getUserID();
            HashMap<String, String> headers = new HashMap<>();
            headers.put("Content-Type", "application/json");
            headers.put("Accept", "application/json");
            headers.put("Authorization", "Bearer " + GoSignPreferences.getClientAccessToken());
            headers.put("accept-language", GoSignPreferences.getLanguage());

            CommunicationManager.getInstance().setHeaders(headers);

            Response result = CommunicationManager.getInstance().sendGetRequest(url);

            response = parseResponse(result);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return response;
    }

    @Override
    public Response parseResponse(Response result) {

        // Starts empty, so a null result or an empty body returns this fresh object unchanged.
        GetRegisteredDevicesResponse registeredDevicesResponse = new GetRegisteredDevicesResponse();
        if (result != null) {
            try {
                if (result.getJsonResponse() != null && !result.getJsonResponse().isEmpty()) {
                    Gson gson = new Gson();

                    GetRegisteredDevicesResponse.RegisteredDevices []devices = gson.fromJson(result.getJsonResponse(), GetRegisteredDevicesResponse.RegisteredDevices[].class);

                    // The TypeToken keeps the generic List element type at runtime, which Gson
                    // needs to build RegisteredDevices objects rather than untyped maps.
                    Type type = new TypeToken<List<GetRegisteredDevicesResponse.RegisteredDevices>>() {
                    }.getType();

                    // For a List type Gson builds an ArrayList, which is why the result fits this
                    // ArrayList variable.
                    ArrayList<GetRegisteredDevicesResponse.RegisteredDevices> deviceList = gson.fromJson(result.getJsonResponse(), type);

                    // The status is set only on this successful list path, next to the device
                    // list.
                    registeredDevicesResponse.setRegisteredDevices(deviceList);
                    registeredDevicesResponse.setStatusCode(result.getStatusCode());
                    registeredDevicesResponse.setStatusMessage(result.getStatusMessage());
                }
            } catch(Exception e) {
                // Not a device array; parse as a plain response instead, with the same status
                Gson gson = new Gson();
                registeredDevicesResponse = gson.fromJson(result.getJsonResponse(), GetRegisteredDevicesResponse.class);
                registeredDevicesResponse.setStatusCode(result.getStatusCode());
                registeredDevicesResponse.setStatusMessage(result.getStatusMessage());
            }
        }
        return registeredDevicesResponse;
    }
}
