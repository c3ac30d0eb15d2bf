/*
 * Drawer menu fragment showing a plain list of seven titles. A tap closes the drawer, tells the
 * host activity the position and starts the page named at the same index. The host must implement
 * NavigationDrawerCallbacks. It must also call setUp after its layout is in place, which wires an
 * ActionBarDrawerToggle to the action bar's home button.
 */
package com.solbevik.mooc.ui.main;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.solbevik.mooc.R;

/**
 * 抽屉菜单：打开只能从这里进入的页面
 */
public class NavigationDrawerFragment extends Fragment {

    /**
     * 菜单项的标题和对应 ActivityBridge 中的页面名，顺序一致
     */
    private static final int[] TITLES = {R.string.profile, R.string.balance, R.string.discuss,
            R.string.invite_friends, R.string.promotion_code, R.string.alarm_study, R.string.settings};
    /**
     * selectItem indexes this array by list position, so it must keep the same length and order as
     * TITLES.
     */
    private static final String[] FRAGMENTS = {"ProfileFragment", "BalanceFragment",
            "PostsListFragment", "InviteFragment", "PromotionCodeFragment", "AlarmStudyFragment",
            "SettingsFragment"};

    private NavigationDrawerCallbacks mCallbacks;
    private ActionBarDrawerToggle mDrawerToggle;
    private DrawerLayout mDrawerLayout;
    private View mFragmentContainerView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so that onOptionsItemSelected receives the home button taps that drive the
        // toggle.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView listView = (ListView) inflater.inflate(R.layout.fragment_navigation_drawer, container, false);
        // The resource ids are resolved to strings here because ArrayAdapter shows text.
        String[] titles = new String[TITLES.length];
        for (int i = 0; i < TITLES.length; i++) {
            titles[i] = getString(TITLES[i]);
        }
        listView.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, titles));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectItem(position);
            }
        });
        return listView;
    }

    /**
     * @param fragmentId   抽屉在 activity 布局中的 id
     * @param drawerLayout 包含抽屉的 DrawerLayout
     */
    public void setUp(int fragmentId, DrawerLayout drawerLayout) {
        // Looked up in the activity, so setUp must run once the activity's content view exists;
        // isDrawerOpen checks this view.
        mFragmentContainerView = getActivity().findViewById(fragmentId);
        mDrawerLayout = drawerLayout;
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        // Requires an AppCompatActivity that has a support action bar; home-as-up shows the drawer
        // indicator.
        activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mDrawerToggle = new ActionBarDrawerToggle(activity, mDrawerLayout,
                R.string.navigation_drawer_open, R.string.navigation_drawer_close) {
            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                // Rebuilds the options menu so the activity can match it to the drawer's new
                // state.
                getActivity().supportInvalidateOptionsMenu();
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                getActivity().supportInvalidateOptionsMenu();
            }
        };
        mDrawerLayout.addDrawerListener(mDrawerToggle);
        // Brings the indicator in line with whether the drawer is open or closed right now.
        mDrawerToggle.syncState();
    }

    public boolean isDrawerOpen() {
        // False before setUp, while the layout is still null.
        return mDrawerLayout != null && mDrawerLayout.isDrawerOpen(mFragmentContainerView);
    }

    private void selectItem(int position) {
        if (mDrawerLayout != null) {
            mDrawerLayout.closeDrawer(GravityCompat.START);
        }
        if (mCallbacks != null) {
            mCallbacks.onNavigationDrawerItemSelected(position);
        }
        // Runs after the callback, using the name at the same index; a position outside FRAGMENTS
        // would throw.
        ActivityBridge.start(getActivity(), FRAGMENTS[position]);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throws ClassCastException if the activity does not implement NavigationDrawerCallbacks.
        mCallbacks = (NavigationDrawerCallbacks) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mCallbacks = null;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // mDrawerToggle exists only after setUp. Items the toggle does not handle go on to the
        // default handling.
        return mDrawerToggle.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
    }

    /**
     * 使用此 Fragment 的 Activity 需要实现的回调
     */
    public static interface NavigationDrawerCallbacks {
        void onNavigationDrawerItemSelected(int position);
    }
}
