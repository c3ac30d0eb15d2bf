/*
 * Fills the eight view fields of AppActivity by id from a source view, and reset sets them back to
 * null.
 */
package com.solbevik.mooc.support;

import com.solbevik.mooc.R;

public class AppActivity$$ViewInjector {
    /**
     * findRequiredView fails when an id is not in the source, and the quoted field name goes into
     * that error. The casts on the seek bar and time label fail if the layout holds another view
     * type under those ids.
     */
    public static void inject(butterknife.ButterKnife.Finder finder, final com.solbevik.mooc.support.AppActivity target, Object source) {
        android.view.View view;
        view = finder.findRequiredView(source, R.id.skip_btn, "field 'mSkipBtn'");
        target.mSkipBtn = view;
        view = finder.findRequiredView(source, R.id.play_btn, "field 'mPlayBtn'");
        target.mPlayBtn = view;
        view = finder.findRequiredView(source, R.id.pause_btn, "field 'mPauseBtn'");
        target.mPauseBtn = view;
        view = finder.findRequiredView(source, R.id.return_btn, "field 'mReturnBtn'");
        target.mReturnBtn = view;
        view = finder.findRequiredView(source, R.id.items_v, "field 'mItemsView'");
        target.mItemsView = view;
        view = finder.findRequiredView(source, R.id.video_progress, "field 'mProgressView'");
        target.mProgressView = view;
        view = finder.findRequiredView(source, R.id.seek_v, "field 'mSkv'");
        target.mSkv = (android.widget.SeekBar) view;
        view = finder.findRequiredView(source, R.id.time_tv, "field 'mTimeTv'");
        target.mTimeTv = (android.widget.TextView) view;
    }

    /**
     * Clears every injected field so that the activity holds no views after the reset.
     */
    public static void reset(com.solbevik.mooc.support.AppActivity target) {
        target.mSkipBtn = null;
        target.mPlayBtn = null;
        target.mPauseBtn = null;
        target.mReturnBtn = null;
        target.mItemsView = null;
        target.mProgressView = null;
        target.mSkv = null;
        target.mTimeTv = null;
    }
}
