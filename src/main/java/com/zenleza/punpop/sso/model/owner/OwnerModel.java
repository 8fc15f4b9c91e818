/*
 * Employer reply holding one nested bean with the memberName and ssoNo; without a
 * "memberTokenBean" key, getMemberTokenBean returns null.
 */
package com.zenleza.punpop.sso.model.owner;

/**
 * Reply of getCompanyUserInfo: the signed-in employer.
 */
public class OwnerModel {
    private MemberTokenBean memberTokenBean;

    public MemberTokenBean getMemberTokenBean() {
        return memberTokenBean;
    }

    public static class MemberTokenBean {
        private String memberName;
        private String ssoNo;

        public String getMemberName() {
            return memberName;
        }

        public String getSsoNo() {
            return ssoNo;
        }
    }
}
