/*
 * Binds the container, the title text and the option list of an exercise page to an
 * ExcriseViewHolder. inject looks each required id up and casts it to the field's type, and reset
 * sets all three fields back to null.
 */
package com.solbevik.mooc.ui.main.level.work;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.solbevik.mooc.R;

public class ExcriseViewHolder$$ViewInjector {
    public static void inject(ButterKnife.Finder finder, final ExcriseViewHolder target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.excrice_whole, "field 'mWholeView'");
        target.mWholeView = view;
        view = finder.findRequiredView(source, R.id.excrice_title_tv, "field 'mTitleTv'");
        target.mTitleTv = (TextView)view;
        // The option list id is spelled differently from the other two ids, matching the layout as
        // it stands.
        view = finder.findRequiredView(source, R.id.excrise_option_lv, "field 'mOptionLv'");
        target.mOptionLv = (ListView)view;
    }

    public static void reset(ExcriseViewHolder target) {
        target.mWholeView = null;
        target.mTitleTv = null;
        target.mOptionLv = null;
    }

}
