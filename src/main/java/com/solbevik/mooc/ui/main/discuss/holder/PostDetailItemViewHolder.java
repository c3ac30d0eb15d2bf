/*
 * Binds either a discussion post or one of its comments into a RecyclerView row, and handles the
 * row's report, favorite and favour icons. The constructor injects the views through ButterKnife.
 * refresh(Post) fills the post fields and wires the three post icons. refresh(Comment, ...) fills
 * the comment fields and the comment favour icon. onClick dispatches by view id to event methods.
 * Each one switches the icon glyph at once, calls PostActions, and restores the glyph in
 * onFailure. All three event methods share lastClickTime, so one throttle window covers every icon
 * in the row.
 */
package com.solbevik.mooc.ui.main.discuss.holder;

import android.graphics.Typeface;
import android.support.annotation.ColorRes;
import android.support.annotation.StringRes;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.Optional;

import com.solbevik.mooc.NeolionApplication;
import com.solbevik.mooc.R;
import com.solbevik.mooc.support.bean.discuss.Comment;
import com.solbevik.mooc.support.bean.discuss.Post;
import com.solbevik.mooc.support.util.SMLogger;
import com.solbevik.mooc.support.util.Util;
import com.solbevik.mooc.ui.main.discuss.actions.ActionCallback;
import com.solbevik.mooc.ui.main.discuss.actions.PostActions;

import de.hdodenhof.circleimageview.CircleImageView;

