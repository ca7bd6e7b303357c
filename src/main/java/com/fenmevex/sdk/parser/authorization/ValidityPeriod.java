package com.fenmevex.sdk.parser.authorization;

/**
 * Modal class for parsing the ValidityPeriod
 */
public class ValidityPeriod {
    private String ValidTo;

    public String getValidTo() {
        return ValidTo;
    }

    public void setValidTo(String ValidTo) {
        this.ValidTo = ValidTo;
    }

    @Override
    public String toString() {
        return "ClassPojo [ValidTo = " + ValidTo + "]";
    }
}
