/*
 * Callback base whose onResult does nothing until a subclass overrides it.
 */
package com.lt.plugin;

public abstract class PluginCallback {
    public ArgumentCallback<String> callback;
    public void onResult(int errorCode, String result, boolean keep) {}
}
