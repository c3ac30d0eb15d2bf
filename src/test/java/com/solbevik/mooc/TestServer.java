package com.solbevik.mooc;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.solbevik.mooc.support.network.service.NeolionServiceSupport;

import java.util.concurrent.Callable;

import stubserver.StubServer;

/**
 * The stub server of stubs/server, started once for the test run; the app's server setting
 * points at it.
 */
public final class TestServer {

    private static StubServer server;

    public static synchronized StubServer get() {
        if (server == null) {
            server = StubServer.start(0);
            System.setProperty(NeolionServiceSupport.SERVER_PROPERTY, server.getUrl());
        }
        server.reset();
        return server;
    }

    /**
     * Runs the main looper until the condition holds: the app's requests answer on other threads
     * and hand their results to the main thread.
     */
    public static void await(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 15000;
        try {
            while (!condition.call()) {
                if (System.currentTimeMillis() > end) {
                    fail("timed out");
                }
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
