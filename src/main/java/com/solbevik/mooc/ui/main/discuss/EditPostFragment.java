/*
 * Lets the user compose a discussion post, with an optional attached image, and submit it to the
 * server. Arguments can supply a course id and a post. The photo button's context menu opens
 * BasePhotoActivity for the camera or the gallery. A non-cancelled result is uploaded by
 * UploadToUpYunTask, and its public URL is added to `images` and shown in the view. Removing a
 * shown image takes its URL out of `images` and out of the view. When the submit menu item is
 * picked, the title, content and category are checked and sent with `images`; on success the host
 * activity is closed.
 */
package com.solbevik.mooc.ui.main.discuss;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupWindow;

import com.solbevik.mooc.R;
import com.solbevik.mooc.support.bean.discuss.Post;
import com.solbevik.mooc.support.bean.discuss.PostCategory;
import com.solbevik.mooc.support.network.service.NeolionServiceSupport;
import com.solbevik.mooc.support.network.service.WrapperCallback;
import com.solbevik.mooc.support.util.SMLogger;
import com.solbevik.mooc.support.util.UpYunPicUtil;
import com.solbevik.mooc.support.util.Util;
import com.solbevik.mooc.support.util.extra.UpYun;
import com.solbevik.mooc.ui.basic.BasePresenterFragment;
import com.solbevik.mooc.ui.cropimage.BasePhotoActivity;
import com.solbevik.mooc.ui.main.discuss.holder.EditPostView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class EditPostFragment extends BasePresenterFragment<EditPostView> {

    private static final String TAG = "EditPostFragment";

    private Post post = null;

    private AppCompatActivity activity;

    /**
     * URLs of uploaded images, in upload order. onImageUpLoaded adds to it, the image popup's
     * delete action removes from it, and submitPost sends it as it stands.
     */
    private List<String> images = new ArrayList<>();

    /**
     * Stays 0 when the arguments do not carry "courseId", and submitPost only sends course_id when
     * it is above 0.
     */
    private long courseId;

    /* 取消 */
    public static final int RESULT_CANCELED = 0;
    /* 拍照提交 */
    public static final int REQUEST_CODE_PHTO = 11;
    /* 相册选择 */
    public static final int REQUEST_CODE_SELECT = 13;

    private PopupWindow popupWindow;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu is never called and the submit item does not appear.
        setHasOptionsMenu(true);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // onCreateOptionsMenu needs getSupportActionBar, so any other host is rejected here at
        // attach time rather than failing later.
        if (!(activity instanceof AppCompatActivity)) {
            throw new ClassCastException("it should be AppCompatActivity.");
        }
        this.activity = (AppCompatActivity) activity;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.edit_post, menu);
        activity.getSupportActionBar().setTitle(R.string.post_discuss);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the submit item triggers a post. Every item is still passed on to super, whose
        // result is returned.
        if (item.getItemId() == R.id.post_discuss) {
            submitPost();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onBindVu() {
        // Arguments are optional, and each key is read only if present.
        if (getArguments() != null) {
            if (getArguments().containsKey("post")) {
                post = (Post) getArguments().getSerializable("post");
            }
            if (getArguments().containsKey("courseId")) {
                courseId = getArguments().getLong("courseId",0);
            }
        }
        // The photo button's context menu offers camera, gallery and cancel.
        registerForContextMenu(vu.getPhotoButton());
        vu.setImageDetailListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
               // Each shown image carries its URL as a tag under the R.id.avatar_bar key.
               // String.valueOf turns a missing tag into the text "null".
               final String url = String.valueOf(v.getTag(R.id.avatar_bar));
                Util.showImagePop(getActivity(), v, url, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The URL is dropped from the upload list before the view is updated, so a
                        // later submit no longer sends it.
                        images.remove(url);

                        if (popupWindow != null) {
                            popupWindow.dismiss();
                        }

                        vu.removeImage(url);
                    }
                });
            }
        });
        vu.setActivity(activity);
    }

    @Override
    protected Class<EditPostView> getVuClass() {
        return EditPostView.class;
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {

        // Item ids 1, 2 and 3 are the cases in onContextItemSelected. Cancel (3) has no case
        // there, so it only closes the menu.
        menu.add(0, 1, 1, getString(R.string.take_photo));
        menu.add(0, 2, 2, getString(R.string.choose_a_picture));
        menu.add(0, 3, 3, getString(R.string.cancel));
        super.onCreateContextMenu(menu, v, menuInfo);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case 1://相机

                // false opens the camera with request code 11, and true opens the gallery with
                // request code 13.
                tackPhoto(false);
                break;
            case 2://相册

                tackPhoto(true);
                break;

        }
        return super.onContextItemSelected(item);
    }

    @Override
    public String getPageName() {
        return "EditPostFragment";
    }

    /**
     * Runs on the UI thread from onPostExecute. It records the URL, shows the image and hides the
     * photo button.
     */
    private void onImageUpLoaded(String localPath, String nowUrl) {
        images.add(nowUrl);
        vu.addImage(nowUrl);

        vu.getPhotoButton().setVisibility(View.GONE);
    }

    private void tackPhoto(boolean selecteSystemPic) {

        Intent intent = new Intent(getActivity(), BasePhotoActivity.class);
        // The "chosePhoto" extra tells BasePhotoActivity which source to use. Both request codes
        // lead to the same upload in onActivityResult.
        intent.putExtra("chosePhoto", selecteSystemPic);
        if(selecteSystemPic){
            startActivityForResult(intent, REQUEST_CODE_SELECT);
        }else{
            startActivityForResult(intent, REQUEST_CODE_PHTO);
        }

    }



    private void submitPost() {
        String title  = vu.getTitle().toString();
        String content  = vu.getContent().toString();
        PostCategory category = vu.getCategory();
        Map<String,String> params = new HashMap<String,String>();

        if(courseId > 0){
            params.put("course_id",String.valueOf(courseId));
        }

        // Checks run in order: the title must be at least 6 characters, then the content must be
        // non-empty, then a category must be chosen. The first failure shows its message and
        // nothing is sent. For example, a 5-character title "Hello" gives the title error even
        // when the content is empty.
        if(!TextUtils.isEmpty(title) && title.length() >= 6){
            if(!TextUtils.isEmpty(content)){
                if(category == null){
                    Util.startToast("贴子分类不能为空");
                    return;
                }

                params.put("body",content);
                params.put("title",title);
                // The board id sent is the chosen category's id.
                params.put("forum_board_id",String.valueOf(category.getId()));

                // The params map holds the text fields, and the image URLs are passed separately.
                NeolionServiceSupport.getInstance().getDiscussAction().submitPost(params,images,new WrapperCallback<String>() {
                    @Override
                    public void onSuccess(String post, Response response) {
                        Util.startToast(R.string.post_success);
                        // A successful post closes the whole host activity.
                        getActivity().finish();
                    }

                    @Override
                    public void onFailed(RetrofitError error, String failedMessage) {
                        Util.startToast(failedMessage);
                        SMLogger.e("Error", "error", error);
                    }
                });
            }else{
                vu.setContentErrorMessage(getString(R.string.please_input_full_edit));
            }
        }else {
            vu.setTitleErrorMessage(getString(R.string.less_lenth_title));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result code other than 0 is treated as a chosen image, and its Uri is read from
        // data.
        if (resultCode != RESULT_CANCELED) {
            Uri uri = data.getData();
            switch (requestCode) {
                case REQUEST_CODE_PHTO:
                    new UploadToUpYunTask(uri).execute();
                    break;
                case REQUEST_CODE_SELECT:
                    new UploadToUpYunTask(uri).execute();
                    break;
                default:
                    break;
            }
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Uploads one picked image. A progress dialog is shown on the UI thread, the remote name is
     * built and the file uploaded in the background, and on success the resulting URL is handed to
     * onImageUpLoaded.
     */
    private class UploadToUpYunTask extends AsyncTask<Void, Void, Boolean> {
        private Dialog dialog;
        private String path;
        String localPath ;
        private Uri mUri;
        private String fileName;
        private Boolean upLoad = false;
        public UploadToUpYunTask(Uri uri) {
           path = uri.getPath();
            mUri = uri;
            // localPath keeps the original path because doInBackground overwrites path with the
            // remote file name.
            localPath = path;
        }
        @Override
        protected void onPreExecute() {
            dialog = Util.showProgressDialog(getActivity(), "上传图像中....");

        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {

                // The remote name is the MD5 of the file's contents plus ".jpg", so the same image
                // always gets the same name. If hashing throws, the current time in milliseconds
                // is used instead, for example "1700000000000.jpg".
                path = UpYun.md5(new File(path)) + ".jpg";
            } catch (IOException e) {

                path = System.currentTimeMillis() + ".jpg";
            }
            try {
                // path now holds a bare file name, so getName returns it unchanged.
                File file = new File(path);
                fileName = file.getName();

                 // The upload reads the local file at the Uri's path and stores it under fileName.
                 upLoad = UpYunPicUtil
                        .writeFile(mUri.getPath(), fileName,
                                UpYunPicUtil.TYPE_IMAGE);
                return upLoad;
            } catch (IOException e) {

                SMLogger.e("ProfileActivity", "upload upyun error.", e);

            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            // When the upload fails, no image is added and only the dialog is dismissed.
            if (success) {
                SMLogger.d("UploadToUpYunTask", "Avatar url : 1" + fileName);
                // The public URL is IMAGE_URL followed by the remote file name, for example
                // IMAGE_URL + "<md5>.jpg".
                String image = UpYunPicUtil.IMAGE_URL + fileName;
                onImageUpLoaded("file://" + localPath,image);
            }
            if (dialog != null) {
                dialog.dismiss();
            }
        }
    }
}
