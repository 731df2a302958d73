/*
 * Activity that only shows the activity_theend layout and has no other behaviour.
 */
package com.dorvania.app;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.dorvania.yubl.R;

public class TheEndActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_theend);
    }
}
