/*
 * Asks the service to create a certificate by POSTing the serialised CreateCertificateRequest to
 * the authorization certificate endpoint, with the user's bearer token. send sets the headers on
 * the shared CommunicationManager, sends the JSON body and passes the raw result to parseResponse.
 * parseResponse returns a CreateCertificateResponse decoded from the body, with the transport
 * status copied on. Exceptions inside parseResponse are dropped without printing, while those in
 * send are printed and make it return null.
 */
package com.fenmevex.sdk.apis.ras;

import com.google.gson.Gson;
import com.fenmevex.sdk.GoSignPreferences;
import com.fenmevex.sdk.apis.Request;
import com.fenmevex.sdk.apis.Response;
import com.fenmevex.sdk.apis.ras.requests.CreateCertificateRequest;
import com.fenmevex.sdk.apis.ras.responses.CreateCertificateResponse;
import com.fenmevex.sdk.managers.CommunicationManager;

import java.util.HashMap;

public class CreateCertificate extends Request {

    private CreateCertificateRequest request;

    public CreateCertificate(CreateCertificateRequest request) {
        super(null);
        this.request = request;
    }

    @Override
    public Response send() {
        Response response = null;
        try {
            String url = GoSignPreferences.getUrl() + "/v1/authorization/certificate";
            HashMap<String, String> headers = new HashMap<>();
            headers.put("Content-Type", "application/json");
            headers.put("Accept", "application/json");
            headers.put("Authorization", "Bearer " + GoSignPreferences.getUserAccessToken());
            CommunicationManager.getInstance().setHeaders(headers);
            Gson gson = new Gson();

            // Gson writes each non-null field of the request object under its serialised name, so
            // the body takes the CreateCertificateRequest shape.
            String body = gson.toJson(request);
            Response result = CommunicationManager.getInstance().sendPostRequest(url, body);
            response = parseResponse(result);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return response;
    }

    @Override
    public Response parseResponse(Response result) {
        // Starts as an empty response, so an empty body still returns an object that carries the
        // status set below.
        CreateCertificateResponse response = new CreateCertificateResponse();
        try {
            if (result != null && result.getJsonResponse() != null && !result.getJsonResponse().isEmpty()) {
                Gson gson = new Gson();
                response = gson.fromJson(result.getJsonResponse(), CreateCertificateResponse.class);
            }
            // The code and message come from the transport and overwrite anything decoded from the
            // body.
            response.setStatusCode(result.getStatusCode());
            response.setStatusMessage(result.getStatusMessage());
        } catch (Exception e) {
        }
        return response;
    }
}
