package com.fenmevex.sdk.parser.authorization;

/**
 * Modal class for parsing the Document
 */
public class Document {
    private String Name;

    public String getName() {
        return Name;
    }

    public void setName(String Name) {
        this.Name = Name;
    }

    @Override
    public String toString() {
        return "ClassPojo [Name = " + Name + "]";
    }
}
