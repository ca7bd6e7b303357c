package com.fenmevex.sdk.apis.ras.requests;

import com.fenmevex.sdk.apis.ras.responses.GetRegisteredDevicesResponse;

/**
 * Body of the certificate request: the CSR and the device it is for. Gson sends the field names
 * csr and device as the JSON keys.
 */
public class CreateCertificateRequest {

    private String csr;
    private GetRegisteredDevicesResponse.RegisteredDevices device;

    public String getCsr() {
        return csr;
    }

    public void setCsr(String csr) {
        this.csr = csr;
    }

    public GetRegisteredDevicesResponse.RegisteredDevices getDevice() {
        return device;
    }

    public void setDevice(GetRegisteredDevicesResponse.RegisteredDevices device) {
        this.device = device;
    }
}
