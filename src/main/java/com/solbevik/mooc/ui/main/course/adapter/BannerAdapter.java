/*
 * Pages a banner of topic items. The pager asks this adapter for one fragment per stored
 * TopicItem. Each fragment carries its item in its arguments bundle, draws it as a full-width
 * image cropped to a 2.56:1 strip, and opens the topic screen when tapped. Items only accumulate
 * here; nothing in the adapter removes them.
 */
package com.solbevik.mooc.ui.main.course.adapter;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.solbevik.mooc.NeolionApplication;
import com.solbevik.mooc.support.bean.banner.TopicItem;
import com.solbevik.mooc.support.util.SMLogger;
import com.solbevik.mooc.support.util.Util;
import com.solbevik.mooc.ui.main.course.TopicFragment;

import java.util.ArrayList;
import java.util.List;

public class BannerAdapter extends FragmentStatePagerAdapter {

    /**
     * Argument key under which getInstance stores the TopicItem and onCreateView reads it back.
     */
    private static final String TAG_URL = "item";
    private List<TopicItem> items = new ArrayList<TopicItem>();

    public BannerAdapter(FragmentManager fm) {
        super(fm);
    }

    /**
     * Appends rather than replaces, so calling twice with the same list shows each item twice. A
     * null list is ignored, and the pager is not notified here.
     */
    public void setItems(List<TopicItem> items) {
        if (items != null) {
            this.items.addAll(items);
        }
    }

    @Override
    public Fragment getItem(int position) {
        // A new fragment is built for each request. The item travels in the arguments bundle, so a
        // fragment that the state pager recreates still finds its item.
        return BannerItemFragment.getInstance(items.get(position));
    }

    @Override
    public int getCount() {
        return items.size();
    }

    public static class BannerItemFragment extends Fragment implements View.OnClickListener {

        /**
         * Filled in onCreateView and read by onClick, so a click only opens a topic once the view
         * has been created.
         */
        private TopicItem item;

        public static Fragment getInstance(TopicItem item) {
            Fragment fragment = new BannerItemFragment();
            Bundle bundle = new Bundle();
            bundle.putSerializable(BannerAdapter.TAG_URL, item);
            fragment.setArguments(bundle);
            return fragment;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            ImageView imageView = new ImageView(inflater.getContext());
            int width = NeolionApplication.getAppContext().getPageWidth();
            // banner aspect ratio is 2.56 : 1
            int height = (int) (width / 2.56);
            // Example: a page width of 1080 px gives 1080 / 2.56 = 421.875, which the cast
            // truncates to 421 px.
            imageView.setLayoutParams(new ViewGroup.LayoutParams(width, height));
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            item = (TopicItem) getArguments().getSerializable(BannerAdapter.TAG_URL);
            SMLogger.d("DEBUG", "item : " + item);
            // Without an item or an image URL the ImageView stays empty and only an error is
            // logged. The click listener is still attached below.
            if (item != null && !TextUtils.isEmpty(item.getImageUrl())) {
                Util.setImageWithoutAnimation(inflater.getContext(),imageView, item.getImageUrl(), Util.getDefaultImage());
            } else {
                SMLogger.e("Debug", "error of image url in BannerItemFragment");
            }

            imageView.setOnClickListener(this);
            return imageView;
        }

        @Override
        public void onClick(View v) {
            if (item != null) {
                SMLogger.i("Debug", "item clicked. id : " + item.getId());
                TopicFragment.start(getActivity(), item);
            } else {
                SMLogger.e("Debug", "item is null in BannerAdapter.");
            }
        }
    }

}
