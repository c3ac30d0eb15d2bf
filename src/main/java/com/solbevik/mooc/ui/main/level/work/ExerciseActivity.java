/*
 * Shows the exercises of one courseware as pages of a ViewPager, with a menu item that shows the
 * current page out of the total. onCreate sets the layout, injects the views, reads the launch
 * arguments and hands the courseware to onReceiveWork. onReceiveWork builds the ExcriseAdapter and
 * refreshes the menu whenever the page changes. One click listener, passed into the adapter,
 * handles the previous and next buttons: next first confirms a tentative answer, then on a later
 * tap moves on or, on the last page, saves progress. Analytics page tracking follows resume and
 * pause.
 */
package com.solbevik.mooc.ui.main.level.work;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.solbevik.mooc.LayoutRecycleUtil;
import com.solbevik.mooc.R;
import com.solbevik.mooc.support.bean.Course;
import com.solbevik.mooc.support.bean.Courseware;
import com.solbevik.mooc.support.bean.Excrice;
import com.solbevik.mooc.support.util.SMLogger;
import com.solbevik.mooc.ui.main.level.LearningBaseActivity;
import com.umeng.analytics.MobclickAgent;

public class ExerciseActivity extends LearningBaseActivity {
    private static final String TAG = "ExerciseActivity";

    @InjectView(R.id.whole)
    protected View mWholeV;
    @InjectView(R.id.level_work_pv)
    protected ViewPager mViewPager;

    protected ExcriseAdapter adapter;

    /**
     * Stores the course, section and courseware in the intent through bindArgs, with null as the
     * last argument, for readArgs to read back in onCreate.
     */
    public static void startExercise(Context context, Course crs, long sectionId, Courseware courseware) {
        Intent intent = new Intent(context, ExerciseActivity.class);
        bindArgs(intent, crs, sectionId, courseware, null);
        context.startActivity(intent);
    }



    /**
     * Returns the same fixed label whatever findCoursewareNext returns.
     */
    public String getNextText(){
        Object obj = findCoursewareNext();
        if (obj != null && (obj instanceof Courseware)) {
        }
        return "下一关";
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("测 试");
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        setContentView(R.layout.activity_level_work);
        // Injection must follow setContentView so the ids resolve, and must come before
        // onReceiveWork, which uses mViewPager.
        ButterKnife.inject(this);
        // onReceiveWork is given the courseware field, so the launch arguments are read first.
        readArgs();
        onReceiveWork(courseware);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Up navigation closes the screen, and the super call still runs afterwards.
                finish();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.level_excrise, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The menu can be prepared before onReceiveWork creates the adapter, hence the null check.
        // Example: on the second of five pages the item reads 2/5.
        if (adapter != null) {
            menu.findItem(R.id.page_no).setTitle((mViewPager.getCurrentItem() + 1) + "/" + adapter.getCount());
        }
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Drops the view references after onDestroy has recycled the layout.
     */
    private void clearReference() {
        this.mWholeV = null;
        this.mViewPager = null;
    }

    protected void onReceiveWork(Courseware courseware) {
        this.courseware = courseware;
        adapter = new ExcriseAdapter(courseware.getExcrices(), onClickListener, getSupportFragmentManager());
        mViewPager.setAdapter(adapter);
        mViewPager.setCurrentItem(0);
        // Redraws the page counter now; the page listener below redraws it on each page change.
        invalidateOptionsMenu();
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                invalidateOptionsMenu();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        SMLogger.e("omg", "onReceiveWork at:" + courseware.getExcrices().size());
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        MobclickAgent.onPageStart(TAG);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        MobclickAgent.onPageEnd(TAG);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Recycling has to come first, while mWholeV is still set, because clearReference nulls
        // it.
        LayoutRecycleUtil.recycle(this.mWholeV);
        clearReference();
    }

    /**
     * Passed into the adapter, so buttons inside the pages report here. It switches on the view id
     * and acts only on the previous and next ids.
     */
    public View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {


            switch (v.getId()) {
                case R.id.excrise_pre_btn:
                    // Stays put on the first page.
                    if (mViewPager.getCurrentItem() > 0) {
                        mViewPager.setCurrentItem(mViewPager.getCurrentItem() - 1);
                    }
                    break;
                case R.id.excrise_next_btn:
                    SMLogger.e("omg", " next click");
                    // The next button carries its exercise as a tag; with no such tag the tap does
                    // nothing.
                    if (v.getTag() != null && (v.getTag() instanceof Excrice)) {
                        Excrice excrice = (Excrice) v.getTag();
                        // Negative values mean no choice, so with neither a confirmed nor a
                        // tentative choice the tap is ignored.
                        if (excrice.getSelected() < 0 && excrice.getTmpSelected() < 0) {
                            SMLogger.e("omg", " next click return ");
                            return;
                        }
                        // Once a choice is confirmed, next moves on. Example: with 3 pages,
                        // tapping on index 1 goes to 2, and tapping on index 2 saves progress
                        // instead.
                        if (excrice.getSelected() >=0) {
                            SMLogger.e("omg", " next click big >= 0 ");
                            if (mViewPager.getCurrentItem() < adapter.getCount() - 1) {
                                mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1);
                            } else {
                                saveCoursewareProgress(null);
                            }
                        } else {
                            // confirm the tentative choice before moving on
                            SMLogger.e("omg", " next click small than 0 ");
                            // The pager does not move in this branch, only the exercise's
                            // selection is set.
                            adapter.setSelected(excrice, excrice.getTmpSelected());
                        }
                    }


                    break;
            }
        }
    };

}
