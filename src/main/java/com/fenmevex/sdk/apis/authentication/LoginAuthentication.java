/*
 * Requests OAuth-style tokens by posting a JSON body to the token endpoint under the given base
 * URL. send() first sets the headers on the shared CommunicationManager instance, then builds the
 * grant fields and posts them. parseResponse() turns the raw body into an AuthenticationResponse
 * and copies the status across. The refresh grant reads its token from GoSignPreferences when
 * send() runs, not when the object is built.
 */
package com.fenmevex.sdk.apis.authentication;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.fenmevex.sdk.GoSignPreferences;
import com.fenmevex.sdk.apis.Request;
import com.fenmevex.sdk.apis.Response;
import com.fenmevex.sdk.apis.authentication.responses.AuthenticationResponse;
import com.fenmevex.sdk.managers.CommunicationManager;

import java.util.HashMap;

/**
 * Token request to /v1/authenticate for the grants client_credentials, password and
 * refresh_token. The refresh grant sends the stored refresh token. It always returns an
 * AuthenticationResponse, an empty one when sending failed.
 */
public class LoginAuthentication extends Request {

    private String url;
    private String username;
    private String password;
    private String clientID;
    private String clientSecret;
    private String grantType;

    /**
     * client_credentials or refresh_token
     */
    public LoginAuthentication(Context context, String url, String clientID, String clientSecret, String grantType) {
        this.activity = context;
        this.url = url;
        this.clientID = clientID;
        this.clientSecret = clientSecret;
        this.grantType = grantType;
    }

    /**
     * password: the user ID and its password
     */
    public LoginAuthentication(Context context, String url, String username, String password, String clientID, String clientSecret, String grantType) {
        // Delegates so the common fields are set in one place; username and password are only sent
        // when grantType is "password".
        this(context, url, clientID, clientSecret, grantType);
        this.username = username;
        this.password = password;
    }

    @Override
    public Response send() {
        // A new AuthenticationResponse has status code 0 and null tokens, so a thrown exception
        // returns exactly that.
        Response response = new AuthenticationResponse();
        try {
            String endpoint = url + "/v1/authenticate";
            HashMap<String, String> requestHeaderMap = new HashMap<>();
            requestHeaderMap.put("Content-Type", "application/json");
            requestHeaderMap.put("Accept", "application/json");
            requestHeaderMap.put("accept-language", GoSignPreferences.getLanguage());
            // The headers are held by the shared CommunicationManager instance, so they are set
            // right before each post instead of being passed with it.
            CommunicationManager.getInstance().setHeaders(requestHeaderMap);

            //Setting parameters
            JsonObject paramObj = new JsonObject();
            paramObj.addProperty("grant_type", grantType);
            paramObj.addProperty("client_id", clientID);
            paramObj.addProperty("client_secret", clientSecret);
            // For example, "refresh_token" gives the body grant_type, client_id, client_secret and
            // refresh_token. "client_credentials", or any other grant, gets only the first three
            // fields.
            if ("password".equals(grantType)) {
                paramObj.addProperty("username", username);
                paramObj.addProperty("password", password);
            } else if ("refresh_token".equals(grantType)) {
                paramObj.addProperty("refresh_token", GoSignPreferences.getRefreshToken());
            }

            Response result = CommunicationManager.getInstance().sendPostRequest(endpoint, paramObj.toString());
            response = parseResponse(result);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return response;
    }

    @Override
    public Response parseResponse(Response result) {
        AuthenticationResponse authenticationResponse = new AuthenticationResponse();
        try {
            // A null or empty body skips Gson, so the reply keeps null tokens but still gets the
            // status below.
            if (result.getJsonResponse() != null && !result.getJsonResponse().isEmpty()) {
                Gson gson = new Gson();
                authenticationResponse = gson.fromJson(result.getJsonResponse(), AuthenticationResponse.class);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Gson does not fill the status, so it is copied from the raw result; a 401 therefore
        // comes back with null tokens. Only the code and message are copied, not the raw body or
        // the headers.
        authenticationResponse.setStatusCode(result.getStatusCode());
        authenticationResponse.setStatusMessage(result.getStatusMessage());
        return authenticationResponse;
    }
}
