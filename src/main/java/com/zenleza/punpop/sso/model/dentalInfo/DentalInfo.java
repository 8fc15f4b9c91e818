package com.zenleza.punpop.sso.model.dentalInfo;

/**
 * Reply of the dental service. The balance comes as text and is parsed by the caller.
 */
public class DentalInfo {
    private String yearRemainClaimBalance;

    public String getYearRemainClaimBalance() {
        return yearRemainClaimBalance;
    }
}
