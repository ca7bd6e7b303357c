package com.fenmevex.sdk.apis.account.response;

import com.fenmevex.sdk.apis.Response;

/**
 * The reply of GET users/profile, as UserProfile reads it: the outcome only.
 */
public class UserProfileResponse extends Response {
}
