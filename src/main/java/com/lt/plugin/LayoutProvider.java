/*
 * Supplies a style resource id for a context and applies layout to an activity.
 */
package com.lt.plugin;

import android.content.Context;

public interface LayoutProvider {
    int getStyle(Context context);
    void apply(ActivityBase handlerContext);
}
