/*
 * Exercises the recharge screen: picking a fixed tile or typing an amount, choosing Alipay or
 * WeChat, and checking that the server and the shown balance grow only after a paid result. setUp
 * signs in, clears WeixinPayment's static api field and opens the screen. The helpers click and
 * wait, type into the dialog of the "other" tile, follow WeChat's answer to its result screen, and
 * read the balance back from the server. Tests that call TestPayments.pay() expect a paid result;
 * tearDown resets it and closes every opened screen.
 */
package com.solbevik.mooc.ui.main.charge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.widget.EditText;
import android.widget.TextView;

import com.solbevik.mooc.Config;
import com.solbevik.mooc.R;
import com.solbevik.mooc.TestCallback;
import com.solbevik.mooc.TestPayments;
import com.solbevik.mooc.TestServer;
import com.solbevik.mooc.support.bean.User;
import com.solbevik.mooc.support.network.service.NeolionServiceSupport;
import com.solbevik.mooc.support.payment.weixinpay.WeixinPayment;
import com.solbevik.mooc.wxapi.WXPayEntryActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import retrofit.client.Response;

@RunWith(RobolectricTestRunner.class)
public class RechargeActivityTest {

    private final List<ActivityController<?>> opened = new ArrayList<>();
    private RechargeActivity activity;

    @Before
    public void setUp() throws Exception {
        TestServer.get();
        TestServer.signIn("13800138000", "123456");
        // WeixinPayment keeps the WeChat API it made with the first paying activity in a static
        // field, which may belong to an earlier test; this test's payment makes its own.
        Field api = WeixinPayment.class.getDeclaredField("api");
        api.setAccessible(true);
        api.set(null, null);
        ActivityController<RechargeActivity> controller = Robolectric.buildActivity(RechargeActivity.class).setup();
        opened.add(controller);
        activity = controller.get();
    }

    @After
    public void tearDown() {
        TestPayments.reset();
        for (ActivityController<?> controller : opened) {
            if (!controller.get().isDestroyed()) {
                controller.pause().stop().destroy();
            }
        }
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        TestServer.await(() -> true);
    }

    private String gold(int golds) {
        // Formats a gold count the way the balance label shows it; a server balance of 18000 is
        // displayed as gold(180).
        return activity.getString(R.string.price_text, String.valueOf(golds));
    }

    private static int serverBalance() {
        User[] me = new User[1];
        NeolionServiceSupport.getInstance().getUserAction().getUserInfo(new TestCallback<User>() {
            @Override
            public void onSuccess(User user, Response response) {
                me[0] = user;
            }
        });
        // Waits for the user to arrive rather than for a done flag, so onSuccess must have run
        // before the balance is read.
        TestServer.await(() -> me[0] != null);
        return me[0].balance;
    }

    /** Waits until AlipayPayment has read the stand-in's answer on the main thread. */
    private static void awaitAlipayResult() {
        // Scans Robolectric's captured log under the AlipayPayment tag for a message that starts
        // with "alipay result".
        TestServer.await(() -> ShadowLog.getLogsForTag("AlipayPayment").stream()
                .anyMatch(log -> log.msg.startsWith("alipay result")));
    }

    /** Types an amount into the "other" tile's dialog. */
    private void typeOtherAmount(String golds) {
        click(R.id.item6);
        // The input dialog of the other tile is a DialogFragment registered under the tag ALERT.
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("ALERT");
        ((EditText) dialog.getDialog().findViewById(R.id.edit_text)).setText(golds);
        dialog.getDialog().findViewById(R.id.submit).performClick();
        TestServer.await(() -> true);
    }

