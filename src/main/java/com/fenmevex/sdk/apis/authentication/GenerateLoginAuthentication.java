/*
 * Starts login enrolment for a user ID and works out which second step the server wants. send
 * posts the user_id with the client access token through the shared CommunicationManager.
 * parseResponse checks the response headers for an authentication_methods key. When the key is
 * present, the body's auth type picks a QR, OTP or no-authentication response. When it is absent,
 * the body is read in the OtpResponse shape. The transport status is then copied onto whichever
 * object was chosen.
 */
package com.fenmevex.sdk.apis.authentication;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.fenmevex.sdk.GoSignPreferences;
import com.fenmevex.sdk.apis.Request;
import com.fenmevex.sdk.apis.Response;
import com.fenmevex.sdk.apis.authentication.responses.NoneAuthResponse;
import com.fenmevex.sdk.apis.authentication.responses.OTPAuthResponse;
import com.fenmevex.sdk.apis.authentication.responses.OtpResponse;
import com.fenmevex.sdk.apis.authentication.responses.QRAuthResponse;
import com.fenmevex.sdk.managers.CommunicationManager;

import java.util.HashMap;

public class GenerateLoginAuthentication extends Request {
    private String userID;

    public GenerateLoginAuthentication(String username) {
        this.userID = username;
    }

    @Override
    public Response send() {
        Response response = null;
        try {
            String endpoint = GoSignPreferences.getUrl() + "/v1/user/enrol";
            HashMap<String, String> requestHeaderMap = new HashMap<>();
            requestHeaderMap.put("Content-Type", "application/json");
            requestHeaderMap.put("Accept", "application/json");
            requestHeaderMap.put("Authorization", "Bearer "+ GoSignPreferences.getClientAccessToken());
            requestHeaderMap.put("accept-language", GoSignPreferences.getLanguage());
            CommunicationManager.getInstance().setHeaders(requestHeaderMap);

            //Setting parameters
            JsonObject paramObj = new JsonObject();
            paramObj.addProperty("user_id", userID);


            Response result = CommunicationManager.getInstance().sendPostRequest(endpoint, paramObj.toString());
            response = parseResponse(result);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return response;
    }

    @Override
    public Response parseResponse(Response response) {
        Response res = null;
        try {
            // A null response throws here; the catch prints it and null is returned.
            if(response.getResponseHeaders() != null &&
                    response.getResponseHeaders().containsKey("authentication_methods")) {
                Gson gson = new Gson();
                // The body is parsed once as QRAuthResponse only to read the auth type. The QR
                // case returns that same object, and the other cases parse the body again into
                // their own classes.
                QRAuthResponse qrAuthResponse = gson.fromJson(response.getJsonResponse(), QRAuthResponse.class);
                // An auth type other than the three listed leaves res null, so the status call
                // below throws and the method returns null.
                if(qrAuthResponse.getAuthType().equals("QR_CODE")){
                    res = qrAuthResponse;
                } else if(qrAuthResponse.getAuthType().equals("OTP")){
                    res = parseOTPAuthResponse(response);
                } else if(qrAuthResponse.getAuthType().equals("NO_AUTHENTICATION")){
                    res = parseNoneAuthResponse(response);
                }
            } else {
                res = parseOldResponse(response);
            }
            res.setStatusCode(response.getStatusCode());
            res.setStatusMessage(response.getStatusMessage());

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return res;
    }

    private OtpResponse parseOldResponse(Response response) {
        OtpResponse otpResponse = null;
        // A blank body yields null, which makes the status call in parseResponse throw, so the
        // whole parse returns null.
        if (response != null && response.getJsonResponse() != null && !response.getJsonResponse().isEmpty()) {
            Gson gson = new Gson();
            otpResponse = gson.fromJson(response.getJsonResponse(), OtpResponse.class);
        }
        return otpResponse;
    }

    private NoneAuthResponse parseNoneAuthResponse(Response response) {
        NoneAuthResponse noneAuthResponse = null;
        if(response != null && response.getJsonResponse() != null && !response.getJsonResponse().isEmpty()) {
            Gson gson = new Gson();
            noneAuthResponse = gson.fromJson(response.getJsonResponse(), NoneAuthResponse.class);
            // The status code is also set on the nested token info, so readers of that object see
            // it. A body without token info throws here, and parseResponse's catch returns null.
            noneAuthResponse.getTokenInfo().setStatusCode(response.getStatusCode());
        }
        return noneAuthResponse;
    }

    private OTPAuthResponse parseOTPAuthResponse(Response response) {
        OTPAuthResponse otpAuthResponse = null;
        if(response != null && response.getJsonResponse() != null && !response.getJsonResponse().isEmpty()) {
            Gson gson = new Gson();
            otpAuthResponse = gson.fromJson(response.getJsonResponse(), OTPAuthResponse.class);
        }
        return otpAuthResponse;
    }
}
