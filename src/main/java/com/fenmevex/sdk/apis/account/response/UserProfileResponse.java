package com.fenmevex.sdk.apis.account.response;

import com.google.gson.annotations.SerializedName;
import com.fenmevex.sdk.apis.Response;

/**
 * The signed-in user's profile as Gson reads it from GET users/profile.
 */
public class UserProfileResponse extends Response {

    @SerializedName("user_id")
    private String userID;
    @SerializedName("user_name")
    private String userName;
    private String email;
    @SerializedName("mobile_number")
    private String mobileNumber;
}
