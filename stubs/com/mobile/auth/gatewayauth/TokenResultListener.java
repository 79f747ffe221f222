package com.mobile.auth.gatewayauth;

/**
 * Stand-in for the carrier sign-in SDK's listener, which no registry serves: the helper answers
 * every request through it with a result JSON.
 */
public interface TokenResultListener {
    void onTokenSuccess(String ret);

    void onTokenFailed(String ret);
}
