/*
 * Builds the course screen: a three-page pager for the course list, the home page and the user's
 * courses, an underline indicator and a title bar of tab labels. init inflates and binds the
 * views; setActivity must then be called to attach the pager adapter, the page listener and the
 * title click handlers. Selecting a page, by swiping or by tapping a title, recolours the labels
 * and posts a MainActivityPageSelected event on EventBus.
 */
package com.solbevik.mooc.ui.main.course;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.solbevik.mooc.R;
import com.solbevik.mooc.ui.basic.Vu;
import com.solbevik.mooc.ui.main.MainActivityPageSelected;
import com.viewpagerindicator.UnderlinePageIndicator;

import de.greenrobot.event.EventBus;

public class CourseMainViewHolder implements Vu, ViewPager.OnPageChangeListener {

    @InjectView(R.id.view_pager)
    public ViewPager viewPager;

    @InjectView(R.id.view_pager_indicator)
    protected UnderlinePageIndicator indicator;
    @InjectView(R.id.title_bar)
    protected LinearLayout titleBar;

    private CoursePagerAdapter pagerAdapter;

    private View content;
    private int selectedColor;
    private int defaultColor;
    /**
     * Index of the highlighted title. It starts at 0, which matches the pager's first page.
     */
    private int lastSelectIndex = 0;

    @Override
    public void init(LayoutInflater inflater, ViewGroup container) {
        // Inflated without being attached; the caller adds the view from getView to its container.
        content = inflater.inflate(R.layout.activity_main_course, container, false);
        ButterKnife.inject(this, content);
        selectedColor = content.getResources().getColor(R.color.c1);
        defaultColor = content.getResources().getColor(R.color.c3);
    }

    public void setActivity(AppCompatActivity activity) {
        pagerAdapter = new CoursePagerAdapter(activity.getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        // Keeps one page on each side of the current one alive.
        viewPager.setOffscreenPageLimit(1);
        indicator.setViewPager(viewPager);
        // The listener is set on the indicator, which is bound to the pager just above.
        indicator.setOnPageChangeListener(this);
        setTitleItemColor(lastSelectIndex, selectedColor);

        // Each title child is tied to the page with the same index, and setTitleItemColor casts
        // children to TextView, so the title bar needs one TextView per page.
        for (int i = 0; i < titleBar.getChildCount(); i++) {
            titleBar.getChildAt(i).setOnClickListener(new MyTitleClickListener(i));
        }
    }

    @Override
    public View getView() {
        return content;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Example: moving from page 0 to page 2 colours title 2 with c1 and title 0 with c3, then
        // remembers 2.
        setTitleItemColor(position, selectedColor);
        setTitleItemColor(lastSelectIndex, defaultColor);
        lastSelectIndex = position;

        EventBus.getDefault().post(new MainActivityPageSelected(position));
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    private void setTitleItemColor(int position, int color) {
        ((TextView) titleBar.getChildAt(position)).setTextColor(color);
    }


    private abstract static class TitleClickListener implements View.OnClickListener {

        protected int index;

        protected TitleClickListener(int index) {
            this.index = index;
        }
    }

    private class MyTitleClickListener extends TitleClickListener {

        protected MyTitleClickListener(int index) {
            super(index);
        }

        @Override
        public void onClick(View v) {
            viewPager.setCurrentItem(index);
        }
    }

    /**
     * FragmentStatePagerAdapter can drop page fragments and ask for them again, so getItem builds
     * a new instance each time.
     */
    private static class CoursePagerAdapter extends FragmentStatePagerAdapter {

        public CoursePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment;
            switch (position) {
                case 0:
                    fragment = CourseFirstFragment.newInstance();
                    break;
                case 1:
                    fragment = HomePageFragment.newInstance();
                    break;
                case 2:
                // Any index other than 0 or 1 falls to the courses page; getCount keeps positions
                // within 0 to 2.
                default:
                    fragment = MyCourseFragment.newInstance();
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return 3;
        }
    }
}
