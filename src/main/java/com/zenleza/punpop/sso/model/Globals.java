/*
 * Holds the signed-in member's session and profile in one process-wide instance, and fetches that
 * data over HTTPS from a token endpoint and three service endpoints. logIn and
 * requestTokenByRefresToken obtain tokens and keep them in the instance's fields. The fetch
 * methods read those fields again after every retry. getUserInfo fills the profile fields and
 * calls getOldTotal and getDentalTotal itself. Every request trusts only a certificate loaded from
 * the app assets. When a token is rejected, each fetch method first refreshes it and then falls
 * back to a full login with the stored user name and password.
 */
package com.zenleza.punpop.sso.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Log;

import com.zenleza.punpop.sso.Network.ApiClient;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Date;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Most fields start unset. The exceptions are the display defaults: "-" for the hospital name and
 * card expiry, and 0.0 for both totals. The getters return these values until getUserInfo
 * overwrites them.
 */
public class Globals {
    /**
     * The fetch methods read userName and password when their retry count reaches 0 and they must
     * log in again. logIn never stores them, so the setters must be called first.
     */
    private String userName;
    private String password;
    private String name;
    private String idCard;
    private String hospitalName = "-";
    private double oldTotal = 0.0;
    private double dentalTotal = 0.0;
    private String cardEx = "-";
    /**
     * The token pair is replaced only when logIn or requestTokenByRefresToken gets back a
     * non-empty access token. On failure the previous values stay in place.
     */
    private String access_token;
    private String refres_token;
    private String changeHospital;
    /**
     * Nothing here reads this field; it stays null until setTokenEx is called.
     */
    private Date tokenEx = null;
    private boolean isOwner = false;
    private static Globals instance;
    /**
     * These two arrays run in parallel. Index i holds the label in changeReason and the value in
     * changeReasonValue for the same list entry, and getUserInfo sizes both from one list.
     */
    private String[] changeReason;
    private String[] changeReasonValue;
    /**
     * The constructor is private, so getInstance is the only way to obtain the shared object.
     */
    private Globals(){
    }
    public void setAccessToken(String access){
        this.access_token = access;
    }
    public String getAccessToken(){
        return this.access_token;
    }
    public void setRefresToken(String access){
        this.refres_token = access;
    }
    public String getRefresToken(){
        return this.refres_token;
    }
    public Date getTokenEx() {
        return tokenEx;
    }

    public void setTokenEx(Date tokenEx) {
        this.tokenEx = tokenEx;
    }
    public void setUserName(String user){
        this.userName = user;
    }
    public String getUserName(){
        return this.userName;
    }
    public void setName(String user){
        this.name = user;
    }
    public void setHospitalName(String user){
        this.hospitalName = user;
    }
    public void setOldTotal(double user){
        this.oldTotal = user;
    }
    public void setDentalTotal(double user){
        this.dentalTotal = user;
    }
    public void setIdCard(String user){
        this.idCard = user;
    }
    public void setCardEx(String user){
        this.cardEx = user;
    }

    public void setChangeReason(String[] changeReason) {
        this.changeReason = changeReason;
    }

    public void setChangeReasonValue(String[] changeReasonValue) {
        this.changeReasonValue = changeReasonValue;
    }

    public String getName(){
        return this.name;
    }
    public String getHospitalName(){
        return this.hospitalName;
    }
    public double getOldTotal(){
        return this.oldTotal;
    }
    public double getDentalTotal(){
        return this.dentalTotal;
    }
    public String getIdCard(){
        return this.idCard;
    }
    public String getCardEx(){
        return this.cardEx;
    }
    public String[] getChangeReason() {
        return changeReason;
    }
    public String[] getChangeReasonValue() {
        return changeReasonValue;
    }
    public void setPassword(String password) {
        this.password = password;
    }
    public String getPassword() {
        return password;
    }

    public void setChangeHospital(String changeHospital) {
        this.changeHospital = changeHospital;
    }

    public String getChangeHospital() {
        return changeHospital;
    }

    public boolean isOwner() {
        return isOwner;
    }

    public void setOwner(boolean owner) {
        isOwner = owner;
    }

    /**
     * The method is synchronized, so two threads cannot each create an instance. Only the creation
     * step is guarded; the fields are read and written without locking.
     */
    public static synchronized Globals getInstance(){
        if(instance==null){
            instance = new Globals();
        }
        return instance;
    }

