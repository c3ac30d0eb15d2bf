/*
 * Adapts Retrofit's Callback into onSuccess and onFailed hooks, and runs onComplete after either
 * one through finally, even when the hook throws.
 */
package com.solbevik.mooc.support.network.service;

import com.solbevik.mooc.support.bean.ErrorResponse;
import com.solbevik.mooc.support.error.NeolionServiceException;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * wrapper callback.
 *
 */
public abstract class WrapperCallback<T> implements Callback<T> {

    public abstract void onSuccess(T t, Response response);

    public abstract void onFailed(RetrofitError error, String errorMsg);

    @Override
    public final void success(T t, Response response) {
        try {
            onSuccess(t, response);
        } finally {
            onComplete();
        }

    }

    @Override
    public final void failure(RetrofitError error) {
        try {
            // Stays empty unless the cause is a NeolionServiceException with a non-null
            // ErrorResponse, whose errMsg is then passed on.
            String errMsg = "";
            if (error.getCause() != null) {
                if (error.getCause() instanceof NeolionServiceException) {
                    ErrorResponse errResponse = ((NeolionServiceException) error
                            .getCause()).getErrorResponse();
                    if (errResponse != null) {
                        errMsg = errResponse.errMsg;
                    }
                }
            }
            onFailed(error, errMsg);
        } finally {
            onComplete();
        }

    }

    /**
     * Does nothing by default; subclasses override it for cleanup needed after both success and
     * failure.
     */
    public void onComplete() {

    }
}
