/*
 * Loads a URL given by the caller as raw text for privilege data, with a bearer header built from
 * access_token, and reports the text or an error message to a PrivilegeInfoCallback.
 * getPrivilegeInfo only enqueues the request. The result comes back later through onResponse or
 * onFailure, which Retrofit runs on the Android main thread.
 */
package com.zenleza.punpop.sso.Presenter;

import android.content.Context;
import android.util.Log;

import com.zenleza.punpop.sso.Network.ApiClient;
import com.zenleza.punpop.sso.Network.ApiService;
import com.zenleza.punpop.sso.model.Globals;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class GetPrivilegeInfoPresenter {

    private PrivilegeInfoCallback privilegeInfoCallback;
    private final Globals g = Globals.getInstance();

    public GetPrivilegeInfoPresenter(PrivilegeInfoCallback privilegeInfoCallback){
        this.privilegeInfoCallback = privilegeInfoCallback;
    }

    public void getPrivilegeInfo(Context context, String access_token, String url){

        ApiService apiService = ApiClient.getClientCustomHeader(context,access_token,"Bearer "+access_token).create(ApiService.class);
        Call<ResponseBody> call = apiService.getInfoUrl(url);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {

                    // An unsuccessful HTTP reply has no body, so reading it throws and the catch
                    // turns that into a fail callback. A success callback therefore means a 2xx
                    // reply whose body was read in full.
                    String stringBody = response.body().string();

                    privilegeInfoCallback.onPrivilegeInfoCallbackSuccess(stringBody);
                } catch (Exception e) {
                    e.printStackTrace();
                    privilegeInfoCallback.onPrivilegeInfoCallbackFail(e.getMessage());
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.e("punpop_log","onFailure : "+t.getMessage());
                privilegeInfoCallback.onPrivilegeInfoCallbackFail(t.getMessage());
            }
        });

    }

    public interface PrivilegeInfoCallback{
        void onPrivilegeInfoCallbackSuccess(String stringBody);
        void onPrivilegeInfoCallbackFail(String msg_error);
    }


}
