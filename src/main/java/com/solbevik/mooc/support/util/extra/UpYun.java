package com.solbevik.mooc.support.util.extra;

/**
 * 又拍云客户端，交给 UpYun 的 Java SDK
 */
public class UpYun extends main.java.com.UpYun {

    public UpYun(String bucketName, String userName, String password) {
        super(bucketName, userName, password);
    }
}
