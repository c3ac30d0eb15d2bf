/*
 * Gson target for the server's WeChat pay parameters, whose JSON keys differ from the field names;
 * WeixinPayment copies each field into a PayReq.
 */
package com.solbevik.mooc.support.payment.weixinpay;

import com.google.gson.annotations.SerializedName;

public class WxParams {
    

    @SerializedName("appid")
    public String appid;

    @SerializedName("mch_id")
    public String partnerId;

    /**
     * The default is kept when the JSON omits request_params.
     */
    @SerializedName("request_params")
    public String packageValue = "Sign=WXPay";

    @SerializedName("time_stamp")
    public String timeStamp;

    @SerializedName("nonce_str")
    public String nonceStr;

    @SerializedName("payment_sign")
    public String signParams;
    
    @SerializedName("prepay_id")
    public String prepayId;
}
