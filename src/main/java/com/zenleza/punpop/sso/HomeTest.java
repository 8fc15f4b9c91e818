/*
 * Home screen shown after sign-in: it displays the user's name, hospital, two running totals and
 * card expiry read from the shared Globals singleton, and routes taps to the other menu screens.
 * onCreate wires the click listeners, then shows a full-screen overlay and blocks touches before
 * setInfo fills the text views. setInfo lifts that block on both its success and failure paths.
 * Logout and the back key each go through a confirmation dialog first.
 */
package com.zenleza.punpop.sso;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenleza.punpop.sso.model.Globals;

import java.text.NumberFormat;
import java.util.Locale;

/**
 * Holds no state of its own beyond view references; all displayed data comes from Globals each
 * time setInfo runs.
 */
public class HomeTest extends AppCompatActivity {

    /**
     * Loading overlay; its visibility is paired with the window's FLAG_NOT_TOUCHABLE, so the two
     * must be set and cleared together or the screen stays frozen.
     */
    private RelativeLayout runView;
    TextView userNameText;
    TextView vendorNameText;
    TextView oldTotal;
    TextView denTalTotal;
    TextView cardEx;

    AlertDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        // Runs before any view lookup so the replaced default font is in place when the layout's
        // text is drawn.
        ReplaceFont.replaceDefaultFont(this, "DEFAULT", "prompt_regular.ttf");

        runView = findViewById(R.id.view_run);

        userNameText = findViewById(R.id.userNameText);
        vendorNameText = findViewById(R.id.vendorNameText);
        oldTotal = findViewById(R.id.oldTotal);
        denTalTotal = findViewById(R.id.denTalTotal);
        cardEx = findViewById(R.id.cardEx);

