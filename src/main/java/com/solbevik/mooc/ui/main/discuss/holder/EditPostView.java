/*
 * Drives the form for writing a discussion post: title and body inputs with error display, a row
 * of attached image thumbnails, and a category picker. init inflates the layout, binds the views
 * and hooks both inputs to this object's TextWatcher, so any edit clears both error messages. init
 * also starts an asynchronous request for categories. When they arrive, the first one becomes the
 * current choice and a list dialog lets the user change it. That dialog is built from the activity
 * field, so setActivity has to be called before the response lands. Callers add and remove
 * thumbnails by URL and read back the title, body and category.
 */
package com.solbevik.mooc.ui.main.discuss.holder;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.solbevik.mooc.R;
import com.solbevik.mooc.support.bean.discuss.Post;
import com.solbevik.mooc.support.bean.discuss.PostCategory;
import com.solbevik.mooc.support.network.service.NeolionServiceSupport;
import com.solbevik.mooc.support.network.service.WrapperCallback;
import com.solbevik.mooc.support.util.SMLogger;
import com.solbevik.mooc.support.util.Util;
import com.solbevik.mooc.ui.basic.Vu;

import java.util.List;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class EditPostView implements Vu,TextWatcher{

    private Activity activity;

    @InjectView(R.id.title)
    protected TextView title;
    @InjectView(R.id.content)
    protected TextView content;
    @InjectView(R.id.images_wrapper)
    protected LinearLayout imageWrapper;
    @InjectView(R.id.photo)
    protected ImageButton photo;
    @InjectView(R.id.titleInputLayout)
    protected TextInputLayout titleInputLayout;
    @InjectView(R.id.contentInputLayout)
    protected TextInputLayout contentInputLayout;
    @InjectView(R.id.textCategory)
    protected TextView textCategory;
    @InjectView(R.id.icon_down_arrow)
    protected TextView textIconDown;

    private View.OnClickListener imageDetailListener;
    private AlertDialog alertDialog;

    private View view;
    private Post post;
    private PostCategory postCategory = null;

    @Override
    public void init(LayoutInflater inflater, ViewGroup container) {
        // With a null parent, the layout root's layout parameters are not resolved against
        // container.
        view = inflater.inflate(R.layout.view_edit_post, null);
        ButterKnife.inject(this, view);
        photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A plain tap on the photo button opens its context menu, not only a long press.
                v.showContextMenu();
            }
        });
        title.addTextChangedListener(this);
        content.addTextChangedListener(this);

        // The request is asynchronous, so getCategory returns null until it succeeds with a
        // non-empty list.
        loadCategories();
        textIconDown.setTypeface(Util.getIconTypeface());

    }

    @Override
    public View getView() {
        return view;
    }

    public void setTitleErrorMessage(String errorMessage) {
        titleInputLayout.setErrorEnabled(true);
        titleInputLayout.setError(errorMessage);
    }

    public void setContentErrorMessage(String errorMessage) {
        contentInputLayout.setErrorEnabled(true);
        contentInputLayout.setError(errorMessage);
    }

    public void setImageDetailListener(View.OnClickListener imageDetailListener) {
        this.imageDetailListener = imageDetailListener;
    }

    public View getPhotoButton() {
        return photo;
    }

    public CharSequence getTitle() {
        return title.getText();
    }

    public CharSequence getContent() {
        return content.getText();
    }

    /**
     * Each thumbnail is 180 by 180 pixels with 10-pixel margins and is center-cropped. It carries
     * its URL as a tag under the avatar_bar key so that removeImage can find it later.
     */
    public void addImage(String url) {
        ImageView imageView = new ImageView(imageWrapper.getContext());
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(180, 180);
        layoutParams.setMargins(10, 10, 10, 10);
        imageView.setLayoutParams(layoutParams);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // A null URL leaves the tag unset, so that thumbnail can never be matched by removeImage.
        if (url != null) {
            imageView.setTag(R.id.avatar_bar, url);
        }
        // Only thumbnails added after setImageDetailListener get the listener. Earlier ones keep
        // none.
        if (imageDetailListener != null)
            imageView.setOnClickListener(imageDetailListener);
        imageWrapper.addView(imageView);


        Util.setImageWithoutAnimation(imageWrapper.getContext(), imageView, url, Util.getDefaultImage());
    }

    /**
     * A null or empty url does nothing. Otherwise every child is scanned and the last one whose
     * tag equals url is removed. With duplicates only that one goes: tags [a, b, a] and url a
     * remove index 2.
     */
    public void removeImage(String url) {
        if (!TextUtils.isEmpty(url)) {
            int i = -1;
            for (int j = 0; j < imageWrapper.getChildCount(); j++) {
                if (url.equals(imageWrapper.getChildAt(j).getTag(R.id.avatar_bar))) {
                    i = j;
                }
            }
            if (i > -1) {
                imageWrapper.removeViewAt(i);
            }
            // The photo button is made visible again once the wrapper has no children left.
            if (imageWrapper.getChildCount() == 0) {
                photo.setVisibility(View.VISIBLE);
            }
        }
    }


    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    /**
     * Any edit to either input clears both error states, not only the one being typed in.
     */
    @Override
    public void afterTextChanged(Editable s) {
        titleInputLayout.setErrorEnabled(false);
        contentInputLayout.setErrorEnabled(false);
    }

    /**
     * Returns null until categories load with at least one entry. After that it returns the first
     * category, or the one last picked in the dialog.
     */
    public PostCategory getCategory(){
        return postCategory;
    }

    private void loadCategories() {
        NeolionServiceSupport.getInstance().getDiscussAction().postToBoards(new WrapperCallback<List<PostCategory>>() {

            @Override
            public void onSuccess(List<PostCategory> categories, Response response) {
                setUpSpinner(categories);
            }

            @Override
            public void onFailed(RetrofitError error, String errorMessage) {
                Util.startToast(errorMessage);
                SMLogger.e("Error"," error of get categories",error);
            }
        });
    }

    private void setUpSpinner(final List<PostCategory> categories){
        // A null or empty list leaves the dialog, the click handler and the current category all
        // unset.
        if (categories!=null&&!categories.isEmpty()){
        postCategory = categories.get(0);
        // Titles are copied in list order so the dialog's which index maps straight back to
        // categories. Tapping the third row, for example, gives which 2 and selects
        // categories.get(2).
        CharSequence[] titles  = new CharSequence[categories.size()];
        for (int i = 0; i < categories.size();i++){
            titles[i] = categories.get(i).getTitle();
        }
        // Uses the activity field, so setActivity must already have been called when the
        // categories arrive.
        alertDialog = new AlertDialog.Builder(activity)
                .setItems(titles, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        SMLogger.v("test","which is : "+ which);
                        postCategory = categories.get(which);
                        updateCategoryName();
                    }
                })
                .create();
        textCategory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.show();
            }
        });
        updateCategoryName();

        Snackbar snackbar = Snackbar.make(textCategory, "点击右下角的分类切换贴子分类", Snackbar.LENGTH_LONG);
        snackbar.show();
        }

    }

    /**
     * Relies on postCategory being non-null, which setUpSpinner ensures before either call site
     * runs.
     */
    private void updateCategoryName(){
        textCategory.setText(postCategory.getTitle());
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }
}
