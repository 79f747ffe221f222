package com.lt.plugin;

/**
 * Two-value callback; a lambda can implement it.
 */
public interface ResultCallback<T1, T2> {
    void onResult(T1 first, T2 second);
}
