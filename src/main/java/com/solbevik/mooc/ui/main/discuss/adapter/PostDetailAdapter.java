/*
 * Lays out a post detail screen as one list, where position 0 is a header showing the post and
 * each later position shows one comment. getItemViewType picks the header layout only for position
 * 0, and onBindViewHolder maps position n to comments.get(n - 1). The shared click listener is
 * passed to each comment row when it is bound.
 */
package com.solbevik.mooc.ui.main.discuss.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.solbevik.mooc.NeolionApplication;
import com.solbevik.mooc.R;
import com.solbevik.mooc.support.bean.discuss.Comment;
import com.solbevik.mooc.support.bean.discuss.Post;
import com.solbevik.mooc.ui.main.discuss.holder.PostDetailItemViewHolder;

import java.util.List;

public class PostDetailAdapter extends RecyclerView.Adapter<PostDetailItemViewHolder> {
    /**
     * View types: HEADER is used only for position 0, and ITEM for every other row.
     */
    public static final int HEADER = 0, ITEM = 1;
    /**
     * Passed to comment rows at bind time, so replacing it affects only rows bound afterwards.
     */
    View.OnClickListener onClickListener;
    Post post;
    List<Comment> comments;

    public PostDetailAdapter(View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    public void setOnClickListener(View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    /**
     * Neither setter notifies RecyclerView, so a notification must follow before the change shows.
     */
    public void setPost(Post post) {
        this.post = post;
    }

    public void setComments(List<Comment> comments) {
        this.comments = comments;
    }

    @Override
    public PostDetailItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        PostDetailItemViewHolder viewHolder;
        View view;
        if (viewType == HEADER) {
            view = LayoutInflater.from(NeolionApplication.getAppContext())
                    .inflate(R.layout.post_detail_top, null);
            viewHolder = new PostDetailItemViewHolder(view);
        } else {
            view = LayoutInflater.from(NeolionApplication.getAppContext())
                    .inflate(R.layout.post_detail_item, null);
            viewHolder = new PostDetailItemViewHolder(view);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(PostDetailItemViewHolder holder, int position) {
        if (getItemViewType(position) == HEADER) {
            holder.refresh(post);
        } else {
            // The header takes one slot, so position 1 shows comments.get(0) and position 3 shows
            // comments.get(2).
            Comment comment = comments.get(position - 1);
            // A comment with no author is shown as not coming from a teacher.
            boolean isTeacher = false;
            if (comment.getAuthor() != null) {
                isTeacher = comment.getAuthor().isTeacher;
            }
            // The third argument is position + 1, so the first comment, at position 1, receives 2.
            holder.refresh(comment, isTeacher, position + 1, onClickListener);
        }
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 ? HEADER : ITEM;
    }

    @Override
    public int getItemCount() {
        // With no post the list is empty even if comments are set; a post with null comments gives
        // 1 row, the header, and a post with 3 comments gives 4.
        return post == null ? 0 : comments == null ? 1 : comments.size() + 1;
    }
}
