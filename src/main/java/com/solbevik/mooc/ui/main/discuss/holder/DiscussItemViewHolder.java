/*
 * Shows one discussion post as a list row and opens that post's detail screen when the row is
 * tapped. The constructor binds the child views and gives both icon views the icon typeface.
 * render then copies one Post into those views, hides the title, first image, body and category
 * when they are absent, and stores the post id. setActivity must be called before render, because
 * render reads a string resource through the activity. The click handler passes that same activity
 * and the last rendered id to PostDetailFragment.
 */
package com.solbevik.mooc.ui.main.discuss.holder;

import android.app.Activity;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.solbevik.mooc.NeolionApplication;
import com.solbevik.mooc.R;
import com.solbevik.mooc.support.bean.discuss.Post;
import com.solbevik.mooc.support.util.Util;
import com.solbevik.mooc.ui.main.discuss.PostDetailFragment;

import de.hdodenhof.circleimageview.CircleImageView;

public class DiscussItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    @InjectView(R.id.nickname)
    protected TextView nickName;
    @InjectView(R.id.avatar)
    protected CircleImageView avatar;
    @InjectView(R.id.title)
    protected TextView title;
    @InjectView(R.id.time)
    protected TextView time;
    @InjectView(R.id.icon_comment)
    protected TextView iconComment;
    @InjectView(R.id.comment_count)
    protected TextView commentCount;
    @InjectView(R.id.content_image)
    protected ImageView contentImage;
    @InjectView(R.id.content)
    protected TextView content;
    @InjectView(R.id.icon_favorite)
    protected TextView iconFavorite;
    @InjectView(R.id.favours_count)
    protected TextView favoursCount;
    @InjectView(R.id.category)
    protected TextView category;
    @InjectView(R.id.last_comment_at)
    protected TextView lastCommentAt;

    /**
     * Id of the post most recently passed to render, so a recycled row opens whichever post it
     * shows now.
     */
    private long postId;
    private Activity activity;

    public DiscussItemViewHolder(View itemView) {
        super(itemView);
        // Binding must happen before the typeface calls below, which would otherwise dereference
        // null fields.
        ButterKnife.inject(this, itemView);
        Typeface typeface = Util.getIconTypeface();

        iconComment.setTypeface(typeface);
        iconFavorite.setTypeface(typeface);

        // The whole row is the click target, not a single child view.
        itemView.setOnClickListener(this);
    }

    public void render(Post post) {
        this.postId = post.getId();
        nickName.setText(post.getAuthor().nickname);
        Util.setImageWithoutAnimation(NeolionApplication.getAppContext(), avatar,
                post.getAuthor().avatarUrl, R.drawable.icon_avatar);
        if (TextUtils.isEmpty(post.getTitle())) {
            title.setVisibility(View.GONE);
        } else {
            title.setText(post.getTitle());
            title.setVisibility(View.VISIBLE);
        }
        // activity is dereferenced here, so setActivity must run before render or this throws
        // NullPointerException.
        String postAt = activity.getString(R.string.post_at_time, Util.getSmartDate(post.getCreatedAt()));
        time.setText(postAt);
        // Concatenating with an empty string turns the count into a String, so setText shows it as
        // text.
        commentCount.setText("" + post.getCommentCount());
        // A null list and an empty list both hide the view. Only the first image is ever shown,
        // and hiding the view keeps a recycled row from showing the previous post's image.
        if (post.getImages() == null || post.getImages().size() == 0) {
            contentImage.setVisibility(View.GONE);
        } else {
            contentImage.setVisibility(View.VISIBLE);
            Util.setImageWithoutAnimation(contentImage.getContext(), contentImage, post.getImages().get(0), Util.getDefaultImage());
        }
        if (TextUtils.isEmpty(post.getBody())) {
            content.setVisibility(View.GONE);
        } else {
            // The body is parsed as HTML, so tags in it become formatting rather than visible
            // text.
            content.setText(Html.fromHtml(post.getBody()));
            content.setVisibility(View.VISIBLE);
        }

        favoursCount.setText(String.valueOf(post.getFavoritesCount()));
        if (post.getCategory() != null) {
            category.setVisibility(View.VISIBLE);
            category.setText(post.getCategory().getTitle());
        } else {
            category.setVisibility(View.GONE);
        }

        // The text is cleared rather than the view hidden, so a reused row does not keep the
        // previous post's date.
        if (post.getLastCommentAt() != null) {
            lastCommentAt.setText("最后回复于 " + Util.getSmartDate(post.getLastCommentAt()));
        } else {
            lastCommentAt.setText("");
        }
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Uses the id stored by render, not an adapter position.
        PostDetailFragment.startPostDetail(activity, postId);
    }
}
