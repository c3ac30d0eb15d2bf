package com.solbevik.mooc;

import com.alipay.sdk.app.PayTask;
import com.solbevik.mooc.support.network.service.NeolionServiceSupport;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Test-only paying providers for the billing stand-ins: each first confirms the recharge order to
 * the stub server, as the payment provider's notification would, then answers paid.
 */
public final class TestPayments {

    /** Alipay and WeChat Pay both pay from now on. */
    public static void pay() {
        PayTask.providerForTests = orderInfo -> {
            Matcher tradeNo = Pattern.compile("out_trade_no=\"?([^\"&]+)").matcher(orderInfo);
            return tradeNo.find() && confirm(tradeNo.group(1))
                    ? "resultStatus={9000};memo={};result={" + orderInfo + "&success=\"true\"}"
                    : "resultStatus={4000};memo={};result={}";
        };
        WXAPIFactory.providerForTests = req -> confirm(req.prepayId)
                ? BaseResp.ErrCode.ERR_OK : BaseResp.ErrCode.ERR_COMM;
    }

    /** Back to the stand-ins' own unpaid answers. */
    public static void reset() {
        PayTask.providerForTests = null;
        WXAPIFactory.providerForTests = null;
    }

    /** WeChat pays on the main thread, so the notification goes out on a thread of its own. */
    private static boolean confirm(String outTradeNo) {
        boolean[] ok = new boolean[1];
        Thread notify = new Thread(() -> ok[0] = post(outTradeNo));
        notify.start();
        try {
            notify.join();
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        return ok[0];
    }

    private static boolean post(String outTradeNo) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(
                    System.getProperty(NeolionServiceSupport.SERVER_PROPERTY) + "/api/_pay/notify?out_trade_no="
                            + URLEncoder.encode(outTradeNo, "UTF-8") + "&result=success").openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.getOutputStream().close();
            return connection.getResponseCode() == 200;
        } catch (IOException e) {
            return false;
        }
    }
}
