/*
 * Shows the signed-in member's personal profile. onCreate asks GetProfilePresenter for the
 * personal-info service with the access token from Globals, and onProfilecallbackSuccess fills
 * five text views from the JSON answer. A response without the expected objects brings up a dialog
 * whose button closes the screen, while a failed request changes nothing on screen.
 */
package com.zenleza.punpop.sso;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.util.Log;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zenleza.punpop.sso.Presenter.GetProfilePresenter;
import com.zenleza.punpop.sso.model.Globals;

import org.json.JSONObject;

public class ProfileActivity extends AppCompatActivity implements GetProfilePresenter.ProfileInfoCallback {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.profile_layout);
        ReplaceFont.replaceDefaultFont(this, "DEFAULT", "prompt_regular.ttf");
        final Globals g = Globals.getInstance();
        final String access_token = g.getAccessToken();
        final String refresh_token = g.getRefresToken();
        getUserInfo(access_token,refresh_token,3);
    }

    /**
     * Creates a presenter with this activity as the callback and sends the fixed personal-info URL
     * with the access token.
     */
    private void getUserInfo(String access_token, String refresh_token, int count) {
        GetProfilePresenter presenter = new GetProfilePresenter(this);
        presenter.getProfileData(this,access_token,"https://apigw.sso.go.th/rest/wsfm/v1.0.0/service?cmd=getPersonalInfo");
    }

    @Override
    public void onBackPressed() {
        // Attaches an animation that keeps alpha at 0 to the progress holder before the default
        // back handling runs.
        AlphaAnimation inAnimation = new AlphaAnimation(0f, 0f);

        AlphaAnimation outAnimation = new AlphaAnimation(1f, 0.f);
        outAnimation.setDuration(200);

        FrameLayout progressBarHolder = (FrameLayout) findViewById(R.id.progressBarHolder);
        progressBarHolder.setAnimation(inAnimation);

        super.onBackPressed();
    }

    /**
     * A failed request leaves the screen as it is and shows no message.
     */
    @Override
    public void onProfileCallbackFail(String message) {

    }

    @Override
    public void onProfilecallbackSuccess(String result) {
        try {
            JSONObject res = new JSONObject(result);
            Log.e("punpop_log", "getPersonalInfo response received");
            // getJSONObject throws when personalInfo or hospitalInfo is missing, which sends the
            // response to the catch and its closing dialog.
            JSONObject personalInfo = res.getJSONObject("personalInfo");
            JSONObject hospitalInfo = res.getJSONObject("hospitalInfo");
            // Missing name parts become empty text, so a missing first name still leaves a leading
            // space before the last name.
            String empName = personalInfo.optString("firstName") + " " + personalInfo.optString("lastName");
            String empIdCard = personalInfo.optString("ssoNum");
            String status = personalInfo.optString("activeStatusDesc");
            // optString returns the text "null" for a JSON null hospital name, which is shown as a
            // dash; a missing key shows as empty text.
            String hospitalName = "null".equals(hospitalInfo.optString("hospitalName")) ? "-" : hospitalInfo.optString("hospitalName");
            String date = personalInfo.optString("empRegisterDate");
            ((TextView) findViewById(R.id.nameText)).setText(empName);
            ((TextView) findViewById(R.id.idCardText)).setText(empIdCard);
            ((TextView) findViewById(R.id.statusText)).setText(status);
            ((TextView) findViewById(R.id.hospitalNameText)).setText(hospitalName);
            ((TextView) findViewById(R.id.dateText)).setText(date);
        } catch (Exception e) {
            Log.e("punpop_log", "getData " + e.toString());
            // The dialog's button calls onBackPressed, so any parsing failure ends with this
            // screen closed.
            new AlertDialog.Builder(ProfileActivity.this)
                    .setTitle(Html.fromHtml("<font>ปิดปรับปรุงระบบ</font>"))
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
}
