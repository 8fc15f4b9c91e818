/*
 * Lets the user pick a new hospital and a reason for changing to it, then submits that choice to a
 * web service. onCreate fetches two hospital lists over HTTPS, trusting only a certificate bundled
 * in assets and sending tokens taken from the Globals singleton. It turns each list into parallel
 * id and name arrays with a placeholder at index 0. The spinner shows one of the two lists at a
 * time, and the all-hospitals checkbox switches between them through the shared master fields.
 * Three reason checkboxes act as a pick-one group, the agreement checkbox enables saving, and the
 * save button checks its inputs before calling saveChangeHospital, which opens ChangeHospitalAlert
 * when the server reports no message. Every network call runs on the thread that calls it, so each
 * fetch blocks onCreate until it returns.
 */
package com.zenleza.punpop.sso;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.zenleza.punpop.sso.model.Globals;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HospitalMenuActivity_backup extends AppCompatActivity{
    /**
     * Id arrays for the default list and the all-hospitals list; each starts empty and is only
     * replaced when its fetch returns at least one entry.
     */
    private String[] hospitalId = {};
    private String[] hospitalIdAll = {};
    /**
     * Point at whichever id array and name list the spinner is showing, so that a spinner position
     * indexes both of them at the same slot.
     */
    private String[] hospitalIdMaster;
    private ArrayList<String> hostpitalNameMaster;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hospital_menu_layout1);
        ReplaceFont.replaceDefaultFont(this, "DEFAULT", "prompt_regular.ttf");

        // Globals supplies the tokens, the current hospital name and the reason labels and values
        // used below.
        final Globals g = Globals.getInstance();
        final String access_token = g.getAccessToken();
        final String refresh_token = g.getRefresToken();
        // One-element arrays let the anonymous listeners below write these values, since captured
        // locals must be final; 0 means no reason is chosen.
        final int changeResonId[] = {0};
        final String[] hospitalName = {""};
        AlphaAnimation inAniton = new AlphaAnimation(0.0f, 0.0f);
        AlphaAnimation outAniton = new AlphaAnimation(1.0f, 0.0f);
        outAniton.setDuration(200);

        TextView hospitalNameText = (TextView) findViewById(R.id.hospitalNameText);
        hospitalNameText.setText(g.getHospitalName());

        final FrameLayout progressBarHolder = (FrameLayout) findViewById(R.id.progressBarHolder);
        progressBarHolder.setAnimation(inAniton);

        final ArrayList<String> hospitalList = new ArrayList<String>();
        // Blocks here until the request finishes or times out, and gets an empty array rather than
        // null when it fails.
        JSONArray jsonArray = getHospital(access_token,refresh_token);
        if(jsonArray.length() > 0) {
            // One slot more than the server entries, because slot 0 holds the "-1" placeholder;
            // for 3 hospitals the array has length 4 and slots 1 to 3 come from JSON elements 0 to
            // 2.
            hospitalId = new String[(jsonArray.length() + 1)];
            hospitalId[0] = "-1";
            hospitalList.add("เลือกโรงพยาบาล");
            for (int i = 1; i <= jsonArray.length(); i++) {
                JSONObject jsonObject;
                try {
                    jsonObject = jsonArray.getJSONObject((i - 1));
                    hospitalList.add(jsonObject.getString("label"));
                    hospitalId[i] = jsonObject.getString("value");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        else{
            // An empty list makes the screen unusable, so this dialog's button leaves through
            // onBackPressed.
            new AlertDialog.Builder(this).setTitle(Html.fromHtml("<font>" + getBaseContext().getResources().getString(R.string.server_maintain) + "</font>")).setPositiveButton(Html.fromHtml("<font>ปิด</font>"), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    onBackPressed();
                }
            }).create().show();
        }

        final ArrayList<String> AllhospitalList = new ArrayList<String>();
        // Same fetch with the all-hospitals flag; its result fills the arrays the checkbox
        // switches to.
        JSONArray jsonArrayAll = getHospitalAll(access_token,refresh_token);
        if(jsonArrayAll.length() > 0) {
            hospitalIdAll = new String[(jsonArrayAll.length() + 1)];
            hospitalIdAll[0] = "-1";
            AllhospitalList.add("เลือกโรงพยาบาล");
            for (int i = 1; i <= jsonArrayAll.length(); i++) {
                JSONObject jsonObject;
                try {
                    jsonObject = jsonArrayAll.getJSONObject((i - 1));
                    AllhospitalList.add(jsonObject.getString("label"));
                    hospitalIdAll[i] = jsonObject.getString("value");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        else{
            new AlertDialog.Builder(this).setTitle(Html.fromHtml("<font>" + getBaseContext().getResources().getString(R.string.server_maintain) + "</font>")).setPositiveButton(Html.fromHtml("<font>ปิด</font>"), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    onBackPressed();
                }
            }).create().show();
        }

        final Spinner hospitalDropDown = (Spinner) findViewById(R.id.hospitalDropDown);
        CheckBox allHospital = (CheckBox) findViewById(R.id.allHospital);

        ArrayAdapter<String> adapterHospital = setHospital(hospitalList);
        LinearLayout hospitalBox = (LinearLayout) findViewById(R.id.hospitalBox);
        // A tap anywhere on the surrounding box opens the spinner's dropdown, as if the spinner
        // itself were tapped.
        hospitalBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hospitalDropDown.performClick();
            }
        });

        // The spinner starts on the default list, so the master fields must point at that list's
        // arrays before any selection is reported.
        hospitalIdMaster = hospitalId;
        hostpitalNameMaster = hospitalList;
        // Set adapter for dropdown spinner
        hospitalDropDown.setAdapter(adapterHospital);

        // Checking swaps the master fields and the adapter together, so a reported position always
        // indexes the list on screen.
        allHospital.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                if(isChecked) {
                    Log.e("punpop_log","AllhospitalList "+AllhospitalList);
                    hospitalIdMaster = hospitalIdAll;
                    hostpitalNameMaster = AllhospitalList;
                    ArrayAdapter<String> adapterHospitalAll = setHospital(AllhospitalList);
                    hospitalDropDown.setAdapter(adapterHospitalAll);
                }
                else{
                    Log.e("punpop_log","hospitalList "+hospitalList);
                    hospitalIdMaster = hospitalId;
                    hostpitalNameMaster = hospitalList;
                    ArrayAdapter<String> adapterHospitalList = setHospital(hospitalList);
                    hospitalDropDown.setAdapter(adapterHospitalList);
                }
            }

        });

        final CheckBox checkBox1 = (CheckBox) findViewById(R.id.checkBox1);
        final CheckBox checkBox2 = (CheckBox) findViewById(R.id.checkBox2);
        final CheckBox checkBox3 = (CheckBox) findViewById(R.id.checkBox3);

        // Only the first three reason labels are used; the length checks leave a checkbox with its
        // layout text when fewer labels exist.
        final String[] changeReason = g.getChangeReason();
        String[] changeReasonValue = g.getChangeReasonValue();
        if(changeReason.length > 0){
            checkBox1.setText(changeReason[0]);
        }
        if(changeReason.length > 1){
            checkBox2.setText(changeReason[1]);
        }
        if(changeReason.length > 2){
            checkBox3.setText(changeReason[2]);
        }

        // A '*' in the value marks a reason that cannot be chosen
        if(changeReasonValue.length > 0) {
            // indexOf returns -1 when the value has no '*', and 0 when it sits at the start, so
            // only a '*' after the first character disables the box; for "2*" the index is 1 and
            // the box is greyed out.
            if(changeReasonValue[0].indexOf('*') > 0){
                checkBox1.setTextColor(Color.GRAY);
                checkBox1.setEnabled(false);
            }
        }
        if(changeReasonValue.length > 1) {
            if(changeReasonValue[1].indexOf('*') > 0){
                checkBox2.setTextColor(Color.GRAY);
                checkBox2.setEnabled(false);
            }
        }
        if(changeReasonValue.length > 2) {
            if(changeReasonValue[2].indexOf('*') > 0){
                checkBox3.setTextColor(Color.GRAY);
                checkBox3.setEnabled(false);
            }
        }

        // Holds "-1", as for the placeholder entry, until the spinner reports its first selection.
        final String[] selectedHospitalId = {"-1"};
        // The three boxes act as a pick-one group. Unchecking the others runs their listeners,
        // which set the id to 0, so the id must be written after those calls; for example, with
        // box 2 checked, checking box 1 first resets the id to 0 and then sets it to 1.
        checkBox1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                if(isChecked) {
                    checkBox2.setChecked(false);
                    checkBox3.setChecked(false);
                    changeResonId[0] = 1;
                }
                else{
                    changeResonId[0] = 0;
                }
            }

        });

        // Same as the first box, with reason id 2.
        checkBox2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                if(isChecked) {
                    checkBox1.setChecked(false);
                    checkBox3.setChecked(false);
                    changeResonId[0] = 2;
                }
                else{
                    changeResonId[0] = 0;
                }
            }

        });

        // Same as the first box, with reason id 3.
        checkBox3.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                if(isChecked) {
                    checkBox2.setChecked(false);
                    checkBox1.setChecked(false);
                    changeResonId[0] = 3;
                }
                else{
                    changeResonId[0] = 0;
                }
            }

        });

        // Set callback when dropdown item selected
        hospitalDropDown.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent,
                                       View view, int position, long id) {
                // The position indexes the master arrays, so choosing position 2 gives the id from
                // JSON element 1 of the current list, or "-1" for the placeholder at position 0.
                selectedHospitalId[0] = hospitalIdMaster[position];
                hospitalName[0] = hostpitalNameMaster.get(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // The checks run in order: a hospital must be chosen, then a reason, and the chosen id
        // must carry no '*' after its first character, which marks the hospital as full.
        final Button saveBtn = (Button) findViewById(R.id.saveBtn);
        saveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Slot 0 of both id arrays is the "-1" literal, so picking the placeholder, or
                // never picking at all, ends in the prompt to choose a hospital.
                if(selectedHospitalId[0] != "-1") {
                    if(changeResonId[0] > 0){
                        if(selectedHospitalId[0].indexOf('*') > 0){
                            Toast toast = Toast.makeText(getApplicationContext(),
                                    "โรงพยาบาลนี้เต็มแล้ว",
                                    Toast.LENGTH_LONG);
                            toast.show();
                        }
                        else {
                            progressBarHolder.setVisibility(View.VISIBLE);
                            // Runs the request on this thread, then stores the chosen name in
                            // Globals, whatever the server replied.
                            saveChangeHospital(changeResonId[0],selectedHospitalId[0], access_token, refresh_token);
                            g.setChangeHospital(hospitalName[0]);
                            // Hides the progress overlay after a fixed 3 seconds, whatever the
                            // outcome; the view change goes through runOnUiThread because views
                            // may only be touched on the UI thread.
                            Thread background = new Thread() {
                                public void run() {
                                    try {
                                        // Thread will sleep for 3 seconds
                                        sleep(3 * 1000);
                                        runOnUiThread(new Runnable() {
                                            public void run() {
                                                progressBarHolder.setVisibility(View.INVISIBLE);
                                            }
                                        });
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                }
                            };
                            background.start();
                        }
                    }
                    else{
                        Toast toast = Toast.makeText(getApplicationContext(),
                                "กรุณาเลือกสาเหตุการเปลี่ยนโรงพยาบาล",
                                Toast.LENGTH_LONG);
                        toast.show();
                    }
                }
                else{
                    Toast toast = Toast.makeText(getApplicationContext(),
                            "กรุณาเลือกโรงพยาบาล",
                            Toast.LENGTH_LONG);
                    toast.show();
                }
            }
        });

        CheckBox agreementBtn = (CheckBox) findViewById(R.id.agreementCheck);
        // Save is enabled only while the agreement box is checked; unchecking it disables save
        // again.
        agreementBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                if(isChecked) {
                    saveBtn.setEnabled(true);
                }
                else{
                    saveBtn.setEnabled(false);
                }
            }

        });

        Button cancelBtn = (Button) findViewById(R.id.cancelBtn);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the screen without sending anything.
                finish();
            }
        });

    }

    /**
     * The closed spinner draws items with spinner_text and the open dropdown with spinner_item;
     * the adapter shows the list it is given and does not copy it.
     */
    private ArrayAdapter<String> setHospital( ArrayList<String> hospitalList) {
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,R.layout.spinner_text,hospitalList);
        adapter.setDropDownViewResource(R.layout.spinner_item);

        return adapter;
    }

    /**
     * Sends the chosen reason id and hospital code as query parameters, trusting only the
     * certificate bundled in assets. ChangeHospitalAlert opens only once the first response line
     * parses as JSON with an empty "message". A refusal shows that message in a dialog, and any
     * exception shows the maintenance one.
     */
    private void saveChangeHospital(final int changeReasonId, final String hospitalCode, final String access_token , final String refresh_token ){
        String line = "";
        String message = "";
        // The reason id and hospital code go straight into the query string with no encoding.
        String saveHospitalData = "https://apigw.sso.go.th/rest/wsfm/v1.0.0/service?cmd=saveSelectHospital&changeReason="+changeReasonId+"&hospitalCode1="+hospitalCode;
        try {
            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            // The key store below holds only this certificate, so the trust manager accepts only
            // server chains that lead to it.
            InputStream caInput = getResources().getAssets().open("load-der.cer");
            Certificate ca;
            try {
                ca = cf.generateCertificate(caInput);
                System.out.println("ca=" + ((X509Certificate) ca).getSubjectDN());
            } finally {
                caInput.close();
            }
            String keyStoreType = KeyStore.getDefaultType();
            KeyStore keyStore = KeyStore.getInstance(keyStoreType);
            // load(null, null) sets up an empty key store, which must happen before an entry can
            // be added.
            keyStore.load(null, null);
            keyStore.setCertificateEntry("ca", ca);
            String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(tmfAlgorithm);
            tmf.init(keyStore);
            // Create an SSLContext that uses the TrustManager
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(null, tmf.getTrustManagers(), null);
            URL url = new URL(saveHospitalData);
            HttpsURLConnection urlConnection = (HttpsURLConnection) url.openConnection();
            String bearer = "Bearer " + access_token;
            // The socket factory must be set before connect so the TLS handshake uses the custom
            // trust manager.
            urlConnection.setSSLSocketFactory(context.getSocketFactory());
            urlConnection.setRequestProperty("Authorization", bearer);
            // The access token is sent twice, as a bearer token and in a userToken header.
            urlConnection.setRequestProperty("userToken", access_token);
            urlConnection.setRequestProperty("Accept", "application/json"); //here you are setting the `Accept` to `application/json`
            // 10-second read and 15-second connect timeouts; going past either throws, which leads
            // to the maintenance message.
            urlConnection.setReadTimeout(10000);
            urlConnection.setConnectTimeout(15000);
            urlConnection.setRequestMethod("GET");
            urlConnection.connect();
            InputStream inputStream = urlConnection.getInputStream();
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"), 8);
            // Only the first line is read, so the whole JSON reply must arrive on one line; a null
            // line makes the JSONObject constructor throw.
            line = reader.readLine();
            reader.close();
            urlConnection.disconnect();

            JSONObject json = new JSONObject(line);
            // A missing "message" key defaults to "", so a reply without it counts as success.
            message = json.optString("message", "");
            if (message.equals("")) {
                Intent i = new Intent(this, ChangeHospitalAlert.class);
                startActivity(i);
                // Returning here skips the dialog below, which only shows the server's message or
                // the maintenance text.
                return;
            }
        } catch (Exception ex) {
            message = getResources().getString(R.string.server_maintain);
        }
        new AlertDialog.Builder(this).setTitle(Html.fromHtml("<font>" + message + "</font>")).setPositiveButton(Html.fromHtml("<font>ปิด</font>"), null).create().show();
    }

    /**
     * Fetches the default hospital list; each entry is expected to carry "label" and "value" keys,
     * which onCreate reads.
     */
    private JSONArray  getHospital(String access_token ,  String refresh_token) {
        JSONArray array = null;
        try {
            // Same single-certificate trust setup as in saveChangeHospital.
            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            InputStream caInput = getResources().getAssets().open("load-der.cer");
            Certificate ca;
            try {
                ca = cf.generateCertificate(caInput);
                System.out.println("ca=" + ((X509Certificate) ca).getSubjectDN());
            } finally {
                caInput.close();
            }
            String keyStoreType = KeyStore.getDefaultType();
            KeyStore keyStore = KeyStore.getInstance(keyStoreType);
            keyStore.load(null, null);
            keyStore.setCertificateEntry("ca", ca);
            String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(tmfAlgorithm);
            tmf.init(keyStore);
            // Create an SSLContext that uses the TrustManager
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(null, tmf.getTrustManagers(), null);
            URL url = new URL("https://apigw.sso.go.th/rest/wsfm/v1.0.0/service?cmd=listHospital");
            HttpsURLConnection urlConnection = (HttpsURLConnection) url.openConnection();
            String bearer = "Bearer " + access_token;
            urlConnection.setSSLSocketFactory(context.getSocketFactory());
            urlConnection.setRequestProperty("Authorization", bearer);
            urlConnection.setRequestProperty("userToken", access_token);
            urlConnection.setRequestProperty("Accept", "application/json"); //here you are setting the `Accept` to `application/json`
            // Longer timeouts than the save request: 30 seconds to read and 35 seconds to connect.
            urlConnection.setReadTimeout(30000);
            urlConnection.setConnectTimeout(35000);
            urlConnection.setRequestMethod("GET");
            urlConnection.connect();
            InputStream inputStream = urlConnection.getInputStream();
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"), 8);
            // Reads one line and parses it as a JSON object; an empty stream or bad JSON lands in
            // the catch below.
            JSONObject json = new JSONObject(reader.readLine());
            reader.close();
            urlConnection.disconnect();

            Log.e("punpop_log","getHospital = "+json.toString());

            // optJSONArray gives null when "list" is missing or is not an array; the null check
            // below turns that into an empty array.
            array = json.optJSONArray("list");
        } catch (Exception ex) {
            // On any failure this dialog shows, and since the caller then gets an empty array,
            // onCreate shows its own maintenance dialog as well.
            new AlertDialog.Builder(this).setTitle(Html.fromHtml("<font>" + getResources().getString(R.string.server_maintain) + "</font>")).setPositiveButton(Html.fromHtml("<font>ปิด</font>"), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    onBackPressed();
                }
            }).create().show();
        }
        // Never returns null, so callers can call length() without a check.
        if(array != null){
            return array;
        }
        else
            return new JSONArray();
    }

    /**
     * Same request and handling as getHospital, with allHospital=Y added to the query to ask for
     * the full list.
     */
    private JSONArray  getHospitalAll(String access_token,  String refresh_token) {
        JSONArray array = null;
        try {
            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            InputStream caInput = getResources().getAssets().open("load-der.cer");
            Certificate ca;
            try {
                ca = cf.generateCertificate(caInput);
                System.out.println("ca=" + ((X509Certificate) ca).getSubjectDN());
            } finally {
                caInput.close();
            }
            String keyStoreType = KeyStore.getDefaultType();
            KeyStore keyStore = KeyStore.getInstance(keyStoreType);
            keyStore.load(null, null);
            keyStore.setCertificateEntry("ca", ca);
            String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(tmfAlgorithm);
            tmf.init(keyStore);
            // Create an SSLContext that uses the TrustManager
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(null, tmf.getTrustManagers(), null);
            URL linkurl = new URL("https://apigw.sso.go.th/rest/wsfm/v1.0.0/service?cmd=listHospital&allHospital=Y");
            HttpsURLConnection urlConnection = (HttpsURLConnection) linkurl.openConnection();
            String bearer = "Bearer " + access_token;
            urlConnection.setSSLSocketFactory(context.getSocketFactory());
            urlConnection.setRequestProperty("Authorization", bearer);
            urlConnection.setRequestProperty("userToken", access_token);
            urlConnection.setRequestProperty("Accept", "application/json"); //here you are setting the `Accept` to `application/json`
            urlConnection.setReadTimeout(30000);
            urlConnection.setConnectTimeout(35000);
            urlConnection.setRequestMethod("GET");
            urlConnection.connect();
            InputStream inputStream = urlConnection.getInputStream();
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"), 8);
            JSONObject json = new JSONObject(reader.readLine());
            reader.close();
            urlConnection.disconnect();

            Log.e("punpop_log","getHospitalAll = "+json.toString());

            // A reply without a "list" array yields an empty result, and onCreate treats that like
            // a failed fetch.
            array = json.optJSONArray("list");

        } catch (Exception ex) {
            // Shown on any exception during the fetch; its button leaves the screen through
            // onBackPressed.
            new AlertDialog.Builder(this).setTitle(Html.fromHtml("<font>" + getResources().getString(R.string.server_maintain) + "</font>")).setPositiveButton(Html.fromHtml("<font>ปิด</font>"), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    onBackPressed();
                }
            }).create().show();
        }
        if(array != null){
            return array;
        }
        else
            return new JSONArray();
    }
    @Override
    public void onBackPressed() {
        AlphaAnimation inAniton = new AlphaAnimation(0.0f, 0.0f);
        AlphaAnimation outAniton = new AlphaAnimation(1.0f, 0.0f);
        outAniton.setDuration(200);
        final FrameLayout layout =(FrameLayout) findViewById(R.id.progressBarHolder);
        layout.setAnimation(inAniton);
        super.onBackPressed();
    }

}
