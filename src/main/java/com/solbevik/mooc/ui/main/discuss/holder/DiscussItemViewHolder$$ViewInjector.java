/*
 * Binds each view field of DiscussItemViewHolder to the child view with the matching resource id
 * under a given source, and can clear those fields again. inject looks up every id through the
 * ButterKnife Finder and casts the result to the field's declared type, so the layout behind
 * source must contain all twelve ids with compatible view classes. reset nulls the same twelve
 * fields so the holder stops referencing the views.
 */
package com.solbevik.mooc.ui.main.discuss.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.solbevik.mooc.R;

import de.hdodenhof.circleimageview.CircleImageView;

public class DiscussItemViewHolder$$ViewInjector {
  /**
   * findRequiredView raises an error that names the field when an id is missing. Each cast throws
   * ClassCastException if the found view has another class, for example if the avatar id is not a
   * CircleImageView.
   */
  public static void inject(ButterKnife.Finder finder, final DiscussItemViewHolder target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.nickname, "field 'nickName'");
    target.nickName = (TextView) view;
    view = finder.findRequiredView(source, R.id.avatar, "field 'avatar'");
    target.avatar = (CircleImageView) view;
    view = finder.findRequiredView(source, R.id.title, "field 'title'");
    target.title = (TextView) view;
    view = finder.findRequiredView(source, R.id.time, "field 'time'");
    target.time = (TextView) view;
    view = finder.findRequiredView(source, R.id.icon_comment, "field 'iconComment'");
    target.iconComment = (TextView) view;
    view = finder.findRequiredView(source, R.id.comment_count, "field 'commentCount'");
    target.commentCount = (TextView) view;
    view = finder.findRequiredView(source, R.id.content_image, "field 'contentImage'");
    target.contentImage = (ImageView) view;
    view = finder.findRequiredView(source, R.id.content, "field 'content'");
    target.content = (TextView) view;
    view = finder.findRequiredView(source, R.id.icon_favorite, "field 'iconFavorite'");
    target.iconFavorite = (TextView) view;
    view = finder.findRequiredView(source, R.id.favours_count, "field 'favoursCount'");
    target.favoursCount = (TextView) view;
    view = finder.findRequiredView(source, R.id.category, "field 'category'");
    target.category = (TextView) view;
    view = finder.findRequiredView(source, R.id.last_comment_at, "field 'lastCommentAt'");
    target.lastCommentAt = (TextView) view;
  }

  /**
   * After this runs, a later render on the same holder would hit null fields and throw
   * NullPointerException.
   */
  public static void reset(DiscussItemViewHolder target) {
    target.nickName = null;
    target.avatar = null;
    target.title = null;
    target.time = null;
    target.iconComment = null;
    target.commentCount = null;
    target.contentImage = null;
    target.content = null;
    target.iconFavorite = null;
    target.favoursCount = null;
    target.category = null;
    target.lastCommentAt = null;
  }
}
