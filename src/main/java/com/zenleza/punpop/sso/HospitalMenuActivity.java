/*
 * Lets the signed-in user choose a new hospital and a reason for the change, then sends that
 * choice to the REST host in base_url. onCreate starts two list loads through HospitalPercenter
 * and wires up the form. Each result comes back to onLoadSuccess, which fills either the own-list
 * arrays or the all-hospitals arrays. Depending on the allHospital box, it then points the spinner
 * and the shared hospitalIdMaster/hostpitalNameMaster pair at that list. The spinner listener
 * reads that pair by position, and the three reason boxes set a single reason number. The save
 * button checks both before saveChangeHospital submits them; the response either shows the
 * server's message or opens ChangeHospitalAlert.
 */
package com.zenleza.punpop.sso;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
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

import com.zenleza.punpop.sso.Network.ApiClient;
import com.zenleza.punpop.sso.Network.ApiService;
import com.zenleza.punpop.sso.Presenter.HospitalPercenter;
import com.zenleza.punpop.sso.model.Globals;
import com.zenleza.punpop.sso.model.hospital.HospitalModel;

import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implements the presenter callback so that both list loads report back to onLoadSuccess or
 * onLoadFail here.
 */
public class HospitalMenuActivity extends AppCompatActivity implements HospitalPercenter.MainCallback {

    /**
     * Tag for the save-failure log; the other logs use a fixed "punpop_log" tag.
     */
    private String TAG = HospitalMenuActivity.class.getName();
    private Spinner hospitalDropDown;
    private ArrayAdapter<String> adapter;

    /**
     * Ids for the own list, index-aligned with hospitalList: index 0 holds the "-1" placeholder
     * and index i holds the value of list item i-1. The array stays empty until onLoadSuccess
     * replaces it.
     */
    private String[] hospitalId = {};
    /**
     * Same layout for the full list, paired with AllhospitalList.
     */
    private String[] hospitalIdAll = {};

    /**
     * Ids of whichever list the spinner shows now. onItemSelected indexes it by spinner position,
     * so it must always be switched together with hostpitalNameMaster and the adapter. It is null
     * until a list loads or the allHospital box changes.
     */
    private String[] hospitalIdMaster;

    /**
     * Names paired with hospitalIdMaster; the chosen one is stored in Globals on submit.
     */
    private ArrayList<String> hostpitalNameMaster;

    private FrameLayout progressBarHolder;
    /**
     * Labels for the own list, with the placeholder first once loaded. The list is filled in place
     * and never replaced, so references taken to it stay valid.
     */
    private ArrayList<String> hospitalList = new ArrayList<String>();
    private ArrayList<String> AllhospitalList = new ArrayList<String>();