    /**
     * Posts a password grant to the token endpoint and returns the new access token, or "" on any
     * failure. On success it also stores both tokens in the fields and in SharedPreferences.
     */
    public String logIn(String user, String password, Context context) {
        String data = "";
        String access_token = "";
        String refres_token = "";
        // Uri.Builder percent-encodes each value. For example, a user name "a b" is sent as
        // username=a%20b, joined by & with the other parameters.
        final Uri.Builder builder = new Uri.Builder()
                .appendQueryParameter("grant_type", "password")
                .appendQueryParameter("username", user)
                .appendQueryParameter("password", password);
        final String query = builder.build().getEncodedQuery();

        try {
            // Load CAs from an InputStream
            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            Certificate ca;
            // The KeyStore built below holds only this one certificate. As a result, the
            // TrustManagerFactory accepts only server chains that lead to it.
            InputStream caInput = context.getResources().getAssets().open("load-der.cer" );
            try {
                ca = cf.generateCertificate(caInput);
                System.out.println("ca=" + ((X509Certificate) ca).getSubjectDN());
            } finally {
                caInput.close();
            }

            // Create a KeyStore containing our trusted CAs
            String keyStoreType = KeyStore.getDefaultType();
            KeyStore keyStore = KeyStore.getInstance(keyStoreType);
            // load(null, null) creates an empty store. setCertificateEntry throws
            // KeyStoreException on a store that was never loaded.
            keyStore.load(null, null);
            keyStore.setCertificateEntry("ca", ca);

            // Create a TrustManager that trusts the CAs in our KeyStore
            String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(tmfAlgorithm);
            tmf.init(keyStore);

            // Create an SSLContext that uses our TrustManager
            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, tmf.getTrustManagers(), null);
            URL url = new URL("https://apigw.sso.go.th/token");
            HttpsURLConnection conn = (HttpsURLConnection) url.openConnection();
            // The Authorization header value is used as is from ApiClient.basicAuth. Only the form
            // body carries the user's credentials.
            final String basicAuth = ApiClient.basicAuth;
            conn.setSSLSocketFactory(sslContext.getSocketFactory());
            conn.setRequestProperty ("Authorization", basicAuth);
            conn.setReadTimeout(10000);
            conn.setConnectTimeout(15000);
            conn.setRequestMethod("POST");
            conn.setDoInput(true);
            conn.setDoOutput(true);
            // Opening the output stream connects. The body must be fully written and closed before
            // getInputStream, which sends the POST and reads the reply.
            OutputStream os = conn.getOutputStream();
            BufferedWriter writer = new BufferedWriter(
                    new OutputStreamWriter(os, "UTF-8"));
            writer.write(query);
            writer.flush();
            writer.close();
            os.close();
            conn.connect();
            InputStream is = conn.getInputStream();
            BufferedReader reader = new BufferedReader(new InputStreamReader(is,"UTF-8"), 8);
            // Only the first line of the reply is read. A JSON body spread over several lines
            // fails to parse, and the method then returns "".
            data = reader.readLine();
            reader.close();
            conn.disconnect();
            JSONObject json = new JSONObject(data);
            // getString throws when a key is absent. If only refresh_token is missing,
            // access_token is already set, so the method returns it without storing anything.
            access_token = json.getString("access_token");
            refres_token = json.getString("refresh_token");
            if(access_token.length()>0){
                // The tokens are stored under the same key names in the private "SSO" preferences
                // file. commit writes them synchronously before the fields are updated.
                SharedPreferences pref = context.getSharedPreferences("SSO", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = pref.edit();
                editor.putString("access_token", access_token);
                editor.putString("refresh_token", refres_token);
                editor.commit();
                setAccessToken(access_token);
                setRefresToken(refres_token);
            }
            Log.e("punpop_log", "Login response received");

        } catch (Exception e) {
        }
        // Callers treat "" as a failed login, for example when choosing whether to retry in
        // getUserInfo.
        return access_token;
    }

