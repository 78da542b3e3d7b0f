package com.ck.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.ck.sdk.interfaces.CKSDKListener;
import com.ck.sdk.interfaces.ExitIAPListener;
import com.qihoo.gamecenter.sdk.matrix.Matrix;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import stubs.StandInServers;

/**
 * Implements both listeners itself, so every callback lands in results.
 */
@RunWith(RobolectricTestRunner.class)
public class QihooSDKTest implements CKSDKListener, ExitIAPListener {

    /**
     * Copy-on-write list, since callbacks may arrive on other threads while the test thread reads
     * it.
     */
    private final List<String> results = new CopyOnWriteArrayList<>();
    private Activity activity;

    private QihooSDK sdk() {
        return QihooSDK.getInstance();
    }

    @Before
    public void setUp() throws Exception {
        StandInServers.start();
        // Nulls each private static instance by reflection, so a login or listener from an earlier
        // test never carries over.
        for (Class<?> singleton : new Class<?>[]{QihooSDK.class, CKSDK.class}) {
            Field instance = singleton.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        // Drops answers a previous test set, so the stub falls back to its defaults.
        Matrix.answers.clear();
        activity = Robolectric.buildActivity(Activity.class).create().get();
    }

    @After
    public void tearDown() {
        StandInServers.stop();
    }

    public void onInitResult(InitResult result) {
        results.add("init");
    }

    public void onResult(int code, String msg) {
        results.add(code + " " + msg + (Looper.myLooper() == Looper.getMainLooper() ? "" : " off the main thread"));
    }

    public void onPayResult(PayResult result) {
        results.add("paid " + result.getProductID() + " " + result.getProductName());
    }

    public void onFinish() {
        results.add("finish");
    }

    public void onCancle() {
        results.add("cancel");
    }

    /**
     * Listener set first so the init report is kept; "0" takes the online path and "1" the
     * single-player path, as the pay tests show.
     */
    private void init(String gameType) {
        CKSDK.getInstance().setSDKListener(this);
        HashMap<String, String> settings = new HashMap<>();
        settings.put("GameType", gameType);
        settings.put("CKAppID", "2077");
        CKSDK.getInstance().init(activity, new SDKParams(settings));
    }

    private String userId() {
        return CKSDK.getInstance().getSDKUserID();
    }

    /**
     * Polls up to 400 times, 25 ms apart (about 10 s), idling the main looper each time so posted
     * work and AsyncTask results run; on timeout it fails and shows the collected results.
     */
    private void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        assertTrue("timed out; results: " + results, done.getAsBoolean());
    }

    /** Waits until the n-th login has run to the end of QihooSDK's handler, whose last step is this log line. */
    private String awaitLogin(int n) throws InterruptedException {
        // n counts every login since the test began, since the log is not cleared between logins.
        await(() -> ShadowLog.getLogsForTag("handler得到userid啦").size() == n);
        // The last result must be code 4 with JSON holding the new id, e.g. 4 {"id":"360001",...}.
        assertTrue(results.toString(), results.get(results.size() - 1).matches("4 \\{.*" + userId() + ".*"));
        // Cleared so later assertions see only what follows the login.
        results.clear();
        return userId();
    }

    private String login() throws InterruptedException {
        CKSDK.getInstance().getUser().login();
        return awaitLogin(1);
    }

    private PayParams product(String productId) {
        PayParams params = new PayParams();
        params.setProductId(productId);
        params.setProductName("Gems");
        params.setPrice(600);
        return params;
    }

    /**
     * Joins all results with "; ", so one string shows a whole sequence, such as a login result
     * ahead of a pay failure.
     */
    private String pay(String productId) throws InterruptedException {
        results.clear();
        sdk().pay(activity, product(productId));
        await(() -> !results.isEmpty());
        return String.join("; ", results);
    }

    @Test
    public void initReportsAndDestroyStopsMatrix() {
        init("0");
        // no SIM here, and a network: still one report
        assertEquals("[init]", results.toString());
        results.clear();
        CKSDK.getInstance().onDestroy();
        // Matrix is destroyed, so the login gets no data
        CKSDK.getInstance().getUser().login();
        // The null login answer is reported as code 11 synchronously, so no await is needed here.
        assertEquals("[11 登录失败，无法进行支付]", results.toString());
    }

    @Test
    public void loginAndSwitchTakeTheUserFromOpenApi() throws Exception {
        init("0");
        String first = login();
        assertTrue(first.matches("360\\d+"));
        sdk().switchAccount(activity);
        // The switch opens another account, so the id must change; 2 because the log count covers
        // both logins.
        assertNotEquals(first, awaitLogin(2));
    }

