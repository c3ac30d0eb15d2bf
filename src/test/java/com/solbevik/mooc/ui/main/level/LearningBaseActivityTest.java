/*
 * Tests the learning flow shared by the comic, homework, video and web screens. Finishing an item
 * saves progress to the stub server, the directory row changes icon, and the next item in course
 * order opens; further tests cover offline use, a failing server, a trial of an unbought course
 * and paying on the payment screen. The static helpers at the bottom are imported by the other
 * level tests. freshProcess resets singletons, buy and fetchCourse call the app's own network
 * layer and block in TestServer.await, and openDirectory, row, view and tap find directory rows by
 * the Courseware or Homework object in their tag. launch and delivered start a screen from an
 * intent after a Parcel round trip. The usual order is freshProcess, sign in, buy, openDirectory,
 * tap, launch.
 */
package com.solbevik.mooc.ui.main.level;

import static com.solbevik.mooc.ui.main.level.LearningBaseActivity.COURSEWARE_KEY;
import static com.solbevik.mooc.ui.main.level.LearningBaseActivity.HOMEWORK;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.Parcel;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.solbevik.mooc.NeolionApplication;
import com.solbevik.mooc.R;
import com.solbevik.mooc.module.CacheDataDBHelper;
import com.solbevik.mooc.TestCallback;
import com.solbevik.mooc.TestPayments;
import com.solbevik.mooc.TestServer;
import com.solbevik.mooc.support.bean.Chapter;
import com.solbevik.mooc.support.bean.Course;
import com.solbevik.mooc.support.bean.Courseware;
import com.solbevik.mooc.support.bean.Homework;
import com.solbevik.mooc.support.bean.Section;
import com.solbevik.mooc.support.download.ResDownloadManagerTest;
import com.solbevik.mooc.support.network.service.NeolionServiceSupport;
import com.solbevik.mooc.support.userabove.NeolionUserAboveDatabaseHelper;
import com.solbevik.mooc.support.userabove.UserAboveDataManager;
import com.solbevik.mooc.ui.main.charge.PurchasePayActivity;
import com.solbevik.mooc.ui.main.course.CourseDetailsActivity;
import com.solbevik.mooc.ui.main.course.course.CourseDicFragment;
import com.solbevik.mooc.ui.main.level.commic.CommicActivity;
import com.solbevik.mooc.ui.main.level.homework.HomeworkActivity;
import com.solbevik.mooc.ui.main.level.media.MediaPlayerActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import de.greenrobot.event.EventBus;
import retrofit.client.Response;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class LearningBaseActivityTest {

    /**
     * The stub server comes from TestServer.get; tests change its maintenance flag and account
     * balance, so tearDown must undo what they set.
     */
    private StubServer server;

    @Before
    public void setUp() {
        freshProcess();
        server = TestServer.get();
        TestServer.signIn("13800138000", "123456");
    }

    @After
    public void tearDown() {
        // Maintenance would otherwise stay on for later tests and make their requests fail;
        // TestPayments.reset undoes the payment mode set by TestPayments.pay.
        server.setMaintenance(false);
        TestPayments.reset();
    }

    @Test
    public void aFinishedCoursewareIsSavedMarkedDoneInTheDirectoryAndTheDetailsContinueFromTheLastOneStudied() {
        buy(1);
        CourseDetailsActivity details = openDirectory(1);
        // Before the comic is finished its row shows the gray photo icon.
        assertEquals(R.drawable.icon_photo_gray, icon(row(details, 1002)));
        CommicActivity comic = launch(tap(details, 1002));
        comic.findViewById(R.id.commic_finish_btn).performClick();
        // The screen finishes only after the save goes through; in
        // aFailedSaveSaysSoAndKeepsTheScreen a failed save leaves it open, so waiting for
        // isFinishing waits for the save.
        TestServer.await(comic::isFinishing);

        // The check reads a fresh copy of the course from the server, not the app's in-memory one,
        // so it proves the progress reached the server.
        assertTrue(courseware(fetchCourse(1), 1002).isComplete());
        // The earlier details screen updates its row asynchronously, so the icon is polled rather
        // than asserted once.
        TestServer.await(() -> icon(row(details, 1002)) == R.drawable.icon_photo_done);

        // the details screen opened again offers to go on with that courseware
        CourseDetailsActivity again = openDirectory(1);
        // A new details screen reads the last studied courseware, and the button's label carries
        // its title.
        TextView study = again.findViewById(R.id.inner_btn);
        assertEquals("Continue · 图解 JVM", study.getText().toString());
        // Tapping the bottom bar starts the last studied courseware again, checked by the id in
        // the started intent's extra.
        again.findViewById(R.id.bottom_layout).performClick();
        Intent next = shadowOf(again).getNextStartedActivity();
        assertEquals(CommicActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1002, ((Courseware) next.getSerializableExtra(COURSEWARE_KEY)).getId());
    }

    @Test
    public void offlineTheProgressIsNotSentButTheNextItemStillOpens() {
        buy(1);
        CommicActivity comic = launch(tap(openDirectory(1), 1002));
        ConnectivityManager cm = (ConnectivityManager) comic.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the connectivity manager report that there is no connection.
        shadowOf(cm).setActiveNetworkInfo(null);
        // With no network the click does not wait on a server, so finishing and the next screen
        // are checked at once without await.
        comic.findViewById(R.id.commic_finish_btn).performClick();

        assertTrue(comic.isFinishing());
        // The next item after comic 1002 is the section homework, so HomeworkActivity starts even
        // though nothing was saved.
        assertEquals(HomeworkActivity.class.getName(), shadowOf(comic).getNextStartedActivity().getComponent().getClassName());
        // The network is restored before fetchCourse, so that helper's own request has a
        // connection.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // On the server the courseware is still not complete, which shows the progress was never
        // sent.
        assertFalse(courseware(fetchCourse(1), 1002).isComplete());
    }

    @Test
    public void aFailedSaveSaysSoAndKeepsTheScreen() {
        buy(1);
        CommicActivity comic = launch(tap(openDirectory(1), 1002));
        // Maintenance makes the server fail requests, so the save triggered by the finish click
        // fails.
        server.setMaintenance(true);
        comic.findViewById(R.id.commic_finish_btn).performClick();
        // The failure dialog arrives asynchronously, so its text is polled through dialogText.
        TestServer.await(() -> "保存进度失败 !".equals(dialogText()));
        assertFalse(comic.isFinishing());
        // (besides the server's maintenance notice) nothing else opens
        for (Intent started; (started = shadowOf(comic).getNextStartedActivity()) != null; ) {
            // Each getNextStartedActivity call removes one queued intent, so the loop drains the
            // queue and fails if any learning screen was started after the failed save.
            assertFalse(started.getComponent().getClassName().startsWith("com.solbevik.mooc.ui.main.level"));
        }
    }

    @Test
    public void theTrialOfAnUnboughtCourseEndsInTheBuyDialogAndOnceBoughtGoesOn() {
        // The credit of 1000 lets the later purchase dialog offer payment from the balance.
        server.credit("13800138000", 1000);
        TestServer.signIn("13800138000", "123456");
        // Course 2 is not bought here; 2002 is an item that can be opened as a trial.
        CourseDetailsActivity details = openDirectory(2);
        CommicActivity comic = launch(tap(details, 2002));
        comic.findViewById(R.id.commic_finish_btn).performClick();

        // the trial is not recorded; the next item is paid: the code's buy dialog
        TestServer.await(() -> dialogText() != null);
        // The latest alert is the app's buy prompt; its title and text are checked before pressing
        // its positive button.
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("提示", shadowOf(ask).getTitle().toString());
        assertEquals(comic.getString(R.string.last_free_but_not_brought_courseware_try_complete_join_title), dialogText());
        assertFalse(comic.isFinishing());
        // idle runs the main looper so the purchase dialog that the click posts exists before
        // getLatestAlertDialog reads it.
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        AlertDialog purchase = ShadowAlertDialog.getLatestAlertDialog();
        // The title offers the balance because of the credit above; without credit it reads
        // "Balance too low", as the next test shows.
        assertEquals("Buy with balance", shadowOf(purchase).getTitle().toString());
        purchase.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestServer.await(() -> "购买课程成功".equals(ShadowToast.getTextOfLatestToast()));

        // bought: finishing the trial now saves it and opens the paid video
        comic.findViewById(R.id.commic_finish_btn).performClick();
        // Now that the course is bought, the save succeeds and the next item, paid video 2003,
        // starts.
        TestServer.await(comic::isFinishing);
        assertTrue(courseware(fetchCourse(2), 2002).isComplete());
        Intent next = shadowOf(comic).getNextStartedActivity();
        assertEquals(MediaPlayerActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(2003, ((Courseware) next.getSerializableExtra(COURSEWARE_KEY)).getId());
    }

    @Test
    public void aCoursePaidForOnThePaymentScreenIsBoughtForTheLearningScreenBehindIt() {
        // The payment stub is switched on before anything runs; tearDown resets it.
        TestPayments.pay();
        CourseDetailsActivity details = openDirectory(2);
        // The comic is built through an ActivityController instead of launch, so the same instance
        // can later be paused, stopped, restarted and resumed around the payment screen.
        ActivityController<CommicActivity> comic = Robolectric.buildActivity(CommicActivity.class, delivered(tap(details, 2002))).setup();
        comic.get().findViewById(R.id.commic_finish_btn).performClick();
        TestServer.await(() -> dialogText() != null);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // the balance is too low: Pay opens the payment screen, in front of the learning screen
        AlertDialog purchase = ShadowAlertDialog.getLatestAlertDialog();
        // No credit is given in this test, so the purchase dialog reports a balance that is too
        // low.
        assertEquals("Balance too low", shadowOf(purchase).getTitle().toString());
        purchase.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        Intent payIntent = shadowOf(comic.get()).getNextStartedActivity();
        assertEquals(PurchasePayActivity.class.getName(), payIntent.getComponent().getClassName());
        // Pausing and stopping the comic before the payment screen starts copies the lifecycle it
        // would have behind that screen.
        comic.pause().stop();
        PurchasePayActivity pay = launch(payIntent);
        pay.findViewById(R.id.alipay).performClick();
        pay.findViewById(R.id.payment).performClick();
        // Each poll also advances the main looper by 500 ms, so posts the payment flow delays get
        // to run.
        TestServer.await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            return pay.isFinishing();
        });

        // back on the comic, finishing it goes on to the paid video
        comic.restart().resume();
        // After restart and resume, the finish click opens the paid video, so the purchase made on
        // the payment screen reached the comic behind it.
        comic.get().findViewById(R.id.commic_finish_btn).performClick();
        TestServer.await(comic.get()::isFinishing);
        Intent next = shadowOf(comic.get()).getNextStartedActivity();
        assertEquals(MediaPlayerActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void theChapterHomeworkIsTheLastItemAndEndsTheCourse() {
        buy(1);
        CourseDetailsActivity details = openDirectory(1);
        // The chapter homework 1901 is reached through its section_name_tv view rather than a
        // courseware_click_v row.
        view(details, R.id.section_name_tv, 1901).performClick();
        HomeworkActivity homework = launch(shadowOf(details).getNextStartedActivity());
        ((EditText) homework.findViewById(R.id.homework_answer_et)).setText("System.out.println(\"Hello World\");");
        homework.findViewById(R.id.homework_submit_btn).performClick();

        TestServer.await(homework::isFinishing);
        assertEquals("您已经完成本课程", ShadowToast.getTextOfLatestToast());
        // No next screen starts because this homework is the course's last item.
        assertEquals(null, shadowOf(homework).getNextStartedActivity());
        // The completion is read back from the server's copy of the chapter homework.
        assertTrue(fetchCourse(1).getChapters().get(0).getHomework().isComplete());
    }

    @Test
    public void afterASectionHomeworkComesTheNextChaptersCoursewareThenThatChaptersHomework() {
        server.credit("13800138000", 1000);
        // The credit pays for course 2, so buy(2) succeeds; 2901 is a section homework in it.
        buy(2);
        HomeworkActivity homework = launch(tap(openDirectory(2), 2901));
        ((EditText) homework.findViewById(R.id.homework_answer_et)).setText("<LinearLayout/>");
        homework.findViewById(R.id.homework_submit_btn).performClick();
        TestServer.await(homework::isFinishing);
        Intent next = shadowOf(homework).getNextStartedActivity();
        assertEquals(CommicActivity.class.getName(), next.getComponent().getClassName());
        // After section homework 2901 comes 2004, the next chapter's comic.
        assertEquals(2004, ((Courseware) next.getSerializableExtra(COURSEWARE_KEY)).getId());

        CommicActivity comic = launch(next);
        comic.findViewById(R.id.commic_finish_btn).performClick();
        TestServer.await(comic::isFinishing);
        next = shadowOf(comic).getNextStartedActivity();
        assertEquals(HomeworkActivity.class.getName(), next.getComponent().getClassName());
        // After 2004 comes that chapter's homework 2902.
        assertEquals(2902, ((Homework) next.getSerializableExtra(HOMEWORK)).getId());
    }

    /**
     * Searches chapters, then sections, then coursewares depth first and returns the first id
     * match; an unknown id fails the test with an AssertionError naming the id.
     */
    private static Courseware courseware(Course course, long id) {
        for (Chapter chapter : course.getChapters()) {
            for (Section section : chapter.getSections()) {
                for (Courseware cw : section.getCoursewares()) {
                    if (cw.getId() == id) {
                        return cw;
                    }
                }
            }
        }
        throw new AssertionError("no courseware " + id);
    }

    /** The text of the latest dialog the app built with Util.dialogBuilder or PurchaseCourseDialog. */
    private static String dialogText() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The result is null when there is no dialog yet, when the dialog has no custom view, or
        // when that view has no content text; callers poll until it is non-null.
        View content = dialog == null || shadowOf(dialog).getView() == null ? null : shadowOf(dialog).getView().findViewById(R.id.content);
        return content == null ? null : ((TextView) content).getText().toString();
    }

    private static int icon(View row) {
        // The drawable is identified by the resource id the shadow recorded when it was created,
        // which is compared with R.drawable constants.
        return shadowOf(((ImageView) row.findViewById(R.id.courseware_icon_img)).getDrawable()).getCreatedFromResId();
    }

    // ---- shared steps of the learning tests (used by the other tests of ui.main.level, support and org.cocos2dx) ----

    /**
     * The app keeps its download and progress databases, its download queue and the event bus in
     * singletons that outlive one test's application: they are dropped so every test starts as a
     * freshly installed app (the download area's own reset, plus the game progress, the course
     * cache and the event bus).
     */
    public static void freshProcess() {
        // Each step nulls one static singleton, so its next getInstance builds a new one for this
        // test's application; clearing EventBus's default instance also drops subscribers
        // registered by an earlier test's activities.
        ResDownloadManagerTest.Downloads.reset();
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
        ReflectionHelpers.setStaticField(NeolionUserAboveDatabaseHelper.class, "instance", null);
        UserAboveDataManager.instance = null;
        ReflectionHelpers.setStaticField(CacheDataDBHelper.class, "instance", null);
    }

    /** Buys a course through the app's own request (free courses cost nothing). */
    public static void buy(long courseId) {
        // TestCallback records done and any failure itself, so onSuccess can stay empty.
        TestCallback<String> purchase = new TestCallback<String>() {
            @Override
            public void onSuccess(String s, Response response) {
            }
        };
        NeolionServiceSupport.getInstance().getOrderAction().purchase(courseId, purchase);
        // Blocks until the callback has run, then requires that no failure was reported.
        TestServer.await(() -> purchase.done);
        assertEquals(null, purchase.failure);
    }

    /** The course as the server gives it to the signed-in user, through the app's request. */
    public static Course fetchCourse(long courseId) {
        // A one-element array lets the anonymous callback hand the course out, since it cannot
        // assign a local variable.
        final Course[] course = new Course[1];
        NeolionServiceSupport.getInstance().getCourseAction().getCourseById(String.valueOf(courseId), new TestCallback<Course>() {
            @Override
            public void onSuccess(Course c, Response response) {
                course[0] = c;
            }
        });
        TestServer.await(() -> course[0] != null);
        return course[0];
    }

    /** Opens a course's details on its directory tab and waits for the directory's rows. */
    public static CourseDetailsActivity openDirectory(long courseId) {
        // course_id selects the course and showCourseDic opens the directory tab.
        Intent intent = new Intent(NeolionApplication.getAppContext(), CourseDetailsActivity.class)
                .putExtra("course_id", courseId).putExtra("showCourseDic", true);
        CourseDetailsActivity activity = Robolectric.buildActivity(CourseDetailsActivity.class, intent).setup().get();
        // Every part of the condition is re-evaluated on each poll because directory() returns
        // null until the fragment is attached and getView() is null until its view exists; the
        // condition also needs more than one child under that view.
        TestServer.await(() -> directory(activity) != null && directory(activity).getView() != null
                && ((ViewGroup) directory(activity).getView()).getChildCount() > 1);
        return activity;
    }

    public static CourseDicFragment directory(CourseDetailsActivity activity) {
        // Returns the first CourseDicFragment in the manager, or null if none is attached yet.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof CourseDicFragment) {
                return (CourseDicFragment) f;
            }
        }
        return null;
    }

    /** The directory row (courseware_click_v) of a courseware or a section's homework. */
    public static View row(CourseDetailsActivity activity, long itemId) {
        return view(activity, R.id.courseware_click_v, itemId);
    }

    /** The directory view with this id whose tag is the courseware or homework itemId. */
    public static View view(CourseDetailsActivity activity, int viewId, long itemId) {
        // The search starts at the directory fragment's root view; if nothing matches, the
        // assertion names the missing item id.
        View view = find(directory(activity).getView(), viewId, itemId);
        assertNotNull("no row for " + itemId, view);
        return view;
    }

    /** Taps a directory row and returns the screen it starts. */
    public static Intent tap(CourseDetailsActivity activity, long itemId) {
        row(activity, itemId).performClick();
        TestServer.await(() -> true);
        // This is null if the tap started no screen.
        return shadowOf(activity).getNextStartedActivity();
    }

    private static View find(View v, int id, long itemId) {
        // The search is pre-order depth first, and the first view that matches both the id and the
        // tag's item id wins. For example, the view with id courseware_click_v tagged with
        // Courseware 1002 answers row(activity, 1002); tagId gives -1 for any other tag, so
        // untagged views never match a real item.
        if (v.getId() == id && tagId(v.getTag()) == itemId) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), id, itemId);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static long tagId(Object tag) {
        if (tag instanceof Courseware) {
            return ((Courseware) tag).getId();
        }
        if (tag instanceof Homework) {
            return ((Homework) tag).getId();
        }
        return -1;
    }

    /** Starts the screen an intent names, as the system would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T launch(Intent intent) {
        try {
            // The class comes from the intent's component name; the unchecked cast trusts the
            // caller's target type, so a mismatch shows up as a ClassCastException where the
            // result is assigned.
            Class<T> c = (Class<T>) Class.forName(intent.getComponent().getClassName());
            // setup drives the screen through create, start and resume, and the screen receives
            // the parcelled copy of the intent.
            return Robolectric.buildActivity(c, delivered(intent)).setup().get();
        } catch (ClassNotFoundException e) {
            // A missing class turns into a test failure.
            throw new AssertionError(e);
        }
    }

    /**
     * The intent as the started screen receives it on a device: its extras went through a Parcel,
     * so the screen gets its own copies of the course and courseware, not the starter's objects.
     */
    public static Intent delivered(Intent intent) {
        Parcel parcel = Parcel.obtain();
        try {
            // Serializable extras are written out here and read back as new objects, so the screen
            // cannot share state with the starter through them.
            intent.writeToParcel(parcel, 0);
            // The position is rewound to 0 before reading; otherwise createFromParcel would start
            // reading at the end of what was written.
            parcel.setDataPosition(0);
            return Intent.CREATOR.createFromParcel(parcel);
        } finally {
            // The parcel is recycled in finally, so it is returned even if reading throws.
            parcel.recycle();
        }
    }

    public static void idle() {
        // Runs every task that is due now on the main looper without moving its clock forward.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
