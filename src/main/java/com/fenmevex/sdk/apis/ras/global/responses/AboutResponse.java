package com.fenmevex.sdk.apis.ras.global.responses;

import com.fenmevex.sdk.apis.Response;

/**
 * The server's about reply; its version, e.g. "6.5.0", selects the API forms the SDK uses.
 */
public class AboutResponse extends Response {

    private String version;

    public String getVersion() {
        return version;
    }
}
