/*
 * Action handler contract: canHandle tests an action string, and handleAction receives it with
 * URL, content and a finish flag.
 */
package com.lt.plugin;

import android.content.Context;

public interface PluginActionHandler {

    boolean canHandle(Context context, String action);

    boolean handleAction(Context context, String action, String url, String content, boolean shouldFinish);
}
