/*
 * Lets the user answer one homework item: it shows the question and any earlier answer, and
 * accepts text plus an optional image before posting the answer to the course service. An image is
 * picked in BasePhotoActivity and returned through onActivityResult. UploadToUpYunTask then
 * uploads it off the main thread and stores its public address in imageUrl, which submit later
 * sends as the attachment. imageUrl is the state the upload and submit paths share. On success the
 * completion is broadcast on the default EventBus and playNext moves on.
 */
package com.solbevik.mooc.ui.main.level.homework;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.solbevik.mooc.R;
import com.solbevik.mooc.support.bean.Chapter;
import com.solbevik.mooc.support.bean.Course;
import com.solbevik.mooc.support.bean.Homework;
import com.solbevik.mooc.support.bean.Section;
import com.solbevik.mooc.support.network.service.NeolionServiceSupport;
import com.solbevik.mooc.support.network.service.WrapperCallback;
import com.solbevik.mooc.support.util.SMLogger;
import com.solbevik.mooc.support.util.UpYunPicUtil;
import com.solbevik.mooc.support.util.Util;
import com.solbevik.mooc.support.util.extra.UpYun;
import com.solbevik.mooc.ui.cropimage.BasePhotoActivity;
import com.solbevik.mooc.ui.main.level.CoursePartCompleted;
import com.solbevik.mooc.ui.main.level.LearningBaseActivity;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.IOException;

import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 章节作业: 写答案, 可附一张图片(选图后先传到又拍云), 提交到服务器. 成功后通知目录并进入下一项.
 */
public class HomeworkActivity extends LearningBaseActivity implements View.OnClickListener {
    private static final String TAG = "HomeworkActivity";

    /**
     * Matched in onActivityResult, so only results from the photo picker start an upload.
     */
    private static final int REQUEST_CODE_PHOTO = 1;

    /**
     * No section id (-1) and no courseware are bound; the homework itself is the argument this
     * screen reads.
     */
    public static void startHomework(Activity activity, Course course, Homework homework) {
        Intent intent = new Intent(activity, HomeworkActivity.class);
        bindArgs(intent, course, -1, null, homework);
        activity.startActivity(intent);
    }

    protected TextView mTitleTv;
    protected View mDoneTv;
    protected EditText mAnswerEt;
    protected ImageView mImageImg;

