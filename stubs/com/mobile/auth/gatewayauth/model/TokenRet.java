package com.mobile.auth.gatewayauth.model;

import org.json.JSONObject;

/**
 * Stand-in for the carrier sign-in SDK's result, which no registry serves: the code of a result
 * JSON such as {"code":"600000", ...}.
 */
public class TokenRet {
    private String code;

    /**
     * The result of that JSON; null when it is not a JSON object with a code.
     */
    public static TokenRet fromJson(String json) {
        try {
            TokenRet ret = new TokenRet();
            ret.code = new JSONObject(json).getString("code");
            return ret;
        } catch (Exception e) {
            return null;
        }
    }

    public String getCode() {
        return code;
    }
}
