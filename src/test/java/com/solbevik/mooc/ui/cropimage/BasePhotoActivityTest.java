/*
 * Drives BasePhotoActivity through Robolectric. The request intent picks gallery or camera and an
 * optional aspect. The test then answers the activity's started-for-result intent and reads the
 * returned file Uri as a JPEG to check its size. Real JPEGs are written with ImageIO into the app
 * cache dir, so the activity decodes actual image data. A cancelled pick, a missing file and a
 * camera result with no photo must each end with RESULT_CANCELED.
 */
package com.solbevik.mooc.ui.cropimage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class BasePhotoActivityTest {

    /** A real JPEG of the given size, as a gallery or camera would leave it. */
    static File jpeg(File file, int width, int height) throws IOException {
        // TYPE_INT_RGB has no alpha channel, which the JDK's JPEG writer can encode.
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "jpg", file);
        return file;
    }

    static File jpeg(int width, int height) throws IOException {
        // createTempFile gives a unique name in the cache dir, so pictures from different calls
        // never overwrite each other.
        return jpeg(File.createTempFile("picked", ".jpg", RuntimeEnvironment.getApplication().getCacheDir()), width, height);
    }

    /** Reads the returned file:// Uri as a JPEG and gives its size. */
    static int[] jpegSize(Uri uri) throws IOException {
        assertEquals("file", uri.getScheme());
        BufferedImage image = ImageIO.read(new File(uri.getPath()));
        return new int[]{image.getWidth(), image.getHeight()};
    }

    /**
     * The aspect goes in a Bundle extra named measurable only when aspectX is given. aspectY must
     * then be non-null, as putInt would unbox null and throw.
     */
    private static Intent request(boolean gallery, Integer aspectX, Integer aspectY) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BasePhotoActivity.class);
        intent.putExtra("chosePhoto", gallery);
        if (aspectX != null) {
            Bundle measurable = new Bundle();
            measurable.putInt("aspectX", aspectX);
            measurable.putInt("aspectY", aspectY);
            intent.putExtra("measurable", measurable);
        }
        return intent;
    }

    @Test
    public void aGalleryPictureIsCroppedToTheAspectAndReturnedAsAJpegFile() throws IOException {
        Activity activity = Robolectric.buildActivity(BasePhotoActivity.class, request(true, 1, 1)).setup().get();
        ShadowActivity.IntentForResult gallery = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.intent.getAction());
        assertEquals("image/*", gallery.intent.getType());

        // A 400x300 picture with a 1:1 aspect is expected back as 300x300, the largest square that
        // fits its shorter side.
        shadowOf(activity).receiveResult(gallery.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(jpeg(400, 300))));

        assertEquals(true, activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        int[] size = jpegSize(shadowOf(activity).getResultIntent().getData());
        assertEquals(300, size[0]);
        assertEquals(300, size[1]);
    }

    @Test
    public void aCameraPhotoWithoutAnAspectIsReturnedWhole() throws IOException {
        Activity activity = Robolectric.buildActivity(BasePhotoActivity.class, request(false, null, null)).setup().get();
        ShadowActivity.IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // The camera is expected to write to the EXTRA_OUTPUT Uri the activity chose, so the test
        // puts its 200x100 JPEG there before replying with no data.
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        jpeg(new File(output.getPath()), 200, 100);

        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, null);

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        int[] size = jpegSize(shadowOf(activity).getResultIntent().getData());
        // With no aspect the image keeps its 200x100 size.
        assertEquals(200, size[0]);
        assertEquals(100, size[1]);
    }

    @Test
    public void aCancelledOrUnreadablePickReturnsCanceled() throws IOException {
        Activity cancelled = Robolectric.buildActivity(BasePhotoActivity.class, request(true, 1, 1)).setup().get();
        shadowOf(cancelled).receiveResult(shadowOf(cancelled).getNextStartedActivityForResult().intent,
                Activity.RESULT_CANCELED, null);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(cancelled).getResultCode());
        assertEquals(true, cancelled.isFinishing());

        // deleted.jpg is never created, so the returned Uri points at a file that does not exist.
        File gone = new File(RuntimeEnvironment.getApplication().getCacheDir(), "deleted.jpg");
        Activity unreadable = Robolectric.buildActivity(BasePhotoActivity.class, request(true, 1, 1)).setup().get();
        shadowOf(unreadable).receiveResult(shadowOf(unreadable).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, new Intent().setData(Uri.fromFile(gone)));
        assertEquals(Activity.RESULT_CANCELED, shadowOf(unreadable).getResultCode());
        // An unreadable pick returns no result intent at all.
        assertNull(shadowOf(unreadable).getResultIntent());

        // RESULT_OK with nothing written at EXTRA_OUTPUT must still be reported as cancelled.
        Activity noPhoto = Robolectric.buildActivity(BasePhotoActivity.class, request(false, null, null)).setup().get();
        shadowOf(noPhoto).receiveResult(shadowOf(noPhoto).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, null);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(noPhoto).getResultCode());
    }
}
