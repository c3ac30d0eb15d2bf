/*
 * Carries one payment order between the app and the server: a trade number, a type, a raw request
 * parameter string and the provider-specific parameters held in WxParams.
 */
package com.solbevik.mooc.support.bean;

import com.google.gson.annotations.SerializedName;
import com.solbevik.mooc.support.payment.weixinpay.WxParams;

import java.io.Serializable;

//再次封装订单变成APP与服务器，服务器与第三方支付的DTO对象
public class ChargeOrder implements Serializable {
    private static final long serialVersionUID = 6656594373624899238L;
    @SerializedName("out_trade_no")
    public String tradeNo;

    @SerializedName("type")
    public String type;

    @SerializedName("request_params")
    public String requestParams;

    @SerializedName("payment_params")
    public WxParams wxParams;

}
