/*
 * Pairs a request URL with its query parameters, which HttpGetUtil encodes into the query string.
 */
package com.ck.sdk.bean;

import java.util.HashMap;

/**
 * 向 CK 服务器的请求：地址和参数
 */
public class RequestBean {

    private String url;
    private HashMap<String, String> params;

    public RequestBean(String url, HashMap<String, String> params) {
        this.url = url;
        this.params = params;
    }

    public String getUrl() {
        return url;
    }

    public HashMap<String, String> getParams() {
        return params;
    }
}
