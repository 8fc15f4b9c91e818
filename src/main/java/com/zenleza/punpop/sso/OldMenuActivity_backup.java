/*
 * Fetches a signed-in user's yearly payment record over HTTPS and renders it as a table, all on
 * one screen. onCreate fills the name and ID card from Globals and calls getData, which builds a
 * TLS context trusting only a certificate bundled in assets, sends the request and renders detail
 * rows, a totals row, the date and a headline amount inside one try block. A 201 to 499 status
 * triggers a fresh login and a recursive getData call, bounded by tryTimes. Any exception ends in
 * a dialog whose button calls onBackPressed, which shows an overlay, finishes the activity and
 * hides the overlay three seconds later.
 */
package com.zenleza.punpop.sso;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.zenleza.punpop.sso.model.Globals;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.json.JSONArray;
import org.json.JSONObject;

public class OldMenuActivity_backup extends AppCompatActivity{

    private RelativeLayout runView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.oldman_menu_layout);

        ReplaceFont.replaceDefaultFont(this, "DEFAULT", "prompt_regular.ttf");

        Globals globals = Globals.getInstance();
        String accessToken = globals.getAccessToken();
        String refToken = globals.getRefresToken();

        ((TextView)findViewById(R.id.NameText)).setText(globals.getName());
        ((TextView)findViewById(R.id.cardIdText)).setText(globals.getIdCard());

        // A tryTimes of 1 allows at most one re-login and retry; the refresh token is passed along
        // unchanged.
        getData(accessToken, refToken, 1);
    }

    /**
     * userToken is the bearer token for this attempt, and tryTimes counts the re-logins still
     * allowed, one less on each recursive call.
     */
    private void getData(String userToken, String refToken, int tryTimes){
        try {
            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            // The asset must hold one X.509 certificate; a missing or unreadable file throws and
            // ends in the dialog.
            InputStream is = getResources().getAssets().open("load-der.cer");

            //loading the certificate from the assets folder
            Certificate ca;
            try {
                ca = cf.generateCertificate(is);
                System.out.println("ca=" + ((X509Certificate) ca).getSubjectDN());
            } finally {
                // Closed in finally so the asset stream is released even when the certificate
                // cannot be parsed.
                is.close();
            }

            //Creating a KeyStore containing our trusted CA
            String keyStoreType = KeyStore.getDefaultType();
            KeyStore keyStore = KeyStore.getInstance(keyStoreType);
            // load(null, null) initialises an empty store; adding an entry to an unloaded KeyStore
            // throws KeyStoreException.
            keyStore.load(null, null);
            // The bundled certificate is the store's only trust anchor, under alias "ca".
            keyStore.setCertificateEntry("ca", ca);

            //Creating a TrustManager that trusts the CA in our KeyStore
            String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(tmfAlgorithm);
            tmf.init(keyStore);

            //Creating an SSLSocketFactory that uses our TrustManager
            SSLContext sslContext = SSLContext.getInstance("TLS");
            // Null key managers and random source select the defaults; the trust managers from the
            // factory accept only chains that lead to the bundled certificate, not the system
            // trust store.
            sslContext.init(null, tmf.getTrustManagers(), null);


            URL url = new URL("https://apigw.sso.go.th/rest/wsfm/v1.0.0/service?cmd=getOldage");

            HttpsURLConnection conn = (HttpsURLConnection) url.openConnection();
            String bearer = "Bearer " + userToken;

            // Must be set before connect(); once the connection is open the socket factory can no
            // longer be changed.
            conn.setSSLSocketFactory(sslContext.getSocketFactory());

            conn.setRequestProperty("Authorization", bearer);
            // The same token is sent both as the Bearer Authorization value and in a separate
            // userToken header.
            conn.setRequestProperty("userToken", userToken);
            conn.setRequestProperty("Accept", "application/json");
            // Times are in milliseconds: 15 s to connect and 10 s per read; exceeding either
            // throws and shows the dialog.
            conn.setReadTimeout(10000);
            conn.setConnectTimeout(15000);
            conn.setRequestMethod("GET");

            conn.connect();

            int responseCode = conn.getResponseCode();

            // A status from 201 to 499 triggers a fresh login with the stored user name and
            // password, then runs getData again with the new token, while tries remain. A 200 or
            // 500+ status, or one with no tries left, skips this step.
            if(responseCode > 200 && responseCode < 500 && tryTimes > 0){

            Globals globals = Globals.getInstance();

            // The login uses the user name and password held in Globals, and the token it returns
            // becomes the bearer token for the retry.
            String token = globals.logIn(globals.getUserName(), globals.getPassword(), this);

                // The recursive call repeats the whole setup, certificate loading included, and
                // return stops this call so only the retry renders the screen.
                getData(token, refToken, tryTimes - 1);
                return;
            }


            // For a 4xx status with no tries left, or any 5xx status, getInputStream throws
            // IOException and the dialog is shown.
            InputStream stream = conn.getInputStream();

            // Only the first line is read, so the JSON must arrive on a single line; an empty or
            // multi-line body fails to parse and ends in the dialog.
            BufferedReader reader = new BufferedReader(new InputStreamReader(stream, "UTF-8"), 8);
            String resp = reader.readLine();

            JSONObject object = new JSONObject(resp);

            // get-style lookups throw JSONException when a key is missing or has the wrong type,
            // so one absent field stops rendering, possibly after some rows are already on screen.
            String lastIncremental = object.getString("lastIncremental");

            JSONObject sum = object.getJSONObject("sum");
            JSONArray detail = object.getJSONArray("detail");

            // Each data cell reuses its header's LayoutParams object so columns line up with
            // header cells th1 to th5.
            ViewGroup.LayoutParams yearColumn = findViewById(R.id.th1).getLayoutParams();
            ViewGroup.LayoutParams employeeColumn = findViewById(R.id.th2).getLayoutParams();
            ViewGroup.LayoutParams employerColumn = findViewById(R.id.th3).getLayoutParams();
            ViewGroup.LayoutParams governmentColumn = findViewById(R.id.th4).getLayoutParams();
            ViewGroup.LayoutParams totalColumn = findViewById(R.id.th5).getLayoutParams();

            // Comma grouping with at most two decimals and trailing zeros dropped, so 50000.25
            // shows as 50,000.25 and 750.0 as 750.
            DecimalFormat formatter = new DecimalFormat("#,###,###.##");



            for (int i=0 ; i < detail.length() ; i++)
            {
                JSONObject oneObject = detail.getJSONObject(i);

                TableLayout ll = (TableLayout) findViewById(R.id.tableData);
                TableRow row= new TableRow(this);
                TableLayout.LayoutParams params = new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.MATCH_PARENT);

                params.setMargins(0, 25, 0, 0);

                row.setLayoutParams(params);
                // Cell weights copied from the headers are counted as shares of 100.
                row.setWeightSum(100);

                TextView yearText = new TextView(this);
                yearText.setLayoutParams(yearColumn);
                yearText.setTextColor(Color.GRAY);
                yearText.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                // Characters 2 and 3 give the short year, so "2019" shows as "19"; a value shorter
                // than four characters throws.
                yearText.setText(oneObject.getString("year").substring(2,4));

                TextView employeeText = new TextView(this);
                employeeText.setLayoutParams(employeeColumn);
                employeeText.setTextColor(Color.GRAY);
                employeeText.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_END);
                employeeText.setText(formatter.format(oneObject.getDouble("employeePaid")));

                TextView employerText = new TextView(this);
                employerText.setLayoutParams(employerColumn);
                employerText.setTextColor(Color.GRAY);
                employerText.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_END);
                employerText.setText(formatter.format(oneObject.getDouble("employerPaid") ));

                TextView governmentText = new TextView(this);
                governmentText.setLayoutParams(governmentColumn);
                governmentText.setTextColor(Color.GRAY);
                governmentText.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_END);
                governmentText.setText(formatter.format(oneObject.getDouble("govermentPaid")));

                TextView totalText = new TextView(this);
                totalText.setLayoutParams(totalColumn);
                totalText.setTextColor(Color.GRAY);
                totalText.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_END);
                totalText.setText(formatter.format(oneObject.getDouble("totalPaid") ));


                row.addView(yearText);
                row.addView(employeeText);
                row.addView(employerText);
                row.addView(governmentText);
                row.addView(totalText);

                ll.addView(row);
            }

            // total
            TableLayout ll = (TableLayout) findViewById(R.id.tableData);
            TableRow total= new TableRow(this);
            TableLayout.LayoutParams Tparams = new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.MATCH_PARENT);

            Tparams.setMargins(0, 25, 0, 0);
            // The yellow background marks the totals row, which is added after all detail rows.
            total.setBackgroundColor(Color.YELLOW);
            total.setLayoutParams(Tparams);
            total.setWeightSum(100);

            TextView yearText = new TextView(this);
            yearText.setLayoutParams(yearColumn);
            yearText.setTextColor(Color.GRAY);
            yearText.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
            yearText.setText("รวม");

            TextView employeeText = new TextView(this);
            employeeText.setLayoutParams(employeeColumn);
            employeeText.setTextColor(Color.GRAY);
            employeeText.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_END);
            // Totals come from the sum object rather than being added up from the rows above.
            employeeText.setText(formatter.format(sum.getDouble("totalEmployeePaid")));

            TextView employerText = new TextView(this);
            employerText.setLayoutParams(employerColumn);
            employerText.setTextColor(Color.GRAY);
            employerText.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_END);
            employerText.setText(formatter.format(sum.getDouble("totalEmployerPaid") ));

            TextView governmentText = new TextView(this);
            governmentText.setLayoutParams(governmentColumn);
            governmentText.setTextColor(Color.GRAY);
            governmentText.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_END);
            governmentText.setText(formatter.format(sum.getDouble("totalGovermentPaid")));

            TextView totalText = new TextView(this);
            totalText.setLayoutParams(totalColumn);
            totalText.setTextColor(Color.GRAY);
            totalText.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_END);
            totalText.setText(formatter.format(sum.getDouble("totalPaid")));


            total.addView(yearText);
            total.addView(employeeText);
            total.addView(employerText);
            total.addView(governmentText);
            total.addView(totalText);

            ll.addView(total);

            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");

            // The same pattern is used to parse and to print, so "7/1/2019" is shown as
            // "07/01/2019" and anything after the year is dropped.
            String date = sdf.format(sdf.parse(lastIncremental));
            String newDate = "ข้อมูล ณ วันที่ " + date;

            ((TextView)findViewById(R.id.dateText)).setText(newDate);

            NumberFormat defaultFormat = NumberFormat.getCurrencyInstance(Locale.US);
            // US currency format fixes two decimals; swapping "$" for the baht sign turns 980 into
            // "฿ 980.00".
            String finalText = defaultFormat.format(sum.getDouble("totalPaid")).replace("$", "");
            finalText = "฿ " + finalText;
            ((TextView)findViewById(R.id.amountTop)).setText(finalText);

        } catch (Exception ex){
            // Every failure in getData, from reading the certificate asset to parsing JSON, ends
            // here with the same title, and the exception itself is not shown.
            new AlertDialog.Builder(this)
                    .setTitle(Html.fromHtml("<font>ปิดปรับปรุงระบบ</font>"))
                    .setPositiveButton(Html.fromHtml("<font>ปิด</font>"),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // The close button goes through this class's onBackPressed, so
                                    // the overlay sequence there runs.
                                    onBackPressed();
                                }
                            })
                    .create().show();
        }
    }

    @Override
    public void onBackPressed() {
        final AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 0.0f);

        AlphaAnimation fadeOut = new AlphaAnimation(1.0f, 0.0f);
        fadeOut.setDuration(200);

        // The layout must contain progressBarHolder; if it does not, the lookup returns null and
        // the next call throws.
        final FrameLayout progressBarHolder = (FrameLayout) findViewById(R.id.progressBarHolder);

        progressBarHolder.setAnimation(alphaAnimation);
        progressBarHolder.setVisibility(View.VISIBLE);

        // super.onBackPressed finishes the activity; the overlay stays visible until the thread
        // below hides it.
        super.onBackPressed();

        // Thread will sleep for 3 seconds
        Thread thread = new Thread() {

        @Override
        public void run() {
            try {
                // Sleeping on a separate thread keeps the UI thread free during the delay.
                sleep(3000);

                // Views may only be changed on the UI thread, so hiding the overlay is posted back
                // with runOnUiThread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressBarHolder.setVisibility(View.INVISIBLE);
                    }
                });




            } catch (InterruptedException e) {
                // An interrupt skips the hide step, so the overlay stays visible.
                e.printStackTrace();
            }
        }
    };

    // start thread
    thread.start();
    }

}