    /**
     * Loads the personal-hospital record into the profile fields and returns whether it succeeded.
     * count is how many token refreshes remain before a single login fallback.
     */
    public boolean getUserInfo(String token, String refresh, Context context, int count) {
        String data = "";
        try {
            URL url = new URL("https://apigw.sso.go.th/rest/wsfm/v1.0.0/service?cmd=getPersonalHospital");
            // Load CAs from an InputStream
            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            Certificate ca;
            // This request trusts the asset ssocer.crt, while the other four requests trust
            // load-der.cer.
            InputStream caInput = context.getResources().getAssets().open("ssocer.crt" );
            try {
                ca = cf.generateCertificate(caInput);
                System.out.println("ca=" + ((X509Certificate) ca).getSubjectDN());
            } finally {
                caInput.close();
            }

            // Create a KeyStore containing our trusted CAs
            String keyStoreType = KeyStore.getDefaultType();
            KeyStore keyStore = KeyStore.getInstance(keyStoreType);
            keyStore.load(null, null);
            keyStore.setCertificateEntry("ca", ca);

            // Create a TrustManager that trusts the CAs in our KeyStore
            String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(tmfAlgorithm);
            tmf.init(keyStore);

            // Create an SSLContext that uses our TrustManager
            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, tmf.getTrustManagers(), null);

            HttpsURLConnection conn = (HttpsURLConnection) url.openConnection();
            final String authStr = "Bearer "+token;
            conn.setSSLSocketFactory(sslContext.getSocketFactory());
            conn.setRequestProperty ("Authorization", authStr);
            conn.setRequestProperty("userToken", token);
            conn.setRequestProperty("Accept", "application/json");
            conn.setReadTimeout(25000);
            conn.setConnectTimeout(30000);
            conn.setRequestMethod("GET");

            // handling response
            conn.connect();

            // Token rejected: refresh it while retries remain, then fall back to a fresh login
            if (conn.getResponseCode() > 200 && conn.getResponseCode() < 500) {
                // Any status from 201 to 499 leads here. With count 3 the sequence is: refresh and
                // retry with 2, then 1, then 0. At 0 the method logs in and retries with -1. At -1
                // neither branch matches, so the error reply reaches getInputStream, which throws,
                // and the catch returns false.
                if(count>0){
                    this.requestTokenByRefresToken(refresh,context);
                    // The retry reads the token fields again. If the refresh failed, those fields
                    // are unchanged and the same rejected token is sent again.
                    return this.getUserInfo(getAccessToken(),getRefresToken(),context,(count-1));
                }
                else if(count==0){
                    Log.e("punpop_log", "user : "+this.userName);
                    // The login uses the stored userName and password fields, not anything passed
                    // in.
                    String token2 = this.logIn(this.userName,this.password, context);
                    if(!token2.equals("")){
                        return this.getUserInfo(getAccessToken(), getRefresToken(), context, -1);
                    }
                    else{
                        return false;
                    }
                }
            }

            // Reached on status 200, on a status of 500 or above, or on an error status once count
            // is negative. For error statuses getInputStream throws, and the method returns false.
            InputStream is = conn.getInputStream();
            BufferedReader reader = new BufferedReader(new InputStreamReader(is,"UTF-8"), 8);
            data = reader.readLine();
            reader.close();
            conn.disconnect();
            JSONObject json = new JSONObject(data);
            Log.e("punpop_log", "getUserInfo response received");
            JSONObject person = json.getJSONObject("person");
            // optString yields "" for a missing key. A missing lastName therefore gives the first
            // name followed by a trailing space.
            this.name = person.optString("firstName")+" "+person.optString("lastName");

            JSONObject person_hospital = json.optJSONObject("personHospital");
            // optJSONArray returns null when the list is absent, and the length call then throws,
            // so the method returns false. By that point name is already updated, while the later
            // fields keep their old values.
            JSONArray changeReasonList = json.optJSONArray("changeReasonList");
            this.changeReason = new String[changeReasonList.length()];
            this.changeReasonValue = new String[changeReasonList.length()];

            for(int i=0;i<changeReasonList.length();i++){
                JSONObject obj = changeReasonList.getJSONObject(i);
                this.changeReason[i] = obj.optString("label");
                this.changeReasonValue[i] = obj.optString("value");
            }

            // optString returns the text "null" for a JSON null, which is mapped to "-" here. A
            // missing key already falls back to "-", as does a missing personHospital, which
            // throws before this line.
            this.hospitalName = (person_hospital.optString("hospitalName", "-").equals("null"))?"-":person_hospital.optString("hospitalName", "-");

            // Each total gets its own budget of 3 refreshes and is called with the token this
            // method received. These calls can therefore trigger further refreshes or logins and
            // replace the token fields.
            this.oldTotal = this.getOldTotal(token,refresh,context,3);
            this.dentalTotal = this.getDentalTotal(token,refresh,context,3);
            this.idCard = person.optString("ssoNum");
            // A JSON null expiry date is turned into "-" the same way the hospital name is.
            this.cardEx = (!person_hospital.optString("mselExpireDate", "-").equals("null"))?person_hospital.optString("mselExpireDate", "-"):"-";

        } catch (Exception e) {
            // Fields assigned before the failure keep their new values. No rollback happens.
            return false;
        }
        return true;
    }

    /**
     * Returns sum.totalPaid from the old-age service. It uses the same refresh-then-login retry as
     * getUserInfo. It returns 0 on failure, which callers cannot tell apart from a real zero.
     */
    public double getOldTotal(String token, String refresh, Context context, int count) {
        String data = "";
        double oldTotal = 0;
        try {
            URL url = new URL("https://apigw.sso.go.th/rest/wsfm/v1.0.0/service?cmd=getOldage");
            // Load CAs from an InputStream
            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            Certificate ca;
            // This request trusts load-der.cer, the same certificate as logIn.
            InputStream caInput = context.getResources().getAssets().open("load-der.cer" );
            try {
                ca = cf.generateCertificate(caInput);
                System.out.println("ca=" + ((X509Certificate) ca).getSubjectDN());
            } finally {
                caInput.close();
            }

            // Create a KeyStore containing our trusted CAs
            String keyStoreType = KeyStore.getDefaultType();
            KeyStore keyStore = KeyStore.getInstance(keyStoreType);
            keyStore.load(null, null);
            keyStore.setCertificateEntry("ca", ca);

            // Create a TrustManager that trusts the CAs in our KeyStore
            String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(tmfAlgorithm);
            tmf.init(keyStore);

            // Create an SSLContext that uses our TrustManager
            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, tmf.getTrustManagers(), null);

            HttpsURLConnection conn = (HttpsURLConnection) url.openConnection();
            final String authStr = "Bearer "+token;
            conn.setSSLSocketFactory(sslContext.getSocketFactory());
            conn.setRequestProperty ("Authorization", authStr);
            conn.setRequestProperty("userToken", token);
            conn.setRequestProperty("Accept", "application/json");
            // These timeouts match the token requests and are shorter than getUserInfo's 25 s read
            // and 30 s connect.
            conn.setReadTimeout(10000);
            conn.setConnectTimeout(15000);
            conn.setRequestMethod("GET");
            // handling response
            conn.connect();

            if (conn.getResponseCode() > 200 && conn.getResponseCode() < 500) {
                if(count>0){
                    this.requestTokenByRefresToken(refresh,context);
                    return this.getOldTotal(getAccessToken(), getRefresToken(), context,(count-1));
                }
                else if(count==0){
                    Log.e("punpop_log", "user : "+this.userName);
                    String token2 = this.logIn(this.userName, this.password, context);
                    if(!token2.equals("")){
                        return this.getOldTotal(getAccessToken(), getRefresToken(), context, -1);
                    }
                    else{
                        // The login fallback failed, so 0 is returned without another request.
                        return 0;
                    }
                }
            }

            InputStream is = conn.getInputStream();
            BufferedReader reader = new BufferedReader(new InputStreamReader(is,"UTF-8"), 8);
            data = reader.readLine();
            reader.close();
            conn.disconnect();
            JSONObject json = new JSONObject(data);
            // getJSONObject throws when "sum" is absent, which leaves the result at 0. optDouble
            // then falls back to 0 when totalPaid is missing or not a number.
            JSONObject sum = json.getJSONObject("sum");
            Log.e("punpop_log", "getOldTotal = "+ json.toString());
            oldTotal = sum.optDouble("totalPaid", 0d);

        } catch (Exception e) {
        }
        return oldTotal;
    }

    /**
     * Returns the top-level yearRemainClaimBalance from the dental service. Retries and the
     * failure value work as in getOldTotal.
     */
    public double getDentalTotal(String token,String refresh, Context context, int count) {
        String data = "";
        double dentalTotal = 0;
        try {
            URL url = new URL("https://apigw.sso.go.th/rest/edent/v1.0.0/local_ctr_digest_service.php");
            // Load CAs from an InputStream
            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            Certificate ca;
            InputStream caInput = context.getResources().getAssets().open("load-der.cer" );
            try {
                ca = cf.generateCertificate(caInput);
                System.out.println("ca=" + ((X509Certificate) ca).getSubjectDN());
            } finally {
                caInput.close();
            }

            // Create a KeyStore containing our trusted CAs
            String keyStoreType = KeyStore.getDefaultType();
            KeyStore keyStore = KeyStore.getInstance(keyStoreType);
            keyStore.load(null, null);
            keyStore.setCertificateEntry("ca", ca);

            // Create a TrustManager that trusts the CAs in our KeyStore
            String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(tmfAlgorithm);
            tmf.init(keyStore);

            // Create an SSLContext that uses our TrustManager
            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, tmf.getTrustManagers(), null);

            HttpsURLConnection conn = (HttpsURLConnection) url.openConnection();
            final String authStr = "Bearer "+token;
            conn.setSSLSocketFactory(sslContext.getSocketFactory());
            conn.setRequestProperty ("Authorization", authStr);
            conn.setRequestProperty("userToken", token);
            conn.setRequestProperty("Accept", "application/json");
            conn.setReadTimeout(10000);
            conn.setConnectTimeout(15000);
            conn.setRequestMethod("GET");
            // handling response
            conn.connect();

            if (conn.getResponseCode() > 200 && conn.getResponseCode() < 500) {
                if(count>0){
                    this.requestTokenByRefresToken(refresh,context);
                    return this.getDentalTotal(getAccessToken(), getRefresToken(), context, (count-1));
                }
                else if(count==0){
                    Log.e("punpop_log", "user : "+this.userName);
                    String token2 = this.logIn(this.userName,this.password, context);
                    if(!token2.equals("")){
                        return this.getDentalTotal(getAccessToken(), getRefresToken(), context, -1);
                    }
                    else{
                        return 0;
                    }
                }
            }

            InputStream is = conn.getInputStream();
            BufferedReader reader = new BufferedReader(new InputStreamReader(is,"UTF-8"), 8);
            data = reader.readLine();
            reader.close();
            conn.disconnect();
            JSONObject json = new JSONObject(data);
            Log.e("punpop_log", "getDentalTotal response received");
            // Unlike getOldTotal, the balance is read straight from the root object, with 0 when
            // it is absent.
            dentalTotal = json.optDouble("yearRemainClaimBalance", 0d);

        } catch (Exception e) {
        }
        return dentalTotal;
    }

    /**
     * Exchanges a refresh token for a new token pair. Unlike logIn, it only updates the fields and
     * writes nothing to SharedPreferences. It returns "" on failure and leaves the fields as they
     * were.
     */
    public String requestTokenByRefresToken(String ref_token, Context context) {
        String data = "";
        String access_token = "";
        String refres_token = "";
        final Uri.Builder builder = new Uri.Builder()
                .appendQueryParameter("grant_type", "refresh_token")
                .appendQueryParameter("refresh_token", ref_token);
        final String query = builder.build().getEncodedQuery();

        try {
            // Load CAs from an InputStream
            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            Certificate ca;
            InputStream caInput = context.getResources().getAssets().open("load-der.cer" );
            try {
                ca = cf.generateCertificate(caInput);
                System.out.println("ca=" + ((X509Certificate) ca).getSubjectDN());
            } finally {
                caInput.close();
            }

            // Create a KeyStore containing our trusted CAs
            String keyStoreType = KeyStore.getDefaultType();
            KeyStore keyStore = KeyStore.getInstance(keyStoreType);
            keyStore.load(null, null);
            keyStore.setCertificateEntry("ca", ca);

            // Create a TrustManager that trusts the CAs in our KeyStore
            String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(tmfAlgorithm);
            tmf.init(keyStore);

            // Create an SSLContext that uses our TrustManager
            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, tmf.getTrustManagers(), null);

            URL url = new URL("https://apigw.sso.go.th/token");
            HttpsURLConnection conn = (HttpsURLConnection) url.openConnection();
            final String basicAuth = ApiClient.basicAuth;
            conn.setSSLSocketFactory(sslContext.getSocketFactory());
            conn.setRequestProperty ("Authorization", basicAuth);
            conn.setReadTimeout(10000);
            conn.setConnectTimeout(15000);
            conn.setRequestMethod("POST");
            conn.setDoInput(true);
            conn.setDoOutput(true);
            OutputStream os = conn.getOutputStream();
            BufferedWriter writer = new BufferedWriter(
                    new OutputStreamWriter(os, "UTF-8"));
            writer.write(query);
            writer.flush();
            writer.close();
            os.close();
            conn.connect();
            InputStream is = conn.getInputStream();
            BufferedReader reader = new BufferedReader(new InputStreamReader(is,"UTF-8"), 8);
            data = reader.readLine();
            reader.close();
            conn.disconnect();
            JSONObject json = new JSONObject(data);
            Log.e("punpop_log","requestTokenByRefresToken response received");
            access_token = json.getString("access_token");
            refres_token = json.getString("refresh_token");
            // The refresh token field is replaced together with the access token, so the next
            // refresh uses the newest one.
            if(access_token.length()>0){
                setAccessToken(access_token);
                setRefresToken(refres_token);
            }

        } catch (Exception e) {
        }
        return access_token;
    }
}
