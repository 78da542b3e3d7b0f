/*
 * Appends pay_start and pay_success rows to the pay_event table in ck_event.db, opened through
 * CKSDK's context, so CKSDK.init must have run first. Each call builds a helper, which creates the
 * table on first use. It then inserts one row stamped with the current time in milliseconds and
 * closes the database again.
 */
package com.ck.sdk.database;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ck.sdk.CKSDK;

/**
 * 支付事件记录在应用的数据库里
 */
public class CkEventTool {

    private static final String DB_NAME = "ck_event.db";

    public static void setPayStart(String channel, long productId, int count) {
        addEvent("pay_start", channel, productId, count);
    }

    public static void setPaySuccess(String channel, long productId, int count) {
        addEvent("pay_success", channel, productId, count);
    }

    /**
     * Synchronized on the class, so concurrent calls never open and write the database at the same
     * moment.
     */
    private static synchronized void addEvent(String event, String channel, long productId, int count) {
        SQLiteOpenHelper helper = new SQLiteOpenHelper(CKSDK.getInstance().getContext(), DB_NAME, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE pay_event (_id INTEGER PRIMARY KEY AUTOINCREMENT, event TEXT, channel TEXT,"
                        + " product_id INTEGER, count INTEGER, time INTEGER)");
            }

            // The version passed above is 1, so this never runs; a changed table layout needs a
            // new version number before this method is called.
            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        helper.getWritableDatabase().execSQL("INSERT INTO pay_event (event, channel, product_id, count, time) VALUES (?, ?, ?, ?, ?)",
                new Object[]{event, channel, productId, count, System.currentTimeMillis()});
        helper.close();
    }
}
