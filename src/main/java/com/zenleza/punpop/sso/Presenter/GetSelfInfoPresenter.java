/*
 * Reads self info from a URL given by the caller as a raw string, with a bearer header built from
 * access_token, and hands the text or an error message to a SelfInfoCallback. getSelfInfo builds a
 * new service, enqueues the call and returns. The outcome arrives later on the main thread.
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

public class GetSelfInfoPresenter {
    private SelfInfoCallback selfInfoCallback;
    private final Globals g = Globals.getInstance();
    public GetSelfInfoPresenter(SelfInfoCallback selfInfoCallback){
        this.selfInfoCallback = selfInfoCallback;
    }

    public void getSelfInfo(Context context, String access_token, String url){
        ApiService apiService = ApiClient.getClientCustomHeader(context,access_token,"Bearer "+access_token).create(ApiService.class);
        Call<ResponseBody> call = apiService.getInfoUrl(url);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    // A non-2xx reply has a null body, which makes this line throw; the catch
                    // reports that, and any other read error, through onSelfInfoCallbackFail.
                    String stringBody = response.body().string();
                    selfInfoCallback.onSelfInfoCallbackSuccess(stringBody);
                } catch (Exception e) {
                    e.printStackTrace();
                    selfInfoCallback.onSelfInfoCallbackFail(e.getMessage());
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.e("punpop_log","onFailure : "+t.getMessage());
                selfInfoCallback.onSelfInfoCallbackFail(t.getMessage());
            }
        });

    }


    public interface SelfInfoCallback{
        void onSelfInfoCallbackSuccess(String stringBody);
        void onSelfInfoCallbackFail(String msg_error);
    }

}
