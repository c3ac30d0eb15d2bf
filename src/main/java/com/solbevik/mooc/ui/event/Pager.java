/*
 * Tracks page-by-page loading. start reloads page 1, and next asks the observer for the following
 * page. checkData is called with each loaded page: it clears the loading flag and marks the end
 * when fewer than 20 items arrive, for example 15. While loading is set, next calls are dropped.
 * setObserver must be called before start or next.
 */
package com.solbevik.mooc.ui.event;

import com.solbevik.mooc.support.util.SMLogger;

import java.util.List;

public class Pager {
    private static final int pageSize = 20;
    private int page = 1;
    private boolean end = false;
    private boolean loading = false;
    private PagerObserver observer;

    public void setObserver(PagerObserver observer) {
        this.observer = observer;
    }

    public void checkData(List<?> data) {
        loading = false;
        if (data == null || data.size() < pageSize) {
            end = true;
        }
    }

    public void start() {
        page = 1;
        loading = true;
        end = false;
        observer.onReload(page, pageSize);
    }

    public void next() {
        if (!loading) {
            SMLogger.d("DEBUG", "load next page");
            if (!end) {
                loading = true;
                page++;
                SMLogger.d("DEBUG", "loading the page NO. is " + page);
                observer.onLoadNext(page, pageSize);
            }
        }
    }

    public interface PagerObserver {
        void onReload(int page, int pageSize);

        void onLoadNext(int page, int pageSize);
    }
}
