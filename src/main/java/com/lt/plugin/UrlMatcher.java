/*
 * Tests whether a URL applies to this implementer, given a context.
 */
package com.lt.plugin;

import android.content.Context;

public interface UrlMatcher {
    boolean matches(Context context, String url);
}
