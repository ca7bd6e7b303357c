package com.fenmevex.sdk.parser.authorization;

import java.util.List;

/**
 * Modal class for parsing the Documents. Each Document element is one entry of the list.
 */
public class Documents {
    private List<Document> Document;

    public List<Document> getDocument() {
        return Document;
    }
}
