/*
 * Shows either a pair of course cards or a grid of selectable category tags in one recycler item,
 * depending on which constructor built it. The two-argument constructor wraps the left and right
 * card views in single-card holders, which refersh then fills. The three-argument constructor
 * calls refresh with a tag list, and validate rebuilds the grid as rows of three buttons. Clicking
 * a button updates currentTag, which validate reads to keep the highlight across rebuilds, and
 * forwards the click to the shared listener. getPart and addPart move a child view group off and
 * onto the root view.
 */
package com.solbevik.mooc.ui.main.course.viewholder;

import android.content.res.ColorStateList;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.Optional;

import com.solbevik.mooc.NeolionApplication;
import com.solbevik.mooc.R;
import com.solbevik.mooc.support.bean.Course;
import com.solbevik.mooc.support.bean.Tag;
import com.solbevik.mooc.support.util.SMLogger;
import com.solbevik.mooc.support.util.Util;

import java.util.ArrayList;
import java.util.List;

public class CourseFilterdItemViewHolder extends RecyclerView.ViewHolder {
    /**
     * Loaded once per holder as a state list, so a button's text color follows the selected state
     * that validate and the click handler set.
     */
    private ColorStateList categoryTextColor = NeolionApplication.getAppContext().getResources()
            .getColorStateList(R.color.light_button_text);
    View.OnClickListener onClickListener;
    /**
     * The selected tag. It survives rebuilds by refresh and forceCheck, and validate compares each
     * tag with it through equals to pick the highlighted button.
     */
    Tag currentTag;
    @InjectView(R.id.left)
    @Optional
    View leftView;
    @InjectView(R.id.right)
    @Optional
    View rightView;
    @InjectView(R.id.course_type_gv)
    @Optional
    ViewGroup mTypeGv;
    @InjectView(R.id.loading_v)
    @Optional
    View loadingV;
    @InjectView(R.id.part_v)
    @Optional
    ViewGroup partView;


    /**
     * Created only by the two-argument constructor; both share the outer click listener.
     */
    CourseFilterdItemSingleViewHolder leftHolder;
    CourseFilterdItemSingleViewHolder rightHolder;
    private int buttonHeight = Util.dp2pixel(30);
    List<Tag> tags;
    /**
     * Assigned only in the three-argument constructor; getPart and addPart add and remove children
     * on it.
     */
    ViewGroup wholeView;

    /**
     * Injection must run before the single-card holders are built, since they receive leftView and
     * rightView from it.
     */
    public CourseFilterdItemViewHolder(View itemView, View.OnClickListener onClickListener) {
        super(itemView);
        this.onClickListener = onClickListener;
        ButterKnife.inject(this, itemView);
        leftHolder = new CourseFilterdItemSingleViewHolder(leftView, onClickListener);
        rightHolder = new CourseFilterdItemSingleViewHolder(rightView, onClickListener);
    }

    public void refersh(Course courseLeft, Course courseRight) {
        // A missing right course hides its card with INVISIBLE, so the card still takes its space
        // and the left card keeps its width.
        if (courseRight == null) {
            rightView.setVisibility(View.INVISIBLE);
        } else {
            rightView.setVisibility(View.VISIBLE);
            rightHolder.refersh(courseRight);
        }
        leftHolder.refersh(courseLeft);
    }

    public void forceCheck(Tag tag) {
        this.currentTag = tag;
        validate();
    }

    /**
     * Detaches partView from the root and returns it; the field still points to the detached
     * group.
     */
    public ViewGroup getPart() {
        wholeView.removeView(partView);
        return partView;
    }

    /**
     * Replaces the field and appends the group as the last child of the root; any previous
     * partView is not removed here.
     */
    public void addPart(ViewGroup viewGroup) {
        partView = viewGroup;
        wholeView.addView(viewGroup);
    }


