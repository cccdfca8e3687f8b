/*
 * Asks the user whether to rate the app, with yes, later and no buttons that each log an event and
 * then close the screen. The three choices differ only in what they record in the app's
 * RatingHelper. Yes marks the current version as rated, but only when the market screen was
 * actually started. No records a decline, and later records nothing, leaving the prompt's state
 * unchanged.
 */
package com.meldavik.golftimes.booking;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.dalredex.lib.app.RatingHelper;
import com.meldavik.golftimes.R;
import com.meldavik.golftimes.app.GolfTimesApp;
import com.meldavik.golftimes.app.Tracker;

public class RatingDialogActivity extends Activity {

    private static final String TAG = "RatingDialogActivity";

    private RatingHelper ratingHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Has to come before setContentView for the title bar to be removed.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.rating_dialog);

        GolfTimesApp app = (GolfTimesApp) getApplication();
        ratingHelper = app.getRatingHelper();

        findViewById(R.id.rateYesButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View target) {
                onRateYesClick(target);
            }
        });
        findViewById(R.id.rateLaterButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View target) {
                onRateLaterClick(target);
            }
        });
        findViewById(R.id.rateNoButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View target) {
                onRateNoClick(target);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        Tracker.trackScreen("RateAppPrompt");
    }

    public void onRateYesClick(View target) {
        trackRateAppEvent("Yes");
        // When startMarketActivity returns false, the version is not marked as rated, but the
        // screen still closes.
        if (ratingHelper.startMarketActivity(this)) {
            ratingHelper.setRatedCurrentVersion(true);
        }
        finish();
    }

    public void onRateLaterClick(View target) {
        trackRateAppEvent("Later");
        finish();
    }

    public void onRateNoClick(View target) {
        trackRateAppEvent("No");
        ratingHelper.setDeclinedToRate(true);
        finish();
    }

    /**
     * All three choices log under category RateAppPrompt and action Select, differing only by
     * label.
     */
    private void trackRateAppEvent(String label) {
        Tracker.trackEvent("RateAppPrompt", "Select", label);
    }

}
