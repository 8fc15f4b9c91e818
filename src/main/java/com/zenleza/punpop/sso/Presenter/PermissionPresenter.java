/*
 * Wraps a single Dexter permission request. onPermssion1 asks for the named permission for an
 * activity and reports a grant or a denial through the callback given at construction. A grant
 * passes back the permission's name, so one callback can serve several permissions. A denial
 * carries no detail.
 */
package com.zenleza.punpop.sso.Presenter;

import android.app.Activity;

import com.karumi.dexter.Dexter;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.single.PermissionListener;

/**
 * Asks for one runtime permission through Dexter and reports the outcome.
 */
public class PermissionPresenter {
    private Permission1PresenterCallback permission1PresenterCallback;

    public PermissionPresenter(Permission1PresenterCallback permission1PresenterCallback){
        this.permission1PresenterCallback = permission1PresenterCallback;
    }

    /**
     * Each call builds and starts a new request. check() is what triggers it, and the listener
     * answers later.
     */
    public void onPermssion1(Activity activity, final String permission){
        Dexter.withActivity(activity)
                .withPermission(permission)
                .withListener(new PermissionListener() {
                    @Override
                    public void onPermissionGranted(PermissionGrantedResponse response) {
                        // Returning the name lets the caller tell which of its requests was
                        // granted.
                        permission1PresenterCallback.onPermission1Success(permission);
                    }

                    @Override
                    public void onPermissionDenied(PermissionDeniedResponse response) {
                        permission1PresenterCallback.onPermission1Fail();
                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(PermissionRequest request, PermissionToken token) {
                        // Continuing the request lets the system dialog appear again without any
                        // rationale screen being shown first.
                        token.continuePermissionRequest();
                    }
                }).check();
    }

    public interface Permission1PresenterCallback{
        void onPermission1Success(String permission);
        void onPermission1Fail();
    }
}
