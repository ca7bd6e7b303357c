package com.fenmevex.sdk.apis.ras.responses;

import com.google.gson.annotations.SerializedName;
import com.fenmevex.sdk.apis.Response;

/**
 * The user's device settings: key type ("RSA" or "ECDSA"), key size and whether biometrics are
 * required. After registration the SDK sets the device ID and keeps the whole object in
 * GoSignPreferences as JSON.
 */
public class GetDeviceSettingsResponse extends Response {

    @SerializedName("device_id")
    private String deviceID;
    @SerializedName("device_key_type")
    private String deviceKeyType;
    @SerializedName("device_key_size")
    private int deviceKeySize;
    @SerializedName("biometric_required")
    private boolean biometricRequired;

    public String getDeviceID() {
        return deviceID;
    }

    public void setDeviceID(String deviceID) {
        this.deviceID = deviceID;
    }

    public String getDeviceKeyType() {
        return deviceKeyType;
    }

    public int getDeviceKeySize() {
        return deviceKeySize;
    }

    public boolean isBiometricRequired() {
        return biometricRequired;
    }
}
