/*
 * Feeds a ListView with a flattened tree of chapter, section and courseware nodes. getView
 * inflates a row once, keeps a ViewHolder in the row's default tag and the current Node under
 * R.id.item, and lets render style the row by node type. Every row shares one click listener,
 * which can read its node from the R.id.item tag.
 */
package com.solbevik.mooc.ui.main.course.adapter;

import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.solbevik.mooc.R;
import com.solbevik.mooc.support.bean.Courseware;
import com.solbevik.mooc.support.util.Util;
import com.solbevik.mooc.ui.main.course.bean.Node;

import java.util.ArrayList;
import java.util.List;

public class DownloadedCoursewareAdapter extends BaseAdapter {

    private List<Node> data = new ArrayList<Node>();

    private View.OnClickListener onclickListener;

    /**
     * A null list is ignored and the previous data is kept. The adapter is not notified here.
     */
    public void setData(List<Node> data) {
        if (data != null) {
            this.data = data;
        }
    }

    public void setOnclickListener(View.OnClickListener onclickListener) {
        this.onclickListener = onclickListener;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they change whenever the data changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Node item = data.get(position);
        ViewHolder viewHolder ;
        if (convertView == null) {
            // The root of this layout must be a DownloadedCourseItemView, because the ViewHolder
            // casts it.
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_downloaded_courseware_componet, null);
            convertView.setTag(item);
            // Each row gets full width and a fixed height from line_height_large.
            int height = parent.getResources().getDimensionPixelSize(R.dimen.line_height_large);
            AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, height);
            convertView.setLayoutParams(params);
            viewHolder = new ViewHolder(convertView);
            // On reuse, getTag returns this holder, so any convertView passed back must come from
            // this adapter.
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        convertView.setOnClickListener(onclickListener);
        // Stored under its own key so the click listener can find the node shown by a recycled
        // row.
        convertView.setTag(R.id.item, item);
        viewHolder.render(item);
        return convertView;
    }

    public static class ViewHolder {
        @InjectView(R.id.title)
        protected TextView title;
        @InjectView(R.id.size)
        protected TextView size;
        @InjectView(R.id.icon)
        protected ImageView icon;
        @InjectView(R.id.prefix)
        protected View prefix;

        private DownloadedCourseItemView itemView;

        public ViewHolder(View itemView) {
            this.itemView = (DownloadedCourseItemView) itemView;
            ButterKnife.inject(this, itemView);
        }

        public void render(Node item) {
            // Chapters use 15 sp text and a solid divider. Sections and courseware use 13 sp and
            // show the prefix, and only courseware shows the icon and a dashed divider.
            switch (item.type) {
                case Node.TYPE_CHAPTER:
                    itemView.setDash(false);
                    title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                    icon.setVisibility(View.GONE);
                    prefix.setVisibility(View.GONE);
                    break;
                case Node.TYPE_SECTION:
                    itemView.setDash(false);
                    title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                    icon.setVisibility(View.GONE);
                    prefix.setVisibility(View.VISIBLE);
                    break;
                case Node.TYPE_COURSEWARE:
                    itemView.setDash(true);
                    title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                    icon.setVisibility(View.VISIBLE);
                    prefix.setVisibility(View.VISIBLE);
                    // Courseware nodes must carry a Courseware in data. Comics get the photo icon
                    // and videos get the video icon.
                    Courseware cw = (Courseware) item.data;
                    if(cw.isComic())icon.setImageResource(R.drawable.icon_photo_gray);
                    else if(cw.isVideo())icon.setImageResource(R.drawable.icon_video_gray);
                    break;
            }
            // Checked nodes show the checked radio drawable at the right end of the size text.
            int checkIconRes = item.isChecked() ? R.drawable.icon_radio_checked : R.drawable.icon_radio_normal;
            Typeface type = Util.getIconTypeface();
            title.setTypeface(type);
            title.setText(item.getName());
            title.setGravity(Gravity.CENTER_VERTICAL);
            size.setCompoundDrawablesWithIntrinsicBounds(0, 0,checkIconRes, 0);
            // The node's size in bytes is shown through Util.byteToMB.
            size.setText(Util.byteToMB(item.size));
        }
    }
}
