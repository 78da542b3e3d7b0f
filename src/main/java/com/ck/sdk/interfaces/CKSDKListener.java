/*
 * Game callbacks that CKSDK forwards to; onResult pairs a code with a message, e.g. 11 for a
 * failed order.
 */
package com.ck.sdk.interfaces;

import com.ck.sdk.InitResult;
import com.ck.sdk.PayResult;

/**
 * 游戏实现此接口，接收 SDK 的初始化、登录、支付等结果
 */
public interface CKSDKListener {

    void onInitResult(InitResult result);

    void onResult(int code, String msg);

    void onPayResult(PayResult result);
}
