/*
 * Plugin hook that receives a WebConfig to set up a web view.
 */
package com.lt.plugin;

import webview.WebConfig;

public interface IPluginWebView extends PluginFlag {
    void initWebView(WebConfig config);
}
