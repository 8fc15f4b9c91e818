package com.zenleza.punpop.sso.model.hospital;

/**
 * One hospital: label is its name, value its code. A '*' in value marks a full hospital.
 */
public class List {
    private String label;
    private String value;

    public String getLabel() {
        return label;
    }

    public String getValue() {
        return value;
    }
}
