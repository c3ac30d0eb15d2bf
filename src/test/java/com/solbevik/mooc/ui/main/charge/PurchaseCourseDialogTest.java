/*
 * Drives the course details screen against the stub server to check what tapping its study button
 * does. A free course is joined at once. A priced course opens a purchase dialog that either pays
 * from the stored balance or, when the balance is short, sends the shortfall to the payment
 * screen. The static helpers open the details screen through its own start method, wait for the
 * pager, open the dialog, and afterwards ask the server whether the course was bought and what
 * balance is left. Every controller a test opens goes into opened so tearDown can close it; the
 * pay-screen tests reuse the helpers with their own list.
 */
package com.solbevik.mooc.ui.main.charge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.solbevik.mooc.Config;
import com.solbevik.mooc.R;
import com.solbevik.mooc.TestCallback;
import com.solbevik.mooc.TestServer;
import com.solbevik.mooc.support.bean.Course;
import com.solbevik.mooc.support.bean.User;
import com.solbevik.mooc.support.network.service.NeolionServiceSupport;
import com.solbevik.mooc.ui.main.course.CourseDetailsActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import retrofit.client.Response;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class PurchaseCourseDialogTest {

    /**
     * Phone-number login every test signs in with; the pay-screen tests import it so both suites
     * use the same account.
     */
    static final String LOGIN = "13800138000";

    private StubServer server;
    /**
     * Collects each controller this test opens; the static helpers receive it as their list
     * parameter and add to it.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();

    @Before
    public void setUp() {
        server = TestServer.get();
    }

    /** Screens left resumed stay subscribed to the app's event bus: close them. */
    @After
    public void tearDown() {
        closeAll(opened);
    }

    static void closeAll(List<ActivityController<?>> opened) {
        for (ActivityController<?> controller : opened) {
            // Skips controllers a test has already destroyed, so each one is taken through pause,
            // stop and destroy only once.
            if (!controller.get().isDestroyed()) {
                controller.pause().stop().destroy();
            }
        }
    }

    /** The details screen as CourseDetailsActivity.start opens it, once its course has loaded. */
    static ActivityController<CourseDetailsActivity> openDetails(long courseId, List<ActivityController<?>> opened) {
        Activity from = Robolectric.setupActivity(Activity.class);
        // start only fires an intent from the plain activity; the test reads that intent back and
        // builds the real screen from it, so the extras are exactly the ones start puts in.
        CourseDetailsActivity.start(courseId, from);
        Intent intent = shadowOf(from).getNextStartedActivity();
        ActivityController<CourseDetailsActivity> details =
                Robolectric.buildActivity(CourseDetailsActivity.class, intent).setup();
        opened.add(details);
        ViewPager pages = (ViewPager) details.get().findViewById(R.id.view_pager);
        // The pager gets its adapter only once the course has arrived, so returning earlier would
        // let a test click a screen with no course loaded.
        TestServer.await(() -> pages.getAdapter() != null);
        return details;
    }

    static String studyButton(Activity details) {
        return ((TextView) details.findViewById(R.id.inner_btn)).getText().toString();
    }

    /** The purchase dialog the study button opens. */
    static AlertDialog tapStudy(Activity details) {
        details.findViewById(R.id.bottom_layout).performClick();
        // The dialog shows some time after the click is handled, so this waits until the latest
        // dialog is showing and already has its content view.
        TestServer.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.content) != null);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    static String content(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(R.id.content)).getText().toString();
    }

    static String title(AlertDialog dialog) {
        return shadowOf(dialog).getTitle().toString();
    }

    /** Whether the server counts the course as bought by the signed-in user. */
    static boolean boughtOnServer(long courseId) {
        // A one-element array lets the anonymous callback hand the course out, since a captured
        // local must be effectively final.
        Course[] course = new Course[1];
        TestCallback<Course> callback = new TestCallback<Course>() {
            @Override
            public void onSuccess(Course c, Response response) {
                course[0] = c;
            }
        };
        NeolionServiceSupport.getInstance().getCourseAction().getCourseById(String.valueOf(courseId), callback);
        // If onSuccess never ran, course[0] stays null and isBought on the next line throws.
        TestServer.await(() -> callback.done);
        return course[0].isBought();
    }

    static int serverBalance() {
        User[] user = new User[1];
        TestCallback<User> callback = new TestCallback<User>() {
            @Override
            public void onSuccess(User u, Response response) {
                user[0] = u;
            }
        };
        NeolionServiceSupport.getInstance().getUserAction().getUserInfo(callback);
        TestServer.await(() -> callback.done);
        return user[0].balance;
    }

    @Test
    public void aFreeCourseIsJoinedAtOnce() {
        TestServer.signIn(LOGIN, "123456");
        CourseDetailsActivity details = openDetails(1, opened).get();
        // Course 1 is free, so the button offers joining instead of a price.
        assertEquals(details.getString(R.string.free) + " · " + details.getString(R.string.join_and_study),
                studyButton(details));

        details.findViewById(R.id.bottom_layout).performClick();
        // Joining goes to the server without a dialog; the button switching to study-now marks
        // that the answer has come back.
        TestServer.await(() -> details.getString(R.string.study_now).equals(studyButton(details)));
        assertEquals(details.getString(R.string.purchase_course_success), ShadowToast.getTextOfLatestToast());
        assertTrue(boughtOnServer(1));
    }

    @Test
    public void withEnoughBalanceThePromoPriceIsPaidFromTheBalance() {
        // The balance is kept in hundredths of the shown amount: 700 appears as 7 in the dialog,
        // and course 2's promo price 600 appears as 6.
        server.credit(LOGIN, 700);
        TestServer.signIn(LOGIN, "123456");
        CourseDetailsActivity details = openDetails(2, opened).get();

        AlertDialog dialog = tapStudy(details);
        assertEquals(details.getString(R.string.balance_purchase), title(dialog));
        // The dialog shows price 6 against balance 7; 7 covers 6, so it offers paying from the
        // balance.
        assertEquals(details.getString(R.string.purchase_content, "6", "7"), content(dialog));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        TestServer.await(() -> details.getString(R.string.study_now).equals(studyButton(details)));
        assertTrue(boughtOnServer(2));
        // 700 - 600 leaves 100 on the server, and the device's stored balance is updated to the
        // same 100.
        assertEquals(100, serverBalance());
        assertEquals(100, (int) Config.getInstance().getBalance());
    }

    @Test
    public void aCourseWithoutPromoCostsItsPriceAndAShortBalanceLeadsToPayingTheRest() {
        // Course 3 has no promo and costs 300 (shown as 3), while a balance of 100 covers only 1.
        server.credit(LOGIN, 100);
        TestServer.signIn(LOGIN, "123456");
        CourseDetailsActivity details = openDetails(3, opened).get();

        AlertDialog dialog = tapStudy(details);
        assertEquals(details.getString(R.string.balance_less), title(dialog));
        // The arguments are price 3, balance 1 and the missing 2 (300 - 100 = 200).
        assertEquals(details.getString(R.string.purchase_more_content, "3", "1", "2"), content(dialog));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        TestServer.await(() -> true);
        Intent pay = shadowOf(details).getNextStartedActivity();
        assertEquals(PurchasePayActivity.class.getName(), pay.getComponent().getClassName());
        // The pay screen receives the course and only the shortfall, 200, not the full price.
        assertEquals(3, pay.getLongExtra("course_id", 0));
        assertEquals(200, pay.getIntExtra("amount", 0));
    }

    @Test
    public void thePurchaseIsRefusedWhenTheBalanceOnTheServerIsShort() {
        server.credit(LOGIN, 600);
        TestServer.signIn(LOGIN, "123456");
        // the balance is spent elsewhere after this device stored it
        TestCallback<String> elsewhere = new TestCallback<String>() {
            @Override
            public void onSuccess(String s, Response response) {
            }
        };
        // Buying course 3 for 300 leaves 300 on the server, while Config still holds the 600 it
        // read at sign-in.
        NeolionServiceSupport.getInstance().getOrderAction().purchase(3, elsewhere);
        TestServer.await(() -> elsewhere.done);

        CourseDetailsActivity details = openDetails(2, opened).get();
        AlertDialog dialog = tapStudy(details);
        // The dialog judges by the stored 600, which covers course 2's 600, so it still offers
        // paying from the balance.
        assertEquals(details.getString(R.string.balance_purchase), title(dialog));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        TestServer.await(() -> "余额不足".equals(ShadowToast.getTextOfLatestToast()));
        // The server refuses, so course 2 stays unbought and the button keeps its buy label.
        assertFalse(boughtOnServer(2));
        assertEquals(details.getString(R.string.brought_and_study), studyButton(details));
        // The refused purchase leaves the stored balance at the 600 read at sign-in.
        assertEquals(600, (int) Config.getInstance().getBalance());
    }

    @Test
    public void theDialogShowsAgainOnceClosed() {
        TestServer.signIn(LOGIN, "123456");
        Activity activity = Robolectric.setupActivity(Activity.class);
        // Built directly on a plain activity, so the dialog is exercised without the details
        // screen.
        PurchaseCourseDialog purchase = new PurchaseCourseDialog(activity);
        purchase.setAmount(600);
        purchase.setCourseId(2);
        purchase.show();
        purchase.dismiss();

        // Showing again after dismiss must bring up a visible dialog with the same figures.
        purchase.show();
        AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(again.isShowing());
        // Amount 600 against a balance of 0 gives price 6, balance 0 and shortfall 6.
        assertEquals(activity.getString(R.string.purchase_more_content, "6", "0", "6"), content(again));
    }
}
