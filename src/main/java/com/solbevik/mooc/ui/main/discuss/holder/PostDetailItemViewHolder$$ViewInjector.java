/*
 * Binds the views of a post-detail row layout to the fields of a PostDetailItemViewHolder and
 * later clears them. inject looks up each id in source through the ButterKnife finder and casts
 * the result to the field's type. reset sets the same sixteen fields back to null, so the holder
 * no longer references the views.
 */
package com.solbevik.mooc.ui.main.discuss.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.solbevik.mooc.R;

import de.hdodenhof.circleimageview.CircleImageView;

public class PostDetailItemViewHolder$$ViewInjector {
  /**
   * Five ids are looked up as required: avatar, name, content, image and time. A layout that lacks
   * any of them fails here. The other eleven ids may be absent, in which case their field is left
   * null. This lets the same holder bind layouts that contain only some of those views.
   */
  public static void inject(ButterKnife.Finder finder, final PostDetailItemViewHolder target, Object source) {
    View view;
    // The row root is optional. Only the comment path of the holder uses it, as the carrier for
    // the tag and click listener.
    view = finder.findOptionalView(source, R.id.post_item_view);
    target.mItemVIew = view;
    
    // The quoted text names the field. findRequiredView puts it into its error when the id is not
    // found in source.
    view = finder.findRequiredView(source, R.id.user_ava_img, "field 'mAvaImg'");
    target.mAvaImg = (CircleImageView) view;
    
    view = finder.findRequiredView(source, R.id.user_name_tv, "field 'mNameTv'");
    target.mNameTv = (TextView) view;
    
    view = finder.findOptionalView(source, R.id.user_position_tv);
    target.mPositionTv = (TextView) view;
    
    view = finder.findRequiredView(source, R.id.content_tv, "field 'mContentTv'");
    target.mContentTv = (TextView) view;
    
    view = finder.findRequiredView(source, R.id.image_img, "field 'mImageImg'");
    target.mImageImg = (ImageView) view;
    
    view = finder.findRequiredView(source, R.id.time_tv, "field 'mTimeTv'");
    target.mTimeTv = (TextView) view;
    
    view = finder.findOptionalView(source, R.id.icon_jubao);
    target.iconJubao = (TextView) view;
    
    view = finder.findOptionalView(source, R.id.icon_favorite);
    target.iconFavorite = (TextView) view;
    
    view = finder.findOptionalView(source, R.id.icon_favour);
    target.iconFavour = (TextView) view;
    
    view = finder.findOptionalView(source, R.id.title);
    target.mTitle = (TextView) view;
    
    view = finder.findOptionalView(source, R.id.comment_count);
    target.mCommentCount = (TextView) view;
    
    view = finder.findOptionalView(source, R.id.last_reply_date);
    target.mLastReplyDate = (TextView) view;
    
    view = finder.findOptionalView(source, R.id.icon_reply);
    target.mIconReply = (TextView) view;
    
    view = finder.findOptionalView(source, R.id.comment_position);
    target.mCommentPosition = (TextView) view;
    
    view = finder.findOptionalView(source, R.id.icon_favour_comment);
    target.mIconFavour = (TextView) view;
  }

  /**
   * Clears every field that inject set, required and optional alike. After this, using the
   * holder's views again requires another inject.
   */
  public static void reset(PostDetailItemViewHolder target) {
    target.mItemVIew = null;
    target.mAvaImg = null;
    target.mNameTv = null;
    target.mPositionTv = null;
    target.mContentTv = null;
    target.mImageImg = null;
    target.mTimeTv = null;
    target.iconJubao = null;
    target.iconFavorite = null;
    target.iconFavour = null;
    target.mTitle = null;
    target.mCommentCount = null;
    target.mLastReplyDate = null;
    target.mIconReply = null;
    target.mCommentPosition = null;
    target.mIconFavour = null;
  }
}
