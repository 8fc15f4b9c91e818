/*
 * Requests the company user record as an OwnerModel and reports it, or the error message, to a
 * MainCallback. The request runs on the io scheduler and its result is observed on the Android
 * main thread, so both callback methods run there.
 */
package com.zenleza.punpop.sso.Presenter;

import android.content.Context;

import com.zenleza.punpop.sso.Network.ApiClient;
import com.zenleza.punpop.sso.Network.ApiService;
import com.zenleza.punpop.sso.model.Globals;
import com.zenleza.punpop.sso.model.owner.OwnerModel;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableSingleObserver;
import io.reactivex.schedulers.Schedulers;

public class GetOwnerInfoPrecenter {
    private MainCallback mainCallback;
    private final Globals g = Globals.getInstance();

    public GetOwnerInfoPrecenter(MainCallback mainCallback){
        this.mainCallback = mainCallback;
    }

    public void getOwnerInfo(Context context, String access_token){
        ApiService apiService = ApiClient.getClientCustomHeader(context,access_token,"Bearer "+access_token).create(ApiService.class);
        apiService.getOwnerInfo().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribeWith(new DisposableSingleObserver<OwnerModel>() {

            @Override
            public void onSuccess(OwnerModel ownerModel) {
                mainCallback.onOwnerDatainfoSuccess(ownerModel);
            }

            @Override
            public void onError(Throwable e) {
                // Any failure reaches onError as a Throwable, whether it comes from the network,
                // an HTTP error status or parsing. Only its message is passed on, and that message
                // can be null.
                mainCallback.onOwnerDatainfoFail(e.getMessage());
            }
        });
    }

    public interface MainCallback {

        void onOwnerDatainfoSuccess(OwnerModel ownerModel);
        void onOwnerDatainfoFail(String msg_error);

    }
}
