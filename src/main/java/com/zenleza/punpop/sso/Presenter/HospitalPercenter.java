/*
 * Fetches one of two hospital lists with the caller's access token. Each request gets the token as
 * userToken and "Bearer " plus the token as Authorization. The result or error reaches
 * MainCallback on the main thread, tagged with the list that was asked for.
 */
package com.zenleza.punpop.sso.Presenter;

import android.content.Context;

import com.zenleza.punpop.sso.Network.ApiClient;
import com.zenleza.punpop.sso.Network.ApiService;
import com.zenleza.punpop.sso.model.hospital.HospitalModel;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableSingleObserver;
import io.reactivex.schedulers.Schedulers;

/**
 * Loads the hospital lists. isHome tells the caller which list came back: "N" for the member's own
 * list, "Y" for all hospitals. refresh_token is not used.
 */
public class HospitalPercenter {
    private MainCallback mainCallback;

    public HospitalPercenter(MainCallback mainCallback){
        this.mainCallback = mainCallback;
    }

    public void loadHostpitalList(String access_token, String refresh_token, Context context){
        ApiService apiService = ApiClient.getClientCustomHeader(context,access_token,"Bearer "+access_token).create(ApiService.class);
        load(apiService.getHospital(), "N");
    }

    public void loadHostpitalListAll(String access_token, String refresh_token, Context context){
        ApiService apiService = ApiClient.getClientCustomHeader(context,access_token,"Bearer "+access_token).create(ApiService.class);
        load(apiService.getHospitalAll("Y"), "Y");
    }

    /**
     * Subscribes on the io scheduler and observes on the main thread, so both callbacks run there.
     * isHome is captured per call, so overlapping loads of both lists still report correctly.
     */
    private void load(Single<HospitalModel> request, final String isHome){
        request.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribeWith(new DisposableSingleObserver<HospitalModel>() {
            @Override
            public void onSuccess(HospitalModel hospitalModel) {
                mainCallback.onLoadSuccess(hospitalModel, isHome);
            }

            @Override
            public void onError(Throwable e) {
                // e.getMessage() can be null, so onLoadFail may receive a null message.
                mainCallback.onLoadFail(e.getMessage(), isHome);
            }
        });
    }

    public interface MainCallback{
        void onLoadSuccess(HospitalModel hospitalModel, String isHome);
        void onLoadFail(String msg_error, String isHome);
    }
}
