/*
 * Plugin contract for a scan taking JSON parameters, an activity and a callback.
 */
package com.lt.plugin;

import org.json.JSONObject;

public interface IBle extends PluginFlag{
    void scan(JSONObject param, ActivityBase activity, PluginCallback callback);
}