public class PostDetailItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    public static final String TAG = "PostDetailItemViewHold";
    /**
     * Minimum gap in milliseconds between accepted icon clicks. For example, after a click
     * accepted at 5000 ms, a click at 5800 is ignored because 5000 + 1000 > 5800, while one at
     * 6000 is accepted.
     */
    private static final int DELAY_CLICK = 1000;

    @InjectView(R.id.user_ava_img)
    protected CircleImageView mAvaImg;

    @InjectView(R.id.user_name_tv)
    protected TextView mNameTv;

    @InjectView(R.id.user_position_tv)
    @Optional
    protected TextView mPositionTv;

    @InjectView(R.id.content_tv)
    protected TextView mContentTv;

    @InjectView(R.id.image_img)
    protected ImageView mImageImg;

    @InjectView(R.id.time_tv)
    protected TextView mTimeTv;

    @InjectView(R.id.icon_jubao)
    @Optional
    protected TextView iconJubao;

    @InjectView(R.id.icon_favorite)
    @Optional
    protected TextView iconFavorite;

    @InjectView(R.id.icon_favour)
    @Optional
    protected TextView iconFavour;

    @InjectView(R.id.title)
    @Optional
    protected TextView mTitle;

    @InjectView(R.id.comment_count)
    @Optional
    protected TextView mCommentCount;

    @InjectView(R.id.last_reply_date)
    @Optional
    protected TextView mLastReplyDate;

    @InjectView(R.id.icon_reply)
    @Optional
    protected TextView mIconReply;

    @InjectView(R.id.comment_position)
    @Optional
    protected TextView mCommentPosition;

    @InjectView(R.id.icon_favour_comment)
    @Optional
    protected TextView mIconFavour;

    @InjectView(R.id.post_item_view)
    @Optional
    protected View mItemVIew;

    /**
     * Set by refresh(Post). favoriteEvent and favourEvent read it, so those clicks assume a post
     * has been bound.
     */
    private Post mPost;
    /**
     * Set by refresh(Comment, ...). onClick checks it for null before handling a comment favour
     * click.
     */
    private Comment mComment;

    /**
     * Time of the last accepted click, shared by all three event methods. The starting value of
     * zero lets the first click through.
     */
    private long lastClickTime = 0;


    public PostDetailItemViewHolder(View itemView) {
        super(itemView);
        // Must run before either refresh method, since both write into the injected fields.
        ButterKnife.inject(this, itemView);
    }

    /**
     * Besides the required views, this writes to mPositionTv, mTitle, mCommentCount,
     * mLastReplyDate and the three post icons. All of these are optional at injection, so the
     * layout bound here must contain them.
     */
    public void refresh(Post post) {
        this.mPost = post;
        Util.setImageWithoutAnimation(NeolionApplication.getAppContext(), mAvaImg,
                post.getAuthor().avatarUrl, Util.getDefaultAvatar());
        this.mNameTv.setText(post.getAuthor().nickname);

        // The position line shows the creation date formatted into post_at_time, so it shows the
        // same date as mTimeTv.
        String text = NeolionApplication.getAppContext().getString(R.string.post_at_time, Util.getSmartDate(mPost.getCreatedAt()));
        this.mPositionTv.setText(text);

        // The body is rendered as HTML markup, not as plain text.
        this.mContentTv.setText(Html.fromHtml(post.getBody()));
        // Only the first image is shown. A null or empty list sets the view to GONE so it takes no
        // space. Both branches set visibility because a reused holder may still carry the previous
        // row's state.
        if (post.getImages() != null && post.getImages().size() > 0) {
            mImageImg.setVisibility(View.VISIBLE);
            Util.setImageWithoutAnimation(NeolionApplication.getAppContext(),
                    mImageImg, post.getImages().get(0), Util.getDefaultImage());
        } else {
            mImageImg.setVisibility(View.GONE);
        }
        this.mTimeTv.setText(Util.getSmartDate(post.getCreatedAt()));

        this.mTitle.setText(mPost.getTitle());

        this.mCommentCount.setText(String.valueOf(mPost.getCommentCount()));

        this.mLastReplyDate.setText(Util.getSmartDate(mPost.getUpdatedAt()));

        // The icons are glyphs from the icon typeface, so their text only renders correctly in it.
        // This holder is the click listener for all three.
        Typeface typeface = Util.getIconTypeface();

        this.iconJubao.setTypeface(typeface);
        this.iconFavorite.setTypeface(typeface);
        this.iconFavour.setTypeface(typeface);

        this.iconJubao.setOnClickListener(this);
        this.iconFavorite.setOnClickListener(this);
        this.iconFavour.setOnClickListener(this);

        // The glyph mirrors the post's current flag. The event methods later switch between these
        // same two strings.
        if (mPost.isFavorite()) {
            iconFavorite.setText(R.string.icon_favorite);
        } else {
            iconFavorite.setText(R.string.icon_favorite_normal);
        }

        if (mPost.isFavour()) {
            iconFavour.setText(R.string.icon_favour);
        } else {
            iconFavour.setText(R.string.icon_favour_normal);
        }
    }

    /**
     * The row root gets the comment as its tag and the caller's listener, so the caller can tell
     * from the clicked view which comment was tapped.
     */
    public void refresh(final Comment comment, boolean isTeacher, int position, View.OnClickListener clickListener) {
        this.mComment = comment;
        this.mItemVIew.setTag(comment);
        this.mItemVIew.setOnClickListener(clickListener);

        Util.setImageWithoutAnimation(NeolionApplication.getAppContext(), mAvaImg,
                comment.getAuthor().avatarUrl, Util.getDefaultAvatar());
        this.mNameTv.setText(comment.getAuthor().nickname);
        this.mTimeTv.setText(Util.getSmartDate(comment.getCreatedAt()));

        this.mContentTv.setText(Html.fromHtml(comment.getBody()));
        if (comment.getImages() != null && comment.getImages().size() > 0) {
            mImageImg.setVisibility(View.VISIBLE);
            Util.setImageWithoutAnimation(NeolionApplication.getAppContext(), mImageImg,
                    comment.getImages().get(0), Util.getDefaultImage());
        } else {
            mImageImg.setVisibility(View.GONE);
        }

        Typeface typeface = Util.getIconTypeface();

        mIconReply.setTypeface(typeface);

        // The position is shown exactly as passed; for example, 3 is shown as "3".
        mCommentPosition.setText(String.valueOf(position));

        mIconFavour.setTypeface(typeface);

        setCommentFavour(comment.isFavour());
        // The comment is tagged on the favour icon as well, but onClick works from mComment.
        mIconFavour.setTag(comment);
        mIconFavour.setOnClickListener(this);

    }


    @Override
    public void onClick(View v) {
        // Ids not listed here are ignored. A comment favour click is dropped when no comment has
        // been bound.
        switch (v.getId()) {
            case R.id.icon_favour_comment:
                if (mComment != null) {
                    favourCommentEvent();
                }

                break;
            case R.id.icon_jubao:
                // Only shows a fixed toast; no request is made here.
                Util.startToast("举报成功.");
                break;
            case R.id.icon_favorite:
                favoriteEvent();
                break;
            case R.id.icon_favour:
                favourEvent();
                break;
        }
    }


    /**
     * Optimistic toggle: the model flag and glyph change before the request, and onFailure reverts
     * both, so onSuccess has nothing left to do. A click within DELAY_CLICK of the last accepted
     * click on any icon is ignored.
     */
    private void favoriteEvent() {
        if (lastClickTime + DELAY_CLICK <= System.currentTimeMillis()) {
            lastClickTime = System.currentTimeMillis();

            if (!mPost.isFavorite()) {
                SMLogger.i(TAG, "favorite post.");
                mPost.setFavorite(true);
                iconFavorite.setText(R.string.icon_favorite);
                // The numeric post id is sent as a String.
                PostActions.favorite(String.valueOf(mPost.getId()), new ActionCallback() {
                    @Override
                    public void onSuccess() {
                    }

                    @Override
                    public void onFailure() {
                        mPost.setFavorite(false);
                        iconFavorite.setText(R.string.icon_favorite_normal);
                    }
                });
            } else {
                SMLogger.i(TAG, "unFavorite post.");
                mPost.setFavorite(false);
                iconFavorite.setText(R.string.icon_favorite_normal);
                PostActions.unFavorite(String.valueOf(mPost.getId()), new ActionCallback() {
                    @Override
                    public void onSuccess() {
                    }

                    @Override
                    public void onFailure() {
                        mPost.setFavorite(true);
                        iconFavorite.setText(R.string.icon_favorite);
                    }
                });
            }
        }
    }

    /**
     * Same optimistic pattern as favoriteEvent, applied to the favour flag and the favour and
     * unFavour actions.
     */
    private void favourEvent() {
        if (lastClickTime + DELAY_CLICK <= System.currentTimeMillis()) {
            lastClickTime = System.currentTimeMillis();

            if (!mPost.isFavour()) {
                SMLogger.i(TAG, "favorite post.");
                mPost.setFavour(true);
                iconFavour.setText(R.string.icon_favour);

                PostActions.favour(String.valueOf(mPost.getId()), new ActionCallback() {
                    @Override
                    public void onSuccess() {
                    }

                    @Override
                    public void onFailure() {
                        mPost.setFavour(false);
                        iconFavour.setText(R.string.icon_favour_normal);
                    }
                });
            } else {
                SMLogger.i(TAG, "unFavorite post.");
                mPost.setFavour(false);
                iconFavour.setText(R.string.icon_favour_normal);
                PostActions.unFavour(String.valueOf(mPost.getId()), new ActionCallback() {
                    @Override
                    public void onSuccess() {
                    }

                    @Override
                    public void onFailure() {
                        mPost.setFavour(true);
                        iconFavour.setText(R.string.icon_favour);
                    }
                });
            }
        }
    }

    /**
     * Unlike the post handlers, only the glyph changes before the request. mComment's flag is
     * updated in onSuccess, and onFailure restores the glyph. Until the answer arrives, isFavour
     * still returns the earlier value.
     */
    private void favourCommentEvent() {
        if (lastClickTime + DELAY_CLICK <= System.currentTimeMillis()) {
            lastClickTime = System.currentTimeMillis();

            if (mComment.isFavour()) {
                setCommentFavour(false);
                SMLogger.i(TAG, "取消赞");
                PostActions.unFavourComment(mComment.getId(), new ActionCallback() {
                    @Override
                    public void onSuccess() {
                        mComment.setFavour(false);
                    }

                    @Override
                    public void onFailure() {
                        setCommentFavour(true);
                    }
                });
            } else {
                setCommentFavour(true);
                SMLogger.i(TAG, "赞");
                PostActions.favourComment(mComment.getId(), new ActionCallback() {
                    @Override
                    public void onSuccess() {
                        mComment.setFavour(true);
                    }

                    @Override
                    public void onFailure() {
                        setCommentFavour(false);
                    }
                });
            }
        }
    }

    /**
     * Resolves through the application context rather than the item view's context.
     */
    private String getString(@StringRes int stringRes) {
        return NeolionApplication.getAppContext().getString(stringRes);
    }

    private int getColor(@ColorRes int colorRes) {
        return NeolionApplication.getAppContext().getResources().getColor(colorRes);
    }

    /**
     * Maps the flag to the filled or the normal favour glyph. It is used by refresh(Comment, ...),
     * by favourCommentEvent and by that method's failure callbacks.
     */
    private void setCommentFavour(boolean isFavour) {
        if (isFavour) {
            this.mIconFavour.setText(getString(R.string.icon_favour));
        } else {
            this.mIconFavour.setText(getString(R.string.icon_favour_normal));
        }
    }
}
