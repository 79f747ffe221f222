/*
 * Empty base class with no members; RequestOptions extends it.
 */
package com.lt.plugin;

public class PluginModelBase {
}
