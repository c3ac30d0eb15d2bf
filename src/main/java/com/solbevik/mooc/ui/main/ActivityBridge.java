/*
 * Hosts one screen fragment picked by name. Callers put a fragment name and an optional arguments
 * bundle into the intent through the static starters. onCreate maps the name to an index, then the
 * index to a new fragment instance. insertFragment hands the bundle to that fragment and places it
 * in the container, replacing whatever was there. The home button finishes the activity, and the
 * resume and pause hooks report the screen to analytics. An empty name, or one no case matches,
 * leaves the container empty.
 */
package com.solbevik.mooc.ui.main;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.MenuItem;

import com.solbevik.mooc.Config;
import com.solbevik.mooc.R;
import com.solbevik.mooc.support.bean.User;
import com.solbevik.mooc.support.util.SMLogger;
import com.solbevik.mooc.ui.main.alarm.AlarmStudyFragment;
import com.solbevik.mooc.ui.main.charge.BalanceFragment;
import com.solbevik.mooc.ui.main.course.DownloadCoursesManageFragment;
import com.solbevik.mooc.ui.main.course.DownloadedCoursewareManageFragment;
import com.solbevik.mooc.ui.main.course.MyCourseFragment;
import com.solbevik.mooc.ui.main.course.TopicFragment;
import com.solbevik.mooc.ui.main.discuss.AddCommentFragment;
import com.solbevik.mooc.ui.main.discuss.DiscussFragment;
import com.solbevik.mooc.ui.main.discuss.EditPostFragment;
import com.solbevik.mooc.ui.main.discuss.PostCategoriesFragment;
import com.solbevik.mooc.ui.main.discuss.PostDetailFragment;
import com.solbevik.mooc.ui.main.invite.InviteFragment;
import com.solbevik.mooc.ui.main.invite.PromotionCodeFragment;
import com.solbevik.mooc.ui.main.setting.AboutSolbevikFragment;
import com.solbevik.mooc.ui.main.setting.SettingsFragment;
import com.solbevik.mooc.ui.main.user.AccountInfoFragment;
import com.solbevik.mooc.ui.main.user.BillFragment;
import com.solbevik.mooc.ui.main.user.BindingMobileFragment;
import com.solbevik.mooc.ui.main.user.ChangePasswordFragment;
import com.solbevik.mooc.ui.main.user.ProfileFragment;
import com.solbevik.mooc.ui.main.user.SetPasswordFragment;
import com.umeng.analytics.MobclickAgent;
import com.umeng.fb.FeedbackAgent;
import com.umeng.fb.fragment.FeedbackFragment;
import com.umeng.fb.model.UserInfo;

import java.util.HashMap;
import java.util.Map;

public class ActivityBridge extends AppCompatActivity {

    /**
     * Intent extra keys shared by the starters and onCreate. FRAGMENT_NAME holds the string
     * matched in the first switch, and FRAGMENT_ARGS an optional bundle for the fragment.
     */
    private static final String FRAGMENT_NAME = "fragment_name";
    private static final String FRAGMENT_ARGS = "fragment_args";

    /**
     * Starts the host with a fragment name only, so the fragment receives no arguments.
     */
    public static void start(Context context, String fragment) {
        Intent intent = new Intent(context, ActivityBridge.class);
        intent.putExtra(FRAGMENT_NAME, fragment);
        context.startActivity(intent);
    }

    /**
     * Builds the same intent without starting it, for callers that launch it themselves.
     */
    public static Intent getIntent(Context context, String fragment) {
        Intent intent = new Intent(context, ActivityBridge.class);
        intent.putExtra(FRAGMENT_NAME, fragment);
        return intent;
    }

    /**
     * args is later given to whichever fragment onCreate creates; insertFragment skips a null
     * bundle.
     */
    public static void start(Context context, String fragment, Bundle args) {
        Intent intent = new Intent(context, ActivityBridge.class);
        intent.putExtra(FRAGMENT_NAME, fragment);
        intent.putExtra(FRAGMENT_ARGS, args);
        context.startActivity(intent);
    }

