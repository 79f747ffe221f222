/*
 * Decides whether an implementer can handle the given activity.
 */
package com.lt.plugin;

public interface ActivityPredicate {
    boolean canHandle(ActivityBase context);
}
