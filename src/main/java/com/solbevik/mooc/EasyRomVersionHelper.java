/*
 * Starts an AsyncTask on AsyncTask's shared thread pool, so it can run alongside other tasks
 * instead of waiting in the default serial queue.
 */
package com.solbevik.mooc;

import android.os.AsyncTask;

/**
 * 异步任务在线程池中执行
 */
public class EasyRomVersionHelper {

    @SuppressWarnings("unchecked")
    public static void startAsyncTaskPoll(AsyncTask task) {
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
