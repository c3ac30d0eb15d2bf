/*
 * Binds CoursewareItemView's six view fields to children of the source, each found by id.
 * findRequiredView is given a field description that ButterKnife reports when the view is missing.
 * Each result is cast to the field's declared type, so a layout view of another type fails with a
 * cast exception.
 */
package com.solbevik.mooc.ui.main.course.course;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.solbevik.mooc.R;
import com.solbevik.mooc.ui.main.course.detail.supportView.DownLoadView;

public class CoursewareItemView$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final CoursewareItemView target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.courseware_name_tv, "field 'mNameTv'");
    target.mNameTv = (TextView) view;
    view = finder.findRequiredView(source, R.id.courseware_icon_img, "field 'mIconImg'");
    target.mIconImg = (ImageView) view;
    view = finder.findRequiredView(source, R.id.progress_up_v, "field 'mUpv'");
    target.mUpv = view;
    view = finder.findRequiredView(source, R.id.progress_down_v, "field 'mDownv'");
    target.mDownv = view;
    view = finder.findRequiredView(source, R.id.download_v, "field 'mDownloadV'");
    target.mDownloadV = (DownLoadView) view;
    view = finder.findRequiredView(source, R.id.courseware_size_tv, "field 'mSizeV'");
    target.mSizeV = (TextView) view;
    
  }

  /**
   * Nulls the same six fields that inject set, releasing the views.
   */
  public static void reset(CoursewareItemView target) {
    target.mNameTv = null;
    target.mIconImg = null;
    target.mUpv = null;
    target.mDownv = null;
    target.mDownloadV = null;
    target.mSizeV = null;
  }
}
