package com.zenleza.punpop.sso.model.userInfo;

/**
 * One allowed reason for a hospital change. A '*' in value marks a reason that can no longer be
 * chosen.
 */
public class ChangeReasonList {
    private String label;
    private String value;

    public String getLabel() {
        return label;
    }

    public String getValue() {
        return value;
    }
}