    /**
     * Launches through the given fragment, so the result returns to that fragment's
     * onActivityResult with requestCode.
     */
    public static void fragmentStart(Context context, Fragment fragment, int requestCode, String fragmentName, Bundle args) {
        Intent intent = new Intent(context, ActivityBridge.class);
        intent.putExtra(FRAGMENT_NAME, fragmentName);
        intent.putExtra(FRAGMENT_ARGS, args);
        fragment.startActivityForResult(intent, requestCode);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Automatic duration tracking is off because onResume and onPause report this activity by
        // hand.
        MobclickAgent.openActivityDurationTrack(false);
        setContentView(R.layout.activity_bridge);

        // The up arrow is handled in onOptionsItemSelected, which finishes this activity.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        String fragment = getIntent().getStringExtra(FRAGMENT_NAME);

        if (!TextUtils.isEmpty(fragment)) {
            SMLogger.e("fragment ", fragment);
            // Two switches turn a name into a fragment. For example, "BillFragment" gives index 4,
            // and index 4 creates a BillFragment. index stays -1 when no name matches, and then
            // the second switch adds nothing.
            int index = -1;
            switch (fragment) {
                case "BalanceFragment":
                    index = 0;
                    break;
                case "InviteFragment":
                    index = 1;
                    break;
                case "SettingsFragment":
                    index = 2;
                    break;
                case "FeedbackFragment":
                    index = 3;
                    break;
                case "BillFragment":
                    index = 4;
                    break;
                case "ProfileFragment":
                    index = 5;
                    break;
                case "AccountInfoFragment":
                    index = 6;
                    break;
                case "AlarmStudyFragment":
                    index = 7;
                    break;
                case "BindingMobileFragment":
                    index = 8;
                    break;
                case "SetPasswordFragment":
                    index = 9;
                    break;
                case "AboutSolbevikFragment":
                    index = 10;
                    break;
                case "ChangePasswordFragment":
                    index = 11;
                    break;
                case "PromotionCodeFragment":
                    index = 12;
                    break;
                case "MyCourseFragment":
                    index = 13;
                    break;
                case "PostDetailFragment":
                    index = 14;
                    break;
                case "DiscussFragment":
                    index = 15;
                    break;
                // The name PostsListFragment gives index 16, which shows a PostCategoriesFragment
                // under the discuss title.
                case "PostsListFragment":
                    index = 16;
                    break;
                case "AddCommentFragment":
                    index = 17;
                    break;
                case "EditPostFragment":
                    index = 18;
                    break;
                case "TopicFragment":
                    index = 19;
                    break;
                case "DownloadCoursesManageFragment":
                    index = 20;
                    break;
                case "DownloadedCoursewareManageFragment":
                    index = 21;
                    break;
            }
            switch (index) {
                case 0:
                    insertFragment(BalanceFragment.newInstance());
                    break;
                case 1:
                    insertFragment(InviteFragment.newInstance());
                    break;
                case 2:
                    insertFragment(SettingsFragment.newInstance());
                    break;
                case 3:
                    // The user info upload runs on a worker thread, while the feedback fragment is
                    // set up on the main thread without waiting for it.
                    new Thread(
                            new Runnable() {
                                @Override
                                public void run() {
                                    // Upload the user's contact info and gender to the feedback service
                                    FeedbackAgent agent = new FeedbackAgent(ActivityBridge.this);
                                    UserInfo info = agent.getUserInfo();
                                    if (info == null) {
                                        info = new UserInfo();
                                    }
                                    Map<String, String> contact = info.getContact();
                                    // Contact details come from the current user only when none
                                    // are stored, so existing entries are kept; the gender is
                                    // overwritten every time.
                                    if (contact == null) {
                                        contact = new HashMap<>();
                                        User user = Config.getInstance().getUser();
                                        contact.put("phone", user.login);
                                        contact.put("name", user.nickname);
                                        info.setContact(contact);
                                    }

                                    // A true gender flag is sent as male, false as female.
                                    info.setGender(Config.getInstance().getUser().gender ? "male" : "female");

                                    agent.setUserInfo(info);
                                    agent.updateUserInfo();
                                }
                            }
                    ).start();
                    setActionbarTitle(getString(R.string.feedback));
                    // The feedback fragment opens the agent's default conversation, found by its
                    // id.
                    String feedbackId = new FeedbackAgent(this).getDefaultConversation().getId();
                    FeedbackFragment feedbackFragment = FeedbackFragment.newInstance(feedbackId);
                    insertFragment(feedbackFragment);
                    break;
                case 4:
                    insertFragment(new BillFragment());
                    break;
                case 5:
                    insertFragment(new ProfileFragment());
                    break;
                case 6:
                    insertFragment(new AccountInfoFragment());
                    break;
                case 7:
                    insertFragment(new AlarmStudyFragment());
                    break;
                case 8:
                    insertFragment(new BindingMobileFragment());
                    break;
                case 9:
                    insertFragment(new SetPasswordFragment());
                    break;
                case 10:
                    insertFragment(new AboutSolbevikFragment());
                    break;
                case 11:
                    insertFragment(new ChangePasswordFragment());
                    break;
                case 12:
                    insertFragment(new PromotionCodeFragment());
                    break;
                case 13:
                    insertFragment(new MyCourseFragment());
                    break;
                case 14:
                    insertFragment(new PostDetailFragment());
                    break;
                case 15:
                    insertFragment(new DiscussFragment());
                    break;
                case 16:
                    insertFragment(PostCategoriesFragment.newInstance());
                    // Only the feedback, categories and two download cases set an action bar title
                    // here; the other cases set none.
                    getSupportActionBar().setTitle(getString(R.string.discuss));
                    break;
                case 17:
                    insertFragment(new AddCommentFragment());
                    break;
                case 18:
                    insertFragment(new EditPostFragment());
                    break;
                case 19:
                    insertFragment(new TopicFragment());
                    break;
                case 20:
                    // Both download screens share the download manager title and set it before the
                    // fragment is inserted.
                    getSupportActionBar().setTitle(R.string.download_manager);
                    insertFragment(new DownloadCoursesManageFragment());
                    break;
                case 21:
                    getSupportActionBar().setTitle(R.string.download_manager);
                    insertFragment(new DownloadedCoursewareManageFragment());
                    break;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * Every fragment created in onCreate passes through here, so each receives the FRAGMENT_ARGS
     * bundle when the intent carries a non-null one. replace removes any fragment already in the
     * container. commit schedules the change rather than running it at once.
     */
    public void insertFragment(Fragment fragment) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (getIntent().getExtras().containsKey(FRAGMENT_ARGS)) {
            Bundle bundle = getIntent().getBundleExtra(FRAGMENT_ARGS);
            if (bundle != null) {
                fragment.setArguments(bundle);
            }
        }
        transaction.replace(R.id.container, fragment).commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home (up) item closes this screen instead of navigating to a parent; the item still
        // goes on to super afterwards.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Reads the same bundle insertFragment applies; gives null when no args were passed.
     */
    private Bundle getArguments() {
        return getIntent().getBundleExtra(FRAGMENT_ARGS);
    }

    /**
     * Used by the feedback case to title the screen.
     */
    private void setActionbarTitle(String title) {
        getSupportActionBar().setTitle(title);
    }
}
