/*
 * Wraps FlurryAgent behind static methods for sessions, user attributes and events. The static app
 * key is shared by every session start, so setAppKey must run before the first onActivityStart.
 * Error events get a parameter map filled by addErrorParams with the error's class name, its error
 * code for a GolfServiceException, and a message capped in length.
 */
package com.dalredex.lib.app;

import android.content.Context;

import com.flurry.android.FlurryAgent;
import com.dalredex.lib.engine.GolfServiceException;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class Tracker {
    private static final String PARAM_ACTION = "Action";
    private static final String PARAM_ERROR_CLASS = "Class";
    private static final String PARAM_ERROR_CODE = "Code";
    private static final String PARAM_ERROR_MESSAGE = "Message";

    private static final int MAX_VALUE_LENGTH = 255;

    private static String appKey;

    public static void setAppKey(String key) {
        appKey = key;
    }

    public static void setAge(int age) {
        FlurryAgent.setAge(age);
    }

    public static void setGender(boolean female) {
        // A female user is sent as 0 and any other as 1.
        FlurryAgent.setGender(female ? (byte) 0 : (byte) 1);
    }

    public static void onActivityStart(Context activityContext) {
        onActivityStart(activityContext, null);
    }

    public static void onActivityStart(Context activityContext, String eventName) {
        FlurryAgent.onStartSession(activityContext, appKey);

        // A null or empty event name starts the session without logging an event.
        if(eventName != null && eventName.length() > 0) {
            trackEvent(eventName);
        }
    }

    public static void onActivityStop(Context activityContext) {
        FlurryAgent.onEndSession(activityContext);
    }

    public static void trackEvent(String eventName) {
        FlurryAgent.onEvent(eventName);
    }

    public static void trackEvent(String eventName, Map<String, String> params) {
        FlurryAgent.onEvent(eventName, params);
    }

    public static void trackEvent(String eventName, String paramName, String paramValue) {
        // The single pair is wrapped in an immutable one-entry map, so callers cannot add more
        // parameters to it.
        trackEvent(eventName, Collections.singletonMap(paramName, paramValue));
    }

    public static void trackError(String eventName, Throwable error) {
        HashMap<String, String> params = null;

        // With a null error the map stays null and the event is sent without parameters.
        if(error != null) {
            params = new HashMap<String, String>(3);
            addErrorParams(params, error);
        }

        trackEvent(eventName, params);
    }

    public static void trackOtherError(String action, String message) {
        HashMap<String, String> params = new HashMap<String, String>(2);
        params.put(PARAM_ACTION, action);
        params.put(PARAM_ERROR_MESSAGE, message);
        trackEvent("ErrorOther", params);
    }

    public static void trackOtherError(String action, Throwable error) {
        HashMap<String, String> params = new HashMap<String, String>(4);
        params.put(PARAM_ACTION, action);
        // If the error is null, only the Action entry is sent.
        addErrorParams(params, error);
        trackEvent("ErrorOther", params);
    }

    private static void addErrorParams(HashMap<String, String> params, Throwable error) {
        if(error != null) {
            params.put(PARAM_ERROR_CLASS, error.getClass().getName());

            if(error instanceof GolfServiceException) {
                GolfServiceException serviceError = (GolfServiceException)error;
                // Only service errors carry a code; it is sent as the enum constant's name.
                params.put(PARAM_ERROR_CODE, serviceError.getErrorCode().name());
            }
            String errorMessage = error.getMessage();

            // A 300-character message keeps only its first 255 characters; a null message is
            // stored as null.
            if(errorMessage != null && errorMessage.length() > MAX_VALUE_LENGTH) {
                errorMessage = errorMessage.substring(0, MAX_VALUE_LENGTH);
            }

            params.put(PARAM_ERROR_MESSAGE, errorMessage);
        }
    }

    /**
     * Encodes a flag as "1" for true and "0" for false.
     */
    public static String toParamString(boolean b) {
        return b ? "1" : "0";
    }
}
