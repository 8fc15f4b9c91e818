package com.zenleza.punpop.sso.model.hospital;

/**
 * Reply of listHospital. "List" below is this package's hospital entry, not java.util.List.
 */
public class HospitalModel {
    private java.util.List<List> list;

    public java.util.List<List> getList() {
        return list;
    }
}
