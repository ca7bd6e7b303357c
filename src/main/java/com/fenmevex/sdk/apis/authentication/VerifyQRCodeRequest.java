/*
 * Sends a scanned QR code for the stored user to the server and reads back an
 * AuthenticationResponse. send sets headers carrying the client access token on the shared
 * CommunicationManager and posts the user_id and qr_code as JSON. It then passes the transport
 * result to parseResponse.
 */
package com.fenmevex.sdk.apis.authentication;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.fenmevex.sdk.GoSignPreferences;
import com.fenmevex.sdk.apis.Request;
import com.fenmevex.sdk.apis.Response;
import com.fenmevex.sdk.apis.authentication.responses.AuthenticationResponse;
import com.fenmevex.sdk.managers.CommunicationManager;

import java.util.HashMap;

public class VerifyQRCodeRequest extends Request {
    private String qrCode;

    public VerifyQRCodeRequest(String qrCode) {
        this.qrCode = qrCode;
    }

    @Override
    public Response send() {
        // Stays null when header setup or the post throws, because the exception is only printed.
        Response response = null;
        try {
            String endpoint = GoSignPreferences.getUrl() + "/v1/authentication/qrcode";
            HashMap<String, String> requestHeaderMap = new HashMap<>();
            requestHeaderMap.put("Content-Type", "application/json");
            requestHeaderMap.put("Accept", "application/json");
            requestHeaderMap.put("Authorization", "Bearer "+ GoSignPreferences.getClientAccessToken());
            requestHeaderMap.put("accept-language", GoSignPreferences.getLanguage());
            CommunicationManager.getInstance().setHeaders(requestHeaderMap);

            //Setting parameters
            JsonObject paramObj = new JsonObject();
            // The user ID is read from preferences when send runs, not passed in with the code.
            paramObj.addProperty("user_id", GoSignPreferences.getUserID());
            // The scanned text is sent as it is, with no trimming or checks.
            paramObj.addProperty("qr_code", qrCode);

            Response result = CommunicationManager.getInstance().sendPostRequest(endpoint, paramObj.toString());
            response = this.parseResponse(result);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return response;
    }

    @Override
    public Response parseResponse(Response result) {
        // A blank body leaves this fresh object in place, carrying only the transport status. A
        // parsed body replaces it entirely before the status is copied on.
        AuthenticationResponse verifyQRCodeResponse = new AuthenticationResponse();
        try {
            if (result != null && result.getJsonResponse() != null && !result.getJsonResponse().isEmpty()) {
                Gson gson = new Gson();
                verifyQRCodeResponse = gson.fromJson(result.getJsonResponse(), AuthenticationResponse.class);
            }
            verifyQRCodeResponse.setStatusCode(result.getStatusCode());
            verifyQRCodeResponse.setStatusMessage(result.getStatusMessage());

        } catch (Exception ex) {
            // Any parse failure, including a null result or malformed JSON, returns null
            // instead of a partial object.
            verifyQRCodeResponse = null;
        }
        return verifyQRCodeResponse;
    }
}
