/*
 * Opens the profile screen for the user signed in during setUp and edits it as a user would. click
 * taps and lets the looper run, pick waits for a list dialog and chooses an entry, and the job is
 * typed into a dialog fragment tagged JOB. Saving through the menu finishes the screen. The tests
 * then compare the server's copy, fetched by me, with the user that Config stores. The avatar test
 * runs BasePhotoActivity for real under a shadow that lets ImageDecoder read a file descriptor. It
 * feeds the activity a generated picture and checks the size of the uploaded image.
 */
package com.solbevik.mooc.ui.main.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.ImageDecoder;
import android.net.Uri;
import android.support.v4.app.DialogFragment;
import android.widget.EditText;
import android.widget.TextView;

import com.solbevik.mooc.Config;
import com.solbevik.mooc.R;
import com.solbevik.mooc.TestCallback;
import com.solbevik.mooc.TestServer;
import com.solbevik.mooc.support.bean.User;
import com.solbevik.mooc.support.network.service.NeolionServiceSupport;
import com.solbevik.mooc.support.util.UpYunPicUtil;
import com.solbevik.mooc.ui.cropimage.BasePhotoActivity;
import com.solbevik.mooc.ui.main.ActivityBridge;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowImageDecoder;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import javax.imageio.ImageIO;

import retrofit.client.Response;

@RunWith(RobolectricTestRunner.class)
public class ProfileFragmentTest {

    private ActivityBridge activity;

    @Before
    public void setUp() {
        TestServer.get();
        TestServer.signIn("13800138000", "123456");
    }

