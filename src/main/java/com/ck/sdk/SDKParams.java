/*
 * String config lookups over the caller's map, which is kept by reference.
 */
package com.ck.sdk;

import java.util.Map;

/**
 * 游戏的配置参数
 */
public class SDKParams {

    private final Map<String, String> configs;

    public SDKParams(Map<String, String> configs) {
        this.configs = configs;
    }

    public String getString(String key) {
        return configs.get(key);
    }

    public int getInt(String key) {
        String value = configs.get(key);
        // A missing key gives 0; a non-numeric value such as "abc" throws NumberFormatException.
        return value == null ? 0 : Integer.parseInt(value);
    }
}
