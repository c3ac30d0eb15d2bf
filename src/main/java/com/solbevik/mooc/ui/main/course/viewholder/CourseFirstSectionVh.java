/*
 * Renders a section title row from a DestCourseTitle item.
 */
package com.solbevik.mooc.ui.main.course.viewholder;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.solbevik.mooc.R;
import com.solbevik.mooc.ui.main.course.bean.DestCourseTitle;

public class CourseFirstSectionVh extends CourseFirstVh {
    @InjectView(R.id.dest_name_tv)
    TextView nameTv;
    @InjectView(R.id.index_tv)
    TextView indexTv;
    @InjectView(R.id.completed_tv)
    TextView completedTv;


    public CourseFirstSectionVh(View itemView) {
        super(itemView);
        ButterKnife.inject(this, itemView);
    }

    /**
     * The item must be a DestCourseTitle. The index line is the skill index label, three spaces,
     * the index and two spaces. The completed marker uses INVISIBLE so the row layout does not
     * shift.
     */
    public void refresh(Object object) {
        DestCourseTitle title = (DestCourseTitle) object;
        nameTv.setText(title.getName());
        indexTv.setText(indexTv.getContext().getString(R.string.skill_index) +
                "   " + title.getIndex() + "  ");
        completedTv.setVisibility(title.isCompleted() ? View.VISIBLE : View.INVISIBLE);
    }
}
