/*
 * Process-wide singleton that holds the game's activity, its SDKParams and the channel user
 * plugin, and relays every result to the one CKSDKListener. init must run before getUser,
 * getContext or getCKAppID, which otherwise return null or throw on the null params. The listener
 * may be set before or after init, but results that arrive while it is null are dropped. onDestroy
 * goes only to the ActivityCallbackAdapter registered last, if any.
 */
package com.ck.sdk;

import android.app.Activity;
import android.content.Context;

import com.ck.sdk.interfaces.CKSDKListener;

/**
 * CK SDK 入口：游戏调用 init 启动渠道插件，并通过 CKSDKListener 得到所有结果
 */
public class CKSDK {

    private static CKSDK instance;

    /**
     * An Activity, though getContext hands it out as a plain Context.
     */
    private Activity context;
    private SDKParams sdkParams;
    private CKUserAdapter user;
    private CKSDKListener listener;
    private ActivityCallbackAdapter activityCallback;
    /**
     * null until setSDKUserID is called.
     */
    private String sdkUserID;

    private CKSDK() {
    }

    public static CKSDK getInstance() {
        if (instance == null) {
            instance = new CKSDK();
        }
        return instance;
    }

    public void init(Activity context, SDKParams sdkParams) {
        this.context = context;
        this.sdkParams = sdkParams;
        // Each init replaces the user plugin with a new QihooUser built on this activity.
        this.user = new QihooUser(context);
    }

    public CKUserAdapter getUser() {
        return user;
    }

    public void setSDKListener(CKSDKListener listener) {
        this.listener = listener;
    }

    public SDKParams getSDKParams() {
        return sdkParams;
    }

    public int getCKAppID() {
        // A missing CKAppID gives 0 through SDKParams.getInt; before init this throws
        // NullPointerException on the null sdkParams.
        return sdkParams.getInt("CKAppID");
    }

    public String getSDKUserID() {
        return sdkUserID;
    }

    public void setSDKUserID(String sdkUserID) {
        this.sdkUserID = sdkUserID;
    }

    public Context getContext() {
        return context;
    }

    public void setActivityCallback(ActivityCallbackAdapter activityCallback) {
        this.activityCallback = activityCallback;
    }

    public void onDestroy() {
        if (activityCallback != null) {
            activityCallback.onDestroy();
        }
    }

    public void onInitResult(InitResult result) {
        if (listener != null) {
            listener.onInitResult(result);
        }
    }

    public void onResult(int code, String msg) {
        if (listener != null) {
            listener.onResult(code, msg);
        }
    }

    public void onPayResult(PayResult result) {
        if (listener != null) {
            listener.onPayResult(result);
        }
    }
}
