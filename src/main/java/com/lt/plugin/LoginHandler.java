/*
 * Login hook taking credentials, code, ID card and face data, and answering through a string
 * callback.
 */
package com.lt.plugin;

public interface LoginHandler {
    void login(ActivityBase activity, String userName, String password, String code, String idCard, String face, ArgumentCallback<String> handler);
}
