/*
 * A base fragment that lets the user take or choose a photo, uploads it and reports the result. A
 * context menu item starts BasePhotoActivity for a result, using one request code per source. Any
 * non-cancelled result starts a background task that names the file by its content hash, writes it
 * through UpYunPicUtil and then calls the abstract onImageUpLoaded with the local and remote
 * paths. A progress dialog is shown for the whole upload.
 */
package com.solbevik.mooc.ui.custom;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;

import com.solbevik.mooc.support.util.SMLogger;
import com.solbevik.mooc.support.util.UpYunPicUtil;
import com.solbevik.mooc.support.util.extra.UpYun;
import com.solbevik.mooc.ui.cropimage.BasePhotoActivity;

import java.io.File;
import java.io.IOException;

public abstract class UpLoadFragment extends Fragment {

    public static final int REQUEST_CODE_PHTO = 11;
    public static final int REQUEST_CODE_SELECT = 13;
    /**
     * These values match the platform's Activity result codes: -1 for OK, 0 for cancelled, 1 for
     * the first user code.
     */
    public static final int RESULT_OK = -1;
    public static final int RESULT_CANCELED = 0;
    public static final int RESULT_FIRST_USER = 1;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);// 调用此方法生命此Fragment需要ActionBar
    }

    @Override
    public void onCreateContextMenu(final ContextMenu menu, View v,
            ContextMenu.ContextMenuInfo menuInfo) {
        // The item ids 1 to 3 are the ones onContextItemSelected switches on, and id 3 falls to
        // default, so cancelling does nothing.
        menu.add(0, 1, 1, "拍照");
        menu.add(0, 2, 2, "选择照片");
        menu.add(0, 3, 3, "取消");
        super.onCreateContextMenu(menu, v, menuInfo);
    }

    @Override
    public boolean onContextItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
        case 1:
            tackPhoto(false);
            break;
        case 2:
            tackPhoto(true);
            break;
        default:
            break;
        }
        return super.onContextItemSelected(item);
    }

    /**
     * true opens the selection source with code 13, false the camera with code 11; the same flag
     * is also passed to the activity under chosePhoto.
     */
    public void tackPhoto(boolean selecteSystemPic) {
        Bundle mBundle = new Bundle();
        Intent mIntent = new Intent(getActivity(), BasePhotoActivity.class);
        mIntent.putExtra("chosePhoto", selecteSystemPic);
        if (selecteSystemPic) {
            startActivityForResult(mIntent, REQUEST_CODE_SELECT);
        } else {
            startActivityForResult(mIntent, REQUEST_CODE_PHTO);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any code other than 0 counts as success, so data must carry a Uri here; other request
        // codes are ignored.
        if (resultCode != RESULT_CANCELED) {
            Uri uri = data.getData();
            switch (requestCode) {
            case REQUEST_CODE_PHTO: {
                // 照相得到的
                new UploadToUpYunTask(uri).execute();
                break;
            }
            case REQUEST_CODE_SELECT: {
                // 从抽屉得到的
                new UploadToUpYunTask(uri).execute();
                break;
            }
            default:
                break;
            }
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    public abstract void onImageUpLoaded(String localPath,String imagePath);

    private class UploadToUpYunTask extends AsyncTask<Void, Void, Boolean> {

        private Dialog dialog;
        private String fileName;
        private String path;
        String localPath;
        private Uri mUri;
        /**
         * Holds the writeFile result; it is false until the upload returns.
         */
        private Boolean upLoad = false;

        public UploadToUpYunTask(Uri uri) {
            // The Uri path is used as a local file path, both for hashing and as the upload
            // source.
            this.path = uri.getPath();
            this.mUri = uri;
            localPath = path;
        }

        @Override
        protected void onPreExecute() {
            dialog = showProgressDialog("上传图像中....");
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                // Naming by the MD5 of the contents gives the same image the same remote name. For
                // example, a.png becomes <md5>.jpg whatever its extension. If reading fails, the
                // current milliseconds are used instead.
                path = UpYun.md5(new File(path)) + ".jpg";
            } catch (IOException e) {
                path = System.currentTimeMillis() + ".jpg";
            }
            try {
                fileName = new File(path).getName();

                upLoad = UpYunPicUtil
                        .writeFile(mUri.getPath(), fileName, UpYunPicUtil.TYPE_IMAGE);
                // A failed write or an IOException both end as false, so the callback is skipped.
                return upLoad;
            } catch (IOException e) {
                SMLogger.e("ProfileActivity", "upload upyun error.", e);
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            if (success) {
                SMLogger.d("UploadToUpYunTask",
                        "Avatar url : " +1+ fileName);
                // The remote URL is IMAGE_URL with the hashed file name appended.
                String imagePath = UpYunPicUtil.IMAGE_URL + fileName;
                onImageUpLoaded("file://"+localPath,imagePath);
            }
            // The dialog is dismissed whether or not the upload succeeded.
            if (dialog != null) {
                dialog.dismiss();
            }
        }
    }

    public ProgressDialog showProgressDialog(String words) {
        ProgressDialog mProgressDialog = showProgressDialog(getActivity(),
                words);
        return mProgressDialog;
    }

    public ProgressDialog showProgressDialog(Context context, String content) {
        // Shows an indeterminate dialog with no title; the one-argument overload uses the hosting
        // activity as its context.
        return ProgressDialog.show(context, null, content, true);
    }
}
