/*
 * Displays the activity_test layout and does no further setup.
 */
package com.selviria.marsgps;

import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v7.app.AppCompatActivity;

import net.cachapa.expandablelayout.ExpandableLayout;

public class TestActivity extends AppCompatActivity {

    private ExpandableLayout expandable_layout;
    private ConstraintLayout mButton23;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test);

    }
}
