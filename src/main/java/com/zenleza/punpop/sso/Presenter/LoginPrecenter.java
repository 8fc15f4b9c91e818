package com.zenleza.punpop.sso.Presenter;

import android.content.Context;
import android.content.SharedPreferences;

import com.zenleza.punpop.sso.Network.ApiClient;
import com.zenleza.punpop.sso.R;
import com.zenleza.punpop.sso.Network.ApiService;
import com.zenleza.punpop.sso.model.Globals;
import com.zenleza.punpop.sso.model.login.LoginModel;

import java.util.Date;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableSingleObserver;
import io.reactivex.schedulers.Schedulers;
import retrofit2.HttpException;

/**
 * Signs in with the ID number and password and keeps the session in Globals and in the "SSO"
 * preferences.
 */
public class LoginPrecenter {
    private MainCallback mainCallback;

    public LoginPrecenter(MainCallback mainCallback){
        this.mainCallback = mainCallback;
    }

    /**
     * No scope is sent (a null field is left out of the form), as LoginActivity.logIn and
     * Globals.logIn send none. Both callbacks arrive on the main thread.
     */
    public void login(final Context context, final String user, final String password){
        ApiService apiService = ApiClient.getClientCustomHeader(context,"",ApiClient.basicAuth).create(ApiService.class);
        apiService.getLogin("password",user,password,null).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribeWith(new DisposableSingleObserver<LoginModel>() {
            @Override
            public void onSuccess(LoginModel loginModel) {
                String accessToken = loginModel.getAccess_token();
                if(accessToken == null || accessToken.length() == 0){
                    mainCallback.onLoginFail("เลขที่บัตรประชาชน หรือ รหัสผ่านไม่ถูกต้อง");
                    return;
                }
                String refreshToken = loginModel.getRefresh_token();

                Globals g = Globals.getInstance();
                g.setAccessToken(accessToken);
                g.setRefresToken(refreshToken);
                g.setUserName(user);
                g.setPassword(password);
                g.setTokenEx(new Date(System.currentTimeMillis() + loginModel.getExpires_in() * 1000L));

                SharedPreferences pref = context.getSharedPreferences("SSO", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = pref.edit();
                editor.putString("User", user);
                editor.remove("Password");
                editor.putString("access_token", accessToken);
                editor.putString("refresh_token", refreshToken);
                editor.commit();

                mainCallback.onLoginSuccess();
            }

            @Override
            public void onError(Throwable e) {
                // A wrong ID or password comes back as an HTTP 4xx answer; any other failure (no
                // network, a timeout, a server fault) is not told as a wrong password.
                mainCallback.onLoginFail(e instanceof HttpException && ((HttpException) e).code() / 100 == 4
                        ? "เลขที่บัตรประชาชน หรือ รหัสผ่านไม่ถูกต้อง" : context.getString(R.string.server_maintain));
            }
        });
    }

    public interface MainCallback{
        void onLoginSuccess();
        /** msg_error is the text to show: a wrong ID or password, or the server's maintenance notice. */
        void onLoginFail(String msg_error);
    }
}
