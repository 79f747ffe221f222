/*
 * Declares no methods, so implementing it adds only the type, no behavior.
 */
package com.lt.plugin;

public interface PluginTag {
}
