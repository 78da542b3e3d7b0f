package com.ck.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.ck.sdk.interfaces.CKSDKListener;
import com.ck.sdk.interfaces.ExitIAPListener;

import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.StandInServers;

/**
 * The example: the game's part, under Robolectric, against the stand-ins. Run it with mvn test -Dtest=ExampleGame.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleGame implements CKSDKListener, ExitIAPListener {

    public void onInitResult(InitResult result) {
        System.out.println("init: done");
    }

    public void onResult(int code, String msg) {
        System.out.println("result: " + code + " " + msg);
    }

    public void onPayResult(PayResult result) {
        System.out.println("paid: " + result.getProductID() + " " + result.getProductName());
    }

    public void onFinish() {
        System.out.println("exit: finish");
    }

    public void onCancle() {
        System.out.println("exit: cancel");
    }

    @Test
    public void play() throws Exception {
        StandInServers.start();
        try {
            // A created Robolectric activity, since the SDK takes its context and system services
            // from one.
            Activity activity = Robolectric.buildActivity(Activity.class).create().get();
            HashMap<String, String> settings = new HashMap<>();
            settings.put("appName", "Example Game");
            // GameType 0 makes the order id locally; with "1" it comes from the CK order server,
            // as QihooSDKTest shows.
            settings.put("GameType", "0");
            settings.put("CKAppID", "2077");
            // Listener set before init, so the init result is not dropped.
            CKSDK.getInstance().setSDKListener(this);
            CKSDK.getInstance().init(activity, new SDKParams(settings));

            CKSDK.getInstance().getUser().login();
            // Login finishes asynchronously. This pumps the main looper and sleeps, up to 400 × 25
            // ms = 10 s, until QihooSDK reports a login.
            for (int i = 0; i < 400 && !QihooSDK.getInstance().isLogined(); i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(25);
            }
            System.out.println("login: user " + CKSDK.getInstance().getSDKUserID());

            PayParams gems = new PayParams();
            gems.setProductId("1001");
            gems.setProductName("100 Gems");
            // 600 fen; with no paid answer set, this prints a code 11 failure, not a paid line.
            gems.setPrice(600);
            QihooSDK.getInstance().pay(activity, gems);

            CKSDK.getInstance().getUser().exit(this);
            CKSDK.getInstance().onDestroy();
        } finally {
            StandInServers.stop();
        }
    }
}
