/*
 * Supplies the answer options of one exercise to a list, one row per option string. getView reuses
 * a row whose tag holds an OptionVh or inflates a new one, then picks one of four looks for the
 * row. While answers are hidden, only the tentative choice is marked. Once answers are shown, the
 * correct option turns green and a wrongly chosen option turns red. Each row's image and whole
 * view carry the row position as a tag and share the click listener passed in, so that listener
 * reads the tag to learn which option was tapped.
 */
package com.solbevik.mooc.ui.main.level.work;

import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.TextAppearanceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.solbevik.mooc.NeolionApplication;
import com.solbevik.mooc.R;
import com.solbevik.mooc.support.bean.Excrice;

public class ExcriseOptionAdapter extends BaseAdapter {

    protected Excrice excrice;
    View.OnClickListener onClickListener;
    /**
     * When false, rows show the tentative selection; when true, they show the confirmed selection
     * plus right and wrong marks.
     */
    protected boolean showAnswerFlag;

    public ExcriseOptionAdapter(Excrice excrice, boolean showAnswerFlag, View.OnClickListener onClickListener) {
        this.excrice = excrice;
        this.showAnswerFlag = showAnswerFlag;
        this.onClickListener = onClickListener;
    }

    /**
     * Replaces all three values so the same adapter can show another exercise; it does not ask the
     * list to redraw.
     */
    public void init(Excrice excrice, boolean showAnswerFlag, View.OnClickListener onClickListener) {
        this.excrice = excrice;
        this.showAnswerFlag = showAnswerFlag;
        this.onClickListener = onClickListener;
    }


    @Override
    public int getCount() {
        // A null option list gives an empty list rather than an exception.
        return excrice.getOptions() == null ? 0 : excrice.getOptions().size();
    }

    @Override
    public Object getItem(int position) {
        return excrice.getOptions() == null ? 0 : excrice.getOptions().get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        OptionVh viewHolder = null;
        // The tag check replaces a recycled view that holds no OptionVh instead of casting it
        // wrongly.
        if (convertView == null || convertView.getTag() == null || !(convertView.getTag() instanceof OptionVh)) {
            convertView = LayoutInflater.from(NeolionApplication.getAppContext()).inflate(R.layout.view_excrise_option_, null);
            viewHolder = new OptionVh();
            viewHolder.init(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (OptionVh) convertView.getTag();
        }
        if (!showAnswerFlag) {
            // With hidden answers a row is selected only at the tmpSelected position, and right
            // and wrong stay false, so rows look either selected or default.
            viewHolder.render(position, excrice.getOptions().get(position), excrice.getTmpSelected() == position, false, false, onClickListener);
        } else {
            // Example: with correct 2 and selected 1, row 2 gets right, row 1 gets wrong, and the
            // others stay default; if selected equals correct, that row gets only right.
            viewHolder.render(position, excrice.getOptions().get(position), excrice.getSelected() == position,
                    excrice.getCorrect() == position, ((excrice.getCorrect() != position) && (position == excrice.getSelected())), onClickListener);
        }
        return convertView;
    }






    public static class OptionVh {
        @InjectView(R.id.option_whole)
        protected View mWholeView;
        @InjectView(R.id.option_img)
        protected ImageView mOptionImg;
        @InjectView(R.id.option_tv)
        protected TextView mOptionTv;

        public void init(View rootV) {
            ButterKnife.inject(this, rootV);
        }

        /**
         * Only the first character of the title gets the h4 appearance and the state colour, so
         * the title must have at least one character for setSpan to succeed.
         */
        public void render(int optionPosition, String title, boolean selected, boolean right, boolean wrong, View.OnClickListener onClickListener) {
            SpannableStringBuilder builder = SpannableStringBuilder.valueOf(title);
            builder.setSpan(new TextAppearanceSpan(mWholeView.getContext(), R.style.h4), 0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            mOptionImg.setOnClickListener(onClickListener);
            mWholeView.setOnClickListener(onClickListener);
            // The position tags let the shared listener tell options apart; because both views get
            // the tag, tapping the icon or the row acts the same.
            mOptionImg.setTag(optionPosition);
            mWholeView.setTag(optionPosition);

            // Order matters: a wrongly chosen row is also selected, but wrong is checked first and
            // wins.
            if (right) {
                mWholeView.setBackgroundResource(R.drawable.shape_option_right);
                mOptionImg.setImageResource(R.drawable.icon_select_right);
                int c = mOptionTv.getResources().getColor(R.color.border_green);
                mOptionTv.setTextColor(c);
                builder.setSpan(new ForegroundColorSpan(c), 0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            } else if (wrong) {
                mWholeView.setBackgroundResource(R.drawable.shape_option_wrong);
                mOptionImg.setImageResource(R.drawable.icon_select_wrong);
                int c = mOptionTv.getResources().getColor(R.color.border_red);
                mOptionTv.setTextColor(c);
                builder.setSpan(new ForegroundColorSpan(c), 0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            } else if (selected) {
                mWholeView.setBackgroundResource(R.drawable.shape_option_default_selected);
                mOptionImg.setImageResource(R.drawable.icon_select_select);
                int c = mOptionTv.getResources().getColor(R.color.c1);
                mOptionTv.setTextColor(c);
                builder.setSpan(new ForegroundColorSpan(c), 0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            } else {
                mWholeView.setBackgroundResource(R.drawable.select_option_default);
                mOptionImg.setImageResource(R.drawable.icon_select_default);
                int c = mOptionTv.getResources().getColor(R.color.c3);
                mOptionTv.setTextColor(c);
                builder.setSpan(new ForegroundColorSpan(c), 0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            }
            mOptionTv.setText(builder);
        }
    }
}
