/*
 * Fills the header at the top of the course list from a header configuration. refresh falls back
 * to a plain name bar when the item is not a config or when the tree view rejects its image
 * config. On success it colors the name bar and both progress texts from the tree's colors and
 * sizes the tree from the page height. The fallback path resets the name's top margin through
 * sizeNormal, and the success path sets it through resize.
 */
package com.solbevik.mooc.ui.main.course.viewholder;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.solbevik.mooc.NeolionApplication;
import com.solbevik.mooc.R;
import com.solbevik.mooc.support.util.SMLogger;
import com.solbevik.mooc.support.widget.ProgressTextView;
import com.solbevik.mooc.support.widget.tree.TreeView;
import com.solbevik.mooc.ui.main.course.bean.CourseFirstHeaderConfig;

public class CourseFirstHeaderVh extends CourseFirstVh {

    @InjectView(R.id.dest_name_tv)
    TextView nameTv;


    @InjectView(R.id.skill_v)
    ProgressTextView skillV;
    @InjectView(R.id.course_v)
    ProgressTextView courseV;
    @InjectView(R.id.tree_v)
    TreeView treeV;

    @InjectView(R.id.tree_error_gone_v)
    View errorGoneView;

    public CourseFirstHeaderVh(View itemView) {
        super(itemView);
        ButterKnife.inject(this, itemView);
    }


    public void refresh(Object object) {
        // Non-config items, including null, show the server error text on the fallback color and
        // hide errorGoneView.
        if (object == null || !(object instanceof CourseFirstHeaderConfig)) {
            SMLogger.e("asyncBuildTreeConfig", "not CourseFIstHeaderConfig ");
            nameTv.setText(R.string.server_crazy);
            nameTv.setBackgroundResource(R.color.c1);
            errorGoneView.setVisibility(View.GONE);
            sizeNormal();
            return;
        }

        CourseFirstHeaderConfig config = (CourseFirstHeaderConfig) object;
        if(config == null) return;

        SMLogger.e("treeview", " refresh  NULL? " + (config.getImageConfig() == null));
        // The boolean returned by setTreeConfig picks the path; the colors read from treeV
        // afterwards are used only when it returned true.
        if (treeV.setTreeConfig(config.getImageConfig())) {
            errorGoneView.setVisibility(View.VISIBLE);
            treeV.setCompleteSize(config.getSkilled());
            nameTv.setText(config.getName());
            SMLogger.e("asyncBuildTreeConfig", "back color" + treeV.getCourseColor());
            nameTv.setBackgroundColor(treeV.getCourseColor());
            skillV.setColor(treeV.getSkillColor(), treeV.getSkillBackColor());
            skillV.setNum(config.getCompletedSkill(), config.getSkillAll());

            courseV.setColor(treeV.getCourseColor(), treeV.getCourseBackColor());
            courseV.setNum(config.getCourseed(), config.getCourseAll());

            resize();
        } else {
            SMLogger.e("asyncBuildTreeConfig", "config null");
            nameTv.setText(config.getName());
            nameTv.setBackgroundResource(R.color.c1);
            errorGoneView.setVisibility(View.GONE);
            sizeNormal();
        }
    }

    /**
     * Sizes the tree to a third of the page height with a 262:446 width-to-height ratio and places
     * the name 356/446 of that height down. A 1338px page gives a height of 446, a width of 262
     * and a top margin of 356. The casts require treeV to sit in a LinearLayout and nameTv in a
     * RelativeLayout.
     */
    private void resize() {
        int pageHeight = NeolionApplication.getAppContext().getPageHeight() / 3;
        // Multiplies before dividing so the integer division loses less precision.
        int pageWidth = ((262 * pageHeight) / 446);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) treeV.getLayoutParams();
        params.width=pageWidth;
        params.height=pageHeight;
        treeV.setLayoutParams(params);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) nameTv.getLayoutParams();
        lp.topMargin = (pageHeight * 356) / 446;
        nameTv.setLayoutParams(lp);


    }

    /**
     * Undoes the name offset set by resize; the tree size is left unchanged.
     */
    private void sizeNormal() {
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) nameTv.getLayoutParams();
        lp.topMargin = 0;
        nameTv.setLayoutParams(lp);
    }
}
