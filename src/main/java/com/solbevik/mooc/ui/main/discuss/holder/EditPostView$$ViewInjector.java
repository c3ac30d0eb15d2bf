/*
 * Binds the eight view fields of EditPostView to the children of a source with the matching
 * resource ids, and can clear them again. inject looks up each id through the ButterKnife Finder
 * and casts the view to the field's type, so the edit layout must supply all eight ids with
 * compatible classes. reset nulls the same fields.
 */
package com.solbevik.mooc.ui.main.discuss.holder;

import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.solbevik.mooc.R;

public class EditPostView$$ViewInjector {
  /**
   * A missing id makes findRequiredView raise an error naming the quoted field, and a view of the
   * wrong class fails its cast.
   */
  public static void inject(ButterKnife.Finder finder, final EditPostView target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.title, "field 'title'");
    target.title = (TextView) view;
    view = finder.findRequiredView(source, R.id.content, "field 'content'");
    target.content = (TextView) view;
    view = finder.findRequiredView(source, R.id.images_wrapper, "field 'imageWrapper'");
    target.imageWrapper = (LinearLayout) view;
    view = finder.findRequiredView(source, R.id.photo, "field 'photo'");
    target.photo = (ImageButton) view;
    view = finder.findRequiredView(source, R.id.titleInputLayout, "field 'titleInputLayout'");
    target.titleInputLayout = (TextInputLayout) view;
    view = finder.findRequiredView(source, R.id.contentInputLayout, "field 'contentInputLayout'");
    target.contentInputLayout = (TextInputLayout) view;
    view = finder.findRequiredView(source, R.id.textCategory, "field 'textCategory'");
    target.textCategory = (TextView) view;
    view = finder.findRequiredView(source, R.id.icon_down_arrow, "field 'textIconDown'");
    target.textIconDown = (TextView) view;
  }

  /**
   * Once the fields are null, any EditPostView method that touches these views throws
   * NullPointerException.
   */
  public static void reset(EditPostView target) {
    target.title = null;
    target.content = null;
    target.imageWrapper = null;
    target.photo = null;
    target.titleInputLayout = null;
    target.contentInputLayout = null;
    target.textCategory = null;
    target.textIconDown = null;
  }
}
