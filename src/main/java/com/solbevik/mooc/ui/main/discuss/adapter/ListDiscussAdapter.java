/*
 * Holds the posts shown in the discussion list and binds each one to a DiscussItemViewHolder
 * inflated from the list item layout. Rows change only through clear and append, and neither of
 * them notifies RecyclerView, so a data-set notification must follow either call.
 */
package com.solbevik.mooc.ui.main.discuss.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.solbevik.mooc.NeolionApplication;
import com.solbevik.mooc.R;
import com.solbevik.mooc.support.bean.discuss.Post;
import com.solbevik.mooc.ui.main.discuss.holder.DiscussItemViewHolder;

import java.util.ArrayList;
import java.util.List;

public class ListDiscussAdapter extends RecyclerView.Adapter<DiscussItemViewHolder> {

    /**
     * Starts empty and is never replaced, so getItemCount returns 0 until append runs.
     */
    private List<Post> posts = new ArrayList<>();
    private Activity activity;

    public void clear() {
        posts.clear();
    }

    /**
     * p must not be null, because addAll throws on null.
     */
    public void append(List<Post> p) {
        posts.addAll(p);
    }

    /**
     * Must be set before rows are created: each holder copies the activity once in
     * onCreateViewHolder, so a later call does not reach holders that already exist.
     */
    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    @Override
    public DiscussItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(NeolionApplication.getAppContext())
                .inflate(R.layout.fragment_list_discuss_item, parent, false);
        DiscussItemViewHolder holder = new DiscussItemViewHolder(view);
        holder.setActivity(activity);
        return holder;
    }

    @Override
    public void onBindViewHolder(DiscussItemViewHolder holder, int position) {
        holder.render(posts.get(position));
    }

    @Override
    public int getItemCount() {
        return posts.size();
    }
}
