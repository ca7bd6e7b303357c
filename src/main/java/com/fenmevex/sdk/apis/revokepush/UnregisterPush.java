/*
 * Removes a device's push-notification registration on the server with an authenticated DELETE.
 * send picks the bearer token and installs the headers on the shared CommunicationManager. It then
 * decides from the server version where the device token goes before sending. parseResponse maps
 * any JSON body to a plain Response and copies the transport's status code and message onto it.
 */
package com.fenmevex.sdk.apis.revokepush;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.fenmevex.sdk.GoSignPreferences;
import com.fenmevex.sdk.apis.Request;
import com.fenmevex.sdk.apis.Response;
import com.fenmevex.sdk.managers.CommunicationManager;
import com.fenmevex.sdk.utils.Utils;

import java.util.HashMap;

public class UnregisterPush extends Request {

	private String deviceToken;
	/**
	 * Null until setUserAccessToken is called; send replaces a null or empty value with the stored
	 * user token and keeps it here.
	 */
	private String userAccessToken = null;

	public UnregisterPush(String gcmToken) {
		this.deviceToken = gcmToken;
	}

	@Override
	public Response send() {
		Response result = null;
		Response response = null;
		String url;
		JsonObject jsonBody;
		HashMap<String, String> headers;
		
		try {
			jsonBody = new JsonObject();

			// Set Headers
			headers = new HashMap<>();
			headers.put("Content-Type", "application/json");
			headers.put("Accept", "application/json");
			if (userAccessToken == null || userAccessToken.isEmpty()) {
				userAccessToken = GoSignPreferences.getUserAccessToken();
			}
			headers.put("Authorization", "Bearer " + userAccessToken);
			headers.put("accept-language", GoSignPreferences.getLanguage());
			CommunicationManager.getInstance().setHeaders(headers);

			// Set Body
			if(Utils.getServerVersionADSS() >= 63) {
				url = GoSignPreferences.getUrl() + "/v1/authorization/push/notification/" + deviceToken;
			} else {
				url = GoSignPreferences.getUrl() + "/v1/authorization/push/notification";
				jsonBody.addProperty("device_token", deviceToken);
			}

			result = CommunicationManager.getInstance().sendDeleteRequest(url, jsonBody.toString());
			response = this.parseResponse(result);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Null when building or sending the request threw.
		return response;
	}

	@Override
	public Response parseResponse(Response result) {
		Response response;
		Gson gsonObject;
		
		response = new Response();
		try {
			if (result != null && result.getJsonResponse() != null && !result.getJsonResponse().isEmpty()) {
				gsonObject = new Gson();
				response = gsonObject.fromJson(result.getJsonResponse(), Response.class);
			}
			// The transport's status replaces any status parsed from the body. With a null result
			// this line throws, and the empty Response comes back without a status.
			response.setStatusCode(result.getStatusCode());
			response.setStatusMessage(result.getStatusMessage());
		} catch (Exception e) {
			// A body that is not JSON still reports the transport's status.
			if (result != null) {
				response.setStatusCode(result.getStatusCode());
				response.setStatusMessage(result.getStatusMessage());
			}
		}

		return response;
	}

	/**
	 * Override user access token
	 * 
	 * @param userAccessToken
	 */
	public void setUserAccessToken(String userAccessToken) {
		this.userAccessToken = userAccessToken;
	}

}
