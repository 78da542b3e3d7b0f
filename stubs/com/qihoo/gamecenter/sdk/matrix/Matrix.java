// Stand-in for the 360 game center SDK's entry point, a sign-in and billing service that is not rebuilt here.
// It shows no screen and answers at once from the intent's function_code: login and switch open a new account
// with the OpenAPI stand-in (stubs.StandInServers), pay answers unpaid, quit answers "which":2, the other codes
// echo their extras. Before init and after destroy it answers null.
package com.qihoo.gamecenter.sdk.matrix;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import stubs.StandInServers;

public class Matrix {

    /** Other answers by function code (paid, a quit choice, ...): set by tests alone, never by main code. */
    public static final Map<Integer, String> answers = new HashMap<>();

    private static boolean inited;

    public static void init(Activity activity) {
        inited = true;
    }

    public static void destroy(Context context) {
        inited = false;
    }

    public static void invokeActivity(Context context, Intent intent, IDispatcherCallback callback) {
        execute(context, intent, callback);
    }

    public static void execute(Context context, Intent intent, IDispatcherCallback callback) {
        Bundle extras = intent.getExtras();
        int functionCode = extras.getInt("function_code");
        try {
            callback.onFinished(!inited ? null
                    : answers.containsKey(functionCode) ? answers.get(functionCode) : answer(functionCode, extras));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String answer(int functionCode, Bundle extras) throws JSONException {
        JSONObject answer = new JSONObject();
        switch (functionCode) {
            case 0x101:
            case 0x102:
                answer.put("data", new JSONObject().put("access_token", StandInServers.newAccount()));
                break;
            case 1025:
                answer.put("error_code", -1).put("error_msg", "unpaid: order " + extras.getString("app_order_id")
                        + ", amount " + extras.getString("amount"));
                break;
            case 2050:
                answer.put("which", 2);
                break;
            default:
                for (String key : extras.keySet()) {
                    answer.put(key, extras.get(key));
                }
        }
        return answer.toString();
    }
}
