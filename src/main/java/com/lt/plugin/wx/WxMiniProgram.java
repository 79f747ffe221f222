package com.lt.plugin.wx;

/**
 * Handed to plugins outside this project; it carries nothing here.
 */
public class WxMiniProgram {
}
