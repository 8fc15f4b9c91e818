package com.zenleza.punpop.sso.Network;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.util.concurrent.Executor;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.Credentials;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the Retrofit client for the API gateway. Every client trusts only the certificate in the
 * "load-der.cer" asset.
 */
public class ApiClient {

    private static final String BASE_URL = "https://apigw.sso.go.th/";

    /**
     * The app's client id and secret at the gateway, sent as Basic auth on the "token" calls.
     */
    private static final String CLIENT_ID = "sso_mobile_app";
    private static final String CLIENT_SECRET = "sso_mobile_secret";

    /**
     * "Basic " + base64("sso_mobile_app:sso_mobile_secret").
     */
    public static String basicAuth = Credentials.basic(CLIENT_ID, CLIENT_SECRET);

    /**
     * Every request gets the headers Authorization = authorization and userToken = token.
     */
    public static Retrofit getClientCustomHeader(Context context, final String token, final String authorization) {
        X509TrustManager trustManager;
        SSLContext sslContext;
        try {
            // Load the gateway's certificate from the assets
            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            Certificate ca;
            InputStream caInput = context.getResources().getAssets().open("load-der.cer");
            try {
                ca = cf.generateCertificate(caInput);
            } finally {
                caInput.close();
            }

            // Create a KeyStore containing our trusted CAs
            KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            keyStore.load(null, null);
            keyStore.setCertificateEntry("ca", ca);

            // Create a TrustManager that trusts the CAs in our KeyStore
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init(keyStore);
            trustManager = (X509TrustManager) tmf.getTrustManagers()[0];

            // Create an SSLContext that uses our TrustManager
            sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, new TrustManager[]{trustManager}, null);
        } catch (Exception e) {
            // The asset ships with the app, so this means a broken build.
            throw new IllegalStateException("Cannot set up TLS with load-der.cer", e);
        }

        OkHttpClient client = new OkHttpClient.Builder()
                .sslSocketFactory(sslContext.getSocketFactory(), trustManager)
                .addInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        Request request = chain.request().newBuilder()
                                .header("Authorization", authorization)
                                .header("userToken", token)
                                .build();
                        return chain.proceed(request);
                    }
                })
                .build();

        return new Retrofit.Builder()
                .baseUrl(BASE_URL)
                .client(client)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                // Call.enqueue callbacks run on the main thread, as Retrofit does on a phone (it
                // only does so by itself on the Dalvik VM).
                .callbackExecutor(new Executor() {
                    @Override
                    public void execute(Runnable command) {
                        new Handler(Looper.getMainLooper()).post(command);
                    }
                })
                .build();
    }
}
