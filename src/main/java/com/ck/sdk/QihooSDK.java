/*
 * Bridges the CK SDK to the 360 game-center SDK (Matrix) through one shared instance and a small
 * state machine held in state. Init must come before login and login before pay, but each call
 * does the missing step itself. login and pay360 record what to resume (loginAfterInit,
 * payAfterLogin), and the pending call runs once the earlier stage finishes. A login hands its
 * access token to a worker thread that fetches the user profile. The result is posted to handler,
 * which stores userId and userName, moves the state to StateLogined and replays a deferred pay.
 * Each Matrix callback reports back through CKSDK.onResult or onPayResult with numeric codes.
 */
package com.ck.sdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.ck.sdk.adapter.CKSDKAdapter;
import com.ck.sdk.bean.RequestBean;
import com.ck.sdk.database.CkEventTool;
import com.ck.sdk.interfaces.ExitIAPListener;
import com.ck.sdk.utils.CarriersUtil;
import com.ck.sdk.utils.LogUtil;
import com.ck.sdk.utils.net.HttpGetUtil;
import com.ck.sdk.utils.net.RequestParamUtil;
import com.qihoo.gamecenter.sdk.activity.ContainerActivity;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.matrix.Matrix;

import java.util.HashMap;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class QihooSDK extends CKSDKAdapter {

    /**
     * Created lazily by getInstance; every public entry point goes through this one object.
     */
    private static QihooSDK instance;

    /**
     * Activity kept from initSDK; deferred login and pay calls use it instead of the caller's
     * argument.
     */
    private Activity context;

    /**
     * Compared by ordinal in isInited and isLogined, so the order of SDKState constants matters.
     */
    private SDKState state = SDKState.StateDefault;
    /**
     * Set when login is called before init; initSDK checks it and runs login with
     * loginAfterInitCode.
     */
    private boolean loginAfterInit = false;
    private int loginAfterInitCode;
    /**
     * Set by pay360 when the user is not logged in; handler clears it and calls pay again after a
     * successful login.
     */
    private boolean payAfterLogin = false;

    // config
    private boolean isShowCloseIcon = true;
    private boolean isShowAutoLoginSwitch = true;
    private boolean isHideWelcome = true;

    private String appName = "";
    private int gameType = 0;
    /**
     * Holds the placeholder segment 1025, which parseSDKParams replaces with the CK app ID; used
     * as the notify URI for non-single-player payments.
     */
    private String defaultCallBackUrl = "http://open.sdkhost.example/ck/online/channel/callBack/commonChannel/qihoo/1025/2/";

    // 当前登录用户的ID
    private String userId;
    private String userName;
    /**
     * Last pay request; handler replays it after login, and the pay callback reads product ID and
     * name from it.
     */
    private PayParams params;

    private QihooSDK() {
    }

    /**
     * Lazy creation with no synchronization, so the first call is expected on a single thread.
     */
    public static QihooSDK getInstance() {
        if (instance == null) {
            instance = new QihooSDK();
        }
        return instance;
    }

    /**
     * Reads appName (null becomes an empty string) and GameType, which selects the pay path in
     * pay.
     */
    private void parseSDKParams(SDKParams sdkParams) {
        appName = sdkParams.getString("appName");
        if (appName == null) {
            appName = "";
        }
        gameType = sdkParams.getInt("GameType");

        // replace rewrites the field itself, so with an app ID of 2000 the segment 1025 becomes
        // 2000 and later calls find nothing to replace.
        defaultCallBackUrl = defaultCallBackUrl.replace("1025", String.valueOf(CKSDK.getInstance().getCKAppID()));
        LogUtil.iT("callBackUrl", defaultCallBackUrl);
    }

    public void initSDK(final Activity context, SDKParams sdkParams) {
        this.context = context;
        parseSDKParams(sdkParams);

        initSDK(context);
    }

    /**
     * State must reach StateInited before the deferred login runs. Otherwise login would see an
     * uninited SDK and call initSDK again.
     */
    private void initSDK(final Activity context){
        state = SDKState.StateIniting;
        // Ties Matrix.destroy to the host activity's onDestroy so the 360 SDK is released with it.
        CKSDK.getInstance().setActivityCallback(new ActivityCallbackAdapter() {
            @Override
            public void onDestroy() {
                Matrix.destroy(context);
            }
        });
        Matrix.init(context);

        if(TextUtils.isEmpty(CarriersUtil.getSIMNumber(context))&&SDKTools.isNetworkAvailable(context)){
            CKSDK.getInstance().onInitResult(new InitResult());
        } else {
            CKSDK.getInstance().onInitResult(new InitResult());
        }

        state = SDKState.StateInited;
        if(loginAfterInit){
            login(context, loginAfterInitCode);
        }

    }

    /**
     * 360的登录  功能码是固定的
     */
    private static final int ACTION_LOGIN = 0x101;
    private static final int ACTION_SWITCH = 0x102;

    public void login(Activity context) {
        login(context, ACTION_LOGIN);
    }

    public void switchAccount(Activity context) {
        login(context, ACTION_SWITCH);
    }

    /**
     * functionCode is ACTION_LOGIN or ACTION_SWITCH and is passed into the login intent. An
     * uninited SDK stores it and returns, and initSDK runs this method again afterwards. A network
     * failure reports code 0, and login failures report code 11 with the state set back to
     * StateInited.
     */
    public void login(final Activity context, final int functionCode) {
        if (!isInited()) {
            loginAfterInit = true;
            loginAfterInitCode = functionCode;
            initSDK(context);
            return;
        }
        if (!SDKTools.isNetworkAvailable(context)) {
            CKSDK.getInstance().onResult(0, "The network now is unavailable");
            return;
        }

        try {
            // Moves to StateLogin, which still counts as inited but not logined, until handler
            // receives the user profile.
            state = SDKState.StateLogin;
            final Intent intent = getLoginIntent(context, functionCode);
            Matrix.invokeActivity(context, intent, new IDispatcherCallback() { // 调用登录理
                @Override
                public void onFinished(String data) {
                    Log.d("360", "the login data received: " + (data != null));
                    if (data == null) {
                        state = SDKState.StateInited;
                        CKSDK.getInstance().onResult(11, "登录失败，无法进行支付");
                    } else {
                        try {
                            JSONObject joData = new JSONObject(data);

                            // Expects the callback JSON to hold data.access_token. A missing key
                            // throws JSONException, which is caught below as a login failure.
                            String accessToken = joData.getJSONObject("data").getString("access_token");
                            HashMap<String,String> hashMap = new HashMap<String, String>();
                            hashMap.put("access_token",accessToken);
                            String url = "https://openapi.360.cn/user/me.json";
                            LogUtil.iT("360开始网络获取用户名url",url);
                            // The profile request runs on a separate thread, and its result comes
                            // back through handler.
                            new Thread(new UserInfoRunnable(url,context,hashMap)).start();
                            // Kept for getAntiAddictionIntent, which sends it with the
                            // anti-addiction query.
                            QihooSDK.this.accessToken = accessToken;
                        } catch (Exception e) {
                            e.printStackTrace();
                            state = SDKState.StateInited;
                            CKSDK.getInstance().onResult(11, "登录失败，无法进行支付");
                        }
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            state = SDKState.StateInited;
            CKSDK.getInstance().onResult(11, "登录失败，无法进行支付");
        }
    }

    /**
     * A GameType of 1 first asks the order service for an order ID and callback URL, then
     * continues in parseOrderInfo. Any other value builds a local order ID and pays at once with
     * defaultCallBackUrl.
     */
    public void pay(final Activity context, PayParams params) {
        LogUtil.iT("params.getProductId()",params.getProductId());
        this.params = params;

        LogUtil.iT("", "gameType == " + gameType);
        if (gameType == 1) {
            //单机
            //获取计费点接口
            RequestBean requestBean = RequestParamUtil.getPayRequesBeanV1(null, params.getProductId(), 141, params.getExtension(),params.getPrice() );
            new GetOrderHttpAsyncTask(context, requestBean).execute(requestBean);
        } else {
            // A random UUID with its dashes removed gives a 32-character hex order ID.
            String myOrderId = UUID.randomUUID().toString().replace("-", "");
            this.params.setOrderID(myOrderId);
            pay360(context, params, defaultCallBackUrl);
        }
    }

    //计费点接口返回成功后跳转支付页面
    @Override
    public void parseOrderInfo(RequestBean chargeChannel, HashMap<String, String> result) {
        String orderId = result.get("orderId");
        String callBackUrl = result.get("callBackUrl");
        params.setOrderID(orderId);
        pay360(context,params,callBackUrl);
    }


    /**
     * Defers to login when not logined; handler then calls pay again, which builds a new order.
     * The product ID must parse as a long for the pay event tracking, or parseLong throws here
     * uncaught.
     */
    private void pay360(final Activity context, PayParams params , String notifyUri ){
        if (!isLogined()) {
            payAfterLogin = true;
            login(this.context);
            return;
        }
        CkEventTool.setPayStart("141",Long.parseLong(params.getProductId()),1);

        final Intent intent = getPayIntent(context, params ,notifyUri );
        Matrix.invokeActivity(context, intent, new IDispatcherCallback() { // 调用支付
            @Override
            public void onFinished(String data) {
                if (TextUtils.isEmpty(data)) {
                    CKSDK.getInstance().onResult(11, "the pay result is null.");
                } else {
                    try {
                        JSONObject joRes = new JSONObject(data);
                        /**
                         *
                         *  error_code:
                         * @0 success支付成功    (调用service支付成功处理接口）
                         * @1  failed支付失败    （错误提示）
                         * @-2  paying支付中    （复用支付中的订单号）
                         * @-1  cancel取消支付   （错误提示）
                         * @4009911 token过期    (跳转到重新登录)
                         * @4010201 account check error （重新登录）
                         *
                         */
                        int errorCode = joRes.optInt("error_code");

                        // process error_code
                        switch (errorCode) {
                            case 0:
                                CkEventTool.setPaySuccess("141",Long.parseLong(QihooSDK.this.params.getProductId()),1);
                                PayResult payResult = new PayResult();
                                payResult.setProductID(QihooSDK.this.params.getProductId());
                                payResult.setProductName(QihooSDK.this.params.getProductName());
                                CKSDK.getInstance().onPayResult(payResult);
                                break;
                            case 1:
                                CKSDK.getInstance().onResult(11, "pay failed. error:" + joRes.optString("error_msg"));
                                break;
                            case -1:
                                CKSDK.getInstance().onResult(11, "pay canceled. error:" + joRes.optString("error_msg"));
                                break;
                            case -2:
                                CKSDK.getInstance().onResult(10, "pay now paying...");
                                break;
                            case 4009911:
                                //token过期，这里要去重新登录
                                state = SDKState.StateInited;
                                login(QihooSDK.this.context);

                                break;
                            case 4010201:
                                //重新登录
                                state = SDKState.StateInited;
                                login(QihooSDK.this.context);

                                break;
                            default:
                                break;
                        }
                    } catch (JSONException e) {
                        CKSDK.getInstance().onResult(11, e.getMessage());
                        e.printStackTrace();
                    }
                }
            }
        });
    }


    /**
     * Bundles the order for the 360 pay screen. userId and userName are those that handler stored
     * at login. The amount is the price turned into a string, with rate 1, and function code 1025.
     */
    protected Intent getPayIntent(Activity context, PayParams payInfo ,String notifyUri ){
        Bundle bundle = new Bundle();
        bundle.putBoolean("screen_orientation", isLandscape(context)); // 横屏竖屏设置,必须为此字段
        bundle.putString("app_order_id", payInfo.getOrderID());
        bundle.putString("notify_uri", notifyUri);  //游戏接收支付结果通知的url
        bundle.putString("qihoo_user_id", userId);
        bundle.putString("amount", payInfo.getPrice()+"");
        bundle.putString("rate", "1"); // 兑换比例为1:1
        bundle.putString("product_name", payInfo.getProductName());
        bundle.putString("product_id", payInfo.getProductId());
        bundle.putString("app_name",appName);
        bundle.putString("app_user_name", userName);
        bundle.putString("app_user_id", userId);
        bundle.putInt("function_code", 1025);
        Intent intent = new Intent(context,
                ContainerActivity.class);
        intent.putExtras(bundle);
        return intent;
    }

    /**
     * Any orientation other than landscape or portrait, such as undefined, is treated as portrait,
     * so this returns true only for landscape.
     */
    public boolean isLandscape(Activity context) {
        int screenOrientation = context.getResources().getConfiguration().orientation;
        if (screenOrientation != Configuration.ORIENTATION_LANDSCAPE
                && screenOrientation != Configuration.ORIENTATION_PORTRAIT) {
            screenOrientation = Configuration.ORIENTATION_PORTRAIT;
        }
        return screenOrientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * The close-icon, auto-login and welcome flags come from fields that are always true in the
     * shown code.
     */
    private Intent getLoginIntent(Activity mainActivity, final int functionCode) {
        Intent intent = new Intent(mainActivity, ContainerActivity.class);
        intent.putExtra("screen_orientation", isLandscape(mainActivity)); // 横屏竖屏设置,self.isLandScape()是否为横屏，若为true则当前为横屏否则为竖屏。可在AndroidManifest中设置activity的属性，背景主题等
        intent.putExtra("function_code", functionCode);
        intent.putExtra("login_show_close_icon", isShowCloseIcon); // 是否显示登录界面关闭按
        intent.putExtra("show_autologin_switch", isShowAutoLoginSwitch); // 是否显示自动登录选项
        intent.putExtra("hide_wellcom", isHideWelcome); // 是否隐藏欢迎界面
        return intent;
    }

    /**
     * A which value of 0 calls onCancle. Any other value, a missing field (defaulting to -1) or
     * data that fails to parse calls onFinish. The listener may be null.
     */
    public void exit(final Activity context, final ExitIAPListener l) {
        Intent intent = getSDKQuitIntent(context);
        Matrix.invokeActivity(context, intent, new IDispatcherCallback() {
            @Override
            public void onFinished(String data) {
                try {
                    JSONObject obj = new JSONObject(data);
                    int which = obj.optInt("which", -1);
                    switch (which) {
                        case 0:
                            if (l != null) {
                                l.onCancle();
                            }
                            break;
                        default:
                            if (l != null) {
                                l.onFinish();
                            }
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (l != null) {
                        l.onFinish();
                    }
                }
            }
        });
    }

    /**
     * Quit screen uses function code 2050 with the current orientation.
     */
    private Intent getSDKQuitIntent(Activity context) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("screen_orientation", isLandscape(context)); // 横屏竖屏设置
        bundle.putInt("function_code", 2050);
        Intent intent = new Intent(context, ContainerActivity.class);
        intent.putExtras(bundle);
        return intent;
    }

    /**
     * 退出已登录的账号调用的接口
     */
    public void logout(final Activity context) {
        // Rejects with code 5 before login, and the raw Matrix callback data is passed on with
        // code 8.
        if (!isLogined()) {
            CKSDK.getInstance().onResult(5, "the user not logined.");
            return;
        }
        Intent intent = getLogoutIntent();
        // Matrix.execute with an intent that names no component runs the logout without a screen.
        Matrix.execute(context, intent, new IDispatcherCallback() {
            @Override
            public void onFinished(String data) {
                CKSDK.getInstance().onResult(8, data);
            }
        });
    }

    /**
     * 实名认证调用的接口
     */
    public void realNameRegister(final Activity context) {
        // Requires login, and the raw result data is forwarded with code 27.
        if (!isLogined()) {
            CKSDK.getInstance().onResult(5, "the user not logined.");
            return;
        }
        Intent intent = getRealNameRegisterIntent(context);
        Matrix.invokeActivity(context, intent, new IDispatcherCallback() {
            @Override
            public void onFinished(String data) {
                CKSDK.getInstance().onResult(27, data);
            }
        });
    }

    /**
     * 防沉迷查询调用的接口
     */
    protected void doSdkAntiAddictionQuery(final Activity context) {
        // Requires login, and the query result is forwarded unparsed with code 29.
        if (!isLogined()) {
            CKSDK.getInstance().onResult(5, "the user not logined.");
            return;
        }
        final Intent intent = getAntiAddictionIntent(context);
        Matrix.execute(context, intent, new IDispatcherCallback() {
            @Override
            public void onFinished(String data) {
                CKSDK.getInstance().onResult(29, data);
            }
        });
    }

    private Intent getLogoutIntent() {
        Intent intent = new Intent();
        intent.putExtra("function_code", 265);
        // 此处退出账号为不带界面模式
        return intent;
    }

    private Intent getRealNameRegisterIntent(Activity context) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("screen_orientation", isLandscape(context)); // 横屏竖屏设置
        // Uses the user ID that handler stored in CKSDK at login.
        bundle.putString("qihoo_user_id", CKSDK.getInstance().getSDKUserID());
        bundle.putString("ui_background_pictrue", "");
        bundle.putInt("function_code", 0x104);
        Intent intent = new Intent(context, ContainerActivity.class);
        intent.putExtras(bundle);
        return intent;
    }

    private Intent getAntiAddictionIntent(Activity context) {
        Bundle bundle = new Bundle();
        // accessToken stays an empty string until a login callback has set it.
        bundle.putString("access_token", accessToken); // 通过登录接口获得
        bundle.putString("qihoo_user_id", CKSDK.getInstance().getSDKUserID());
        bundle.putInt("function_code", 2052);
        Intent intent = new Intent(context, ContainerActivity.class);
        intent.putExtras(bundle);
        return intent;
    }

    /**
     * True for StateInited, StateLogin and StateLogined.
     */
    public boolean isInited() {
        return state.ordinal() >= SDKState.StateInited.ordinal();
    }

    /**
     * Only StateLogined passes, since it is the last constant.
     */
    public boolean isLogined() {
        return state.ordinal() >= SDKState.StateLogined.ordinal();
    }

    /**
     * Order is significant: states increase from default to logined, and ordinal comparisons
     * depend on that.
     */
    enum SDKState{
        StateDefault,
        StateIniting,
        StateInited,
        StateLogin,
        StateLogined,
    }

    private String accessToken="";
    /**
     * Receives the profile fetch result. Message 0 carries the JSON with id and name and completes
     * the login with code 4, then runs a deferred pay. Message 1 reverts to StateInited and
     * reports code 11.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    JSONObject re = (JSONObject)msg.obj;
                    if(re!=null){
                        userId = re.optString("id");
                    }
                    userName = re.optString("name");
                    CKSDK.getInstance().setSDKUserID(userId);
                    state = SDKState.StateLogined;
                    CKSDK.getInstance().onResult(4, re.toString());
                    if (payAfterLogin) {
                        payAfterLogin = false;
                        pay(context,params);
                    }
                    LogUtil.iT("handler得到userid啦",re.toString());
                    break;
                case 1:
                    state = SDKState.StateInited;
                    CKSDK.getInstance().onResult(11, "登录失败，无法进行支付");
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Runs on a worker thread, sending a GET to url with the access_token parameter. A non-null
     * JSON reply is posted as message 0 and an exception as message 1.
     */
    class UserInfoRunnable implements Runnable {

        private String url;
        private Context mContext;
        private HashMap<String,String> requestPara;
        public UserInfoRunnable(String url, Context context, HashMap<String,String> requestPara) {
            this.requestPara = requestPara;
            this.url = url;
            this.mContext = context;
        }

        @Override
        public void run() {
            try {
                JSONObject re = HttpGetUtil.doHttpGetReturnJsonObject(mContext,url,requestPara);
                if(re!=null){
                    Message message = handler.obtainMessage();
                    message.what = 0;
                    message.obj = re;
                    handler.sendMessage(message);
                }

            } catch (Exception e) {
                e.printStackTrace();
                handler.sendEmptyMessage(1);
            }
        }
    }

}
