/*
 * Telephony lookups that never return null.
 */
package com.ck.sdk.utils;

import android.content.Context;
import android.telephony.TelephonyManager;

public class CarriersUtil {

    /**
     * SIM 卡序列号，未知或无权限时为 ""
     */
    public static String getSIMNumber(Context context) {
        try {
            TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String number = manager.getSimSerialNumber();
            return number == null ? "" : number;
        } catch (SecurityException e) {
            return "";
        }
    }
}
