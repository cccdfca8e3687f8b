package com.dalredex.lib.app;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.util.Log;

import java.util.Date;

public class RatingHelper {
    private static final String TAG = "RatingHelper";

    private static final String MARKET_BASE_URL = "market://details?id=";
    private static final String PREFERENCES_FILE_NAME = "rating_preferences";

    // Preference keys
    /**
     * Stored together in one preferences file; the presence of CURRENT_VERSION tells loadSettings
     * whether anything was saved.
     */
    private static final String PREF_FIRST_LAUNCH_DATE = "FIRST_LAUNCH_DATE";
    private static final String PREF_LAUNCH_COUNT = "LAUNCH_COUNT";
    private static final String PREF_CURRENT_VERSION = "CURRENT_VERSION";
    private static final String PREF_RATED_CURRENT_VERSION = "RATED_CURRENT_VERSION";
    private static final String PREF_DECLINED_TO_RATE = "DECLINED_TO_RATE";

    private Context appContext;
    private Date firstLaunchDate;
    private int launchCount;
    /**
     * Stays 0 when nothing was saved, so the first incrementLaunchCount takes the new-version
     * branch and starts launchCount at 1.
     */
    private int currentVersion;
    private boolean ratedCurrentVersion;
    private boolean declinedToRate;

    /**
     * With a threshold of 1, the first counted launch of a version already qualifies, unless the
     * user declined or rated.
     */
    private static final int LAUNCHES_UNTIL_PROMPT = 1;

    public RatingHelper(Context appContext) {
        this.appContext = appContext;
        loadSettings();
    }

    /**
     * Starts the market activity for this app.
     *
     * @return True if the the market activity was started.
     */
    public boolean startMarketActivity(Context activityContext) {
        boolean success;
        try {
            String marketUrl = MARKET_BASE_URL + appContext.getPackageName();
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(marketUrl));
            activityContext.startActivity(intent);

            success = true;

        } catch(Exception e) {
            // Any failure, such as no activity able to handle the market URL, is logged and
            // reported as false rather than thrown.
            success = false;
            Log.w(TAG, "Failed to start market activity", e);
        }

        return success;
    }

    /**
     * Checks whether to prompt for rating on this launch.
     *
     * @return True if the user should be prompted to rate the app on this launch.
     */
    public boolean promptOnThisLaunch() {
        // Every call counts as a launch and is saved, so call this once per launch.
        incrementLaunchCount();
        return (launchCount >= LAUNCHES_UNTIL_PROMPT)
                && !declinedToRate
                && !ratedCurrentVersion;
    }

    /**
     * Sets whether user rated the current version of the app.
     *
     * @param value True if the user rated the current app.
     */
     public void setRatedCurrentVersion(boolean value) {
        ratedCurrentVersion = value;
        saveSettings();
    }

    /**
     * Sets whether user declined to rate the current version of the app.
     *
     * @param value True if the user decline to rate the current app.
     */
     public void setDeclinedToRate(boolean value) {
        declinedToRate = value;
        saveSettings();
     }

    /**
     * Increments the launch count for the current app version.
     *
     * If the app is launched for a different version, then reset the
     * launch date, rated, and decline flags and set launch count
     * to 1.
     */
    public void incrementLaunchCount() {
        int versionCode;

        try {
            PackageInfo pi = appContext.getPackageManager().getPackageInfo(
                    appContext.getPackageName(), 0);
            versionCode = pi.versionCode;

        } catch(Exception e) {
            // -1 stands for an unknown version when the lookup fails and is stored like a real
            // version code.
            versionCode = -1;
            Log.w(TAG, "Failed to retrieve version code", e);
        }

        // Initialize current version
        if(currentVersion == -1) {
            currentVersion = versionCode;
        }

        if(currentVersion == versionCode) {
            if(firstLaunchDate == null) {
                firstLaunchDate = new Date();
            }

            launchCount++;

        } else {    // Reset everything for new version
            currentVersion = versionCode;
            firstLaunchDate = new Date();
            launchCount = 1;
            ratedCurrentVersion = false;
            declinedToRate = false;
        }

        saveSettings();
    }

    /** Load app rating settings. */
    private void loadSettings() {
        SharedPreferences pref = appContext.getSharedPreferences(
                PREFERENCES_FILE_NAME, Context.MODE_PRIVATE);

        if(pref.contains(PREF_CURRENT_VERSION)) {
            // -1 marks "no first launch date", matching the value saveSettings writes for a null
            // date.
            long firstLaunchMillis = pref.getLong(PREF_FIRST_LAUNCH_DATE, -1);
            if(firstLaunchMillis != -1) {
                firstLaunchDate = new Date(firstLaunchMillis);
            }

            launchCount = pref.getInt(PREF_LAUNCH_COUNT, 0);
            currentVersion = pref.getInt(PREF_CURRENT_VERSION, 0);
            ratedCurrentVersion = pref.getBoolean(PREF_RATED_CURRENT_VERSION, false);
            declinedToRate = pref.getBoolean(PREF_DECLINED_TO_RATE, false);
        }
    }

    /** Save app rating settings. */
    private void saveSettings() {
        SharedPreferences pref = appContext.getSharedPreferences(
                PREFERENCES_FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();

        long firstLaunch = (firstLaunchDate != null) ? firstLaunchDate.getTime() : -1;
        editor.putLong(PREF_FIRST_LAUNCH_DATE, firstLaunch);

        editor.putInt(PREF_LAUNCH_COUNT, launchCount);
        editor.putInt(PREF_CURRENT_VERSION, currentVersion);
        editor.putBoolean(PREF_RATED_CURRENT_VERSION, ratedCurrentVersion);
        editor.putBoolean(PREF_DECLINED_TO_RATE, declinedToRate);
        // commit() writes synchronously, so the state is on disk before the caller goes on.
        editor.commit();
    }
}
