/*
 * Contract for a channel user plugin: login, and exit reported through ExitIAPListener.
 */
package com.ck.sdk;

import com.ck.sdk.interfaces.ExitIAPListener;

/**
 * 渠道的用户插件
 */
public abstract class CKUserAdapter {

    public abstract void login();

    public abstract void exit(ExitIAPListener exitIAPListener);
}
