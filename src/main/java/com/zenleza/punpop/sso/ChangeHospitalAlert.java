/*
 * Shows a change-of-hospital summary: the ID card number, name and new hospital are read from the
 * shared Globals singleton and written into three text views, each after a Thai label prefix. A
 * value not yet set in Globals shows up as the text null, because Java string concatenation turns
 * null into that word. The close button, the back button and the system back key all take the same
 * path. A progress overlay becomes visible and Home is started. A background thread then waits
 * three seconds and posts a UI-thread task that hides the overlay again.
 */
package com.zenleza.punpop.sso;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zenleza.punpop.sso.model.Globals;

public class ChangeHospitalAlert extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.change_hospital_alert_layout);

        ReplaceFont.replaceDefaultFont(this, "DEFAULT", "prompt_regular.ttf");

        AlphaAnimation inAnima = new AlphaAnimation(0.0f, 0.0f);
        AlphaAnimation outAnima = new AlphaAnimation(1.0f, 0.0f);
        outAnima.setDuration(200);
        // Declared final so the anonymous click listeners and threads below can capture it; every
        // handler in this method shows and hides this same overlay view.
        final FrameLayout progressBarHolder = (FrameLayout) findViewById(R.id.progressBarHolder);
        progressBarHolder.setAnimation(inAnima);

        Globals global = Globals.getInstance();
        String idCard = global.getIdCard();
        String name = global.getName();
        String changeHospital = global.getChangeHospital();

        TextView idCardText = (TextView) findViewById(R.id.idCardText);
        idCardText.setText("เลขบัตรประจำตัว : "+idCard);

        TextView nameText= (TextView) findViewById(R.id.nameText);
        nameText.setText("ชื่อ-นามสกุล : "+name);

        TextView hospitalText = (TextView) findViewById(R.id.hospitalText);
        hospitalText.setText("โรงพยาบาล : "+changeHospital);

        Button closeBtn = (Button) findViewById(R.id.closeBtn);
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The overlay is made visible before Home is started, so it covers this screen
                // while the switch takes place.
                progressBarHolder.setVisibility(View.VISIBLE);

                Intent intent = new Intent(ChangeHospitalAlert.this, Home.class);
                startActivity(intent);
                // The three-second wait runs on a separate thread so the UI thread keeps drawing.
                // Views may only be changed on the UI thread, so hiding the overlay is posted back
                // through runOnUiThread.
                Thread t = new Thread() {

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
                            // If the thread is interrupted during the sleep, the hide step is
                            // skipped and the overlay stays visible.
                            e.printStackTrace();
                        }
                    }
                };
                t.start();
            }
        });

        // Does exactly what the close button does: show the overlay, open Home, hide the overlay
        // after three seconds.
        Button backBtn = (Button) findViewById(R.id.backBtn);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                progressBarHolder.setVisibility(View.VISIBLE);

                Intent intent = new Intent(ChangeHospitalAlert.this, Home.class);
                startActivity(intent);
                Thread t = new Thread() {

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
                t.start();
            }
        });

    }

    /**
     * super.onBackPressed() is not called, so the back key does not finish this activity. Like the
     * buttons, it shows the overlay, opens Home and hides the overlay after three seconds.
     */
    @Override
    public void onBackPressed() {
        AlphaAnimation inAnima = new AlphaAnimation(0.0f, 0.0f);
        AlphaAnimation outAnima = new AlphaAnimation(1.0f, 0.0f);
        outAnima.setDuration(200);
        final FrameLayout progressBarHolder = (FrameLayout) findViewById(R.id.progressBarHolder);
        progressBarHolder.setAnimation(inAnima);

        progressBarHolder.setVisibility(View.VISIBLE);

        Intent intent = new Intent(ChangeHospitalAlert.this, Home.class);
        startActivity(intent);
        Thread t = new Thread() {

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
        t.start();
    }

}
