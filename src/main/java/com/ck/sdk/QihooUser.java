/*
 * Maps the CK user calls onto the shared QihooSDK instance. The constructor initializes that SDK
 * with the CK params, so exit and login are handled by a prepared instance.
 */
package com.ck.sdk;

import android.app.Activity;

import com.ck.sdk.interfaces.ExitIAPListener;

public class QihooUser extends CKUserAdapter {
    private Activity context;

    public QihooUser(Activity context) {
        this.context = context;
        QihooSDK.getInstance().initSDK(this.context, CKSDK.getInstance().getSDKParams());
    }

    @Override
    public void exit(final ExitIAPListener exitIAPListener) {
        QihooSDK.getInstance().exit(this.context, exitIAPListener);
    }

    @Override
    public void login() {
        QihooSDK.getInstance().login(this.context);
    }
}
