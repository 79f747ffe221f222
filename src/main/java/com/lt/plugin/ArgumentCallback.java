/*
 * Single-method callback that hands one typed value to the receiver.
 */
package com.lt.plugin;

public interface ArgumentCallback<TArgument> {
    void accept(TArgument arg);
}
