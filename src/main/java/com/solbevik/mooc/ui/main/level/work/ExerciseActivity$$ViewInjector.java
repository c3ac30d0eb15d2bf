/*
 * Binds the root view and the pager of ExerciseActivity through their required ids. reset sets
 * both fields back to null so the activity stops holding those views.
 */
package com.solbevik.mooc.ui.main.level.work;

import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.ButterKnife;

import com.solbevik.mooc.R;

public class ExerciseActivity$$ViewInjector {
    public static void inject(ButterKnife.Finder finder, final ExerciseActivity target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.whole, "field 'mWholeV'");
        target.mWholeV = view;
        view = finder.findRequiredView(source, R.id.level_work_pv, "field 'mViewPager'");
        target.mViewPager = (ViewPager)view;
    }

    public static void reset(ExerciseActivity target) {
        target.mWholeV = null;
        target.mViewPager = null;
    }

}