    /**
     * A null list means data is still loading: the spinner is shown and the current grid and tags
     * are left as they are.
     */
    public void refresh(List<Tag> tags) {
        if (tags != null) {
            loadingV.setVisibility(View.GONE);
            // Defaults the selection to the first tag only when nothing is selected yet, so an
            // earlier choice persists across reloads. An empty list leaves currentTag null, and
            // validate then clears the grid.
            if (currentTag == null && !tags.isEmpty()) {
                currentTag = tags.get(0);
            }
            this.tags = tags;
            validate();
        } else {
            loadingV.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Every row wrapper gets 5dp side and bottom margins and an 8dp top margin; the first row also
     * gets 11dp of top padding.
     */
    private LinearLayout initLineWrapper(boolean isFirstLine) {
        LinearLayout items = new LinearLayout(NeolionApplication.getAppContext());
        items.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams wrapperParams = new LinearLayout.LayoutParams
                (ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        int one = Util.dp2pixel(5);
        wrapperParams.setMargins(one, Util.dp2pixel(8), one, one);
        items.setLayoutParams(wrapperParams);
        if (isFirstLine) {
            items.setPadding(0, Util.dp2pixel(11), 0, 0);
        }
        return items;
    }

    /**
     * Injection happens before refresh because refresh and validate use loadingV and mTypeGv.
     */
    public CourseFilterdItemViewHolder(View itemView, View.OnClickListener onClickListener,
                                       List<Tag> tags) {
        super(itemView);
        wholeView = (ViewGroup) itemView;
        this.onClickListener = onClickListener;
        ButterKnife.inject(this, itemView);
        refresh(tags);
    }

    /**
     * Every button carries the same id and has its Tag as its view tag, so the listener can
     * recognise a category click and read the chosen tag from getTag().
     */
    private TextView initCategoryItem(Tag tag, LinearLayout.LayoutParams params,
                                      final List<TextView> tags) {
        TextView textView = new TextView(NeolionApplication.getAppContext());
        textView.setId(R.id.course_filter_type);
        textView.setGravity(Gravity.CENTER);
        textView.setLayoutParams(params);
        textView.setText(tag.getName());
        textView.setHeight(Util.dp2pixel(30));
        textView.setBackgroundResource(R.drawable.select_blue_black_stoke_white_solid);
        textView.setTag(tag);
        textView.setTextColor(categoryTextColor);
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // validate fills this list after the listener is created, so at click time it
                // holds every button of the current grid, and all are cleared before the clicked
                // one is selected.
                for (TextView textView : tags) {
                    textView.setSelected(false);
                }
                currentTag = (Tag) v.getTag();
                SMLogger.e("CourseFilterFragment", "set currentTag " + currentTag.getName());
                v.setSelected(true);
                onClickListener.onClick(v);
            }
        });
        return textView;
    }

    /**
     * Splits the page width into three equal button widths after the outer and inner margins. If
     * 5dp were 10px, perMarginOutSide and perMarginInnerSide would both be 20, so a 720px page
     * gives (720 - 40 - 40) / 3 = 213px per button. Each button then gets a 4dp margin on both
     * sides.
     */
    private LinearLayout.LayoutParams initInnerTagWidth() {
        int screenWidth = NeolionApplication.getAppContext().getPageWidth();

        int oneMarginOutSide = Util.dp2pixel(5);
        int oneMarginOnEach = Util.dp2pixel(5);
        int perMarginOutSide = oneMarginOutSide + oneMarginOnEach;
        final int perMarginInnerSide = oneMarginOnEach + oneMarginOnEach;

        int realWidth = (screenWidth - 2 * perMarginOutSide - 2 * perMarginInnerSide) / 3;

        LinearLayout.LayoutParams itemParams = new LinearLayout.LayoutParams(realWidth, buttonHeight);
        int m4 = Util.dp2pixel(4);
        itemParams.setMargins(m4, 0, m4, 0);
        return itemParams;
    }


    /**
     * Rebuilds the grid from scratch. A new row starts at every index divisible by three, and the
     * previous row is attached at that point; the last index attaches the final row. Seven tags
     * start rows at 0, 3 and 6, holding 3, 3 and 1 buttons.
     */
    private void validate() {
        if (tags != null) {
            mTypeGv.removeAllViews();
            List<TextView> tagsBtn = new ArrayList();
            LinearLayout items = null;
            for (int i = 0; i < tags.size(); i++) {
                Tag tag = tags.get(i);
                if (i % 3 == 0) {
                    if (items != null) {
                        mTypeGv.addView(items);
                    }
                    items = initLineWrapper(i == 0);
                }
                TextView textView = initCategoryItem(tags.get(i), initInnerTagWidth(), tagsBtn);
                tagsBtn.add(textView);
                items.addView(textView);
                if (i == tags.size() - 1) {
                    if (items != null) {
                        mTypeGv.addView(items);
                    }
                }
                // Only the button whose tag equals currentTag starts selected.
                if (tag.equals(currentTag)) {
                    textView.setSelected(true);
                }
            }
        }
    }
}
