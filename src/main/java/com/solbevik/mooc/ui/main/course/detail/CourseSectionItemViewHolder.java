/*
 * Renders one row of a course level list in a RecyclerView. Static builders inflate one of five
 * layouts and wrap it in the matching holder kind. Each subclass render first runs the base step,
 * which colours the up and down connector lines from the row position, this item's disabled flag
 * and the next item's flag, and then fills its own views. Holders are reused across rows, so the
 * subclass renders set visibility, colours and alignment rules on every call instead of relying on
 * earlier state.
 */
package com.solbevik.mooc.ui.main.course.detail;

import android.content.Context;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.solbevik.mooc.NeolionApplication;
import com.solbevik.mooc.R;
import com.solbevik.mooc.ui.custom.ProgressingImageView;

/**
 * The error row uses this base class directly, so its layout must still contain level_up_v and
 * level_down_v.
 */
public class CourseSectionItemViewHolder extends RecyclerView.ViewHolder {


    @InjectView(R.id.level_up_v)
    protected View mUpV;
    @InjectView(R.id.level_down_v)
    protected View mDownV;

    /**
     * Replaced on every render, so it always refers to the item most recently bound to this
     * holder.
     */
    protected LevelDataItem dataItem;

    /**
     * Padding in pixels from dp2pixel(40). The title gets the full value on the side facing its
     * anchor view and a quarter on the other side; with integer division, 122 gives 30.
     */
    int titlePadding;

    /**
     * The connectors are injected here, so any layout passed in must hold both connector ids or
     * construction fails.
     */
    public CourseSectionItemViewHolder(View itemView) {
        super(itemView);
        ButterKnife.inject(this, itemView);
        titlePadding = NeolionApplication.getAppContext().dp2pixel(40);
    }

    /**
     * The top line follows this item's disabled flag and the bottom line follows the next item's
     * flag. The segment between two rows therefore takes one colour on both sides of the border,
     * because the previous row's bottom and this row's top both read this item.
     */
    protected void render(LevelDataItem data, int position, View.OnClickListener onClickListener
            , LevelDataItem next, int wholeSize) {
        dataItem = data;
        // The first row has nothing above it, so its top line is transparent whatever the disabled
        // flag says.
        if (position == 0) {
            mUpV.setBackgroundResource(R.color.alpha);
        } else if (data.isDisable()) {
            mUpV.setBackgroundResource(R.color.c8);
        } else {
            mUpV.setBackgroundResource(R.color.c1);
        }

        // With wholeSize 5, the row at position 4 gets a transparent bottom line.
        if (position == wholeSize - 1) {
            mDownV.setBackgroundResource(R.color.alpha);
        } else if (next != null) {
            if (next.isDisable()) {
                mDownV.setBackgroundResource(R.color.c8);
            } else {
                mDownV.setBackgroundResource(R.color.c1);
            }
        }
    }

