/*
 * The person's current hospitalName and mselExpireDate, both kept as raw text.
 */
package com.zenleza.punpop.sso.model.userInfo;

public class PersonHospital {
    private String hospitalName;
    private String mselExpireDate;

    public String getHospitalName() {
        return hospitalName;
    }

    public String getMselExpireDate() {
        return mselExpireDate;
    }
}
