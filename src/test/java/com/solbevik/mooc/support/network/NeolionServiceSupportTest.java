/*
 * Calls the API client against the stub server and checks four outcomes. A signed-in request is
 * parsed into the User bean, and a refused request passes the server's message to onFailed. A
 * rejected token clears the stored token and starts WelcomeActivity, and maintenance starts
 * ServiceUnavailableActivity with error 503. Each call is given a Result callback, and the test
 * waits on its done flag, which onComplete sets.
 */
package com.solbevik.mooc.support.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.solbevik.mooc.Config;
import com.solbevik.mooc.TestServer;
import com.solbevik.mooc.support.bean.User;
import com.solbevik.mooc.support.network.service.NeolionServiceSupport;
import com.solbevik.mooc.support.network.service.WrapperCallback;
import com.solbevik.mooc.ui.main.ServiceUnavailableActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import retrofit.RetrofitError;
import retrofit.client.Response;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class NeolionServiceSupportTest {

    private StubServer server;

    /** Keeps what the app's callback was handed. */
    static class Result<T> extends WrapperCallback<T> {
        T value;
        String failure;
        boolean done;

        @Override
        public void onSuccess(T t, Response response) {
            value = t;
        }

        @Override
        public void onFailed(RetrofitError error, String errorMsg) {
            failure = errorMsg;
        }

        @Override
        public void onComplete() {
            done = true;
        }
    }

    @Before
    public void setUp() {
        server = TestServer.get();
    }

    /**
     * Returns the same callback once onComplete has run, so a call can be awaited inside an
     * assertion.
     */
    private <T> Result<T> await(final Result<T> result) {
        TestServer.await(() -> result.done);
        return result;
    }

    private void signIn() {
        TestServer.signIn("13800138000", "123456");
    }

    @Test
    public void aRequestWithTheTokenIsParsedIntoTheBean() {
        signIn();

        Result<User> me = new Result<>();
        NeolionServiceSupport.getInstance().getUserAction().getUserInfo(me);

        // The login, token and balance all come from the parsed bean.
        assertEquals("13800138000", await(me).value.login);
        assertEquals(Config.getInstance().getAccessToken(), me.value.accessToken);
        assertEquals(Integer.valueOf(0), me.value.balance);
    }

    @Test
    public void aRefusedRequestHandsTheServersMessageToTheFailure() {
        signIn();

        Result<String> purchase = new Result<>();
        NeolionServiceSupport.getInstance().getOrderAction().purchase(2, purchase);

        // The expected text is the message the stub server sends when refusing this purchase.
        // value stays null because onSuccess is not called.
        assertEquals("余额不足", await(purchase).failure);
        assertNull(purchase.value);
    }

    @Test
    public void aBadTokenSignsTheUserOut() {
        signIn();
        // Overwrites the stored access_token preference, so the next request carries a token the
        // server rejects.
        Config.getInstance().setStringPref("access_token", "stale");

        Result<User> me = new Result<>();
        NeolionServiceSupport.getInstance().getUserAction().getUserInfo(me);
        await(me);
        // Sign-out can finish after onComplete, so the test waits separately for the token to
        // become null.
        TestServer.await(() -> Config.getInstance().getAccessToken() == null);

        Intent launcher = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("com.solbevik.mooc.ui.main.welcome.WelcomeActivity", launcher.getComponent().getClassName());
    }

    @Test
    public void maintenanceOpensTheServiceUnavailableScreen() {
        server.setMaintenance(true);

        Result<User> me = new Result<>();
        NeolionServiceSupport.getInstance().getUserAction().getUserInfo(me);
        await(me);

        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ServiceUnavailableActivity.class.getName(), started.getComponent().getClassName());
        // Reads the "error" extra, with -1 as the default if it is absent.
        assertEquals(503, started.getIntExtra("error", -1));
    }
}
