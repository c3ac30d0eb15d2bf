/*
 * Holds the container, title and option list views of one exercise page. render sets only the
 * title text from the exercise and leaves showCorrectFlag and the option list unused.
 */
package com.solbevik.mooc.ui.main.level.work;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.InjectView;

import com.solbevik.mooc.R;
import com.solbevik.mooc.support.bean.Excrice;

public class ExcriseViewHolder {

    @InjectView(R.id.excrice_whole)
    protected View mWholeView;
    @InjectView(R.id.excrice_title_tv)
    protected TextView mTitleTv;
    @InjectView(R.id.excrise_option_lv)
    protected ListView mOptionLv;

    protected void render(Excrice excrice, Boolean showCorrectFlag) {
        mTitleTv.setText(excrice.getTitle());

    }
}
