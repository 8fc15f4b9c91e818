/*
 * Stand-in for the Firebase instance-ID service's result (com.google.firebase.iid.InstanceIdResult
 * of firebase-iid), a plain class: no push service is reachable here. It carries the token that
 * the stand-in FirebaseInstanceId made on this device.
 */
package com.google.firebase.iid;

public class InstanceIdResult {

    private final String token;

    InstanceIdResult(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
