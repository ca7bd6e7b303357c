/*
 * Fetches the authorization request resource with an HTTP GET to the authorization request
 * endpoint. The call sends only the user's bearer token and the language header, with no
 * content-type or accept headers. send installs the headers on the shared CommunicationManager and
 * passes the result to parseResponse. parseResponse decodes the body into a
 * GetAuthorizedSigningResponse and copies the transport status onto it.
 */
package com.fenmevex.sdk.apis.ras;

import com.google.gson.Gson;
import com.fenmevex.sdk.GoSignPreferences;
import com.fenmevex.sdk.apis.Request;
import com.fenmevex.sdk.apis.Response;
import com.fenmevex.sdk.apis.ras.responses.GetAuthorizedSigningResponse;
import com.fenmevex.sdk.managers.CommunicationManager;

import java.util.HashMap;

public class GetSigningRequest extends Request {

    @Override
    public Response send() {
        Response response = null;
        try {

            String url = GoSignPreferences.getUrl() + "/v1/authorization/request";
            HashMap<String, String> headers = new HashMap<>();
            headers.put("Authorization", "Bearer " + GoSignPreferences.getUserAccessToken());
            headers.put("accept-language", GoSignPreferences.getLanguage());

            CommunicationManager.getInstance().setHeaders(headers);
            Response result = CommunicationManager.getInstance().sendGetRequest(url);

            response = parseResponse(result);
        }
        catch(Exception e) {
            e.printStackTrace();
        }
        return response;
    }

    @Override
    public Response parseResponse(Response result) {
        // Returned as is when the body is empty, and also kept when decoding throws, so the catch
        // below still has an object to stamp.
        GetAuthorizedSigningResponse response = new GetAuthorizedSigningResponse();

        try{
            if(result != null && result.getJsonResponse()!= null && !result.getJsonResponse().isEmpty()) {
                Gson gson = new Gson();
                response = gson.fromJson(result.getJsonResponse(), GetAuthorizedSigningResponse.class);
            }

            response.setStatusCode(result.getStatusCode());
            response.setStatusMessage(result.getStatusMessage());
        }
        catch(Exception e) {
            e.printStackTrace();
            // After a decoding failure only the status code is copied, and the status message
            // stays unset.
            response.setStatusCode(result.getStatusCode());
        }
        return response;
    }
}
