/*
 * Abstract base giving empty bodies for both initialisation hooks, so a subclass overrides only
 * the one it needs.
 */
package com.lt.plugin;

import android.app.Application;
import android.content.Context;

public abstract class PluginApplicationInit implements IPluginApplicationInit {

    public void initWithContext(Application application, Context pluginConfigContext) {

    }

    @Override
    public void initApplication(Application application) {

    }
}
