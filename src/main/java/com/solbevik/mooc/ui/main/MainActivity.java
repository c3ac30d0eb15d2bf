/*
 * Main screen: a toolbar, a navigation drawer and a container holding the course view holder's
 * pager, plus a button that opens DestsActivity. onCreate wires these up, requests fresh user
 * data, and calls DestsActivity.startNoCloseUtilSelect when the stored user has no current job.
 * Each resume registers on the event bus and finishes the activity if no access token is stored;
 * pause unregisters. Page events show or hide the destination button. Back must be pressed twice
 * within 2.5 seconds to leave.
 */
package com.solbevik.mooc.ui.main;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solbevik.mooc.Config;
import com.solbevik.mooc.LayoutRecycleUtil;
import com.solbevik.mooc.NeolionApplication;
import com.solbevik.mooc.R;
import com.solbevik.mooc.support.bean.User;
import com.solbevik.mooc.support.network.service.NeolionServiceSupport;
import com.solbevik.mooc.support.network.service.WrapperCallback;
import com.solbevik.mooc.support.util.SMLogger;
import com.solbevik.mooc.support.util.Util;
import com.solbevik.mooc.ui.main.course.CourseMainViewHolder;
import com.solbevik.mooc.ui.main.dest.DestsActivity;
import com.umeng.analytics.AnalyticsConfig;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;

import de.greenrobot.event.EventBus;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class MainActivity extends AppCompatActivity
        implements NavigationDrawerFragment.NavigationDrawerCallbacks {
    private static final String TAG = "MainActivity";

    /**
     * Fragment managing the behaviors, interactions and presentation of the navigation drawer.
     */
    private NavigationDrawerFragment mNavigationDrawerFragment;

    /**
     * Used to store the last screen title. For use in {@link #restoreActionBar()}.
     */
    private CharSequence mTitle;
    private DrawerLayout drawerLayout;
    private CourseMainViewHolder courseMainViewHolder;
    /**
     * Shown on pager pages 0 and 1 and hidden from page 2 on, by onEvent.
     */
    TextView destBtn;

    public static void start(Context context) {
        context.startActivity(new Intent(context, MainActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        Toolbar mainToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mainToolbar);

        // The drawer fragment comes from the layout, so it is looked up by id rather than created.
        // setUp needs the drawer layout found just below.
        mNavigationDrawerFragment = (NavigationDrawerFragment)
                getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);
        // Default title that restoreActionBar shows.
        mTitle = getString(R.string.course);

        // Set up the drawer.
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mNavigationDrawerFragment.setUp(
                R.id.navigation_drawer,
                drawerLayout);

        destBtn = (TextView) findViewById(R.id.dest_btn);
        destBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DestsActivity.start(MainActivity.this);
            }
        });

        // Analytics debug mode is on. Duration tracking is off because onResume and onPause report
        // this activity by hand.
        MobclickAgent.setDebugMode(true);
        MobclickAgent.openActivityDurationTrack(false);

        SMLogger.d("DEBUG", "umeng analytics version : [" + AnalyticsConfig.getSDKVersion() + "]");

        // updateUser is asynchronous, so the currentJob check below reads the user Config already
        // holds, not the refreshed one.
        updateUser();
        initContainer();

        if (Config.getInstance().getUser().currentJob == null)
            DestsActivity.startNoCloseUtilSelect(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Recycles the view tree under the drawer layout; the null check covers a root that is not
        // found.
        View rootView = findViewById(R.id.drawer_layout);
        if (rootView != null) {
            LayoutRecycleUtil.recycle(rootView);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        // onStart already runs on the UI thread, so the runnable runs at once. The update check
        // repeats on every start.
        runOnUiThread(
                new Runnable() {
                    @Override
                    public void run() {
                        UmengUpdateAgent.update(MainActivity.this);
                    }
                }
        );
    }

    /**
     * Drawer selections are ignored, and no screen switch happens here.
     */
    @Override
    public void onNavigationDrawerItemSelected(int position) {
    }

    public void restoreActionBar() {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setTitle(mTitle);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // With the drawer closed, no items are added, and returning true shows an empty menu with
        // the stored title. With the drawer open, the default handling applies.
        if (!mNavigationDrawerFragment.isDrawerOpen()) {
            // Only show items in the action bar relevant to this screen
            // if the drawer is not showing. Otherwise, let the drawer
            // decide what to show in the action bar.
            restoreActionBar();
            return true;
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // This pairs with the unregister in onPause, so page events arrive only while the activity
        // is in the foreground.
        EventBus.getDefault().register(this);

        // A missing or empty access token ends this screen on its next resume.
        if (TextUtils.isEmpty(Config.getInstance().getAccessToken())) {
            finish();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
        MobclickAgent.onPause(this);
    }

    /**
     * Number of back presses in the current 2.5-second window, either 0 or 1.
     */
    private int backKeyClickTimes = 0;

    @Override
    public void onBackPressed() {
        // An open drawer is closed first. Otherwise the first press shows a hint and opens a 2500
        // ms window, and a second press inside it reaches super and leaves. Once the posted reset
        // runs, the next press shows the hint again.
        if (mNavigationDrawerFragment.isDrawerOpen()) {
            drawerLayout.closeDrawers();
        } else if (backKeyClickTimes < 1) {
            Util.startToast(R.string.press_back_again);
            backKeyClickTimes++;
            drawerLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    backKeyClickTimes = 0;
                }
            }, 2500);
        } else {
            super.onBackPressed();
        }
    }

    public void onEvent(MainActivityPageSelected event) {
        // Index 0 or 1 shows the button. Index 2 and higher hide it but keep its space in the
        // layout.
        destBtn.setVisibility(event.getIndex() >= 2 ? View.INVISIBLE : View.VISIBLE);
    }

    private void initContainer() {
        // The view holder is inflated without a parent, given this activity, and then added to the
        // container.
        courseMainViewHolder = new CourseMainViewHolder();
        courseMainViewHolder.init(getLayoutInflater(), null);
        courseMainViewHolder.setActivity(this);
        LinearLayout container = (LinearLayout) findViewById(R.id.container);
        container.addView(courseMainViewHolder.getView());
    }

    /**
     * Moves the pager to pos with animation; it does nothing before initContainer has run.
     */
    public void setCurrentSelectedPosition(int pos) {
        if (courseMainViewHolder != null) {
            courseMainViewHolder.viewPager.setCurrentItem(pos, true);
        }
    }

    private void updateUser() {
        // Without a network the request is skipped and the stored user is kept. A null user in the
        // response is ignored, and failures are only logged.
        if (NeolionApplication.getAppContext().hasNetwork()) {
            NeolionServiceSupport.getInstance().getUserAction().getUserInfo(new WrapperCallback<User>() {
                @Override
                public void onSuccess(User user, Response response) {
                    if (user != null)
                        Config.getInstance().setUser(user);
                }

                @Override
                public void onFailed(RetrofitError retrofitError, String errorMessage) {
                    SMLogger.e("Error", "error", retrofitError);
                }
            });
        }
    }
}
