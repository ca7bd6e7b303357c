package com.fenmevex.sdk.parser.authorization;

/**
 * Modal class for parsing the ValidityPeriod
 */
public class ValidityPeriod {
    private String ValidTo;

    public String getValidTo() {
        return ValidTo;
    }
}
