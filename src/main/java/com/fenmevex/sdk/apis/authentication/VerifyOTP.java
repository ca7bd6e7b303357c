/*
 * Submits one or more OTP entries for the stored user and reads back an AuthenticationResponse.
 * send puts headers with the client access token on the shared CommunicationManager. It then posts
 * the user ID with the list serialized under otp_info and hands the transport result to
 * parseResponse.
 */
package com.fenmevex.sdk.apis.authentication;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.fenmevex.sdk.GoSignPreferences;
import com.fenmevex.sdk.apis.Request;
import com.fenmevex.sdk.apis.Response;
import com.fenmevex.sdk.apis.authentication.responses.AuthenticationResponse;
import com.fenmevex.sdk.managers.CommunicationManager;
import com.fenmevex.sdk.models.OTPVerifyInfo;

import java.util.HashMap;
import java.util.List;

public class VerifyOTP extends Request {
    /**
     * Kept by reference, so the list's contents at the time send runs are what gets posted.
     */
    private List<OTPVerifyInfo> otpList;

    public VerifyOTP(List<OTPVerifyInfo> otpList) {
        this.otpList = otpList;
    }

    public Response send() {
        Response response = null;
        try {
            String endpoint = GoSignPreferences.getUrl() + "/v1/authentication/otp/verify";
            HashMap<String, String> requestHeaderMap = new HashMap<>();
            requestHeaderMap.put("Content-Type", "application/json");
            requestHeaderMap.put("Accept", "application/json");
            requestHeaderMap.put("Authorization", "Bearer "+ GoSignPreferences.getClientAccessToken());
            requestHeaderMap.put("accept-language", GoSignPreferences.getLanguage());
            CommunicationManager.getInstance().setHeaders(requestHeaderMap);

            //Setting parameters
            JsonObject paramObj = new JsonObject();
            Gson gson = new Gson();
            paramObj.addProperty("user_id", GoSignPreferences.getUserID());
            // The TypeToken gives Gson the element type, so each OTPVerifyInfo becomes an object
            // in a JSON array; for example, two entries produce a two-element otp_info array.
            JsonElement otpInfo = gson.toJsonTree(otpList, new TypeToken<List<OTPVerifyInfo>>(){}.getType());
            paramObj.add("otp_info", otpInfo);

            Response result = CommunicationManager.getInstance().sendPostRequest(endpoint, paramObj.toString());
            response = this.parseResponse(result);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return response;
    }

    @Override
    public Response parseResponse(Response result) {
        // Starts as null, so a missing or blank body makes the status call below throw, and the
        // empty catch then returns null, as it does for malformed JSON.
        AuthenticationResponse verifyOTPResponse = null;
        try {
            if (result != null && result.getJsonResponse() != null && !result.getJsonResponse().isEmpty()) {
                Gson gson = new Gson();
                verifyOTPResponse = gson.fromJson(result.getJsonResponse(), AuthenticationResponse.class);
            }
            verifyOTPResponse.setStatusCode(result.getStatusCode());
            verifyOTPResponse.setStatusMessage(result.getStatusMessage());

        } catch (Exception ex) {
        }
        return verifyOTPResponse;
    }
}