        // old menu
        ConstraintLayout oldBtn = findViewById(R.id.oldBtn);
        oldBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent nextPage = new Intent(HomeTest.this,OldMenuActivity.class);
                HomeTest.this.startActivity(nextPage);
            }
        });

        // old panel
        LinearLayout oldBox = findViewById(R.id.oldBox);
        // The panel and the button above both open the same menu screen, giving two tap targets
        // for one destination.
        oldBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent nextPage = new Intent(HomeTest.this,OldMenuActivity.class);
                HomeTest.this.startActivity(nextPage);
            }
        });

        // self menu
        ConstraintLayout selfBtn = findViewById(R.id.selfBtn);
        selfBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent nextPage = new Intent(HomeTest.this,SelfMenuActivity.class);
                HomeTest.this.startActivity(nextPage);
            }
        });

        // privilege menu
        ConstraintLayout privilegeBtn = findViewById(R.id.privilegeBtn);
        privilegeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent nextPage = new Intent(HomeTest.this,PrivilegeMenuActivity.class);
                HomeTest.this.startActivity(nextPage);
            }
        });

        // dental menu
        ConstraintLayout dentalBtn = findViewById(R.id.dentalBtn);
        dentalBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent nextPage = new Intent(HomeTest.this,DentalMenuActivity.class);
                HomeTest.this.startActivity(nextPage);
            }
        });

        // hospital menu
        ConstraintLayout hospitalBtn = findViewById(R.id.hospitalBtn);
        hospitalBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent nextPage = new Intent(HomeTest.this,HospitalMenuActivity.class);
                HomeTest.this.startActivity(nextPage);
            }
        });

        // news menu
        ConstraintLayout newsBtn = findViewById(R.id.newsBtn);
        newsBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent nextPage = new Intent(HomeTest.this,NewsMenuActivity.class);
                HomeTest.this.startActivity(nextPage);
            }
        });

        // profile
        ImageButton profileBtn = findViewById(R.id.profileBtn);
        profileBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent nextPage = new Intent(HomeTest.this,ProfileActivity.class);
                HomeTest.this.startActivity(nextPage);
            }
        });

        Button logoutBtn = findViewById(R.id.logoutBtn);
        logoutBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                confriemLogout();
            }
        });

        // Called from onCreate on the main thread, so this runs right away and the overlay and
        // touch block are in place before setInfo starts.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                runView.setVisibility(View.VISIBLE);
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                        WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            }
        });
        setInfo();
    }

    /**
     * Reads every displayed value from Globals; any exception from a getter or a view lookup lands
     * in the catch, which only unblocks the screen and leaves the remaining text views unchanged.
     */
    private void setInfo(){
        try {
            Globals g = Globals.getInstance();
            String accessToken = g.getAccessToken();
            String refreshToken = g.getRefresToken();
            // Passes the current tokens, this activity and the constant 3; the getters below read
            // Globals right after this call returns.
            g.getUserInfo(accessToken,refreshToken,this,3);

            userNameText.setText(g.getName());

            vendorNameText.setText("โรงพยาบาล"+g.getHospitalName());

            // A US currency format supplies grouping and two decimals; the dollar sign is then
            // stripped and a baht sign prefixed, so 1234.5 becomes "$1,234.50", then "1,234.50",
            // then "฿ 1,234.50".
            Locale locale = new Locale("EN", "US");
            NumberFormat formatRate = NumberFormat.getCurrencyInstance(locale);

            double tempOldTotal = g.getOldTotal();
            double tempDentalTotal = g.getDentalTotal();

            oldTotal.setText("฿ "+formatRate.format(tempOldTotal).replace("$",""));
            denTalTotal.setText("฿ "+formatRate.format(tempDentalTotal).replace("$",""));

            cardEx.setText("บัตรหมดอายุ : "+g.getCardEx());

            // This runs only when every step above finishes without throwing; the catch lifts the
            // overlay and touch block too.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    runView.setVisibility(View.GONE);
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                }
            });
        }catch (Exception ex){
            // Runs on the caller's thread without runOnUiThread, which works here because setInfo
            // is only called from onCreate on the main thread.
            runView.setVisibility(View.GONE);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        }
    }

    /**
     * Only shows the dialog; the stored credentials are cleared only if the positive button is
     * pressed, and the negative button simply dismisses it.
     */
    public void confriemLogout(){
        AlertDialog.Builder builder = new AlertDialog.Builder(HomeTest.this);
        builder.setTitle(Html.fromHtml("<font>ออกจากระบบ</font>"));
        builder.setMessage("คุณต้องการออกจากระบบ ใช่หรือไม่");
        builder.setNegativeButton(Html.fromHtml("<font>ยกเลิก</font>"), null);
        builder.setPositiveButton(Html.fromHtml("<font>ใช่</font>"), new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
                // Overwrites the four saved login keys with empty strings rather than removing
                // them, so anything reading them afterwards gets an empty value instead of its
                // default.
                SharedPreferences.Editor editor = getSharedPreferences("SSO", Context.MODE_PRIVATE).edit();
                editor.putString("User", "");
                editor.putString("Password", "");
                editor.putString("access_token", "");
                editor.putString("refresh_token", "");
                // commit writes synchronously before the login screen starts, so that screen reads
                // the cleared values; its boolean result is ignored.
                editor.commit();

                Intent nextPage = new Intent(HomeTest.this,LoginActivity.class);
                HomeTest.this.startActivity(nextPage);
                // Finishing this activity removes it from the back stack, so pressing back on the
                // login screen does not return here.
                HomeTest.this.finish();
            }
        });
        builder.create().show();
    }

    /**
     * Replaces the default back behaviour with a confirmation; super is never called, so
     * cancelling leaves the activity open.
     */
    @Override
    public void onBackPressed() {
        AlertDialog.Builder builder = new AlertDialog.Builder(HomeTest.this);
        builder.setTitle(Html.fromHtml("<font>ปิดโปรแกรม</font>"));
        builder.setMessage("คุณต้องการออกจากโปรแกรม ใช่หรือไม่");
        builder.setNegativeButton(Html.fromHtml("<font>ยกเลิก</font>"), null);
        builder.setPositiveButton(Html.fromHtml("<font>ใช่</font>"), new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
                // Sends the user to the device home screen instead of only closing this activity,
                // so the app goes to the background.
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_HOME);
                // NEW_TASK lets the launcher intent start outside this app's task.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                HomeTest.this.startActivity(intent);
                HomeTest.this.finish();
            }
        });
        builder.create().show();
    }
}