    private void open() {
        activity = Robolectric.buildActivity(ActivityBridge.class,
                ActivityBridge.getIntent(RuntimeEnvironment.getApplication(), "ProfileFragment")).setup().get();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Taps the view; the looper then runs (ButterKnife's listeners take one tap per looper turn). */
    private void click(int id) {
        activity.findViewById(id).performClick();
        TestServer.await(() -> true);
    }

    /** Taps the row and picks an entry of the list dialog it opens (context menu or choice list). */
    private void pick(int id, int position) {
        click(id);
        // Waits for a showing AlertDialog that has a list view. This rules out a date picker or a
        // plain message dialog that is still the latest dialog.
        TestServer.await(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d instanceof AlertDialog && d.isShowing() && ((AlertDialog) d).getListView() != null;
        });
        // The position is an index into the dialog's list, counted from 0.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(position);
        TestServer.await(() -> true);
    }

    /**
     * Fetches the user as the server holds it, so the checks do not rest on what the screen or
     * Config show.
     */
    private static User me() {
        User[] me = new User[1];
        NeolionServiceSupport.getInstance().getUserAction().getUserInfo(new TestCallback<User>() {
            @Override
            public void onSuccess(User user, Response response) {
                me[0] = user;
            }
        });
        TestServer.await(() -> me[0] != null);
        return me[0];
    }

    private String string(int id) {
        return activity.getString(id);
    }

    @Test
    public void theProfileIsShownEditedAndSaved() {
        open();
        assertEquals("小明", text(R.id.nickname));
        assertEquals(string(R.string.male), text(R.id.gender));
        assertEquals("1990-01-01", text(R.id.birthday));
        assertEquals(string(R.string.fill_industry), text(R.id.industry));
        assertEquals(string(R.string.fill_job), text(R.id.job));
        assertEquals(string(R.string.fill_education), text(R.id.education));

        ((EditText) activity.findViewById(R.id.nickname)).setText("小明同学");
        pick(R.id.gender, 1);
        click(R.id.birthday);
        // The date dialog opens on the stored birthday. Months are zero-based, so month 0 is
        // January.
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        assertEquals(1990, date.getDatePicker().getYear());
        assertEquals(0, date.getDatePicker().getMonth());
        assertEquals(1, date.getDatePicker().getDayOfMonth());
        // updateDate also takes a zero-based month, so 5 is June, which is why the text below
        // reads 1995-06-20.
        date.updateDate(1995, 5, 20);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestServer.await(() -> true);
        pick(R.id.industry, 1);
        click(R.id.job);
        // The job editor is a DialogFragment found by its tag once the fragment manager has added
        // it, not a plain dialog.
        TestServer.await(() -> activity.getSupportFragmentManager().findFragmentByTag("JOB") != null);
        DialogFragment job = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("JOB");
        ((EditText) job.getDialog().findViewById(R.id.edit_text)).setText("产品经理");
        job.getDialog().findViewById(R.id.submit).performClick();
        TestServer.await(() -> true);
        // Education entry 2 becomes the university label, and work-experience entry 3 is shown
        // with 3 years and saved as the integer 3.
        pick(R.id.education, 2);
        pick(R.id.work_experience, 3);

        assertEquals(string(R.string.female), text(R.id.gender));
        assertEquals("1995-06-20", text(R.id.birthday));
        assertEquals("教育", text(R.id.industry));
        assertEquals("产品经理", text(R.id.job));
        assertEquals(string(R.string.education_university), text(R.id.education));
        assertEquals("3年", text(R.id.work_experience));

        shadowOf(activity).clickMenuItem(R.id.save);
        TestServer.await(activity::isFinishing);
        assertEquals(string(R.string.user_info_saved), ShadowToast.getTextOfLatestToast());

        User server = me();
        assertEquals("小明同学", server.nickname);
        // Choosing entry 1 of the gender list, shown as female, is saved as false.
        assertEquals(false, server.gender);
        assertEquals("1995-06-20", server.getUserBirthday());
        assertEquals("教育", server.industry);
        assertEquals("产品经理", server.job);
        // The screen shows a localised label, but the server keeps the key university.
        assertEquals("university", server.education);
        assertEquals(Integer.valueOf(3), server.workExperience);

        // The save updates the locally stored user as well as the server.
        User stored = Config.getInstance().getUser();
        assertEquals("小明同学", stored.nickname);
        assertEquals("1995-06-20", stored.getUserBirthday());
        assertEquals("产品经理", stored.job);
        assertEquals(Integer.valueOf(3), stored.workExperience);
    }

    @Test
    public void aBirthdayNeverSetIsNotSentOnSave() {
        open();
        ((EditText) activity.findViewById(R.id.nickname)).setText("小明同学");
        shadowOf(activity).clickMenuItem(R.id.save);
        TestServer.await(activity::isFinishing);

        // Saving without touching the date leaves birthday null on the server and in the stored
        // user alike.
        assertNull(me().birthday);
        assertNull(Config.getInstance().getUser().birthday);
    }

    @Test
    public void aSaveTheServerRefusesShowsItsMessageAndStays() {
        open();
        ((EditText) activity.findViewById(R.id.nickname)).setText("");
        shadowOf(activity).clickMenuItem(R.id.save);

        TestServer.await(() -> "昵称不能为空".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(false, activity.isFinishing());
        assertEquals("小明", me().nickname);
    }

    /**
     * Robolectric's legacy graphics leave ImageDecoder's file-descriptor entry of SDK 34+
     * unimplemented, so ImageView.setImageURI (the preview of the picked avatar) would fail; this
     * reads the descriptor as a stream, as the legacy shadow does for streams.
     */
    @Implements(value = ImageDecoder.class, isInAndroidSdk = false)
    public static class FileImageDecoder extends ShadowImageDecoder {
        @Implementation(minSdk = 34)
        protected static ImageDecoder nCreate(FileDescriptor fd, long length, boolean preferAnimation,
                                              ImageDecoder.Source source) {
            // Wraps the descriptor in a FileInputStream and passes it to the input-stream decoder,
            // with a transfer buffer of 16 * 1024 = 16384 bytes.
            return ImageDecoder_nCreateInputStream(new FileInputStream(fd), new byte[16 * 1024], source);
        }
    }

    @Test
    @org.robolectric.annotation.Config(shadows = FileImageDecoder.class)
    public void anAvatarFromTheGalleryIsCroppedSquareUploadedAndSaved() throws IOException {
        open();
        // Entry 1 of the avatar menu is the gallery choice, which the chosePhoto extra confirms
        // below.
        pick(R.id.avatar_bar, 1);
        ShadowActivity.IntentForResult photo = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(BasePhotoActivity.class.getName(), photo.intent.getComponent().getClassName());
        assertEquals(true, photo.intent.getBooleanExtra("chosePhoto", false));

        // BasePhotoActivity runs for real; the gallery it asks answers with a 400x300 picture.
        Activity picker = Robolectric.buildActivity(BasePhotoActivity.class, photo.intent).setup().get();
        // Writes a blank 400x300 JPEG into the app's cache directory, and its file URI is returned
        // as the gallery's result.
        File picked = File.createTempFile("gallery", ".jpg", RuntimeEnvironment.getApplication().getCacheDir());
        ImageIO.write(new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB), "jpg", picked);
        shadowOf(picker).receiveResult(shadowOf(picker).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        // The picker's own result after cropping is handed back to the profile screen as the
        // answer to its request.
        Intent result = shadowOf(picker).getResultIntent();
        shadowOf(activity).receiveResult(photo.intent, shadowOf(picker).getResultCode(), result);

        TestServer.await(() -> string(R.string.user_info_saved).equals(ShadowToast.getTextOfLatestToast()));
        String url = me().avatarUrl;
        // The saved URL starts with the avatar URL prefix constant, and the stored user holds the
        // same URL.
        assertTrue(url, url.startsWith(UpYunPicUtil.AVATART_URL));
        assertEquals(url, Config.getInstance().getUser().avatarUrl);
        assertEquals(false, activity.isFinishing());
        try (InputStream in = new URL(url).openStream()) {
            BufferedImage uploaded = ImageIO.read(in);
            // A square crop of a 400x300 picture keeps the shorter side, so the uploaded image is
            // 300x300.
            assertEquals(300, uploaded.getWidth());
            assertEquals(300, uploaded.getHeight());
        }
    }
}
