/*
 * Builds the order request for the CK server's getOrder endpoint.
 */
package com.ck.sdk.utils.net;

import com.ck.sdk.CKSDK;
import com.ck.sdk.bean.RequestBean;

import java.util.HashMap;

public class RequestParamUtil {

    private static final String PAY_ORDER_URL = "http://open.sdkhost.example/ck/online/order/v1/getOrder";

    /**
     * 单机游戏向 CK 服务器获取计费点订单
     */
    public static RequestBean getPayRequesBeanV1(String ckUserId, String productId, int channel, String extension, int price) {
        HashMap<String, String> params = new HashMap<String, String>();
        // ckUserId is optional and left out when null; the other values go in as given.
        if (ckUserId != null) {
            params.put("ckUserId", ckUserId);
        }
        // Needs CKSDK.init first; a missing CKAppID is sent as "0".
        params.put("appId", String.valueOf(CKSDK.getInstance().getCKAppID()));
        params.put("productId", productId);
        params.put("channel", String.valueOf(channel));
        params.put("extension", extension);
        params.put("price", String.valueOf(price));
        return new RequestBean(PAY_ORDER_URL, params);
    }
}
