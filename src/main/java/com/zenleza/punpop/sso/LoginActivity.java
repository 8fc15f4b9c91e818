/*
 * Hosts the two login tabs and signs the user in. logIn posts the ID number and password to the
 * gateway's token endpoint over TLS that trusts only the bundled certificate. On success it stores
 * the tokens in Globals and the "SSO" preferences, then opens Home. onLoginSuccess runs the same
 * final steps for LoginPrecenter, and both hide the progress overlay three seconds after Home
 * starts. Failures show a toast and hide the overlay at once.
 */
package com.zenleza.punpop.sso;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.constraint.ConstraintLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenleza.punpop.sso.Adapter.ViewPagerAdapter;
import com.zenleza.punpop.sso.Network.ApiClient;
import com.zenleza.punpop.sso.Presenter.LoginPrecenter;
import com.zenleza.punpop.sso.fragment.LoginFragmentEMP;
import com.zenleza.punpop.sso.fragment.LoginFragmentOwner;
import com.zenleza.punpop.sso.model.Globals;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity implements LoginPrecenter.MainCallback {

    /**
     * Overlay shown while signing in. The success paths hide it after a 3000 ms wait; the failure
     * paths hide it immediately.
     */
    private FrameLayout progressBarHolder;
    private ScrollView scrollView;
    private RelativeLayout runView;
    private ConstraintLayout scrollBg;
    private TextView version_text;
    private ViewPager viewPager;

    private TabLayout tabLayout;

    private String carrierName =  "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_layout);

        // permitAll lifts StrictMode checks on this thread, which lets logIn's blocking
        // HttpsURLConnection call run without a NetworkOnMainThreadException if it is called from
        // the main thread.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        // The network operator's name is only written to the log.
        TelephonyManager tm = (TelephonyManager) this.getSystemService(TELEPHONY_SERVICE);
        Log.e("punpop_log", "carrierName : " + tm.getNetworkOperatorName());

        progressBarHolder = (FrameLayout) findViewById(R.id.progressBarHolder);
        scrollView = (ScrollView) findViewById(R.id.scrollView);
        scrollBg = (ConstraintLayout) findViewById(R.id.scrollBg);
        version_text = (TextView) findViewById(R.id.verstion_text);
        String versionName = "1.0.23 UAT";
        version_text.setText(versionName);

        viewPager = (ViewPager) findViewById(R.id.viewPage);
        // setupViewPager must run before setupWithViewPager so the TabLayout finds the adapter and
        // builds one tab per page, titled from getPageTitle.
        setupViewPager(viewPager);
        tabLayout = (TabLayout) findViewById(R.id.tabLayout);
        tabLayout.setupWithViewPager(viewPager);


        FrameLayout webV =(FrameLayout) findViewById(R.id.webViewBox);
        WebView wv = (WebView) findViewById(R.id.webView);
        wv.getSettings().setJavaScriptEnabled(true);

        String d = getDateTime();
        // b is the 32-character hex MD5 of the fixed prefix followed by the local date, so it
        // changes with each calendar day in the device's time zone.
        String b = md5("MOBILE_SSOSSO_MOBILE"+d);


    }

    /**
     * Needs at least two tabs, so it only works after setupWithViewPager; getTabAt returns null
     * for a missing index and setIcon would then throw.
     */
    private void setupTabIcons() {
        tabLayout.getTabAt(0).setIcon(getResources().getDrawable((R.drawable.elder)));
        tabLayout.getTabAt(1).setIcon(getResources().getDrawable((R.drawable.news)));
    }

    private void setupViewPager(ViewPager viewPager) {
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
        // The order of addFragment calls is the tab order: the EMP fragment is position 0 and the
        // Owner fragment is position 1.
        adapter.addFragment(new LoginFragmentEMP(), "ผู้ประกันตน");
        adapter.addFragment(new LoginFragmentOwner(), "นายจ้าง");
        viewPager.setAdapter(adapter);
    }

    /**
     * type is a View visibility constant such as View.VISIBLE or View.INVISIBLE, passed straight
     * to the overlay.
     */
    public void showProgressBar(int type) {
        progressBarHolder.setVisibility(type);
    }
    /**
     * The whole token request runs synchronously on the calling thread and blocks until a reply or
     * a timeout. The Home launch and the error toast in the catch go through runOnUiThread, while
     * the refused-login toast is made on the calling thread.
     */
    public void logIn(String psn, String pwd) {

        // Builds a form-encoded body. getEncodedQuery gives, for example,
        // grant_type=password&username=123&password=a%26b, with reserved characters in psn or pwd
        // percent-encoded.
        Uri.Builder mUriBuilder = new Uri.Builder()
                .appendQueryParameter("grant_type","password")
                .appendQueryParameter("username",psn)
                .appendQueryParameter("password",pwd);

        String queryUrl = mUriBuilder.build().getEncodedQuery();
        InputStream inStream = null;
        HttpsURLConnection urlConnection ;

        try {

            // The trust store holds only the load-der.cer certificate, so the connection accepts
            // only a server chain that validates against it. ApiClient.getClientCustomHeader
            // builds the same trust setup.
            final CertificateFactory cf = CertificateFactory.getInstance("X.509");
            inStream = getResources().getAssets().open("load-der.cer");
            Certificate ca;

            // generate a certificate
            try {
                ca = cf.generateCertificate(inStream);

                System.out.println("ca=" + ((X509Certificate) ca).getSubjectDN());
            } finally {
                // Closing in finally releases the asset stream even when the certificate cannot be
                // parsed.
                inStream.close();
            }

            // create a KeyStore containing our trusted CAs
            String keyStoreType = KeyStore.getDefaultType();
            KeyStore keyStore = KeyStore.getInstance(keyStoreType);
            // load(null, null) creates an empty store, which must happen before any entry is set.
            keyStore.load(null, null);
            keyStore.setCertificateEntry("ca", ca);

            // create a TrustManager that trusts the CAs in our KeyStore
            String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(tmfAlgorithm);
            tmf.init(keyStore);

            // create an SSLContext that uses our TrustManager
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(null, tmf.getTrustManagers(), null);

            URL url = new URL("https://apigw.sso.go.th/token");
            urlConnection = (HttpsURLConnection) url.openConnection();

            // The client's Basic credentials from ApiClient, the same Authorization value that
            // LoginPrecenter sends.
            String basicAuth = ApiClient.basicAuth;

            urlConnection.setSSLSocketFactory(context.getSocketFactory());
            urlConnection.setRequestProperty("Authorization", basicAuth);

            // Timeouts are in milliseconds: 15 s to connect and 10 s between reads. Either timeout
            // ends in the catch below with the maintenance toast.
            urlConnection.setReadTimeout(10000);
            urlConnection.setConnectTimeout(15000);
            urlConnection.setRequestMethod("POST");
            urlConnection.setDoInput(true);
            urlConnection.setDoOutput(true);
            // Getting the output stream opens the connection and sends the headers, so every
            // request property and setting must come before it. The connect() call below then has
            // no effect.
            OutputStream os = urlConnection.getOutputStream();
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
            writer.write(queryUrl);
            writer.flush();
            writer.close();
            os.close();

            // Only 4xx replies are read from the error stream. For a 5xx, getInputStream throws an
            // IOException, which lands in the catch.
            urlConnection.connect();
            // A refused ID or password is a 4xx answer whose body holds no access_token.
            InputStream response = urlConnection.getResponseCode() / 100 == 4 ? urlConnection.getErrorStream() : urlConnection.getInputStream();
            // Only the first line of the body is read, so the JSON must arrive on one line. An
            // empty body gives null, and JSONObject then fails, which also lands in the catch.
            BufferedReader streamReader = new BufferedReader(new InputStreamReader(response, "UTF-8"), 8);
            String resultStrLine = streamReader.readLine();
            streamReader.close();
            urlConnection.disconnect();
            JSONObject jResult = new JSONObject(resultStrLine);

            Log.e("punpop_log", "LoginActivity login : response received");

            // optString returns "" and optInt returns 0 when a key is missing. A refusal body
            // without access_token therefore takes the else branch, and a missing expires_in makes
            // tokenEx equal to the current time.
            String accessToken = jResult.optString("access_token");
            String refreshToken = jResult.optString("refresh_token");
            int expiresIn = jResult.optInt("expires_in");

            Date currentTime = new Date();
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(currentTime);
            // Example: expires_in 3600 puts tokenEx one hour after the current time.
            calendar.add(Calendar.SECOND,expiresIn);
            Date tokenEx = calendar.getTime();

            if(accessToken.length() > 0 ){

                Globals g = Globals.getInstance();
                g.setAccessToken(accessToken);
                g.setRefresToken(refreshToken);
                g.setUserName(psn);
                g.setPassword(pwd);
                g.setTokenEx(tokenEx);
                SharedPreferences pref = getSharedPreferences("SSO", MODE_PRIVATE);
                SharedPreferences.Editor editor = pref.edit();
                editor.putString("User", psn);
                // A stored "Password" entry is removed while the user name and both tokens are
                // written; commit writes synchronously.
                editor.remove("Password");
                editor.putString("access_token", accessToken);
                editor.putString("refresh_token", refreshToken);
                editor.commit();

                // Home starts at once. A separate thread waits 3000 ms and then hides the overlay
                // on the UI thread, so the overlay stays up while Home opens.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Intent newIntent = new Intent(LoginActivity.this, Home.class);
                        LoginActivity.this.startActivity(newIntent);
                        Thread thread = new Thread() {
                            @Override
                            public void run() {
                                try {
                                    sleep(3000);
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            progressBarHolder.setVisibility(View.INVISIBLE);
                                        }
                                    });

                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                        };

                        thread.start();
                    }
                });
            }else{
                // The same text LoginPrecenter sends for a refused ID or password.
                Toast.makeText(getApplicationContext(), "เลขที่บัตรประชาชน หรือ รหัสผ่านไม่ถูกต้อง", Toast.LENGTH_LONG).show();
                progressBarHolder.setVisibility(View.INVISIBLE);
            }

        } catch (Exception e) {
            // Any exception shows the server_maintain string, not the wrong-password text. This
            // covers a missing asset, a bad certificate, a timeout, a 5xx and an unreadable or
            // non-JSON body.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.server_maintain), Toast.LENGTH_LONG).show();
                    progressBarHolder.setVisibility(View.INVISIBLE);
                }
            });

        }

    }

    /**
     * Returns the lowercase hex digest, two characters per byte, which is 32 characters for MD5's
     * 16 bytes. The mask turns a signed byte into 0 to 255: byte -1 gives "ff", and byte 10 gives
     * "a", padded to "0a". getBytes uses the platform default charset.
     */
    public static final String md5(final String s){
        try {

            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(s.getBytes());
            byte messageDigest[] = digest.digest();

            StringBuilder hexString = new StringBuilder();
            for (byte aMessageDigest : messageDigest) {
                String h = Integer.toHexString(0xFF & aMessageDigest);
                while (h.length() < 2)
                    h = "0" + h;
                hexString.append(h);
            }
            return hexString.toString();

        } catch(NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        // Reached only when no MD5 provider exists; the caller then gets an empty string.
        return "";
    }

    /**
     * Formats the current moment as a four-digit year, a two-digit month and a two-digit day
     * joined by hyphens, in the default time zone.
     */
    private String getDateTime() {

        SimpleDateFormat dateFormat = new SimpleDateFormat(
                "yyyy-MM-dd");
        Date date = new Date();
        return dateFormat.format(date);

    }

    /**
     * The negative button has no listener, so it only dismisses the dialog. The positive button
     * shows the home screen and then closes the app's activities.
     */
    @Override
    public void onBackPressed() {
        new AlertDialog.Builder(this)
                .setTitle("ปิดโปรแกรม")
                .setMessage("คุณต้องการออกจากโปรแกรม ใช่หรือไม่")
                .setNegativeButton("ยกเลิก", null)
                .setPositiveButton("ใช่", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int which) {
                        Intent intent = new Intent(Intent.ACTION_MAIN);
                        intent.addCategory(Intent.CATEGORY_HOME);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        LoginActivity.this.startActivity(intent);
                        // finishAffinity finishes this activity and every activity below it in the
                        // task that shares its affinity.
                        finishAffinity();


                    }
                }).create().show();
    }

    /**
     * As LoginPrecenter.MainCallback, this runs after the presenter has stored the session in
     * Globals and the preferences. LoginPrecenter delivers it on the main thread, where
     * runOnUiThread runs the block immediately.
     */
    @Override
    public void onLoginSuccess() {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent newIntent = new Intent(LoginActivity.this, Home.class);
                LoginActivity.this.startActivity(newIntent);
                Thread thread = new Thread() {
                    @Override
                    public void run() {
                        try {
                            sleep(3000);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    progressBarHolder.setVisibility(View.INVISIBLE);
                                }
                            });

                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                };

                thread.start();
            }
        });

    }

    /**
     * reason is shown as given; LoginPrecenter passes either the wrong ID or password text or the
     * server_maintain string.
     */
    @Override
    public void onLoginFail(String  reason) {
        Log.e("punpop_log","onDataprofileFail" + reason);
        Toast.makeText(getApplicationContext(), reason, Toast.LENGTH_LONG).show();
        progressBarHolder.setVisibility(View.INVISIBLE);
    }

}
