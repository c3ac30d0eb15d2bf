/* Stand-in for umeng update's listener: told the result of one version check. */
package com.umeng.update;

public interface UmengUpdateListener {

    /**
     * status: 0 a newer version (response filled), 1 already the newest, 2 no network or no
     * server, 3 no answer in time (timeout or unreadable answer).
     */
    void onUpdateReturned(int status, UpdateResponse response);
}
