/*
 * Shows splash_layout, then posts a delayed Runnable to a Handler on the main looper. After 2000
 * ms it starts LoginActivity and finishes itself.
 */
package com.zenleza.punpop.sso;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;

/**
 * Launcher: shows the splash screen for two seconds, then opens LoginActivity.
 */
public class splashActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash_layout);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(splashActivity.this, LoginActivity.class);
                startActivity(intent);
                // Finishing removes the splash from the back stack, so Back on the login screen
                // does not return here.
                finish();
            }
        }, 2000);
    }
}
