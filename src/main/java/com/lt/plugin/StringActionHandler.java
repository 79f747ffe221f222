/*
 * Acts on a single string value with a context; the action is left to implementers.
 */
package com.lt.plugin;

import android.content.Context;

public interface StringActionHandler {
    void handle(Context context, String value);
}
