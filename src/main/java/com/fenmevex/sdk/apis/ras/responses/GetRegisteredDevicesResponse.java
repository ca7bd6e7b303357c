/*
 * Response holding a list of device entries, each with an id, a name and two flags. Both the outer
 * class and the nested entry implement Serializable.
 */
package com.fenmevex.sdk.apis.ras.responses;

import com.fenmevex.sdk.apis.Response;

import java.io.Serializable;
import java.util.ArrayList;

public class GetRegisteredDevicesResponse extends Response implements Serializable {

    /**
     * Starts as an empty list, so a new instance returns an empty list rather than null; the
     * setter replaces the list by reference, and it can set null.
     */
    private ArrayList<RegisteredDevices> registeredDevices = new ArrayList<>();

    public ArrayList<RegisteredDevices> getRegisteredDevices() {
        return registeredDevices;
    }

    public void setRegisteredDevices(ArrayList<RegisteredDevices> registeredDevices) {
        this.registeredDevices = registeredDevices;
    }

    public static class RegisteredDevices implements Serializable {

        /**
         * The fields keep snake_case names, so Gson's default mapping would match them against
         * JSON keys of the same spelling, while the accessors use camelCase.
         */
        private String device_id;
        private String device_name;
        private boolean secure_element;
        private boolean biometric;

        public String getDeviceId() {
            return device_id;
        }

        public void setDeviceId(String deviceId) {
            this.device_id = deviceId;
        }

        public String getDeviceName() {
            return device_name;
        }

        public void setDeviceName(String deviceName) {
            this.device_name = deviceName;
        }

        public boolean isSecureElement() {
            return secure_element;
        }

        public void setSecureElement(boolean secureElement) {
            this.secure_element = secureElement;
        }

        public boolean isBiometric() {
            return biometric;
        }

        public void setBiometric(boolean biometric) {
            this.biometric = biometric;
        }
    }

}
