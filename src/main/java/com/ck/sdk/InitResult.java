package com.ck.sdk;

/**
 * 初始化成功的结果
 */
public class InitResult {
}
