/*
 * Shows the discussion boards as scrollable tabs. Once the view exists, views are injected and the
 * board list is requested. When the list arrives, a pager adapter is built with one
 * PostsListFragment page per board, titled with the board's title. A progress layer stays visible
 * until the list arrives or the request fails.
 */
package com.solbevik.mooc.ui.main.discuss;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.solbevik.mooc.R;
import com.solbevik.mooc.support.bean.discuss.PostCategory;
import com.solbevik.mooc.support.network.service.NeolionServiceSupport;
import com.solbevik.mooc.support.network.service.WrapperCallback;
import com.solbevik.mooc.support.util.SMLogger;
import com.solbevik.mooc.support.util.Util;

import java.util.List;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class PostCategoriesFragment extends Fragment{

    private List<PostCategory> postCategoriesList;

    private AppCompatActivity activity;

    @InjectView(R.id.tab_layout)
    protected TabLayout tabLayout;
    @InjectView(R.id.view_pager)
    protected ViewPager viewPager;
    @InjectView(R.id.progress_layer)
    protected View progressView;

    private View contentView;


    public static PostCategoriesFragment newInstance(){
        return new PostCategoriesFragment();
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host is checked through getActivity after super.onAttach. Any host other than an
        // AppCompatActivity is rejected.
        if (!(getActivity() instanceof AppCompatActivity))
            throw new ClassCastException("activity should be instance of AppCompatActivity.");
        this.activity = (AppCompatActivity) getActivity();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.fragment_post_categories,null);
        return contentView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Views must be injected before the request starts, because both callbacks use
        // progressView and the views used by loadTabs.
        ButterKnife.inject(this,view);

        /* 获取帖子分类 */
        NeolionServiceSupport.getInstance().getDiscussAction().forum_boards(new WrapperCallback<List<PostCategory>>() {
            @Override
            public void onSuccess(List<PostCategory> postCategories, Response response) {
                // Left before the answer: the views and child fragment manager are gone.
                if (!isAdded()) return;
                postCategoriesList = postCategories;
                loadTabs();
            }

            @Override
            public void onFailed(RetrofitError error, String failedMessage) {
                // On failure only the progress layer is hidden and a toast shown, so the pager
                // stays empty until the fragment is recreated.
                progressView.setVisibility(View.GONE);
                Util.startToast(failedMessage);
                SMLogger.e("Error", "error of load forum_boards", error);
            }
        });
    }

    private void loadTabs() {
        // A null list changes nothing, so the progress layer stays shown.
        if (postCategoriesList != null) {
            progressView.setVisibility(View.GONE);
            // The pages are fragments nested inside this one, so they use the child fragment
            // manager.
            PostCategoriesAdapter adapter = new PostCategoriesAdapter(getChildFragmentManager());
            adapter.setCategories(postCategoriesList);
            viewPager.setAdapter(adapter);
            // This comes after setAdapter so the tabs are built from the adapter's page titles.
            tabLayout.setupWithViewPager(viewPager);
            tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        }
    }

    /**
     * Maps position i to categories.get(i) for the tab title, the page fragment and the count.
     * setCategories must run before the adapter is attached, because getCount reads the list.
     */
    private static class PostCategoriesAdapter extends FragmentStatePagerAdapter {

        private List<PostCategory> categories;

        public PostCategoriesAdapter(FragmentManager fm) {
            super(fm);
        }

        public void setCategories(List<PostCategory> categories) {
            this.categories = categories;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return categories.get(position).getTitle();
        }

        @Override
        public Fragment getItem(int i) {
            // Each page shows the posts of the board with that id.
            return PostsListFragment.newInstance(categories.get(i).getId());
        }

        @Override
        public int getCount() {
            return categories.size();
        }
    }
}