    /** The pay result screen WeChat would open: started here from the intent the stand-in sent. */
    private WXPayEntryActivity wechatAnswer() {
        Intent[] sent = new Intent[1];
        // Polls the application for the started WXPayEntryActivity intent, because that intent is
        // not started from the recharge screen.
        TestServer.await(() -> (sent[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertEquals(WXPayEntryActivity.class.getName(), sent[0].getComponent().getClassName());
        ActivityController<WXPayEntryActivity> controller = Robolectric.buildActivity(WXPayEntryActivity.class, sent[0]).setup();
        opened.add(controller);
        TestServer.await(() -> true);
        return controller.get();
    }

    @Test
    public void anUnpaidAlipayRechargeLeavesTheBalance() {
        assertEquals(gold(0), text(R.id.balance));
        // Tile 1 offers 60 gold for ¥60, one yuan per gold.
        assertEquals(activity.getString(R.string.number_of_gold, 60), ((TextView) activity.findViewById(R.id.item1).findViewById(R.id.amount)).getText().toString());
        assertEquals("(¥60)", ((TextView) activity.findViewById(R.id.item1).findViewById(R.id.name)).getText().toString());
        click(R.id.item1);
        // Clicking a tile copies its gold amount into the amount field.
        assertEquals("60", text(R.id.amount_text));
        // Submit stays disabled until a payment method is picked.
        assertFalse(activity.findViewById(R.id.submit).isEnabled());
        click(R.id.alipay);
        click(R.id.submit);

        awaitAlipayResult();
        // The Alipay order for 60 gold carries a total fee of 60.00.
        assertTrue(ShadowLog.getLogsForTag("PayTask").stream().anyMatch(log -> log.msg.contains("total_fee=\"60.00\"")));
        // Three seconds of main-looper time pass before the result toast is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals("失败", ShadowToast.getTextOfLatestToast());
        assertEquals(gold(0), text(R.id.balance));
        assertEquals(0, serverBalance());
    }

    @Test
    public void aPaidAlipayRechargeIsCreditedByTheServer() {
        TestPayments.pay();
        click(R.id.item2);
        click(R.id.alipay);
        click(R.id.submit);

        awaitAlipayResult();
        // the app shows "confirming" for 2 s before it takes the payment as done
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        TestServer.await(() -> true);
        assertEquals("充值成功", ShadowToast.getTextOfLatestToast());
        // Tile 2 buys 180 gold, credited on the server as 18000 and shown as 180.
        assertEquals(18000, serverBalance());
        assertEquals(18000, (int) Config.getInstance().getBalance());
        assertEquals(gold(180), text(R.id.balance));
    }

    @Test
    public void aTypedAmountPaidByWeChatIsCreditedOnlyOncePaid() {
        typeOtherAmount("25");
        // Typing 25 into the dialog sets the amount field to 25.
        assertEquals("25", text(R.id.amount_text));
        click(R.id.weixin_pay);
        click(R.id.submit);
        WXPayEntryActivity unpaid = wechatAnswer();
        assertEquals(activity.getString(R.string.pay_result_callback_msg_failed),
                ((TextView) unpaid.findViewById(R.id.payResult_tv)).getText().toString());
        // An unpaid WeChat result credits nothing, on the server or on screen.
        assertEquals(0, serverBalance());
        assertEquals(gold(0), text(R.id.balance));

        // The second attempt reuses the typed amount and the chosen method, this time paid.
        TestPayments.pay();
        click(R.id.submit);
        WXPayEntryActivity paid = wechatAnswer();
        assertEquals(activity.getString(R.string.pay_result_callback_msg_suc),
                ((TextView) paid.findViewById(R.id.payResult_tv)).getText().toString());
        assertEquals("充值成功", ShadowToast.getTextOfLatestToast());
        // 25 gold arrive on the server as 2500.
        assertEquals(2500, serverBalance());
        assertEquals(gold(25), text(R.id.balance));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // After two seconds of looper time the result screen is already finishing.
        assertTrue(paid.isFinishing());
    }

    @Test
    public void noAmountOrAZeroTypedAmountIsNotPaid() {
        click(R.id.alipay);
        click(R.id.submit);
        // Submitting with no amount is refused with a toast.
        assertEquals(activity.getString(R.string.pay_amount_less_0), ShadowToast.getTextOfLatestToast());

        typeOtherAmount("0");
        // A typed 0 leaves the amount field empty instead of setting it.
        assertEquals("", text(R.id.amount_text));
        click(R.id.submit);
        // Exactly two toasts: the second submit is refused the same way as the first.
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals(activity.getString(R.string.pay_amount_less_0), ShadowToast.getTextOfLatestToast());
    }
}
