/*
 * Binds each view field of MediaPlayerActivity and can later clear them all. inject looks each id
 * up in the source through the ButterKnife finder and casts the result to the field's type. It
 * must run after the layout is set, because findRequiredView fails when an id has no view. The
 * quoted field name is only used to describe that failure. reset sets the same fourteen fields
 * back to null, so the activity stops holding references to the views.
 */
package com.solbevik.mooc.ui.main.level.media;

import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.solbevik.mooc.R;

public class MediaPlayerActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final MediaPlayerActivity target, Object source) {
    View view;
    // backView and mImageViewPlayWrapper are stored as plain View with no cast. Every other lookup
    // is cast, so a layout element of a different class fails here with a ClassCastException
    // rather than later in the activity.
    view = finder.findRequiredView(source, R.id.centerLayoutMedia, "field 'backView'");
    target.backView = view;
    view = finder.findRequiredView(source, R.id.surface, "field 'mPreview'");
    target.mPreview = (SurfaceView) view;
    view = finder.findRequiredView(source, R.id.relativeLayoutDown, "field 'mRelativeLayoutDown'");
    target.mRelativeLayoutDown = (RelativeLayout) view;
    view = finder.findRequiredView(source, R.id.LayoutUp, "field 'mRelativeLayoutUp'");
    target.mRelativeLayoutUp = (RelativeLayout) view;
    view = finder.findRequiredView(source, R.id.seekBarPlaying, "field 'mCacheBar'");
    target.mCacheBar = (SeekBar) view;
    view = finder.findRequiredView(source, R.id.textViewTime, "field 'mTextViewTime'");
    target.mTextViewTime = (TextView) view;
    view = finder.findRequiredView(source, R.id.textViewTitle, "field 'mTextViewTitle'");
    target.mTextViewTitle = (TextView) view;
    view = finder.findRequiredView(source, R.id.imageViewPlay, "field 'mImageViewPlay'");
    target.mImageViewPlay = (ImageView) view;
    view = finder.findRequiredView(source, R.id.imageViewPlay_wrap, "field 'mImageViewPlayWrapper'");
    target.mImageViewPlayWrapper = view;
    view = finder.findRequiredView(source, R.id.imageViewPlaySmall, "field 'mImageViewPlaySmall'");
    target.mImageViewPlaySmall = (ImageView) view;
    view = finder.findRequiredView(source, R.id.imageViewSize, "field 'mImageViewSize'");
    target.mImageViewSize = (ImageView) view;
    view = finder.findRequiredView(source, R.id.radioGroupSize, "field 'mRadioGroupSize'");
    target.mRadioGroupSize = (RadioGroup) view;
    view = finder.findRequiredView(source, R.id.radioButtonFit, "field 'mRadioButtonSizeFit'");
    target.mRadioButtonSizeFit = (RadioButton) view;
    view = finder.findRequiredView(source, R.id.radioButtonFull, "field 'mRadioButtonSizeFull'");
    target.mRadioButtonSizeFull = (RadioButton) view;
  }

  /**
   * Clears the fields in the order inject filled them. After this, any activity code that touches
   * one of these views throws a NullPointerException.
   */
  public static void reset(MediaPlayerActivity target) {
    target.backView = null;
    target.mPreview = null;
    target.mRelativeLayoutDown = null;
    target.mRelativeLayoutUp = null;
    target.mCacheBar = null;
    target.mTextViewTime = null;
    target.mTextViewTitle = null;
    target.mImageViewPlay = null;
    target.mImageViewPlayWrapper = null;
    target.mImageViewPlaySmall = null;
    target.mImageViewSize = null;
    target.mRadioGroupSize = null;
    target.mRadioButtonSizeFit = null;
    target.mRadioButtonSizeFull = null;
  }
}
