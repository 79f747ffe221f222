/*
 * Wraps a view, exposed by getView, that follows its host's lifecycle and configuration changes
 * through the matching callbacks.
 */
package com.lt.plugin;

import android.content.res.Configuration;
import android.view.View;

public interface PluginView {
    void onStart();
    void onPause();
    void onStop();
    void onDestroy();
    View getView();
    void onResume();
    void onConfigurationChanged(Configuration newConfig);
}
