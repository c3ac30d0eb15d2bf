/*
 * Hashes a string's UTF-8 bytes with MD5 and returns 32 lowercase hex digits.
 */
package com.solbevik.mooc.support.util;

import java.math.BigInteger;
import java.security.MessageDigest;

/**
 * MD5 工具类
 */
public class Md5Util {

    /**
     * @return 32 位小写十六进制的 MD5
     */
    public static String md5(String value) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(value.getBytes("UTF-8"));
            // Signum 1 keeps the digest non-negative, and %032x restores the leading zeros that
            // BigInteger drops.
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
