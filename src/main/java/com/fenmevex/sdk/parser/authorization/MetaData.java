/*
 * Holds the metadata parsed from an authorization payload: device ID, display text, and signature
 * ID and description. All values are kept as plain strings.
 */
package com.fenmevex.sdk.parser.authorization;

/**
 * Modal class for parsing the MetaData.
 */
public class MetaData {
    private String DeviceID;

    private String DisplayText;
    
    /**
     * These two fields are not included in toString below.
     */
    private String SigID;
    private String SigDescription;

    public String getDeviceID() {
        return DeviceID;
    }

    public void setDeviceID(String DeviceID) {
        this.DeviceID = DeviceID;
    }

    public String getDisplayText() {
        return DisplayText;
    }

    public void setDisplayText(String DisplayText) {
        this.DisplayText = DisplayText;
    }

    public String getSigID() {
        return SigID;
    }

    public void setSigID(String sigID) {
        // The parameter name differs in case from the field, so the field can be assigned without
        // this.
        SigID = sigID;
    }

    public String getSigDescription() {
        return SigDescription;
    }

    public void setSigDescription(String sigDescription) {
        SigDescription = sigDescription;
    }

    @Override
    public String toString() {
        // The output lists only DeviceID and DisplayText.
        return "ClassPojo [DeviceID = " + DeviceID + ", DisplayText = " + DisplayText + "]";
    }
}
