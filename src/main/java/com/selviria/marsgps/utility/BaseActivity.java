package com.selviria.marsgps.utility;

import android.support.v7.app.AppCompatActivity;

/**
 * Base of the screens with the shared toolbar: its up arrow takes the user back.
 */
public class BaseActivity extends AppCompatActivity {

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }
}
