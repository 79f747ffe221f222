package com.igexin.sdk.message;

/**
 * Stand-in for the push SDK's command result, which no registry serves: the app only receives it.
 */
public class GTCmdMessage {
}
