/*
 * Base for plugins that push events to one registered callback. setListener stores the callback,
 * the two callback methods send JSON with an action plus a message or data under the given id, and
 * removeListener clears it. Events sent while no listener is stored are dropped. The protected
 * helpers answer a single request with code 1 and a message.
 */
package com.lt.plugin;

import org.json.JSONObject;

public abstract class PluginBridge {
    private PluginCallback listener;

    public void removeListener(final JSONObject args, ActivityBase context, final PluginCallback asyncHandler) {
        // Later events are dropped until setListener is called again.
        listener = null;
        PluginResponder.respond(0, "", asyncHandler);
    }


    public void setListener(JSONObject args, ActivityBase activity, final PluginCallback asyncHandler) {
        listener = asyncHandler;
        // Unlike the other answers here, this one is sent with keep set to true.
        PluginResponder.respondKeep(0, "", asyncHandler, true);
    }

    protected void failWithMessage(String message, PluginCallback handler) {
        PluginResponder.respond(1, message, handler);
    }

    protected void failWithDefault(PluginCallback handler) {
        // Answers code 0 with null data: the call was taken and has nothing to return.
        PluginResponder.respondData(null, handler);
    }

    protected void failMissingParams(PluginCallback handler) {
        PluginResponder.respond(1, "参数不足", handler);
    }

    public void callbackActionMessage(String id, String action, String message) {
        if (listener != null) {
            String result = AppLauncher.jsonBuilder(2)
                    .put("action", action)
                    .put("message", message)
                    .build();
            PluginResponder.respondEvent(id, result, listener);
        }
    }

    public void callbackWithData(String id, String action, Object data) {
        if (listener != null) {
            String result = AppLauncher.jsonBuilder(2)
                    .put("action", action)
                    .put("data", data)
                    .build();
            PluginResponder.respondEvent(id, result, listener);
        }
    }
}
