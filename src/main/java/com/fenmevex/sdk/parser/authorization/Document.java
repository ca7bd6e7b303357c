package com.fenmevex.sdk.parser.authorization;

/**
 * Modal class for parsing the Document
 */
public class Document {
    private String Name;

    public String getName() {
        return Name;
    }
}
