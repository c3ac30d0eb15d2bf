package com.solbevik.mooc.support.payment.extras;

import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 解析支付宝 PayTask.pay 返回的结果串：resultStatus={9000};memo={...};result={...}
 * A missing part stays null.
 */
public class Result {

    public String resultStatus;

    public String result;

    public String memo;

    public Result(String rawResult) {
        if (TextUtils.isEmpty(rawResult)) {
            return;
        }
        resultStatus = getValue(rawResult, "resultStatus");
        result = getValue(rawResult, "result");
        memo = getValue(rawResult, "memo");
    }

    /**
     * The text inside "key={...}", the part ending at a "}" that closes the string or precedes
     * the next ";".
     */
    private static String getValue(String content, String key) {
        Matcher matcher = Pattern.compile("(?:^|;)" + key + "=\\{(.*?)\\}(?=;|$)", Pattern.DOTALL)
                .matcher(content);
        return matcher.find() ? matcher.group(1) : null;
    }

    @Override
    public String toString() {
        return "resultStatus={" + resultStatus + "};memo={" + memo + "};result={" + result + "}";
    }
}
