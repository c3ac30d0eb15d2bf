/*
 * Binds and unbinds DestVh's avatar, name, description and button for ButterKnife. inject uses
 * findRequiredView for all four ids, so a layout missing any of them fails at bind time with that
 * field's name in the message. reset sets the same four fields back to null.
 */
package com.solbevik.mooc.ui.main.dest;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.solbevik.mooc.R;

import de.hdodenhof.circleimageview.CircleImageView;

public class DestVh$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.solbevik.mooc.ui.main.dest.DestVh target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.dest_ava_img, "field 'avaImg'");
    target.avaImg = (CircleImageView) view;
    view = finder.findRequiredView(source, R.id.dest_name_tv, "field 'nameTv'");
    target.nameTv = (TextView) view;
    view = finder.findRequiredView(source, R.id.dest_desc_tv, "field 'descTv'");
    target.descTv = (TextView) view;
    view = finder.findRequiredView(source, R.id.dest_btn, "field 'btn'");
    target.btn = (TextView) view;
  }

  public static void reset(com.solbevik.mooc.ui.main.dest.DestVh target) {
    target.avaImg = null;
    target.nameTv = null;
    target.descTv = null;
    target.btn = null;
  }
}
