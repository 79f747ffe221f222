/*
 * Handles results coming back to an activity and reports completion through a boolean callback,
 * and runs authorization, answering through a callback typed with JSONObject and String.
 */
package com.lt.plugin;

import android.os.Bundle;

import org.json.JSONObject;

public interface ActivityResultHandler {
    void onActivityResult(ActivityBase activity, Bundle extras, boolean forward, ArgumentCallback<Boolean> handleCompleted);
    void requestAuth(ActivityBase context, ResultCallback<JSONObject, String> authHandler);
}
