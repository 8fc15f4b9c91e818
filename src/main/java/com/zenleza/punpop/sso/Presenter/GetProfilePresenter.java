/*
 * Fetches profile data from a URL given by the caller as an unparsed string, sending access_token
 * as a bearer credential, and passes the string or an error message to a ProfileInfoCallback. The
 * request is enqueued, so getProfileData returns before either callback runs.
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

public class GetProfilePresenter {
    private ProfileInfoCallback profileInfoCallback;
    private final Globals g = Globals.getInstance();

    public GetProfilePresenter(ProfileInfoCallback profileInfoCallback){
        this.profileInfoCallback = profileInfoCallback;
    }

    public void getProfileData(Context context, String access_token, String url){

        ApiService apiService = ApiClient.getClientCustomHeader(context,access_token,"Bearer "+access_token).create(ApiService.class);
        Call<ResponseBody> call = apiService.getInfoUrl(url);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {

                    // string() consumes the whole body. For a non-2xx reply the body is null, so
                    // this line throws into the catch and the caller gets onProfileCallbackFail.
                    String stringBody = response.body().string();

                    profileInfoCallback.onProfilecallbackSuccess(stringBody);
                } catch (Exception e) {
                    e.printStackTrace();
                    profileInfoCallback.onProfileCallbackFail(e.getMessage());
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // onFailure covers only transport failures such as no connection or a timeout;
                // HTTP error codes arrive in onResponse.
                Log.e("punpop_log","onFailure : "+t.getMessage());
                profileInfoCallback.onProfileCallbackFail(t.getMessage());
            }
        });

    }


    public interface ProfileInfoCallback{
        void onProfilecallbackSuccess(String stringBody);
        void onProfileCallbackFail(String msg_error);
    }


}
