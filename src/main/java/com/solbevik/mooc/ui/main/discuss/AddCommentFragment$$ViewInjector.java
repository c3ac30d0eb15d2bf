/*
 * Binds the five views of AddCommentFragment to its fields by resource id, casting each one to its
 * field type. reset clears those fields again. It follows ButterKnife's injector pattern.
 */
package com.solbevik.mooc.ui.main.discuss;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.solbevik.mooc.R;

public class AddCommentFragment$$ViewInjector {
  public AddCommentFragment$$ViewInjector() {
  }

  public static void inject(ButterKnife.Finder finder, final AddCommentFragment target, Object source) {
    View view;
    // The description string names the field the view is for, so a missing required view can be
    // reported against that field.
    view = finder.findRequiredView(source, R.id.whole, "field 'mWholeV'");
    target.mWholeV = view;
    view = finder.findRequiredView(source, R.id.replay_at_tv, "field 'mReplayToTv'");
    target.mReplayToTv = (TextView) view;
    view = finder.findRequiredView(source, R.id.comment_et, "field 'mCommentContentEt'");
    target.mCommentContentEt = (EditText) view;
    view = finder.findRequiredView(source, R.id.upload_vg, "field 'mHoriSv'");
    target.mHoriSv = (LinearLayout) view;
    view = finder.findRequiredView(source, R.id.show_photo, "field 'mShowPopImg'");
    target.mShowPopImg = (ImageView) view;
  }

  /**
   * Nulls every bound field, so the fragment holds no views after its layout is torn down.
   */
  public static void reset(AddCommentFragment target) {
    target.mWholeV = null;
    target.mReplayToTv = null;
    target.mCommentContentEt = null;
    target.mHoriSv = null;
    target.mShowPopImg = null;
  }
}
