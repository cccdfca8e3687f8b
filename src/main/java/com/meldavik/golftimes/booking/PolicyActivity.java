/*
 * Displays the policy text passed in under EXTRA_POLICY and reports the screen to Tracker each
 * time it resumes.
 */
package com.meldavik.golftimes.booking;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.meldavik.golftimes.R;
import com.meldavik.golftimes.app.Tracker;

public class PolicyActivity extends Activity {

    public static final String EXTRA_POLICY = "policy";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.policy);

        // A missing extra yields null, which leaves the TextView showing no text.
        String policy = getIntent().getStringExtra(EXTRA_POLICY);
        ((TextView) findViewById(R.id.policy)).setText(policy);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Tracker.trackScreen("TeeTimePolicy");
    }

}
