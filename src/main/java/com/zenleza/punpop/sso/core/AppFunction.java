package com.zenleza.punpop.sso.core;

import android.content.Context;
import android.util.Log;

import com.zenleza.punpop.sso.Network.ApiClient;
import com.zenleza.punpop.sso.Network.ApiService;
import com.zenleza.punpop.sso.model.Globals;
import com.zenleza.punpop.sso.model.login.LoginModel;

import java.util.Date;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableSingleObserver;
import io.reactivex.schedulers.Schedulers;

public class AppFunction {

    public interface onTokenUpdate {
        void call(String accessToken, String refreshToken);
    }

    /**
     * Hands back a usable token pair. A token whose expiry is still ahead is handed back as is;
     * otherwise (also when no expiry is known) the refresh token buys a new pair, which is stored
     * in Globals. A failed renewal hands back ("", "").
     */
    public void checkUpdateToken(String access_token, String refresh_token, Date tokenEx, Context context, final onTokenUpdate onTokenUpdate) {
        if (tokenEx != null && tokenEx.after(new Date())) {
            onTokenUpdate.call(access_token, refresh_token);
            return;
        }

        ApiService apiService = ApiClient.getClientCustomHeader(context, "", ApiClient.basicAuth).create(ApiService.class);
        apiService.getTokenByRefreshToken("refresh_token", refresh_token).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribeWith(new DisposableSingleObserver<LoginModel>() {
            @Override
            public void onSuccess(LoginModel loginModel) {
                Globals g = Globals.getInstance();
                g.setAccessToken(loginModel.getAccess_token());
                g.setRefresToken(loginModel.getRefresh_token());
                g.setTokenEx(new Date(System.currentTimeMillis() + loginModel.getExpires_in() * 1000L));
                onTokenUpdate.call(loginModel.getAccess_token(), loginModel.getRefresh_token());
            }

            @Override
            public void onError(Throwable e) {
                Log.e("punpop_log", "checkUpdateToken onError : " + e.getMessage());
                onTokenUpdate.call("", "");
            }
        });
    }
}
