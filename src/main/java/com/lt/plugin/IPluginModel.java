/*
 * Empty interface that, unlike the plugin contracts here, does not extend PluginFlag.
 */
package com.lt.plugin;

public interface IPluginModel {
}
