/*
 * Lifecycle hook that CKSDK.onDestroy forwards to; the default does nothing.
 */
package com.ck.sdk;

/**
 * 游戏 Activity 生命周期的回调，渠道按需重写
 */
public class ActivityCallbackAdapter {

    public void onDestroy() {
    }
}
