/*
 * Holds the header row of a topic list: a cover image stretched to page width and a summary text.
 * The constructor looks up both views and then sizes the cover. That order is required because
 * resize writes to the cover found by init.
 */
package com.solbevik.mooc.ui.main.course.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solbevik.mooc.NeolionApplication;
import com.solbevik.mooc.R;
import com.solbevik.mooc.support.util.Util;

public class TopicHeaderViewHolder extends RecyclerView.ViewHolder {
    private View itemView;
    private ImageView cover;
    private TextView summary;


    public TopicHeaderViewHolder(View itemView) {
        super(itemView);
        this.itemView = itemView;
        init();
        resize();
    }

    private void resize() {
        int width = NeolionApplication.getAppContext().getPageWidth();
        // Keeps a 2.56:1 width-to-height ratio. For example, a page width of 1080 gives (int)(1080
        // / 2.56) = 421, since the cast drops the fraction.
        int height = (int) (width/2.56);
        cover.setLayoutParams(new LinearLayout.LayoutParams(width, height));
    }

    private void init() {
        cover = (ImageView) itemView.findViewById(R.id.cover);
        summary = (TextView) itemView.findViewById(R.id.summary);
    }

    /**
     * Each call replaces the image and the text, so a reused row shows only the latest values.
     */
    public void render(String coverUrl, String summary) {
        Util.setImageWithoutAnimation(cover.getContext(), cover, coverUrl, Util.getDefaultImage());
        this.summary.setText(summary);
    }
}
