/*
 * Plugin hook that receives a Context to initialise itself.
 */
package com.lt.plugin;

import android.content.Context;

public interface IPluginInit extends PluginFlag {
    void init(Context context);
}
