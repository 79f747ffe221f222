/*
 * Receives, for a request id, the list of permissions that were denied.
 */
package com.lt.plugin;

import java.util.List;

public interface PermissionHandler {
    void onPermissions(ActivityBase context, String id, List<String> denied);
}
