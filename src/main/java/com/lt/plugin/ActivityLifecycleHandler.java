/*
 * Lets a plugin follow an activity's create, start, resume, pause and destroy steps, receiving the
 * activity each time.
 */
package com.lt.plugin;

public interface ActivityLifecycleHandler {
    void onCreate(ActivityBase activity);
    void onStart(ActivityBase activity);
    void onResume(ActivityBase activity);
    void onPause(ActivityBase activity);
    void onDestroy(ActivityBase activity);
}
