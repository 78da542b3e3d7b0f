/*
 * Outcome of the exit dialog: onFinish to quit the game, onCancle to stay.
 */
package com.ck.sdk.interfaces;

/**
 * 退出对话框的结果
 */
public interface ExitIAPListener {

    void onFinish();

    void onCancle();
}
