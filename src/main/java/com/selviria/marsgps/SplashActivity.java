/*
 * Shows a full-screen splash without a title, and a background thread opens LoginActivity after
 * 3000 ms. Leaving the screen finishes it, and onDestroy interrupts the thread, so an early exit
 * ends the sleep with an InterruptedException and the login screen is not started.
 */
package com.selviria.marsgps;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Window;
import android.view.WindowManager;

import com.selviria.marsgps.utility.ContextLang;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class SplashActivity extends AppCompatActivity {
    private Thread thread;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Window features have to be requested before setContentView; calling this later throws.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_splash);

        thread = new Thread() {
            @Override
            public void run() {
                try {
                    sleep(3000);
                    Intent intent = new Intent(SplashActivity.this,
                            LoginActivity.class);
                    startActivity(intent);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        };
        thread.start();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(ContextLang.wrap(newBase)));

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Finishing on pause keeps the splash off the back stack once the login screen covers it.
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Interrupting a sleeping thread throws InterruptedException, which skips the
        // startActivity call.
        thread.interrupt();
    }
}
