/*
 * Plugin marker interface declaring no members beyond those of PluginFlag.
 */
package com.lt.plugin;

public interface IAudioPlayer extends PluginFlag{
}
