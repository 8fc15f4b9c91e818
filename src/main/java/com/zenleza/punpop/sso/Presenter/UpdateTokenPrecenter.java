/*
 * Sends the device id, push token and user name to the server for the signed-in user and reports
 * the outcome. saveToken reads the current access token from the Globals singleton, so it must run
 * after a login has stored one. The call is queued asynchronously. Its reply reaches
 * onUpdateTokenSucess with the body text, or onUpdateTokenFail with a reason.
 */
package com.zenleza.punpop.sso.Presenter;

import android.content.Context;
import android.util.Log;

import com.zenleza.punpop.sso.Network.ApiClient;
import com.zenleza.punpop.sso.Network.ApiService;
import com.zenleza.punpop.sso.model.Globals;
import com.zenleza.punpop.sso.model.UpdateTokenParam;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Registers the device's push token for the signed-in user, sent with that user's access token.
 */
public class UpdateTokenPrecenter {
    private MainCallback mainCallback;

    public UpdateTokenPrecenter(MainCallback mainCallback){
        this.mainCallback = mainCallback;
    }

    public void saveToken(Context context, String androidId, String token, String userName){
        String access_token = Globals.getInstance().getAccessToken();
        // The access token is passed both as the plain second argument and inside the Bearer
        // Authorization value.
        ApiService apiService = ApiClient.getClientCustomHeader(context,access_token,"Bearer "+access_token).create(ApiService.class);
        Call<ResponseBody> call = apiService.updateToken(new UpdateTokenParam(androidId, token, userName));
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    if(response.isSuccessful()){
                        // string() reads the whole body and can throw; the catch below turns that
                        // into a failure report.
                        mainCallback.onUpdateTokenSucess(response.body().string());
                    }else {
                        // A non-2xx reply reports only its status code, e.g. "HTTP 401".
                        mainCallback.onUpdateTokenFail("HTTP " + response.code());
                    }
                } catch (Exception e) {
                    mainCallback.onUpdateTokenFail(e.getMessage());
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // Failures with no HTTP reply at all land here, not in onResponse.
                Log.e("punpop_log","onFailure : "+t.getMessage());
                mainCallback.onUpdateTokenFail(t.getMessage());
            }
        });
    }

    public interface MainCallback{
        void onUpdateTokenSucess(String msg);
        void onUpdateTokenFail(String msg_error);
    }
}
