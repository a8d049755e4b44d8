/*
 * Shows a launch screen with two buttons and starts the matching test activity on a click: one
 * button opens SkyDanceTestActivity, the other SingleColorTestActivity. The activity itself is the
 * click listener for both buttons.
 */
package com.brabetra.socketservice.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.brabetra.socketservice.R;

public class LaunchMainActivity extends Activity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_launch);
        findViewById(R.id.btn_SkyDance).setOnClickListener(this);
        findViewById(R.id.btn_single_color).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Stays null for any view id other than the two buttons, so the check below then starts
        // nothing.
        Intent intent = null;
        if (id == R.id.btn_SkyDance) {
            intent = new Intent(this, SkyDanceTestActivity.class);
        }
        if (id == R.id.btn_single_color) {
            intent = new Intent(this, SingleColorTestActivity.class);
        }
        if (intent != null) {
            startActivity(intent);
        }
    }
}
