package com.zenleza.punpop.sso.model.userInfo;

/**
 * The "personS40Info" object of getPersonalHospital. The app reads none of its fields, so none
 * are mapped.
 */
public class PersonS40Info {
}
