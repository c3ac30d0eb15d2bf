/*
 * Receives incoming SMS broadcasts, joins the message parts into one body, takes the first run of
 * four or more digits as a verification code and passes it to the registered SMSListener.
 * getIntentReceiver supplies the filter to register with, and setSmsListener must be called for
 * the code to reach anyone.
 */
package com.solbevik.mooc.support.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.telephony.SmsMessage;

import com.solbevik.mooc.support.util.SMLogger;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 监听sms
 */
public class InterceptSmsReceiver extends BroadcastReceiver {

    private static final String TAG = "InterceptSmsService";
    private static final String ACTION = "android.provider.Telephony.SMS_RECEIVED";
    private SMSListener smsListener;

    /**
     * Priority 999 places this receiver ahead of lower-priority receivers of the ordered SMS
     * broadcast.
     */
    public static IntentFilter getIntentReceiver() {
        IntentFilter intentFilter = new IntentFilter(ACTION);
        intentFilter.setPriority(999);
        return intentFilter;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals(ACTION)) {
            // A long SMS arrives as several PDUs, so the bodies are appended in array order and a
            // code split across parts is still found.
            Object[] pdus = (Object[]) intent.getExtras().get("pdus");
            SmsMessage[] message = new SmsMessage[pdus.length];
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < pdus.length; i++) {
                message[i] = SmsMessage.createFromPdu((byte[]) pdus[i]);
                sb.append(message[i].getDisplayMessageBody());
            }
            String msgBody = sb.toString();

            SMLogger.d(TAG, "message length : " + msgBody.length());

            /*
             * 匹配至少4位数字的验证码
             */
            String verifyCode = "";
            // Finds the first run of digits and takes all of it: "code 123456, valid 5 min" yields
            // 123456. A message with only shorter digit runs leaves the code empty.
            Pattern pattern = Pattern.compile("[\\d]{4,}");
            Matcher matcher = pattern.matcher(msgBody);
            if (matcher.find()) {
                verifyCode = matcher.group(0);
            }
            // The listener is called even when no code was found, and then receives the empty
            // string.
            if(smsListener != null) {
                smsListener.setValidateCode(verifyCode);
            }
        }
    }

    public void setSmsListener(SMSListener smsListener) {
        this.smsListener = smsListener;
    }

    public interface SMSListener{
        void setValidateCode(String code);
    }
}