    /**
     * 附图上传后的地址, 没有附图时为 null
     */
    protected String imageUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_homework);
        readArgs();

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.homework_activity_title);

        mTitleTv = (TextView) findViewById(R.id.homework_title_tv);
        mDoneTv = findViewById(R.id.homework_done_tv);
        mAnswerEt = (EditText) findViewById(R.id.homework_answer_et);
        mImageImg = (ImageView) findViewById(R.id.homework_image_img);
        findViewById(R.id.homework_album_btn).setOnClickListener(this);
        findViewById(R.id.homework_camera_btn).setOnClickListener(this);
        findViewById(R.id.homework_submit_btn).setOnClickListener(this);

        // Runs after readArgs, like every use of course and homework below.
        mTitleTv.setText(getString(R.string.homework_title_format, findHomeworkTitle()));
        ((TextView) findViewById(R.id.homework_content_tv)).setText(homework.getContent());
        mDoneTv.setVisibility(homework.isComplete() ? View.VISIBLE : View.GONE);
        // 做过的作业带出上次的答案
        if (homework.getMyAnswer() != null) {
            mAnswerEt.setText(homework.getMyAnswer().getContent());
            // Seeding imageUrl with the earlier attachment means a resubmit without a new photo
            // keeps the old image.
            imageUrl = homework.getMyAnswer().getAttachmentUrl();
            if (!TextUtils.isEmpty(imageUrl)) {
                mImageImg.setVisibility(View.VISIBLE);
                Util.setImageWithoutAnimation(this, mImageImg, imageUrl, Util.getDefaultImage());
            }
        }
    }

    /**
     * 作业所在章或节的标题
     */
    private String findHomeworkTitle() {
        // Ids compare as primitive longs. Each chapter's own homework is checked before its
        // sections, and the first match wins. With no course, no chapters or no match, the title
        // is empty.
        if (course != null && course.getChapters() != null) {
            for (Chapter chapter : course.getChapters()) {
                if (chapter.getHomework() != null && chapter.getHomework().getId() == homework.getId())
                    return chapter.getTitle();
                for (Section section : chapter.getSections()) {
                    if (section.getHomework() != null && section.getHomework().getId() == homework.getId())
                        return section.getTitle();
                }
            }
        }
        return "";
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.homework_album_btn:
                pickPhoto(true);
                break;
            case R.id.homework_camera_btn:
                pickPhoto(false);
                break;
            case R.id.homework_submit_btn:
                submit();
                break;
        }
    }

    /**
     * "chosePhoto": true 相册, false 拍照
     */
    private void pickPhoto(boolean chosePhoto) {
        Intent intent = new Intent(this, BasePhotoActivity.class);
        // BasePhotoActivity reads this extra to choose between album and camera.
        intent.putExtra("chosePhoto", chosePhoto);
        startActivityForResult(intent, REQUEST_CODE_PHOTO);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful photo result that carries a Uri starts an upload; cancelled picks and
        // other request codes fall through to the base class.
        if (requestCode == REQUEST_CODE_PHOTO && resultCode == RESULT_OK && data != null && data.getData() != null) {
            new UploadToUpYunTask(data.getData()).execute();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void submit() {
        // Because of the trim, an answer of only spaces counts as empty and is rejected.
        final String content = mAnswerEt.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            Util.startToast(R.string.homework_answer_empty);
            return;
        }
        // Copied into a final local so the request and the posted event carry the same attachment,
        // even if a new upload changes imageUrl while the request is in flight.
        final String attachment = imageUrl;
        final Dialog dialog = Util.showProgressDialog(this, getString(R.string.homework_posting));
        NeolionServiceSupport.getInstance().getCourseAction().postHomework(String.valueOf(homework.getId()), content, attachment, new WrapperCallback<String>() {
            @Override
            public void onSuccess(String s, Response response) {
                // 目录和本页都收这个事件, 把作业标成已完成
                EventBus.getDefault().post(CoursePartCompleted.getHomeWorkd(homework.getId(), content, attachment));
                // The completion event is posted before moving on to the next item.
                playNext();
            }

            @Override
            public void onFailed(RetrofitError error, String errorMsg) {
                SMLogger.e(TAG, "post homework error", error);
                // Shows the server's message when there is one, and otherwise a generic failure
                // text.
                Util.startToast(TextUtils.isEmpty(errorMsg) ? getString(R.string.homework_post_failed) : errorMsg);
            }

            @Override
            public void onComplete() {
                super.onComplete();
                // The progress dialog is closed here in onComplete rather than separately in
                // onSuccess and onFailed.
                dialog.dismiss();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * 以图片内容的 MD5 加 ".jpg" 为名上传, 算不出 MD5 时用当前毫秒数
     */
    private class UploadToUpYunTask extends AsyncTask<Void, Void, Boolean> {
        private Dialog dialog;
        private final Uri uri;
        private String fileName;

        public UploadToUpYunTask(Uri uri) {
            this.uri = uri;
        }

        @Override
        protected void onPreExecute() {
            dialog = Util.showProgressDialog(HomeworkActivity.this, getString(R.string.homework_uploading_image));
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                // Naming by the content's MD5 gives the same image the same name on each upload;
                // uri.getPath() is read as a local file path.
                fileName = UpYun.md5(new File(uri.getPath())) + ".jpg";
            } catch (IOException e) {
                // If the file cannot be read for hashing, the current time in milliseconds names
                // it instead; for example, a value of 1234 gives "1234.jpg".
                fileName = System.currentTimeMillis() + ".jpg";
            }
            try {
                // fileName is set here on the worker thread and read in onPostExecute; AsyncTask
                // makes that write visible on the main thread.
                return UpYunPicUtil.writeFile(uri.getPath(), fileName, UpYunPicUtil.TYPE_IMAGE);
            } catch (IOException e) {
                SMLogger.e(TAG, "upload upyun error.", e);
            }
            // Any upload IOException is logged and reported as a failure.
            return false;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            dialog.dismiss();
            if (success) {
                // The public address is IMAGE_URL followed by the file name, and this is what
                // submit will attach.
                imageUrl = UpYunPicUtil.IMAGE_URL + fileName;
                mImageImg.setVisibility(View.VISIBLE);
                // The preview uses the local Uri, so it shows without fetching the uploaded copy.
                Util.setImageWithoutAnimation(HomeworkActivity.this, mImageImg, uri.toString(), Util.getDefaultImage());
            } else {
                // On failure imageUrl keeps its previous value, so an earlier attachment still
                // goes with the next submit.
                Util.startToast(R.string.homework_upload_image_failed);
            }
        }
    }
}
