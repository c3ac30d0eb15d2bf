/*
 * Checked exception whose message is shown to the user when preparing an order fails.
 */
package com.solbevik.mooc.support.error;

/**
 * 准备支付订单失败，message 提示给用户
 */
public class PrepareOrderException extends Exception {

    public PrepareOrderException(String msg) {
        super(msg);
    }
}
