/*
 * Plugin hook that receives a context and a RequestOptions bundle. The bundle holds display
 * settings (size, title, type, visible and enabled flags) plus a list of named value entries, and
 * the implementer decides what to do with them.
 */
package com.lt.plugin;

import android.content.Context;

import java.util.List;

public interface DataRequestHandler {
    void handle(Context context, RequestOptions args);

    class RequestOptions extends PluginModelBase {
        public boolean visible;
        public List<RequestEntry> items;
        public boolean enabled;
        public int height;
        public int width;
        public String title;
        public int type;
    }

    class RequestEntry {
        public String value;
        public String name;
    }
}
