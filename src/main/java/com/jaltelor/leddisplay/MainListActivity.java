/*
 * Only sets its layout; the screen's behaviour comes from what that layout holds, and the activity
 * keeps no state of its own.
 */
package com.jaltelor.leddisplay;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * The saved designs (MainListActivityFragment). With the extra TYPE 1 a pick chooses the design
 * shown on the phone and answers RESULT_OK.
 */
public class MainListActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_list);
    }
}
