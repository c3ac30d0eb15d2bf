package com.solbevik.mooc;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.solbevik.mooc.support.bean.User;
import com.solbevik.mooc.support.network.service.NeolionServiceSupport;

import java.util.concurrent.Callable;

import retrofit.client.Response;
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

    /** Signs a user in through the app's own request and stores it as the app does. */
    public static User signIn(String login, String password) {
        final User[] user = new User[1];
        NeolionServiceSupport.getInstance().getUserAction().login(login, password, new TestCallback<User>() {
            @Override
            public void onSuccess(User u, Response response) {
                user[0] = u;
            }
        });
        await(() -> user[0] != null);
        user[0].login = login;
        Config.getInstance().setUser(user[0]);
        return user[0];
    }

    /**
     * Runs the main looper until the condition holds: the app's requests answer on other threads
     * and hand their results to the main thread.
     */
    public static void await(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 15000;
        try {
            shadowOf(Looper.getMainLooper()).idle();
            while (!condition.call()) {
                if (System.currentTimeMillis() > end) {
                    fail("timed out");
                }
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