    /**
     * Host prefix for the save request built in saveChangeHospital.
     */
    private String base_url = "https://apigw.sso.go.th/";

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hospital_menu_layout1);
        ReplaceFont.replaceDefaultFont(this, "DEFAULT", "prompt_regular.ttf");
        // The tokens are read once here and captured by the save listener, so a token changed in
        // Globals later is not seen by this screen.
        final Globals globals = Globals.getInstance();
        final String access_token = globals.getAccessToken();
        final String refresh_token = globals.getRefresToken();
        // One-element arrays let the anonymous listeners below change values captured from this
        // method. 0 means no reason chosen; 1 to 3 name the ticked box.
        final int[] changeResonId = {0};
        final String[] hospitalName = {""};
        TextView hospitalNameText = (TextView) findViewById(R.id.hospitalNameText);
        hospitalNameText.setText(globals.getHospitalName());
        progressBarHolder = (FrameLayout) findViewById(R.id.progressBarHolder);
        Animation inAnimation = new AlphaAnimation(0f, 0f);
        Animation outAnimation = new AlphaAnimation(1f, 0f);
        outAnimation.setDuration(200);
        progressBarHolder.setAnimation(inAnimation);
        // Both results arrive through onLoadSuccess, told apart by isHome. That method checks the
        // allHospital box, so either order of arrival leaves the spinner on the list the box asks
        // for.
        getHospital(access_token, refresh_token);
        getHospitalAll(access_token, refresh_token);
        hospitalDropDown = (Spinner) findViewById(R.id.hospitalDropDown);
        CheckBox allHospitalCheckBox = (CheckBox) findViewById(R.id.allHospital);
        LinearLayout hospitalBox = (LinearLayout)findViewById(R.id.hospitalBox);
        // Tapping anywhere in the box opens the spinner's dropdown.
        hospitalBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hospitalDropDown.performClick();
            }
        });
        allHospitalCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isHospitalList) {

                // Ticked shows the full list, unticked the own list. The id and name arrays move
                // with the adapter so that positions stay aligned; if the chosen list has not
                // loaded yet, the spinner gets an empty adapter.
                if(isHospitalList){
                    Log.e("punpop_log", "AllhospitalList " + String.valueOf(AllhospitalList));
                    hospitalIdMaster = hospitalIdAll;
                    hostpitalNameMaster=AllhospitalList;
                    ArrayAdapter<String>  hospitalAdapter = setHospital(AllhospitalList);
                    hospitalDropDown.setAdapter(hospitalAdapter);

                }else {
                    Log.e("punpop_log", "hospitalList " + String.valueOf(hospitalList));
                    hospitalIdMaster = hospitalId;
                    hostpitalNameMaster=hospitalList;
                    ArrayAdapter<String>  hospitalAdapter = setHospital(hospitalList);
                    hospitalDropDown.setAdapter(hospitalAdapter);
                }
            }
        });
        final CheckBox checkBox1 = (CheckBox) findViewById(R.id.checkBox1);
        final CheckBox checkBox2 = (CheckBox) findViewById(R.id.checkBox2);
        final CheckBox checkBox3 = (CheckBox) findViewById(R.id.checkBox3);

        // Up to three reason labels come from Globals, and the third box is hidden when fewer than
        // three exist. If the labels are null, the boxes keep their layout text.
        String[] changeReason = globals.getChangeReason();
        String[] changeReasonValue = globals.getChangeReasonValue();
        if (changeReason != null) {
            if (changeReason.length > 0) {
                checkBox1.setText(changeReason[0]);
            }
            if (changeReason.length > 1) {
                checkBox2.setText(changeReason[1]);
            }

            if (changeReason.length > 2) {
                checkBox3.setText(changeReason[2]);
            } else {
                checkBox3.setVisibility(View.GONE);
            }
        }
        // a '*' in the value marks a reason that can no longer be chosen
        if(changeReasonValue != null) {
            // indexOf > 0 means only a '*' after the first character disables a box; a '*' at
            // position 0, or none at all, leaves it enabled.
            if (changeReasonValue.length > 0) {
                if (changeReasonValue[0].indexOf('*')>0) {
                    checkBox1.setTextColor(Color.GRAY);
                    checkBox1.setEnabled(false);
                }
            }
            if (changeReasonValue.length > 1) {
                if (changeReasonValue[1].indexOf('*')>0) {
                    checkBox2.setTextColor(Color.GRAY);
                    checkBox2.setEnabled(false);
                }
            }

            if (changeReasonValue.length > 2) {
                if (changeReasonValue[2].indexOf('*')>0) {
                    checkBox3.setTextColor(Color.GRAY);
                    checkBox3.setEnabled(false);
                }
            }
        }
        // Stays "-1", as for the placeholder entry, until the spinner reports a selection.
        final String[] id = {"-1"};
        // The three reason boxes act like radio buttons. Unticking a box that was ticked fires
        // that box's own listener, which sets changeResonId to 0, so each ticking listener writes
        // its number last. Example: with box 2 ticked, ticking box 1 unticks box 2 (value becomes
        // 0), then sets the value to 1.
        checkBox1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked){
                    checkBox2.setChecked(false);
                    checkBox3.setChecked(false);
                    changeResonId[0] = 1;
                }else{
                    // Unticking the chosen box leaves no reason, which the save button rejects.
                    changeResonId[0] = 0;
                }
            }
        });
        checkBox2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked){
                    checkBox1.setChecked(false);
                    checkBox3.setChecked(false);
                    changeResonId[0] = 2;
                }else{
                    changeResonId[0] = 0;
                }
            }
        });
        checkBox3.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked){
                    checkBox2.setChecked(false);
                    checkBox1.setChecked(false);
                    changeResonId[0] = 3;
                }else{
                    changeResonId[0] = 0;
                }
            }
        });


        hospitalDropDown.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                // The position comes from the current adapter, which matches hospitalIdMaster and
                // hostpitalNameMaster. Position 0 yields the "-1" id and the placeholder label.
                id[0] = hospitalIdMaster[position];
                hospitalName[0] = hostpitalNameMaster.get(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        final Button saveBtn = (Button) findViewById(R.id.saveBtn);
        saveBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                    // != compares references. It catches the placeholder because the "-1" here, in
                    // the initial id and at index 0 of both id arrays, is the same interned
                    // literal. The checks run in order: hospital chosen, then reason chosen, then
                    // hospital not marked with '*'.
                    if (id[0] !="-1") {
                        if (changeResonId[0] > 0) {
                            // Same '*'-after-the-first-character marker as the reasons, here
                            // applied to the hospital id.
                            if(id[0].indexOf('*')>0){
                                Toast.makeText(getApplicationContext(), "โรงพยาบาลนี้เต็มแล้ว", Toast.LENGTH_LONG).show();
                            }else {
                                // The overlay shows and the window stops taking touches until a
                                // save callback clears the flag, so the form can't be submitted
                                // again while the request runs.
                                progressBarHolder.setVisibility(View.VISIBLE);
                                getWindow().setFlags(
                                        WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                                        WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                                saveChangeHospital(changeResonId[0], id[0], access_token, refresh_token);
                                // The name goes into Globals as soon as the request is sent,
                                // before any answer, so it is set whatever the outcome.
                                globals.setChangeHospital(hospitalName[0]);
                            }
                        } else {
                            Toast.makeText(getApplicationContext(), "กรุณาเลือกสาเหตุการเปลี่ยนโรงพยาบาล", Toast.LENGTH_LONG).show();
                        }

                }else {
                        Toast.makeText(getApplicationContext(), "กรุณาเลือกโรงพยาบาล", Toast.LENGTH_LONG).show();
                    }
                }


        });

        final CheckBox agreementCheck = (CheckBox) findViewById(R.id.agreementCheck);
        // Save is usable only while the agreement box is ticked; its starting state comes from the
        // layout.
        agreementCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                saveBtn.setEnabled(isChecked);

            }
        });
        Button cancelBtn = (Button) findViewById(R.id.cancelBtn);
        cancelBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();

            }
        });

    }

    /**
     * Builds an adapter over the given list with the closed-row and dropdown-row layouts. Callers
     * pair it with the matching id array.
     */
    private ArrayAdapter<String> setHospital(ArrayList<String> hospitalListData){
        ArrayAdapter<String> hospitalAdapter = new ArrayAdapter<String>(HospitalMenuActivity.this,
        R.layout.spinner_text, hospitalListData);
        hospitalAdapter.setDropDownViewResource(R.layout.spinner_item);
        return hospitalAdapter;
    }

    /**
     * Sends the chosen reason number and hospital id, then routes the reply to a message dialog or
     * to ChangeHospitalAlert.
     */
    private void saveChangeHospital(int changeReason, String hospitalCode1,String token, String refreshToken) {
        // Both values are appended as they are, without URL encoding. Example: reason 2 and id
        // "123" give ...cmd=saveSelectHospital&changeReason=2&hospitalCode1=123.
        String url = base_url + "rest/wsfm/v1.0.0/service?cmd=saveSelectHospital&changeReason="+changeReason +"&hospitalCode1="+hospitalCode1;
        // The access token goes to the client factory twice: once as it is and once as a Bearer
        // value.
        ApiService apiService = ApiClient.getClientCustomHeader(this,token,"Bearer "+token).create(ApiService.class);
        Call<ResponseBody> call = apiService.saveHostpital(url);

        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // The body is read as JSON. A non-empty "message" is shown in a dialog; an absent
                // or empty one takes the success path.
                try {
                    JSONObject jsonObject = new JSONObject(response.body().string());
                    String messageText = jsonObject.optString("message","");
                    if(!messageText.equals("")){
                        // The dialog has its own window, so its button still takes touches while
                        // the activity window is untouchable. The overlay stays up because
                        // confirming leaves the screen through onBackPressed.
                        final Dialog dialog = new Dialog(HospitalMenuActivity.this);
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.setContentView(R.layout.custom_dialog_accept);
                        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        dialog.setCancelable(false);
                        TextView confirmBtn = (TextView) dialog.findViewById(R.id.button_confirm);
                        TextView text_message = (TextView) dialog.findViewById(R.id.text_message);
                        text_message.setText(jsonObject.optString("message",""));
                        confirmBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The override ends in super.onBackPressed, which by default
                                // finishes this activity; once the activity is finishing, the
                                // dismiss below is skipped.
                                onBackPressed();
                                if (!HospitalMenuActivity.this.isFinishing()) {
                                    dialog.dismiss();
                                }
                            }
                        });
                        // The dialog is shown only while the activity is not finishing. After show
                        // it is stretched to full width, and the current attributes are copied
                        // first so only width and height change.
                        if(!HospitalMenuActivity.this.isFinishing()){
                            dialog.show();
                            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
                            Window window = dialog.getWindow();
                            lp.copyFrom(window.getAttributes());
                            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                            window.setAttributes(lp);
                        }
                    }else {
                        // On success the alert screen opens and the overlay and touch block are
                        // dropped. This activity is not finished, so it stays below the alert.
                        Intent intent = new Intent(HospitalMenuActivity.this, ChangeHospitalAlert.class);
                        startActivity(intent);
                        progressBarHolder.setVisibility(View.GONE);
                        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                    }

                }catch (Exception e){
                    // An error status (no body) or an unreadable body is no success: as on a
                    // network failure, the user stays on the form.
                    progressBarHolder.setVisibility(View.GONE);
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                }

            }


            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // Network failure: the error is logged and the form is unlocked so the user can
                // try again.
                Log.e(TAG, "SaveHospitalFail : " + t.getMessage());
                progressBarHolder.setVisibility(View.GONE);
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            }
        });
    }

    /**
     * Requests the own hospital list; the answer arrives in onLoadSuccess or onLoadFail.
     */
    private void getHospital(String token, String refreshToken) {

        // Each load uses its own presenter and passes this activity as the callback.
        HospitalPercenter hospitalPercenter = new HospitalPercenter(this);
        hospitalPercenter.loadHostpitalList(token,refreshToken,this);
    }

    /**
     * Requests the full hospital list through a separate presenter, with the same callback.
     */
    private void getHospitalAll(String token, String refreshToken) {
        HospitalPercenter hospitalPercenter = new HospitalPercenter(this);
        hospitalPercenter.loadHostpitalListAll(token,refreshToken,this);
    }

    /**
     * Also reached from the dialogs' confirm buttons, so every "back out" path passes through
     * here.
     */
    @Override
    public void onBackPressed() {
        // The overlay gets the zero-alpha animation again before the default back handling.
        Animation inAnimation = new AlphaAnimation(0f, 0f);
        Animation outAnimation = new AlphaAnimation(1f, 0f);
        outAnimation.setDuration(200);
        FrameLayout progressBarHolder = (FrameLayout) findViewById(R.id.progressBarHolder);
        progressBarHolder.setAnimation(inAnimation);
        super.onBackPressed();
    }

    @Override
    public void onLoadSuccess(HospitalModel hospitalModel, String isHome) {
        try {
            // isHome "N" carries the own list and "Y" the full list. A null isHome, a null list or
            // any other exception falls to the catch and the maintenance dialog.
            if (isHome.equals("N")) {
                List<com.zenleza.punpop.sso.model.hospital.List> listHos = hospitalModel.getList();
                if(listHos.size()>0) {
                    // Example: 3 hospitals give ids ["-1", v0, v1, v2] and labels [placeholder,
                    // l0, l1, l2], so spinner position p maps to list item p-1. The id array is
                    // new but labels are appended, so the two stay aligned only while hospitalList
                    // starts empty.
                    hospitalId = new String[listHos.size() + 1];
                    hospitalId[0] = "-1";
                    hospitalList.add("เลือกโรงพยาบาล");
                    for (int i = 1; i <= listHos.size(); i++) {
                        com.zenleza.punpop.sso.model.hospital.List listHos1 = listHos.get(i - 1);
                        hospitalList.add(listHos1.getLabel());
                        hospitalId[i] = listHos1.getValue();
                    }
                    // While the all-hospitals box is ticked the spinner stays on that list.
                    if (!((CheckBox) findViewById(R.id.allHospital)).isChecked()) {
                        // The master must be reassigned because it may still hold the old empty
                        // array.
                        hospitalIdMaster = hospitalId;
                        hostpitalNameMaster = hospitalList;
                        adapter = setHospital(hospitalList);
                        hospitalDropDown.setAdapter(adapter);
                    }
                }else {
                    // An empty list gets the maintenance message, and confirming backs out of this
                    // screen.
                    final Dialog dialog = new Dialog(HospitalMenuActivity.this);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.custom_dialog_accept);
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    dialog.setCancelable(false);
                    TextView confirmBtn = (TextView) dialog.findViewById(R.id.button_confirm);
                    TextView text_message = (TextView) dialog.findViewById(R.id.text_message);
                    text_message.setText(getResources().getString(R.string.server_maintain));
                    confirmBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onBackPressed();
                            if (!HospitalMenuActivity.this.isFinishing()) {
                                dialog.dismiss();
                            }
                        }
                    });
                    if (!HospitalMenuActivity.this.isFinishing()) {
                        dialog.show();
                        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
                        Window window = dialog.getWindow();
                        lp.copyFrom(window.getAttributes());
                        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                        window.setAttributes(lp);
                    }
                }
            }

            if (isHome.equals("Y")) {
                List<com.zenleza.punpop.sso.model.hospital.List> listHos = hospitalModel.getList();
                if(listHos.size()>0) {
                    // Same construction as the own list: length n+1 with the placeholder id at
                    // index 0.
                    hospitalIdAll = new String[listHos.size() + 1];
                    hospitalIdAll[0] = "-1";
                    AllhospitalList.add("เลือกโรงพยาบาล");
                    for (int i = 1; i <= listHos.size(); i++) {
                        com.zenleza.punpop.sso.model.hospital.List listHos1 = listHos.get(i - 1);
                        AllhospitalList.add(listHos1.getLabel());
                        hospitalIdAll[i] = listHos1.getValue();
                    }
                    // A box ticked before this list arrived still points at the old empty id array.
                    if (((CheckBox) findViewById(R.id.allHospital)).isChecked()) {
                        // The names need no reset, because hostpitalNameMaster already refers to
                        // AllhospitalList, which was filled in place.
                        hospitalIdMaster = hospitalIdAll;
                        hospitalDropDown.setAdapter(setHospital(AllhospitalList));
                    }
                }else {
                    // An empty full list gets the same maintenance dialog as an empty own list.
                    final Dialog dialog = new Dialog(HospitalMenuActivity.this);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.custom_dialog_accept);
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    dialog.setCancelable(false);
                    TextView confirmBtn = (TextView) dialog.findViewById(R.id.button_confirm);
                    TextView text_message = (TextView) dialog.findViewById(R.id.text_message);
                    text_message.setText(getResources().getString(R.string.server_maintain));
                    confirmBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onBackPressed();
                            if (!HospitalMenuActivity.this.isFinishing()) {
                                dialog.dismiss();
                            }
                        }
                    });
                    if (!HospitalMenuActivity.this.isFinishing()) {
                        dialog.show();
                        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
                        Window window = dialog.getWindow();
                        lp.copyFrom(window.getAttributes());
                        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                        window.setAttributes(lp);
                    }
                }
            }
        }catch (Exception e){
            // Any failure while building either list ends in the same maintenance dialog.
            Log.e("punpop_log","HospitalMenu onLoadSuccess Exception : " + e.getMessage());
            final Dialog dialog = new Dialog(HospitalMenuActivity.this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.custom_dialog_accept);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setCancelable(false);
            TextView confirmBtn = (TextView) dialog.findViewById(R.id.button_confirm);
            TextView text_message = (TextView) dialog.findViewById(R.id.text_message);
            text_message.setText(getResources().getString(R.string.server_maintain));
            confirmBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                    if (!HospitalMenuActivity.this.isFinishing()) {
                        dialog.dismiss();
                    }
                }
            });
            if (!HospitalMenuActivity.this.isFinishing()) {
                dialog.show();
                WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
                Window window = dialog.getWindow();
                lp.copyFrom(window.getAttributes());
                lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                window.setAttributes(lp);
            }
        }
    }

    @Override
    public void onLoadFail(String error, String isHome) {
        // Failures are only logged. The spinner keeps its earlier adapter, or none, so id stays
        // "-1" and save answers that no hospital was chosen.
        Log.e("punpop_log","getHospital :" + error);

    }
}
