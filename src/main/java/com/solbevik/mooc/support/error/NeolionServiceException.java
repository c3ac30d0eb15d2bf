/*
 * Unchecked exception for a failed server request. The parsed error body is attached afterwards
 * through setErrorResponse and stays null until then.
 */
package com.solbevik.mooc.support.error;

import com.solbevik.mooc.support.bean.ErrorResponse;

/**
 * 服务器请求失败，带有服务器返回的错误信息 (可为 null)
 */
public class NeolionServiceException extends RuntimeException {

    private ErrorResponse errorResponse;

    public NeolionServiceException(String msg, Throwable cause) {
        super(msg, cause);
    }

    public ErrorResponse getErrorResponse() {
        return errorResponse;
    }

    public void setErrorResponse(ErrorResponse errorResponse) {
        this.errorResponse = errorResponse;
    }
}
