package com.zenleza.punpop.sso.model.userInfo;

import java.util.List;

/**
 * Reply of getPersonalHospital: the person, their hospital and the reasons allowed for a change.
 */
public class UserInfoModel {
    private Person person;
    private PersonHospital personHospital;
    private List<ChangeReasonList> changeReasonList;

    public Person getPerson() {
        return person;
    }

    public PersonHospital getPersonHospital() {
        return personHospital;
    }

    public List<ChangeReasonList> getChangeReasonList() {
        return changeReasonList;
    }
}
