/*
 * Shows one member's dental benefit payments per Buddhist-era year. onCreate fills the name, ID
 * card number and dental total from the shared Globals singleton, then builds a year spinner whose
 * selection calls getData. getData fetches that year's benefit list over HTTPS from a server
 * certificate loaded from the app assets. Before it makes one retry, it swaps the refresh token
 * for a new access token on codes 201–499. It then rebuilds the table under the header row, and
 * any failure along the way ends in a maintenance dialog.
 */
package com.zenleza.punpop.sso;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Spinner;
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
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.json.JSONArray;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;

public class DentalMenuActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dental_menu_layout);

        ReplaceFont.replaceDefaultFont(this, "DEFAULT", "prompt_regular.ttf");

        // Sets the app-wide default font path for the Calligraphy library.
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath("font/promot_medium.ttf")
                .setFontAttrId(R.attr.fontPath)
                .build()
        );

        Globals globals = Globals.getInstance();

        TextView textName = (TextView)findViewById(R.id.NameText);
        textName.setText(globals.getName());
        TextView cardId = (TextView)findViewById(R.id.cardIdText);
        cardId.setText(globals.getIdCard());
        TextView amountTop = (TextView) findViewById(R.id.amountTop);
        // The amount is formatted as US currency and the dollar sign is removed, so 1234.5 becomes
        // "1,234.50" and is shown after the baht sign.
        String amount = NumberFormat.getCurrencyInstance(Locale.US).format(globals.getDentalTotal()).replace("$", "");
        amountTop.setText("฿ "+amount);

        // Buddhist-era years, newest first
        ArrayList<String> yearItems = new ArrayList<>();
        Calendar calendar = Calendar.getInstance();
        // Adding 543 turns the Gregorian year into a Buddhist-era year. The loop then adds one
        // entry for every year from there down to 2530, so the list has currentYear − 2529 items,
        // newest first.
        int currentYear = calendar.get(Calendar.YEAR)+543;
        int maxYear = currentYear;
        while(maxYear >= 2530){
            yearItems.add(Integer.toString(maxYear));
            maxYear--;
        }

        ArrayAdapter<String> yearAdapter = new ArrayAdapter<String>(this, R.layout.spinner_text, yearItems);
        yearAdapter.setDropDownViewResource(R.layout.spinner_item);

        final Spinner yearSpinner = (Spinner) findViewById(R.id.yearDropDown);
        yearSpinner.setAdapter(yearAdapter);

        LinearLayout yearBox = (LinearLayout) findViewById(R.id.yearBox);

        yearBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Lets a tap anywhere in the surrounding box open the spinner's dropdown.
                yearSpinner.performClick();
            }
        });

        // The spinner reports its initial selection too, so the current year loads first.
        yearSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Passes the selected Buddhist-era year string as the query parameter. A count of
                // 1 allows one token refresh and retry.
                getData(globals.getAccessToken(), globals.getRefresToken(), parent.getItemAtPosition(position).toString(), 1);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        Date c = Calendar.getInstance().getTime();

        // The label joins today's day and month with the Buddhist-era year, because
        // SimpleDateFormat would print the Gregorian one. getData overwrites this text only when
        // the year has data.
        SimpleDateFormat df = new SimpleDateFormat("dd/MM");
        String formattedDate = df.format(c);
        TextView upadteDate = (TextView) findViewById(R.id.dateText);
        upadteDate.setText("ข้อมูล ณ วันที่ "+formattedDate+"/"+String.valueOf(currentYear));
    }

    /**
     * Fetches one year's benefit list and rebuilds the table. Any exception ends the method with
     * the maintenance dialog, possibly after the table was already cleared.
     */
    private void getData(String accessToken, String refreshToken, String year, int count){
        // The year string is appended to the query unencoded; the spinner supplies only four-digit
        // numbers.
        try {
            String urlString = "https://apigw.sso.go.th/rest/wsfm/v1.0.0/service?cmd=getBenefitAll&year="+year;

            // Trust only the bundled certificate
            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            Certificate ca;
            AssetManager assetManager = getResources().getAssets();
            InputStream caInput = assetManager.open("load-der.cer");
            try {
                ca = cf.generateCertificate(caInput);
                System.out.println("ca=" + ((X509Certificate) ca).getSubjectDN());
            } finally {
                caInput.close();
            }
            // A key store holding only the bundled certificate is built, and a TLS context is
            // initialised from it. This connection therefore trusts only servers whose chain that
            // certificate validates.
            String keyStoreType = KeyStore.getDefaultType();
            KeyStore keyStore = KeyStore.getInstance(keyStoreType);
            keyStore.load(null, null);
            keyStore.setCertificateEntry("ca", ca);
            String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(tmfAlgorithm);
            tmf.init(keyStore);
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(null, tmf.getTrustManagers(), null);
            URL url = new URL(urlString);
            HttpsURLConnection urlConnection = (HttpsURLConnection) url.openConnection();
            String credentials = "Bearer "+accessToken;
            urlConnection.setSSLSocketFactory(context.getSocketFactory());
            // The access token is sent twice, as a Bearer Authorization header and as a userToken
            // header.
            urlConnection.setRequestProperty("Authorization", credentials);
            urlConnection.setRequestProperty("userToken", accessToken);
            urlConnection.setRequestProperty("Accept",
                    "application/json");
            urlConnection.setReadTimeout(10000);
            urlConnection.setConnectTimeout(15000);
            urlConnection.setRequestMethod("GET");
            urlConnection.connect();

            // Codes 201–499 are treated as an expired token: the refresh token is exchanged and
            // the request repeats while count lasts. Once it is spent, such a code reaches the
            // parsing branch too, whose read then throws into the catch.
            if(count > 0 && urlConnection.getResponseCode() > 200 && urlConnection.getResponseCode() < 500){
                Log.e("punpop_log", "Relog");
                Globals globals = Globals.getInstance();
                // The refresh call is given this activity as its context. Its new refresh token is
                // then read back from Globals and passed to the recursive call, which has count 0.
                String newAccessToken = globals.requestTokenByRefresToken(refreshToken, DentalMenuActivity.this);
                String newRefreshToken = globals.getRefresToken();
                getData(newAccessToken, newRefreshToken, year, count - 1);
            }else {

                TableLayout tbData = (TableLayout) findViewById(R.id.tableData);

                int childCount = tbData.getChildCount();
                // Removes children from the last one down to index 1, so row 0, the header, stays.
                // Going backwards keeps the remaining indices valid: with 5 children, indices 4,
                // 3, 2 and 1 are removed.
                for (int i = childCount - 1; i > 0; i--) {
                    tbData.removeViewAt(i);
                }

                InputStream in = urlConnection.getInputStream();
                BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"), 8);
                // Only the first line of the body is read, so the JSON is expected on one line. A
                // body split over several lines parses only in part and throws a JSONException
                // into the catch.
                String str = reader.readLine();
                reader.close();
                urlConnection.disconnect();
                JSONObject jObject = new JSONObject(str);
                String lastIncremental = jObject.optString("lastIncremental", "-");
                // If "detail" is absent, dentalList is null and the no-data row is shown.
                JSONArray dentalList = jObject.optJSONArray("detail");

                /////////////// Define width column   //////////////
                TextView tvTH1 = (TextView) findViewById(R.id.th1);
                // Data rows reuse the header cells' layout params, so each column gets the same
                // width as its header.
                ViewGroup.LayoutParams prm1 = tvTH1.getLayoutParams();
                TextView tvTH2 = (TextView) findViewById(R.id.th2);
                ViewGroup.LayoutParams prm2 = tvTH2.getLayoutParams();
                TextView tvTH3 = (TextView) findViewById(R.id.th3);
                ViewGroup.LayoutParams prm3 = tvTH3.getLayoutParams();
                TextView tvTH4 = (TextView) findViewById(R.id.th4);
                ViewGroup.LayoutParams prm4 = tvTH4.getLayoutParams();
                /////////////// END  Define width column  //////////////

                DecimalFormat decimalFormat = new DecimalFormat("#,###,###.##");
                SimpleDateFormat oldSdf = new SimpleDateFormat("dd/MM/yyyy");
                Date datelastUpdate = null;
                // A missing lastIncremental yields "-", which is shown as it is.
                String lastUpdate = lastIncremental;
                if (!lastIncremental.equals("-")) {
                    // Parsing and reformatting gives the date two-digit day and month parts, so a
                    // day of 1 shows as "01". A value in another form throws ParseException into
                    // the catch.
                    datelastUpdate = oldSdf.parse(lastIncremental);
                    lastUpdate = oldSdf.format(datelastUpdate);
                }

                String dateString = "ข้อมูล ณ วันที่ "+lastUpdate;

                // Both a missing "detail" array and an empty one lead to the single no-data row.
                if (dentalList != null && dentalList.length() > 0) {
                    double totalAmount = 0;
                    for (int i = 0; i < dentalList.length(); i++) {
                        // An entry that is not a JSON object gives null here, and the next
                        // dereference throws into the catch.
                        JSONObject dentalDetail = dentalList.optJSONObject(i);

                        TableRow row = new TableRow(this);
                        TableRow.LayoutParams lp = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.MATCH_PARENT);
                        row.setLayoutParams(lp);
                        row.setWeightSum(100F);

                        // The formatted result is discarded. The parse still runs, so a
                        // paymentDate that is missing (optString gives "") or not in dd/MM/yyyy
                        // form throws and ends in the maintenance dialog. The cell below shows the
                        // raw string.
                        oldSdf.format(oldSdf.parse(dentalDetail.optString("paymentDate")));
                        TextView tv1 = new TextView(this);
                        tv1.setLayoutParams(prm1);
                        tv1.setTextColor(Color.GRAY);
                        tv1.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                        tv1.setText(dentalDetail.optString("paymentDate", "-"));

                        TextView tv2 = new TextView(this);
                        tv2.setLayoutParams(prm2);
                        tv2.setTextColor(Color.GRAY);
                        tv2.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                        tv2.setText(dentalDetail.optString("benefitDesc", "-"));

                        TextView tv3 = new TextView(this);
                        tv3.setLayoutParams(prm3);
                        tv3.setTextColor(Color.GRAY);
                        tv3.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                        // A missing or non-numeric payAmount makes optDouble return NaN. That NaN
                        // is shown in this cell and also carries into the running total.
                        tv3.setText(decimalFormat.format(dentalDetail.optDouble("payAmount")));

                        TextView tv4 = new TextView(this);
                        tv4.setLayoutParams(prm4);
                        tv4.setTextColor(Color.GRAY);
                        tv4.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                        tv4.setText(dentalDetail.optString("paymentMethosDesc", "-"));

                        row.addView(tv1);
                        row.addView(tv2);
                        row.addView(tv3);
                        row.addView(tv4);

                        tbData.addView(row);

                        // Sums the same value shown in this row's amount cell, so the total row
                        // matches the listed amounts.
                        totalAmount = totalAmount + dentalDetail.optDouble("payAmount");
                    }

                    // A yellow summary row follows the data rows. Only its first cell (a Thai
                    // label) and third cell (the formatted total) have text.
                    TableRow rowSum = new TableRow(this);
                    rowSum.setBackgroundColor(Color.YELLOW);
                    TableRow.LayoutParams lp = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.MATCH_PARENT);
                    rowSum.setLayoutParams(lp);
                    rowSum.setWeightSum(100F);

                    TextView tv1 = new TextView(this);
                    tv1.setLayoutParams(prm1);
                    tv1.setTextColor(Color.GRAY);
                    tv1.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                    tv1.setText("รวม");

                    TextView tv2 = new TextView(this);
                    tv2.setLayoutParams(prm2);
                    tv2.setTextColor(Color.GRAY);
                    tv2.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                    tv2.setText("");

                    TextView tv3 = new TextView(this);
                    tv3.setLayoutParams(prm3);
                    tv3.setTextColor(Color.GRAY);
                    tv3.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                    tv3.setText(decimalFormat.format(totalAmount));

                    TextView tv4 = new TextView(this);
                    tv4.setLayoutParams(prm4);
                    tv4.setTextColor(Color.GRAY);
                    tv4.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                    tv4.setText("");

                    rowSum.addView(tv1);
                    rowSum.addView(tv2);
                    rowSum.addView(tv3);
                    rowSum.addView(tv4);
                    tbData.addView(rowSum);

                    TextView dateText = (TextView) findViewById(R.id.dateText);
                    // The server's last-update date replaces the today-based label from onCreate
                    // only in this branch. When there is no data, the old label remains.
                    dateText.setText(dateString);

                } else {
                    TableRow row = new TableRow(this);
                    // TableLayout.LayoutParams are used here so a top margin of 25 pixels can set
                    // the no-data row apart from the header.
                    TableLayout.LayoutParams lp = new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.MATCH_PARENT);
                    lp.setMargins(0, 25, 0, 0);
                    row.setLayoutParams(lp);
                    row.setWeightSum(100F);

                    TextView tv1 = new TextView(this);
                    // Only the first column gets a cell; it holds the no_data string resource.
                    tv1.setLayoutParams(prm1);
                    tv1.setTextColor(Color.GRAY);
                    tv1.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                    tv1.setText(getBaseContext().getResources().getString(R.string.no_data));

                    row.addView(tv1);
                    tbData.addView(row);
                }
            }
        }catch(Exception e){
            // The dialog button leaves the screen.
            new AlertDialog.Builder(DentalMenuActivity.this)
                    .setTitle(Html.fromHtml("<font>" + getResources().getString(R.string.server_maintain) + "</font>"))
                    .setPositiveButton(Html.fromHtml("<font>ปิด</font>"), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            onBackPressed();
                        }
                    })
                    .create()
                    .show();
        }
    }

    @Override
    public void onBackPressed() {
        // Sets up the overlay the same way as onCreate in ChangeHospitalAlert. Unlike that screen,
        // super.onBackPressed() is then called, so the back key, and the dialog button that calls
        // this method, finish this activity as usual.
        AlphaAnimation inAnima = new AlphaAnimation(0.0f, 0.0f);
        AlphaAnimation outAnima = new AlphaAnimation(1.0f, 0.0f);
        outAnima.setDuration(200);
        FrameLayout progressBarHolder = (FrameLayout) findViewById(R.id.progressBarHolder);
        progressBarHolder.setAnimation(inAnima);
        super.onBackPressed();
    }
}
