/*
 * Revokes the stored refresh token on the server. send picks a bearer token, sets the headers on
 * the shared CommunicationManager and posts the refresh token with a refresh_token type hint.
 * parseResponse reads any JSON body into a plain Response and copies the transport status onto it.
 */
package com.fenmevex.sdk.apis.authentication;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.fenmevex.sdk.GoSignPreferences;
import com.fenmevex.sdk.apis.Request;
import com.fenmevex.sdk.apis.Response;
import com.fenmevex.sdk.managers.CommunicationManager;

import java.util.HashMap;

public class RevokeToken extends Request {

    /**
     * Optional override for the bearer token; when it is null or empty, send falls back to the
     * stored user access token.
     */
    private String userAccessToken = null;

    /**
     * Revoke the stored refresh token.
     */
    public Response send() {
        // Stays null only when header setup or the post throws.
        Response response = null;
        try {
            String endpoint = GoSignPreferences.getUrl() + "/v1/authenticate/revoke";
            HashMap<String, String> requestHeaderMap = new HashMap<String, String>();
            requestHeaderMap.put("Content-Type", "application/json");
            requestHeaderMap.put("Accept", "application/json");
            // The fallback writes the stored token into this field, so a later send on the same
            // object reuses it even if the stored value has changed.
            if(userAccessToken == null || userAccessToken.isEmpty()) {
                userAccessToken = GoSignPreferences.getUserAccessToken();
            }
            requestHeaderMap.put("Authorization", "Bearer "+userAccessToken);
            requestHeaderMap.put("accept-language", GoSignPreferences.getLanguage());
            CommunicationManager.getInstance().setHeaders(requestHeaderMap);

            //Setting parameters
            JsonObject paramObj = new JsonObject();
            // The body carries the refresh token, while the Authorization header carries the
            // access token.
            paramObj.addProperty("token", GoSignPreferences.getRefreshToken());
            paramObj.addProperty("token_type_hint", "refresh_token");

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
                response = gson.fromJson(result.getJsonResponse(), Response.class);
            }
            // A blank body leaves the empty Response. A null result throws here and that
            // empty Response is returned.
            response.setStatusCode(result.getStatusCode());
            response.setStatusMessage(result.getStatusMessage());

        } catch (Exception ex) {
            // A body that is not JSON still reports the transport's status.
            if (result != null) {
                response.setStatusCode(result.getStatusCode());
                response.setStatusMessage(result.getStatusMessage());
            }
        }
        return response;
    }

    /**
     * Takes effect only if called before send.
     */
    public void setUserAccessToken(String userAccessToken) {
        this.userAccessToken = userAccessToken;
    }
}
