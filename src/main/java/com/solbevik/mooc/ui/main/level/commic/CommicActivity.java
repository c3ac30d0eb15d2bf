/*
 * Shows an image courseware as swipeable pages, one image per page, from a list of image addresses
 * passed in the starting intent. startCommics packs that list together with the shared learning
 * arguments, and onCreate reads both back. onCreate then builds the pager and keeps the page
 * counter and the finish button in step with the selected page through showPage. The finish
 * button, shown only on the last page, hands off to saveCoursewareProgress from
 * LearningBaseActivity.
 */
package com.solbevik.mooc.ui.main.level.commic;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solbevik.mooc.R;
import com.solbevik.mooc.support.bean.Course;
import com.solbevik.mooc.support.bean.Courseware;
import com.solbevik.mooc.support.util.Util;
import com.solbevik.mooc.ui.main.level.LearningBaseActivity;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

/**
 * 漫画(图片)课件: 一页一张图. 已下载时图片是 file:// 路径, 否则是服务器地址. 最后一页的"完成"
 * 保存学习进度并进入下一项.
 */
public class CommicActivity extends LearningBaseActivity {
    private static final String TAG = "CommicActivity";

    public static final String IMAGES_KEY = "IMAGES_KEY";

    /**
     * The images go in their own extra and the rest goes through bindArgs with no homework, so
     * this screen only carries courseware arguments.
     */
    public static void startCommics(Activity activity, Course course, long sectionId, Courseware courseware, ArrayList<String> images) {
        Intent intent = new Intent(activity, CommicActivity.class);
        intent.putStringArrayListExtra(IMAGES_KEY, images);
        bindArgs(intent, course, sectionId, courseware, null);
        activity.startActivity(intent);
    }

    protected ViewPager mViewPager;
    protected TextView mPageTv;
    protected View mFinishBtn;

    protected ArrayList<String> images;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_commic);
        // Runs before courseware is read for the title below.
        readArgs();
        images = getIntent().getStringArrayListExtra(IMAGES_KEY);
        // A missing extra becomes an empty list, so getCount and showPage never see null. With no
        // images the pager is empty, the counter reads "0/0" and the finish button still shows.
        if (images == null)
            images = new ArrayList<String>();

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(courseware.getTitle());

        mViewPager = (ViewPager) findViewById(R.id.commic_vp);
        mPageTv = (TextView) findViewById(R.id.commic_page_tv);
        mFinishBtn = findViewById(R.id.commic_finish_btn);

        mViewPager.setAdapter(new CommicAdapter());
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showPage(position);
            }
        });
        mFinishBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 看完了: 保存进度, 然后进入练习或下一项
                saveCoursewareProgress(null);
            }
        });
        // ViewPager does not report the first page through onPageSelected, so the counter and
        // button are set here for page 0.
        showPage(0);
    }

    /**
     * 页码 "3/8"; "完成" 只在最后一页出现
     */
    private void showPage(int position) {
        // With 8 images, position 2 gives "3/8". The min keeps the first number from passing the
        // total when the list is empty.
        mPageTv.setText(Math.min(position + 1, images.size()) + "/" + images.size());
        // Position 7 of 8 is the last page (7 >= 7) and shows the button. INVISIBLE rather than
        // GONE keeps its space, so the layout does not jump between pages.
        mFinishBtn.setVisibility(position >= images.size() - 1 ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Session and page timing calls are paired with the ones in onPause under the same TAG.
        MobclickAgent.onResume(this);
        MobclickAgent.onPageStart(TAG);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        MobclickAgent.onPageEnd(TAG);
    }

    /**
     * 每页一个 ImageView, 图片交给 Util 的图片加载
     */
    private class CommicAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return images.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the ImageView itself as the page key, so a page matches only
            // its own view.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView imageView = new ImageView(CommicActivity.this);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // The pager creates pages lazily, so an image is requested only when its page or a
            // neighbouring page is built.
            Util.setImageWithoutAnimation(CommicActivity.this, imageView, images.get(position), Util.getDefaultImage());
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the view added in instantiateItem once the page leaves the range the pager
            // keeps.
            container.removeView((View) object);
        }
    }
}
