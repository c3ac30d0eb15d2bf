/* Stand-in for umeng socialize exception: reports why a social call failed. */
package com.umeng.socialize.exception;

public class SocializeException extends RuntimeException {

    public SocializeException(String message) {
        super(message);
    }
}
