/*
 * Response carrying two strings, cert and alias; the getter and setter named Certificate read and
 * write the field cert.
 */
package com.fenmevex.sdk.apis.ras.responses;

import com.fenmevex.sdk.apis.Response;

public class CreateCertificateResponse extends Response{

    private String cert;
    private String alias;

    public String getCertificate(){
        return cert;
    }

    public void setCertificate(String certificate){
        this.cert = certificate;
    }

    public String getAlias(){
        return alias;
    }

    public void setAlias(String alias){
        this.alias = alias;
    }


}
