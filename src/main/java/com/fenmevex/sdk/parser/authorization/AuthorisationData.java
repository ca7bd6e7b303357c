/*
 * Holds the parsed authorization payload as plain fields with getters and setters: a certificate
 * ID, validity period, metadata, user ID, documents, salt, originator ID and signature. The nested
 * types are sibling classes in this package.
 */
package com.fenmevex.sdk.parser.authorization;

/**
 * Modal class for parsing the Authorization Data
 */
public class AuthorisationData {
    private String CertificateID;

    private ValidityPeriod ValidityPeriod;

    private MetaData MetaData;

    private String UserID;

    private Documents Documents;

    /**
     * The salt is stored as given. Nothing here checks or transforms it.
     */
    private String Salt;

    private String OriginatorID;

    /**
     * This is the package's own Signature data class, which holds a value and digest method as
     * strings, not java.security.Signature.
     */
    private Signature Signature;

    public String getCertificateID() {
        return CertificateID;
    }

    /**
     * The parameter has the same name as the field, so the assignment needs this.
     */
    public void setCertificateID(String CertificateID) {
        this.CertificateID = CertificateID;
    }

    public ValidityPeriod getValidityPeriod() {
        return ValidityPeriod;
    }

    public void setValidityPeriod(ValidityPeriod ValidityPeriod) {
        this.ValidityPeriod = ValidityPeriod;
    }

    public MetaData getMetaData() {
        return MetaData;
    }

    public void setMetaData(MetaData MetaData) {
        this.MetaData = MetaData;
    }

    public String getUserID() {
        return UserID;
    }

    public void setUserID(String UserID) {
        this.UserID = UserID;
    }

    public Documents getDocuments() {
        return Documents;
    }

    public void setDocuments(Documents Documents) {
        this.Documents = Documents;
    }

    public String getSalt() {
        return Salt;
    }

    public void setSalt(String Salt) {
        this.Salt = Salt;
    }

    public String getOriginatorID() {
        return OriginatorID;
    }

    public void setOriginatorID(String OriginatorID) {
        this.OriginatorID = OriginatorID;
    }

    public Signature getSignature() {
        return Signature;
    }

    public void setSignature(Signature Signature) {
        this.Signature = Signature;
    }

    @Override
    public String toString() {
        // Nested objects are printed through their own toString, so what they show depends on
        // those methods. MetaData's, for example, omits SigID and SigDescription.
        return "ClassPojo [CertificateID = " + CertificateID + ", ValidityPeriod = " + ValidityPeriod + ", MetaData = " + MetaData + ", UserID = " + UserID + ", Documents = " + Documents + ", Salt = " + Salt + ", OriginatorID = " + OriginatorID + ", Signature = " + Signature + "]";
    }
}
