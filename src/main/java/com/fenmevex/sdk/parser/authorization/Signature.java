/*
 * Holds the signature part of a parsed authorization payload: its value and digest method, both
 * kept as strings with no decoding or checking.
 */
package com.fenmevex.sdk.parser.authorization;

/**
 * Modal class for parsing the Signature
 */
public class Signature {
    private String SignatureValue;

    private String DigestMethod;

    public String getSignatureValue() {
        return SignatureValue;
    }

    public void setSignatureValue(String SignatureValue) {
        this.SignatureValue = SignatureValue;
    }

    public String getDigestMethod() {
        return DigestMethod;
    }

    public void setDigestMethod(String DigestMethod) {
        this.DigestMethod = DigestMethod;
    }

    @Override
    public String toString() {
        // The signature value is printed exactly as stored.
        return "ClassPojo [SignatureValue = " + SignatureValue + ", DigestMethod = " + DigestMethod + "]";
    }
}
