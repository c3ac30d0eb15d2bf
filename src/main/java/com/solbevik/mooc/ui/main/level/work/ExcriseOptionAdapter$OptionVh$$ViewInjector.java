/*
 * Binds the three views of an option row to an ExcriseOptionAdapter.OptionVh. inject looks each id
 * up in the source and casts it to the field's type, and reset sets all three fields back to null.
 */
package com.solbevik.mooc.ui.main.level.work;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.solbevik.mooc.R;

public class ExcriseOptionAdapter$OptionVh$$ViewInjector {
    public static void inject(ButterKnife.Finder finder, final ExcriseOptionAdapter.OptionVh target, Object source) {
        View view;
        // findRequiredView is given the field name as text, which ButterKnife puts in its error
        // when the id is not found.
        view = finder.findRequiredView(source, R.id.option_whole, "field 'mWholeView'");
        target.mWholeView = view;
        view = finder.findRequiredView(source, R.id.option_img, "field 'mOptionImg'");
        target.mOptionImg = (ImageView)view;
        view = finder.findRequiredView(source, R.id.option_tv, "field 'mOptionTv'");
        target.mOptionTv = (TextView)view;
    }

    public static void reset(ExcriseOptionAdapter.OptionVh target) {
        target.mWholeView = null;
        target.mOptionImg = null;
        target.mOptionTv = null;
    }

}
