/*
 * Binds the header's name text, two progress texts, tree view and error-dependent view by resource
 * id. Every lookup uses findRequiredView, so a layout missing any of these ids fails with a
 * message naming the field. reset nulls all five fields.
 */
package com.solbevik.mooc.ui.main.course.viewholder;

import android.view.View;

import butterknife.ButterKnife;

import com.solbevik.mooc.R;

public class CourseFirstHeaderVh$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.solbevik.mooc.ui.main.course.viewholder.CourseFirstHeaderVh target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.dest_name_tv, "field 'nameTv'");
    target.nameTv = (android.widget.TextView) view;
    view = finder.findRequiredView(source, R.id.skill_v, "field 'skillV'");
    target.skillV = (com.solbevik.mooc.support.widget.ProgressTextView) view;
    view = finder.findRequiredView(source, R.id.course_v, "field 'courseV'");
    target.courseV = (com.solbevik.mooc.support.widget.ProgressTextView) view;
    view = finder.findRequiredView(source, R.id.tree_v, "field 'treeV'");
    target.treeV = (com.solbevik.mooc.support.widget.tree.TreeView) view;
    view = finder.findRequiredView(source, R.id.tree_error_gone_v, "field 'errorGoneView'");
    target.errorGoneView = view;
  }

  public static void reset(com.solbevik.mooc.ui.main.course.viewholder.CourseFirstHeaderVh target) {
    target.nameTv = null;
    target.skillV = null;
    target.courseV = null;
    target.treeV = null;
    target.errorGoneView = null;
  }
}
