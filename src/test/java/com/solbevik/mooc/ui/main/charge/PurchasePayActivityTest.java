/*
 * Carries a course purchase past the purchase dialog onto the payment screen and checks what
 * Alipay and WeChat results do to the server and the stored balance. Each test opens a details
 * screen with the shared helpers, presses the dialog's Pay button and builds PurchasePayActivity
 * from the intent that press starts. Tests that call TestPayments.pay() expect a paid result, and
 * the others an unpaid one; tearDown resets it. WeixinPayment's static api field is cleared both
 * before and after each test.
 */
package com.solbevik.mooc.ui.main.charge;

import static com.solbevik.mooc.ui.main.charge.PurchaseCourseDialogTest.LOGIN;
import static com.solbevik.mooc.ui.main.charge.PurchaseCourseDialogTest.boughtOnServer;
import static com.solbevik.mooc.ui.main.charge.PurchaseCourseDialogTest.openDetails;
import static com.solbevik.mooc.ui.main.charge.PurchaseCourseDialogTest.serverBalance;
import static com.solbevik.mooc.ui.main.charge.PurchaseCourseDialogTest.studyButton;
import static com.solbevik.mooc.ui.main.charge.PurchaseCourseDialogTest.tapStudy;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.solbevik.mooc.Config;
import com.solbevik.mooc.R;
import com.solbevik.mooc.TestPayments;
import com.solbevik.mooc.TestServer;
import com.solbevik.mooc.support.payment.weixinpay.WeixinPayment;
import com.solbevik.mooc.ui.main.course.CourseDetailsActivity;
import com.solbevik.mooc.wxapi.WXPayEntryActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;


@RunWith(RobolectricTestRunner.class)
public class PurchasePayActivityTest {

    private final List<ActivityController<?>> opened = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        TestServer.get();
        TestServer.signIn(LOGIN, "123456");
        forgetWeChatApi();
    }

    @After
    public void tearDown() throws Exception {
        TestPayments.reset();
        PurchaseCourseDialogTest.closeAll(opened);
        forgetWeChatApi();
    }

    /**
     * WeixinPayment keeps its WeChat API, made with the first activity that paid, in a static
     * field: in one JVM that activity may belong to another test, whose started activities this
     * one cannot see. Each test's payment makes its own.
     */
    private static void forgetWeChatApi() throws Exception {
        // Reflection reaches the private static field; a null target is allowed because the field
        // is static.
        Field api = WeixinPayment.class.getDeclaredField("api");
        api.setAccessible(true);
        api.set(null, null);
    }

    /**
     * From the details of a course the balance cannot cover, through the purchase dialog's Pay
     * button to the payment screen; the details screen is paused behind it, as on a device.
     */
    private ActivityController<PurchasePayActivity> payFor(ActivityController<CourseDetailsActivity> details) {
        tapStudy(details.get()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestServer.await(() -> true);
        // The Pay button starts PurchasePayActivity from the details screen, so its intent is read
        // from there.
        Intent intent = shadowOf(details.get()).getNextStartedActivity();
        assertEquals(PurchasePayActivity.class.getName(), intent.getComponent().getClassName());
        // Pausing and stopping the details screen puts it in the background; the bought-course
        // test later brings it back with restart and resume.
        details.pause().stop();
        ActivityController<PurchasePayActivity> pay = Robolectric.buildActivity(PurchasePayActivity.class, intent).setup();
        opened.add(pay);
        return pay;
    }

    @Test
    public void aPaidAlipayPaymentBuysTheCourseWithTheRechargedShortfall() {
        // Called before paying, so the coming Alipay payment comes back paid.
        TestPayments.pay();
        ActivityController<CourseDetailsActivity> details = openDetails(2, opened);
        // Course 2 costs 600 and the balance is 0, so the whole 600 goes to the payment screen.
        PurchasePayActivity pay = payFor(details).get();

        // The pay button stays disabled until a payment method is chosen.
        assertFalse(pay.findViewById(R.id.payment).isEnabled());
        pay.findViewById(R.id.alipay).performClick();
        assertTrue(pay.findViewById(R.id.payment).isEnabled());
        pay.findViewById(R.id.payment).performClick();

        // the app shows "confirming" for 2 s on the main thread before it takes the payment as done
        TestServer.await(() -> {
            // Each pass advances the main looper by half a second, so the 2 s confirming delay
            // runs out after a few passes.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            return pay.isFinishing();
        });
        assertTrue(boughtOnServer(2));
        // The 600 recharged is spent entirely on the course, leaving 0 both on the server and on
        // the device.
        assertEquals(0, serverBalance());
        assertEquals(0, (int) Config.getInstance().getBalance());

        // back on the details screen the course shows as bought
        details.restart().resume();
        // After restart and resume the details screen shows the course as bought.
        TestServer.await(() -> true);
        assertEquals(details.get().getString(R.string.study_now), studyButton(details.get()));
    }

    @Test
    public void anUnpaidAlipayPaymentSaysSoAndStaysForAnotherTry() {
        ActivityController<CourseDetailsActivity> details = openDetails(2, opened);
        PurchasePayActivity pay = payFor(details).get();

        pay.findViewById(R.id.alipay).performClick();
        pay.findViewById(R.id.payment).performClick();

        TestServer.await(() -> "失败".equals(ShadowToast.getTextOfLatestToast()));
        // A failed payment keeps the screen open with the button enabled, so another try can be
        // made from the same screen.
        assertFalse(pay.isFinishing());
        assertTrue(pay.findViewById(R.id.payment).isEnabled());
        assertFalse(boughtOnServer(2));
    }

    @Test
    public void anUnpaidWeChatPaymentSaysSoAndLeavesTheCourseUnbought() {
        ActivityController<CourseDetailsActivity> details = openDetails(3, opened);
        PurchasePayActivity pay = payFor(details).get();

        pay.findViewById(R.id.weixin_pay).performClick();
        pay.findViewById(R.id.payment).performClick();

        Intent[] wechat = new Intent[1];
        // WeChat's answer is started from the application rather than the pay screen, so the test
        // polls the application's started intents.
        TestServer.await(() -> (wechat[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertEquals(WXPayEntryActivity.class.getName(), wechat[0].getComponent().getClassName());
        // The result screen is built from that intent, the way WeChat would open it.
        ActivityController<WXPayEntryActivity> result = Robolectric.buildActivity(WXPayEntryActivity.class, wechat[0]).setup();
        opened.add(result);
        assertEquals(pay.getString(R.string.pay_result_callback_msg_failed),
                ((TextView) result.get().findViewById(R.id.payResult_tv)).getText().toString());

        assertFalse(pay.isFinishing());
        assertFalse(boughtOnServer(3));
        // Nothing was recharged, so the server balance stays 0.
        assertEquals(0, serverBalance());
    }
}
