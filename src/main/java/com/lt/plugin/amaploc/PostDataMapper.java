package com.lt.plugin.amaploc;

import com.google.gson.reflect.TypeToken;

import java.util.Map;

/**
 * The type that AmapLoc reads a result's JSON into before it POSTs it: a map of its fields.
 */
public class PostDataMapper extends TypeToken<Map<String, Object>> {
    public PostDataMapper(AmapLoc plugin) {
    }
}
