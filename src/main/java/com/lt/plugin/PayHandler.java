package com.lt.plugin;

import org.json.JSONObject;

/**
 * Payment results arrive through the callback; pay itself returns nothing.
 */
public interface PayHandler {
    /**
     * 支付功能实现方法
     *
     * @param args           支付参数
     * @param asyncHandler   支付结果回调
     * @param handlerContext 当前Activity上下文
     */
    void pay(JSONObject args, ActivityBase handlerContext, PluginCallback asyncHandler);
}
