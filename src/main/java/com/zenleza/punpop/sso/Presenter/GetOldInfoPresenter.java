/*
 * Fetches a URL given by the caller as a raw body, with a bearer header built from access_token,
 * and hands the body text or an error message to an OldInfoCallback. getOldInfo creates a service
 * for each call and enqueues the request. It therefore returns at once, and the callback arrives
 * later.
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

public class GetOldInfoPresenter {

    private OldInfoCallback oldInfoCallback;
    private final Globals g = Globals.getInstance();

    public GetOldInfoPresenter(OldInfoCallback oldInfoCallback){
        this.oldInfoCallback = oldInfoCallback;
    }

    public void getOldInfo(Context context, String access_token, String url){

        ApiService apiService = ApiClient.getClientCustomHeader(context,access_token,"Bearer "+access_token).create(ApiService.class);
        Call<ResponseBody> call = apiService.getInfoUrl(url);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {

                    // Retrofit returns a null body for a non-2xx reply, so such a reply throws
                    // here and goes to onOldInfoCallbackFail. string() reads the whole body and
                    // can be called only once.
                    String stringBody = response.body().string();

                    oldInfoCallback.onOldInfoCallbackSuccess(stringBody);
                } catch (Exception e) {
                    e.printStackTrace();
                    oldInfoCallback.onOldInfoCallbackFail(e.getMessage());
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.e("punpop_log","onFailure : "+t.getMessage());
                oldInfoCallback.onOldInfoCallbackFail(t.getMessage());
            }
        });
    }


    public interface OldInfoCallback{
        void onOldInfoCallbackSuccess(String stringBody);
        void onOldInfoCallbackFail(String msg_error);
    }

}