    @Test
    public void loginFailsWithoutNetworkOrOpenApi() throws Exception {
        init("0");
        // With the servers down the user lookup fails, and login reports 11.
        StandInServers.stop();
        results.clear();
        sdk().login(activity);
        await(() -> !results.isEmpty());
        assertEquals("[11 登录失败，无法进行支付]", results.toString());
        // With no active network, login answers code 0 at once, before any Matrix call, so no
        // await follows.
        shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        results.clear();
        sdk().login(activity);
        assertEquals("[0 The network now is unavailable]", results.toString());
    }

    @Test
    public void onlinePayLogsInFirstThenPaysAndRecords() throws Exception {
        init("0");
        // Paying while logged out logs in first, giving code 4 with the user JSON, and then pays.
        // The default unpaid answer echoes a locally made 32-hex order id and amount 600.
        assertTrue(pay("1001").matches("4 \\{.*\"id\":\"360\\d+.*; 11 pay canceled\\. error:unpaid: order [0-9a-f]{32}, amount 600"));
        // 1025 is the pay function code in the stub; error_code 0 counts as paid.
        Matrix.answers.put(1025, "{\"error_code\":0}");
        assertEquals("paid 1001 Gems", pay("1001"));
        String events = "";
        // Opens the same database file that CkEventTool writes through the activity context.
        try (SQLiteDatabase db = activity.openOrCreateDatabase("ck_event.db", 0, null);
             Cursor cursor = db.rawQuery("SELECT event, channel, product_id FROM pay_event", null)) {
            while (cursor.moveToNext()) {
                events += cursor.getString(0) + " " + cursor.getString(1) + " " + cursor.getLong(2) + ";";
            }
        }
        // Each of the two attempts writes pay_start; only the paid one also writes pay_success.
        assertEquals("pay_start 141 1001;pay_start 141 1001;pay_success 141 1001;", events);
    }

    @Test
    public void payErrorCodes() throws Exception {
        init("0");
        login();
        // error_code 1 gives code 11 with error_msg, and -2 gives code 10, still paying.
        Matrix.answers.put(1025, "{\"error_code\":1,\"error_msg\":\"no balance\"}");
        assertEquals("11 pay failed. error:no balance", pay("1001"));
        Matrix.answers.put(1025, "{\"error_code\":-2}");
        assertEquals("10 pay now paying...", pay("1001"));
        int logins = 1;
        // Both codes make the SDK log in again instead of reporting anything, so results stay
        // empty and the user id changes.
        for (String code : new String[]{"4009911", "4010201"}) {
            Matrix.answers.put(1025, "{\"error_code\":" + code + "}");
            results.clear();
            String before = userId();
            sdk().pay(activity, product("1001"));
            assertEquals("[]", results.toString());
            // a login again, with no payment pending after it
            assertNotEquals(before, awaitLogin(++logins));
        }
    }

    @Test
    public void singlePlayerPayTakesTheOrderFromCkServer() throws Exception {
        init("1");
        login();
        assertTrue(pay("1001").matches("11 pay canceled\\. error:unpaid: order CK[0-9a-f]{32}, amount 600"));
        // An empty product id gets {"error":"no product"}, which has no orderId, so it ends in
        // code 11.
        assertTrue(pay("").startsWith("11 get order failed"));
    }

    @Test
    public void exitFollowsTheQuitChoice() {
        init("0");
        results.clear();
        CKSDK.getInstance().getUser().exit(this);
        // The default quit answer, which 2, gave onFinish; which 0, set here, gives onCancle.
        Matrix.answers.put(2050, "{\"which\":0}");
        CKSDK.getInstance().getUser().exit(this);
        assertEquals("[finish, cancel]", results.toString());
    }

    @Test
    public void accountCallsNeedALogin() throws Exception {
        init("0");
        results.clear();
        sdk().logout(activity);
        sdk().realNameRegister(activity);
        sdk().doSdkAntiAddictionQuery(activity);
        // Before any login, each of the three calls reports code 5.
        assertEquals("[5 the user not logined., 5 the user not logined., 5 the user not logined.]", results.toString());
        String user = login();
        sdk().realNameRegister(activity);
        sdk().doSdkAntiAddictionQuery(activity);
        sdk().logout(activity);
        // After login, real-name registration gives 27 and the anti-addiction query gives 29, both
        // with the user's JSON; logout gives 8 with the stub's echoed extras.
        assertTrue(results.get(0).startsWith("27 {") && results.get(0).contains(user));
        assertTrue(results.get(1).startsWith("29 {") && results.get(1).contains(user));
        assertTrue(results.get(2).startsWith("8 {") && results.get(2).contains("265"));
    }
}
