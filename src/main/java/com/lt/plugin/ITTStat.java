/*
 * Plugin hook that receives a Context for initialisation.
 */
package com.lt.plugin;

import android.content.Context;

public interface ITTStat extends PluginFlag {
    void init(Context context);
}
