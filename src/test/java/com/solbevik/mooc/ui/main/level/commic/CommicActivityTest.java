package com.solbevik.mooc.ui.main.level.commic;

import static com.solbevik.mooc.ui.main.level.LearningBaseActivityTest.buy;
import static com.solbevik.mooc.ui.main.level.LearningBaseActivityTest.fetchCourse;
import static com.solbevik.mooc.ui.main.level.LearningBaseActivityTest.launch;
import static com.solbevik.mooc.ui.main.level.LearningBaseActivityTest.openDirectory;
import static com.solbevik.mooc.ui.main.level.LearningBaseActivityTest.row;
import static com.solbevik.mooc.ui.main.level.LearningBaseActivityTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.solbevik.mooc.R;
import com.solbevik.mooc.TestServer;
import com.solbevik.mooc.support.bean.Homework;
import com.solbevik.mooc.ui.main.course.CourseDetailsActivity;
import com.solbevik.mooc.ui.main.course.course.CourseDownloadManager;
import com.solbevik.mooc.ui.main.level.LearningBaseActivity;
import com.solbevik.mooc.ui.main.level.LearningBaseActivityTest;
import com.solbevik.mooc.ui.main.level.homework.HomeworkActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class CommicActivityTest {

    private StubServer server;

    @Before
    public void setUp() {
        LearningBaseActivityTest.freshProcess();
        server = TestServer.get();
        TestServer.signIn("13800138000", "123456");
        buy(1);
    }

    @Test
    public void theComicPagesComeFromTheServerAndFinishingSavesProgressThenOpensTheSectionHomework() {
        CourseDetailsActivity details = openDirectory(1);
        Intent intent = tap(details, 1002);
        assertEquals(CommicActivity.class.getName(), intent.getComponent().getClassName());
        String media = server.getUrl() + "/media/";
        // The list order sets the page order: comic1 is page 1 of 3.
        assertEquals(Arrays.asList(media + "comic1.png", media + "comic2.png", media + "comic3.png"),
                intent.getStringArrayListExtra(CommicActivity.IMAGES_KEY));

        CommicActivity comic = launch(intent);
        TextView page = comic.findViewById(R.id.commic_page_tv);
        View finish = comic.findViewById(R.id.commic_finish_btn);
        assertEquals("1/3", page.getText().toString());
        // On the first of three pages the finish button is hidden.
        assertEquals(View.INVISIBLE, finish.getVisibility());
        ((ViewPager) comic.findViewById(R.id.commic_vp)).setCurrentItem(2);
        // Moving the pager to index 2, the last of three, updates the counter to 3/3 and shows the
        // finish button.
        assertEquals("3/3", page.getText().toString());
        assertEquals(View.VISIBLE, finish.getVisibility());

        finish.performClick();
        TestServer.await(comic::isFinishing);
        // Index 1 of the first section is comic 1002, since the video 1001 comes before it; the
        // flag is read from the server's copy.
        assertTrue(fetchCourse(1).getChapters().get(0).getSections().get(0).getCoursewares().get(1).isComplete());
        Intent next = shadowOf(comic).getNextStartedActivity();
        assertEquals(HomeworkActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1902, ((Homework) next.getSerializableExtra(LearningBaseActivity.HOMEWORK)).getId());
    }

    @Test
    public void aDownloadedComicShowsItsLocalFiles() {
        CourseDetailsActivity details = openDirectory(1);
        // The row's download_v starts downloading this courseware.
        row(details, 1002).findViewById(R.id.download_v).performClick();
        // Polls until the download manager reports progress 101 for courseware 1002; the tests
        // read the local files only after that.
        TestServer.await(() -> CourseDownloadManager.getInstance().loadProgress(1002) == 101);

        Intent intent = tap(details, 1002);
        List<String> images = intent.getStringArrayListExtra(CommicActivity.IMAGES_KEY);
        assertEquals(3, images.size());
        for (int i = 0; i < 3; i++) {
            assertTrue(images.get(i), images.get(i).startsWith("file://"));
            File file = new File(images.get(i).substring("file://".length()));
            assertEquals(new File("stubs/server/data/media/comic" + (i + 1) + ".png").length(), file.length());
        }
        CommicActivity comic = launch(intent);
        // Launching from the local paths still shows page 1 of 3.
        assertEquals("1/3", ((TextView) comic.findViewById(R.id.commic_page_tv)).getText().toString());
    }
}
