/*
 * Base for channel adapters that fetch an order from the CK server off the main thread, then hand
 * its id and callback URL to the channel's parseOrderInfo. GetOrderHttpAsyncTask does the HTTP GET
 * in doInBackground. Back on the main thread, onPostExecute either reports failure through CKSDK
 * or builds the result map.
 */
package com.ck.sdk.adapter;

import android.app.Activity;
import android.os.AsyncTask;

import com.ck.sdk.CKSDK;
import com.ck.sdk.bean.RequestBean;
import com.ck.sdk.utils.net.HttpGetUtil;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 渠道适配的基类：向 CK 服务器获取订单后交给渠道支付
 */
public abstract class CKSDKAdapter {

    public abstract void parseOrderInfo(RequestBean chargeChannel, HashMap<String, String> result);

    /**
     * Inner and non-static, so it can call the enclosing adapter's parseOrderInfo.
     */
    public class GetOrderHttpAsyncTask extends AsyncTask<RequestBean, Void, JSONObject> {

        private Activity context;
        private RequestBean requestBean;

        public GetOrderHttpAsyncTask(Activity context, RequestBean requestBean) {
            this.context = context;
            this.requestBean = requestBean;
        }

        @Override
        protected JSONObject doInBackground(RequestBean... requestBeans) {
            try {
                // URL and params come from execute's first argument; the constructor's requestBean
                // is only what parseOrderInfo receives. Any network or JSON exception becomes
                // null.
                return HttpGetUtil.doHttpGetReturnJsonObject(context, requestBeans[0].getUrl(), requestBeans[0].getParams());
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(JSONObject order) {
            // optString gives "" for a missing key, so a reply like {"error":"no product"} fails
            // with code 11. msg then shows that JSON, or "null" when the request threw.
            if (order == null || order.optString("orderId").isEmpty()) {
                CKSDK.getInstance().onResult(11, "get order failed: " + order);
                return;
            }
            HashMap<String, String> result = new HashMap<String, String>();
            result.put("orderId", order.optString("orderId"));
            result.put("callBackUrl", order.optString("callBackUrl"));
            parseOrderInfo(requestBean, result);
        }
    }
}
