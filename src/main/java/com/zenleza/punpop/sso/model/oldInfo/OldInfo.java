package com.zenleza.punpop.sso.model.oldInfo;

/**
 * Reply of getOldage; only its "sum" summary is mapped.
 */
public class OldInfo {
    private Sum sum;

    public Sum getSum() {
        return sum;
    }
}
