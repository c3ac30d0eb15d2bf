package com.solbevik.mooc;

import com.solbevik.mooc.support.network.service.WrapperCallback;

import retrofit.RetrofitError;
import retrofit.client.Response;

/** A callback for requests made by tests themselves: it keeps the failure and notes the end. */
public abstract class TestCallback<T> extends WrapperCallback<T> {
    public String failure;
    public boolean done;

    @Override
    public void onFailed(RetrofitError error, String errorMsg) {
        failure = errorMsg;
    }

    @Override
    public void onComplete() {
        done = true;
    }
}
