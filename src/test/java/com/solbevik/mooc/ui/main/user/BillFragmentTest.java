/*
 * Builds up a wallet history through the service layer, then checks the balance screen and the
 * paginated bill. recharge places an order through the app's order API and then posts the payment
 * notification straight to the stub server, the way a payment provider would. The order counts as
 * paid once that POST is answered with 200. purchase spends part of the balance on a course. The
 * test then opens the wallet through ActivityBridge, follows its balance row to the bill, and
 * checks the row contents, the row colours and the loading of a second page.
 */
package com.solbevik.mooc.ui.main.user;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.solbevik.mooc.R;
import com.solbevik.mooc.TestCallback;
import com.solbevik.mooc.TestServer;
import com.solbevik.mooc.support.bean.ChargeOrder;
import com.solbevik.mooc.support.network.service.NeolionServiceSupport;
import com.solbevik.mooc.ui.main.ActivityBridge;
import com.solbevik.mooc.ui.main.charge.RechargeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.HttpURLConnection;
import java.net.URL;

import retrofit.client.Response;
import stubserver.StubServer;

/** The wallet (BalanceFragment) and the bill it opens (BillFragment). */
@RunWith(RobolectricTestRunner.class)
public class BillFragmentTest {

    private StubServer server;

    @Before
    public void setUp() {
        server = TestServer.get();
        TestServer.signIn("13800138000", "123456");
    }

    /** A recharge ordered through the app and confirmed by the payment provider's notification. */
    private void recharge(int fee) {
        // Holds the order delivered to the callback. The await below polls it, and its tradeNo is
        // what the notification refers to.
        ChargeOrder[] order = new ChargeOrder[1];
        NeolionServiceSupport.getInstance().getOrderAction().recharge("alipay", fee, new TestCallback<ChargeOrder>() {
            @Override
            public void onSuccess(ChargeOrder o, Response response) {
                order[0] = o;
            }
        });
        TestServer.await(() -> order[0] != null);
        try {
            // The notification goes to the server's own URL, not through the app, and identifies
            // the order by its trade number with a success result.
            HttpURLConnection notify = (HttpURLConnection) new URL(server.getUrl()
                    + "/api/_pay/notify?result=success&out_trade_no=" + order[0].tradeNo).openConnection();
            notify.setRequestMethod("POST");
            assertEquals(200, notify.getResponseCode());
            notify.disconnect();
        } catch (IOException e) {
            // Wrapped as unchecked so the helper needs no throws clause in the test loop.
            throw new UncheckedIOException(e);
        }
    }

    private void purchase(long courseId) {
        // The callback's body is empty: only its done flag is used, and the await below polls it.
        TestCallback<String> purchase = new TestCallback<String>() {
            @Override
            public void onSuccess(String s, Response response) {
            }
        };
        NeolionServiceSupport.getInstance().getOrderAction().purchase(courseId, purchase);
        TestServer.await(() -> purchase.done);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void theWalletShowsTheBalanceAndTheBillLoadsPageAfterPage() {
        // 21 recharges of fee 100, each shown as +1, minus one purchase shown as -3 leave 18, the
        // balance asserted below. The same 22 entries are two more than the 20 on the first bill
        // page, so the second page brings exactly 2.
        for (int i = 0; i < 21; i++) {
            recharge(100);
        }
        purchase(3);
        TestServer.signIn("13800138000", "123456");

        ActivityBridge wallet = Robolectric.buildActivity(ActivityBridge.class,
                ActivityBridge.getIntent(RuntimeEnvironment.getApplication(), "BalanceFragment")).setup().get();
        TestServer.await(() -> true);
        // Looked up from the decor view, so the balance text is found anywhere in the window's
        // view tree.
        assertEquals(wallet.getString(R.string.price_text, "18"), text(wallet.getWindow().getDecorView(), R.id.balance_text));
        wallet.findViewById(R.id.charge).performClick();
        TestServer.await(() -> true);
        // The charge button starts RechargeActivity, while the balance row starts the bill through
        // ActivityBridge.
        assertEquals(RechargeActivity.class.getName(),
                shadowOf(wallet).getNextStartedActivity().getComponent().getClassName());
        wallet.findViewById(R.id.balance).performClick();
        Intent bill = shadowOf(wallet).getNextStartedActivity();
        assertEquals("BillFragment", bill.getStringExtra("fragment_name"));

        ActivityBridge activity = Robolectric.buildActivity(ActivityBridge.class, bill).setup().get();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.list_view);
        // The first page holds 20 entries. Child views are awaited separately, because the rows
        // can be laid out after the adapter count changes.
        TestServer.await(() -> list.getAdapter().getItemCount() == 20);
        TestServer.await(() -> list.getChildCount() > 0);
        // The purchase was made last and sits in the top row, so the rows run newest first. The
        // top row is coloured c11, while the recharge below it is green.
        View first = list.getChildAt(0);
        assertEquals("购买课程：算法闯关", text(first, R.id.title));
        assertEquals("-3", text(first, R.id.amount));
        assertEquals(activity.getResources().getColor(R.color.c11), ((TextView) first.findViewById(R.id.amount)).getCurrentTextColor());
        assertEquals("支付宝充值", text(list.getChildAt(1), R.id.title));
        assertEquals("+1", text(list.getChildAt(1), R.id.amount));
        assertEquals(activity.getResources().getColor(R.color.green), ((TextView) list.getChildAt(1).findViewById(R.id.amount)).getCurrentTextColor());

        // Scrolling to the end of the first page asks for the second.
        list.scrollBy(0, 100000);
        // 20 entries from the first page plus the 2 that remain.
        TestServer.await(() -> list.getAdapter().getItemCount() == 22);
    }
}
