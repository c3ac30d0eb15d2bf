/*
 * Tests section homework 1902 of course 1 from the directory to the server and back. It checks the
 * row's gray icon, the screen's title and question, that an empty answer is refused, attaching an
 * album picture through BasePhotoActivity, and the submit. After the submit it checks the server's
 * saved text and attachment bytes, the done icon, the next item 1003 and the screen shown on
 * reopening. The picture is passed by hand in a fixed order: each request for a result is taken
 * from the shadow and answered with receiveResult, going homework, photo screen, content picker,
 * photo screen, homework.
 */
package com.solbevik.mooc.ui.main.level.homework;

import static com.solbevik.mooc.ui.main.level.LearningBaseActivityTest.buy;
import static com.solbevik.mooc.ui.main.level.LearningBaseActivityTest.fetchCourse;
import static com.solbevik.mooc.ui.main.level.LearningBaseActivityTest.launch;
import static com.solbevik.mooc.ui.main.level.LearningBaseActivityTest.openDirectory;
import static com.solbevik.mooc.ui.main.level.LearningBaseActivityTest.row;
import static com.solbevik.mooc.ui.main.level.LearningBaseActivityTest.tap;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.solbevik.mooc.R;
import com.solbevik.mooc.TestServer;
import com.solbevik.mooc.support.bean.Courseware;
import com.solbevik.mooc.support.bean.Homework;
import com.solbevik.mooc.ui.cropimage.BasePhotoActivity;
import com.solbevik.mooc.ui.main.course.CourseDetailsActivity;
import com.solbevik.mooc.ui.main.level.ArticleLevelActivity;
import com.solbevik.mooc.ui.main.level.LearningBaseActivity;
import com.solbevik.mooc.ui.main.level.LearningBaseActivityTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class HomeworkActivityTest {

    @Before
    public void setUp() {
        LearningBaseActivityTest.freshProcess();
        TestServer.get();
        TestServer.signIn("13800138000", "123456");
        buy(1);
    }

    @Test
    public void aSectionHomeworkIsAnsweredWithAPictureThenTheNextItemOpens() throws Exception {
        CourseDetailsActivity details = openDirectory(1);
        assertEquals(R.drawable.icon_task_gray, icon(row(details, 1902)));
        Intent intent = tap(details, 1902);
        assertEquals(HomeworkActivity.class.getName(), intent.getComponent().getClassName());
        HomeworkActivity homework = launch(intent);
        assertEquals("Homework: 认识 Java", ((TextView) homework.findViewById(R.id.homework_title_tv)).getText().toString());
        assertEquals("说说 JVM 是什么。", ((TextView) homework.findViewById(R.id.homework_content_tv)).getText().toString());
        // The done label stays hidden while the homework has not been completed.
        assertEquals(View.GONE, homework.findViewById(R.id.homework_done_tv).getVisibility());

        // no answer: not sent
        homework.findViewById(R.id.homework_submit_btn).performClick();
        TestServer.await(() -> true);
        // The empty answer is refused with a toast, and the screen stays open.
        assertEquals("Please write your answer first", ShadowToast.getTextOfLatestToast());

        // a picture from the album, through the photo screen, uploaded to UpYun
        homework.findViewById(R.id.homework_album_btn).performClick();
        // The album button starts the photo screen for a result, and this request is answered
        // later with receiveResult.
        ShadowActivity.IntentForResult photoRequest = shadowOf(homework).getNextStartedActivityForResult();
        assertEquals(BasePhotoActivity.class.getName(), photoRequest.intent.getComponent().getClassName());
        BasePhotoActivity photo = launch(photoRequest.intent);
        ShadowActivity.IntentForResult pick = shadowOf(photo).getNextStartedActivityForResult();
        // The photo screen asks the system picker for content; the picker's answer is a file URI
        // to a stub server image.
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        shadowOf(photo).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(new File("stubs/server/data/media/cover.png").getAbsoluteFile())));
        // The photo screen finishes once it has handled the picked image, leaving its result code
        // and intent for the homework screen.
        assertTrue(photo.isFinishing());
        Intent picture = shadowOf(photo).getResultIntent();
        // The result is delivered against the original request intent, which is how the shadow
        // matches it to the homework's pending request.
        shadowOf(homework).receiveResult(photoRequest.intent, shadowOf(photo).getResultCode(), picture);
        ImageView image = homework.findViewById(R.id.homework_image_img);
        // The picture view becomes visible once the image has been handled, which happens
        // asynchronously, so it is polled.
        TestServer.await(() -> image.getVisibility() == View.VISIBLE);

        ((EditText) homework.findViewById(R.id.homework_answer_et)).setText("JVM 是 Java 虚拟机");
        homework.findViewById(R.id.homework_submit_btn).performClick();
        TestServer.await(homework::isFinishing);

        Homework saved = fetchCourse(1).getChapters().get(0).getSections().get(0).getHomework();
        assertTrue(saved.isComplete());
        assertEquals("JVM 是 Java 虚拟机", saved.getMyAnswer().getContent());
        String imageUrl = saved.getMyAnswer().getAttachmentUrl();
        // The attachment URL is downloaded and compared byte for byte with the picked file,
        // showing the uploaded image arrived unchanged.
        try (InputStream in = new URL(imageUrl).openStream()) {
            assertArrayEquals(Files.readAllBytes(new File(picture.getData().getPath()).toPath()), in.readAllBytes());
        }
        // the directory marks the homework done
        TestServer.await(() -> icon(row(details, 1902)) == R.drawable.icon_task_done);
        // the item after the section homework: the next section's web page
        Intent next = shadowOf(homework).getNextStartedActivity();
        // The next item after section homework 1902 is the web courseware 1003 in the following
        // section.
        assertEquals(ArticleLevelActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1003, ((Courseware) next.getSerializableExtra(LearningBaseActivity.COURSEWARE_KEY)).getId());

        // opened again, the homework shows as done with the answer given
        HomeworkActivity again = launch(tap(details, 1902));
        // Reopening the homework loads the saved state: the done label, the answer text and the
        // picture are shown.
        assertEquals(View.VISIBLE, again.findViewById(R.id.homework_done_tv).getVisibility());
        assertEquals("JVM 是 Java 虚拟机", ((EditText) again.findViewById(R.id.homework_answer_et)).getText().toString());
        assertEquals(View.VISIBLE, again.findViewById(R.id.homework_image_img).getVisibility());
    }

    private static int icon(View row) {
        // Same as the helper in LearningBaseActivityTest: it identifies the row icon by the
        // resource id its drawable was created from.
        return shadowOf(((ImageView) row.findViewById(R.id.courseware_icon_img)).getDrawable()).getCreatedFromResId();
    }
}
