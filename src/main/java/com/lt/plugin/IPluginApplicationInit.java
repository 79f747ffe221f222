/*
 * Plugin hook that receives the Application for application-level initialisation.
 */
package com.lt.plugin;

import android.app.Application;

public interface IPluginApplicationInit extends PluginFlag {
    void initApplication(Application application);
}
