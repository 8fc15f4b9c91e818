/*
 * Totals block of the old-age savings reply; only the paid total is mapped, as a double.
 */
package com.zenleza.punpop.sso.model.oldInfo;

public class Sum {
    private double totalPaid;

    public double getTotalPaid() {
        return totalPaid;
    }
}