    /**
     * Each builder inflates with attachToRoot false, because RecyclerView attaches item views
     * itself, and returns the subclass as the base type.
     */
    public static CourseSectionItemViewHolder buildChapterVh(Context context, ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.course_level_item_chapter_view, parent, false);
        return new ChapterVh(view);
    }

    public static CourseSectionItemViewHolder buildSectionVh(Context context, ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.course_level_item_section_view, parent, false);
        return new SectionVh(view);
    }

    public static CourseSectionItemViewHolder buildHomeworkVh(Context context, ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.course_level_item_homework_view, parent, false);
        return new HomeworkVh(view);
    }

    public static CourseSectionItemViewHolder buildFreeVh(Context context, ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.course_level_item_free_view, parent, false);
        return new FreeVh(view);
    }

    public static CourseSectionItemViewHolder buildErrorVh(Context context, ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.course_level_item_error_view, parent, false);
        return new CourseSectionItemViewHolder(view);
    }


    /**
     * The render adds nothing beyond the connectors except switching the two side views to
     * software layers.
     */
    protected static class FreeVh extends CourseSectionItemViewHolder {

        @InjectView(R.id.left_abstract_lint)
        protected View leftAl;
        @InjectView(R.id.right_abstract_lint)
        protected View rightAl;

        public FreeVh(View itemView) {
            super(itemView);
            ButterKnife.inject(this, itemView);
        }

        @Override
        protected void render(LevelDataItem data, int position, View.OnClickListener onClickListener
                , LevelDataItem next, int wholeSize) {
            super.render(data, position, onClickListener, next, wholeSize);
            // setLayerType exists from API 11 (Honeycomb), so older devices skip this step. The
            // software layer takes these two views off hardware-accelerated drawing.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                leftAl.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                rightAl.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            }
        }
    }

    /**
     * Row with a square cover image and a title beside it; the square is grey for a disabled item
     * and blue otherwise.
     */
    protected static class HomeworkVh extends CourseSectionItemViewHolder {

        @InjectView(R.id.level_ava_img)
        protected ImageView mCoverImgV;
        @InjectView(R.id.level_title_tv)
        protected TextView titleTv;
        @InjectView(R.id.last_progress_pimg)
        protected ProgressingImageView mLastProgressImg;

        public HomeworkVh(View itemView) {
            super(itemView);
            ButterKnife.inject(this, itemView);
        }

        @Override
        protected void render(LevelDataItem data, int position, View.OnClickListener onClickListener
                , LevelDataItem next, int wholeSize) {
            super.render(data, position, onClickListener, next, wholeSize);
            if (data.isDisable()) {
                titleTv.setTextColor(titleTv.getResources().getColor(R.color.c5));
            } else {
                titleTv.setTextColor(titleTv.getResources().getColor(R.color.c3));
            }
            // Hidden on every bind and shown again below only for the last-progress item, so a
            // recycled holder drops a marker left from an earlier item.
            mLastProgressImg.setVisibility(View.GONE);
            titleTv.setText(data.getName());
            titleTv.setVisibility(View.VISIBLE);
            titleTv.setOnClickListener(onClickListener);
            // Storing the item as the tag lets the shared click listener find which item the
            // clicked title belongs to.
            titleTv.setTag(data);
            mCoverImgV.setVisibility(View.VISIBLE);
            if (data.isDisable()) {
                mCoverImgV.setImageResource(R.drawable.course_list_gray_square);
            } else {
                mCoverImgV.setImageResource(R.drawable.course_list_blue_square);
            }
            renderTitle(data);
            if (data.isLastProgress()) {
                mLastProgressImg.setShowProgressing(true, false);
                mLastProgressImg.setVisibility(View.VISIBLE);
            }
        }

        /**
         * Places the title beside the cover. For a left item, the title's right edge aligns with
         * the cover's right edge, the text is right-aligned and the wide right padding keeps it
         * off the image; otherwise the layout is mirrored. With titlePadding 120, a left item gets
         * 30 on the left and 120 on the right.
         */
        private void renderTitle(LevelDataItem data) {
            if (data.isLeft()) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) titleTv.getLayoutParams();
                // A subject of 0 clears the opposite rule. Without this, a recycled view could
                // keep both ALIGN_LEFT and ALIGN_RIGHT to the cover and be pinned to the cover's
                // width.
                params.addRule(RelativeLayout.ALIGN_LEFT, 0);
                params.addRule(RelativeLayout.ALIGN_RIGHT, mCoverImgV.getId());
                titleTv.setPadding(titlePadding / 4, 0, titlePadding, 0);
                titleTv.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                titleTv.setLayoutParams(params);
            } else {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) titleTv.getLayoutParams();
                params.addRule(RelativeLayout.ALIGN_RIGHT, 0);
                params.addRule(RelativeLayout.ALIGN_LEFT, mCoverImgV.getId());
                titleTv.setPadding(titlePadding, 0, titlePadding / 4, 0);
                titleTv.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                titleTv.setLayoutParams(params);
            }
        }
    }

    /**
     * Row with a circle showing the item's index and a title beside it. It uses the same side
     * logic as HomeworkVh, anchored to the number label instead of a cover image.
     */
    protected static class SectionVh extends CourseSectionItemViewHolder {

        @InjectView(R.id.level_center_tv)
        protected TextView mCenterTv;
        @InjectView(R.id.level_title_tv)
        protected TextView titleTv;
        @InjectView(R.id.last_progress_pimg)
        protected ProgressingImageView mLastProgressImg;

        public SectionVh(View itemView) {
            super(itemView);
            ButterKnife.inject(this, itemView);
        }

        @Override
        protected void render(LevelDataItem data, int position, View.OnClickListener onClickListener
                , LevelDataItem next, int wholeSize) {
            super.render(data, position, onClickListener, next, wholeSize);
            if (data.isDisable()) {
                titleTv.setTextColor(titleTv.getResources().getColor(R.color.c5));
            } else {
                titleTv.setTextColor(titleTv.getResources().getColor(R.color.c3));
            }
            mLastProgressImg.setVisibility(View.GONE);
            titleTv.setText(data.getName());
            titleTv.setVisibility(View.VISIBLE);
            titleTv.setOnClickListener(onClickListener);
            titleTv.setTag(data);
            // String.valueOf is needed because passing the int would resolve to setText(int) and
            // be read as a string resource id.
            mCenterTv.setText(String.valueOf(data.getIndex()));
            mCenterTv.setVisibility(View.VISIBLE);
            renderTitle(data);
            if (data.isDisable()) {
                mCenterTv.setBackgroundResource(R.drawable.shape_gray_circle);
            } else {
                mCenterTv.setBackgroundResource(R.drawable.shape_blue_circle);
            }
            if (data.isLastProgress()) {
                mLastProgressImg.setShowProgressing(true, false);
                mLastProgressImg.setVisibility(View.VISIBLE);
            }
        }

        private void renderTitle(LevelDataItem data) {
            if (data.isLeft()) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) titleTv.getLayoutParams();
                params.addRule(RelativeLayout.ALIGN_LEFT, 0);
                params.addRule(RelativeLayout.ALIGN_RIGHT, mCenterTv.getId());
                titleTv.setPadding(titlePadding / 4, 0, titlePadding, 0);
                titleTv.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                titleTv.setLayoutParams(params);
            } else {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) titleTv.getLayoutParams();
                params.addRule(RelativeLayout.ALIGN_RIGHT, 0);
                params.addRule(RelativeLayout.ALIGN_LEFT, mCenterTv.getId());
                titleTv.setPadding(titlePadding, 0, titlePadding / 4, 0);
                titleTv.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                titleTv.setLayoutParams(params);
            }
        }
    }

    /**
     * Header row showing the chapter name in a label whose background and text colour follow the
     * disabled flag.
     */
    protected static class ChapterVh extends CourseSectionItemViewHolder {

        @InjectView(R.id.level_section_tv)
        protected TextView sectionTv;

        public ChapterVh(View itemView) {
            super(itemView);
            ButterKnife.inject(this, itemView);
        }

        @Override
        protected void render(LevelDataItem data, int position, View.OnClickListener onClickListener
                , LevelDataItem next, int wholeSize) {
            super.render(data, position, onClickListener, next, wholeSize);
            sectionTv.setText(data.getName());
            if (data.isDisable()) {
                sectionTv.setBackgroundResource(R.drawable.shape_gray_white);
                sectionTv.setTextColor(NeolionApplication.getAppContext().getResources().getColor(R.color.c6));
            } else {
                sectionTv.setBackgroundResource(R.drawable.shape_blue_white);
                sectionTv.setTextColor(NeolionApplication.getAppContext().getResources().getColor(R.color.c1));
            }
        }
    }
}
