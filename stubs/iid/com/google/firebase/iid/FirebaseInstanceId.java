/*
 * Stand-in for the Firebase instance-ID service (com.google.firebase.iid.FirebaseInstanceId of
 * firebase-iid), a plain class: no served firebase-iid fits the support library, and no push
 * service is reachable here. getInstanceId() gives an already completed Task whose token is made
 * on this device: a random UUID, made once per process.
 */
package com.google.firebase.iid;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public class FirebaseInstanceId {

    private static FirebaseInstanceId instance;

    private final String token = UUID.randomUUID().toString();

    private FirebaseInstanceId() {
    }

    public static synchronized FirebaseInstanceId getInstance() {
        if (instance == null) {
            instance = new FirebaseInstanceId();
        }
        return instance;
    }

    public Task<InstanceIdResult> getInstanceId() {
        return Tasks.forResult(new InstanceIdResult(token));
    }
}
