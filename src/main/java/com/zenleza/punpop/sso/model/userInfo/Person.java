/*
 * The person's first and last name and ssoNum from the hospital reply; absent fields stay null.
 */
package com.zenleza.punpop.sso.model.userInfo;

public class Person {
    private String firstName;
    private String lastName;
    private String ssoNum;

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getSsoNum() {
        return ssoNum;
    }
}
