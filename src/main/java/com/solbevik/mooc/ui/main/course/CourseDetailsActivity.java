/*
 * Shows one course's detail screen: a header, a pager with a summary page and (for non-game
 * courses) a directory page, and a bottom study button that starts, resumes, downloads or buys the
 * course. On bind it reads the course id from the intent and subscribes to the event bus. Online,
 * it fetches the course and renders on success; offline, it shows a cached header from the DAO and
 * then tries the download manager's stored course. renderViews builds the pager adapter once,
 * finds the last studied courseware for the button and hides the progress dialog, and onResume
 * repeats that lookup. Event-bus callbacks update the button from game download progress, mark the
 * course bought after a purchase, and toggle dragging of the top panel.
 */
package com.solbevik.mooc.ui.main.course;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;

import com.solbevik.mooc.NeolionApplication;
import com.solbevik.mooc.R;
import com.solbevik.mooc.module.dao.CourseDao;
import com.solbevik.mooc.support.bean.Chapter;
import com.solbevik.mooc.support.bean.Course;
import com.solbevik.mooc.support.bean.Courseware;
import com.solbevik.mooc.support.bean.Section;
import com.solbevik.mooc.support.network.service.NeolionServiceSupport;
import com.solbevik.mooc.support.network.service.WrapperCallback;
import com.solbevik.mooc.support.util.SMLogger;
import com.solbevik.mooc.support.util.Util;
import com.solbevik.mooc.ui.basic.BasePresenterActivity;
import com.solbevik.mooc.ui.main.charge.PurchaseCourseDialog;
import com.solbevik.mooc.ui.main.course.course.CourseDicFragment;
import com.solbevik.mooc.ui.main.course.course.CourseDownloadManager;
import com.solbevik.mooc.ui.main.course.view.DragTopLayout;
import com.solbevik.mooc.ui.main.course.viewholder.CourseDetailsView;
import com.solbevik.mooc.ui.main.level.CourseHelper;

import de.greenrobot.event.EventBus;

import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * CourseDetailsActivity
 * <p/>
 * 页面当前显示课程的总览课程的目录
 */
public class CourseDetailsActivity extends BasePresenterActivity<CourseDetailsView>
        implements View.OnClickListener {

    /**
     * Intent extra keys. The course id is read with a default of 0, which loadHttpData treats as
     * missing.
     */
    private static final String COURSE_ID_KEY = "course_id";
    private static final String SHOW_COURSE_DIC = "showCourseDic";
    private static final String TAG = "CourseDetailsActivity";

    private CourseDetailAdapter adapter;
    /**
     * Null until the network or download manager supplies the course; study, renderViews and the
     * event handlers all check for null first.
     */
    private Course course;
    //课程的ID
    private long courseId;
    //课程学习到最后的课件
    private Courseware lastCourseware;
    private ProgressDialog progressDialog;
    /**
     * Set from the intent; when true and the course is not a game, renderViews switches to the
     * directory page at index 1.
     */
    private boolean showCourseDic;
    private View.OnClickListener titleItemOnClickListener;//顶部的Tab 点击监听

    public CourseDetailsActivity() {
        showCourseDic = false;
    }

    /**
     * Carries only the id, so a screen opened this way keeps showCourseDic false.
     */
    public static Intent buildStart(long id, Context activity) {
        Intent intent = new Intent(activity, CourseDetailsActivity.class);
        intent.putExtra(COURSE_ID_KEY, id);
        return intent;
    }

    public static void start(long id, Context activity) {
        start(id, activity, false);
    }

    /**
     * Puts both extras and starts the screen on the given context.
     */
    public static void start(long id, Context context, boolean showCourseDic) {
        Intent intent = new Intent(context, CourseDetailsActivity.class);
        intent.putExtra(COURSE_ID_KEY, id);
        intent.putExtra(SHOW_COURSE_DIC, showCourseDic);
        context.startActivity(intent);
    }

    @Override
    protected Class<CourseDetailsView> getVuClass() {
        return CourseDetailsView.class;
    }

    @Override
    protected void onBindVu() {
        // A missing extra yields 0, for which loadHttpData logs and makes no request.
        courseId = getIntent().getLongExtra(COURSE_ID_KEY, 0);
        // Subscribed for the screen's whole life (onDestroyVu unregisters), so a purchase finished
        // in PurchasePayActivity, which covers this screen, still marks the course bought.
        EventBus.getDefault().register(this);
        vu.setOnClickListener(this);
        // Both branches can end in renderViews: online through the request callback, offline
        // through loadDownloadData when a downloaded copy exists.
        if (NeolionApplication.getAppContext().hasNetwork()) {
            //有网络，请求网络获取课程信息
            showProgress(getString(R.string.loading));
            loadHttpData();
        } else {
            //没网络从课程下载管理中获取课程信息
            showCacheData();
            loadDownloadData();
        }

        vu.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                vu.updateTitle(position);
                // Page 1 is the directory; half a second after it is selected the top view is
                // closed so the list gets the space.
                if (position == 1) {
                    vu.getDragTopLayout().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            vu.getDragTopLayout().closeTopView(true);
                        }
                    }, 500);
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // 对顶部的TAB 进行初始化
        titleItemOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The tag is the child index set in the loop below, so tab i selects pager page i.
                int index = (int) view.getTag();
                // The adapter is null until the course renders, so tab taps before then are
                // ignored.
                if (adapter != null) {
                    vu.setCurrentTabIndex(index);
                }
            }
        };

        //为顶部tab 设置点击监听
        for (int i = 0; i < vu.getTitleBar().getChildCount(); i++) {
            View item = vu.getTitleBar().getChildAt(i);
            item.setTag(i);
            item.setOnClickListener(titleItemOnClickListener);
        }

        vu.getDragTopLayout().setPanelListener(new DragTopLayout.SimplePanelListener() {
            @Override
            public void onPanelStateChanged(DragTopLayout.PanelState panelState) {
                // The tool icon is shown only while the top panel is collapsed.
                vu.setIconToolVisible(panelState == DragTopLayout.PanelState.COLLAPSED);
            }

        });
        if (getIntent().hasExtra(SHOW_COURSE_DIC)) {
            showCourseDic = getIntent().getBooleanExtra(SHOW_COURSE_DIC, false);
            // Opening straight into the directory toggles the top view at once and shows the tool
            // icon, as the panel listener would.
            if (showCourseDic) {
                vu.getDragTopLayout().toggleTopView(false);
                vu.setIconToolVisible(true);
            }
        }
    }

    @Override
    protected void onDestroyVu() {
        // Drops references held by the screen; the unregister pairs with the register in onBindVu.
        course = null;
        progressDialog = null;
        adapter = null;
        titleItemOnClickListener = null;
        EventBus.getDefault().unregister(this);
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
        // Refreshes the resume target after returning from a courseware. If the course has not
        // loaded yet, renderViews does the same lookup when it arrives.
        if (null != vu && null != course) {
            initLastStudyCourseware();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ic_back:
            case R.id.back:
                finish();
                break;
            case R.id.bottom_layout:
                study();
                break;
        }
    }

    /**
     * 点击学习
     */
    private void study() {
        // The course is null while it loads or after its request failed; the tap then does nothing.
        if (course == null) {
            return;
        }
        //判断是否已经购买此课程
        if (course.isBought()) {
            boolean isGame = course.isGame();
            // Read before the game check but used only in the game branch.
            Courseware courseware = course.gameCourseware();

            //判断是不是游戏
            if (isGame) {

                //通过课程的下载判断游戏是否下载
                int status = CourseDownloadManager.getInstance().loadProgress(courseware.getId());
                // Pause or can-load starts the download and disables the button; downloaded
                // launches the game; any other status (such as in progress) matches no case, so
                // the tap does nothing.
                switch (status) {
                    case CourseDownloadManager.STATUS_PAUSE:
                    case CourseDownloadManager.STATUS_CAN_LOAD:
                        CourseDownloadManager.getInstance().downloadCourses(course);
                        updateStudyButtonText(getString(R.string.downloading), false);
                        break;

                    case CourseDownloadManager.STATUS_DOWNLOADED:
                        CourseHelper.jumpCourseware(CourseDetailsActivity.this, course, courseware); //开始游戏
                        break;
                }
            } else {//非游戏
                //判断是否上次学习到一半退出，如果是继续学习
                if (lastCourseware != null) {
                    try {
                        //跳转到上次学习的课件
                        CourseHelper.jumpCourseware(CourseDetailsActivity.this, course, lastCourseware);
                    } catch (Exception e) {
                        SMLogger.e(TAG, "error of start last study courseware.", e);
                    }
                } else {
                    try {
                        //跳转到第一个课件
                        lastCourseware =
                                course.getChapters().get(0).getSections().get(0).getCoursewares().get(0);
                        CourseHelper.jumpCourseware(CourseDetailsActivity.this, course, lastCourseware);

                        //更新课程学习
                        updateStudyButtonText(lastCourseware);
                    } catch (NullPointerException | IndexOutOfBoundsException e) {
                        SMLogger.e(TAG, "error of course first courseware.", e);
                    }
                }
            }
        } else {
            // 没有购买，购买课程
            purchaseCourse(course, this);
        }
    }


    /**
     * Static so other screens can reuse it; a null course does nothing. A price of 0 or less
     * orders directly and, on success, posts a callback whose onSuccess is true, which onEvent
     * below uses to mark the course bought. Paid courses open the purchase dialog instead.
     */
    public static void purchaseCourse(final Course course, Activity activity) {
        if (null != course) {
            // 没有购买，购买课程
            if (course.getPrice() <= 0) {
                //购买免费课程
                NeolionServiceSupport.getInstance().getOrderAction()
                        .purchase(course.getCourseId(), new WrapperCallback<String>() {
                            @Override
                            public void onSuccess(String order, Response response) {
                                // Every subscriber registered for this callback type receives it;
                                // each compares getCourseId with its own course.
                                EventBus.getDefault().post(new PurchaseCourseDialog.PurchaseCourseCallback() {
                                    @Override
                                    public long getCourseId() {
                                        return course.getCourseId();
                                    }

                                    @Override
                                    public boolean onSuccess() {
                                        return true;
                                    }
                                });
                            }

                            @Override
                            public void onFailed(RetrofitError error, String message) {
                                // An empty message shows no toast, but the error is still logged.
                                if (!TextUtils.isEmpty(message)) {
                                    Util.startToast(message);
                                }
                                SMLogger.e(TAG, "error", error);
                            }
                        });
            } else {
                //收费课程以对话框形式购买
                PurchaseCourseDialog fragment = new PurchaseCourseDialog(activity);
                // The dialog charges the promo price when the course is on promotion, else the
                // normal price.
                if (course.isPromo()) {
                    fragment.setAmount(course.getPromoPrice());
                } else {
                    fragment.setAmount(course.getPrice());
                }
                fragment.setCourseId(course.getCourseId());
                fragment.show();
            }
        }
    }

    /**
     * 查找上次学习的课件并更新学习按钮
     */
    private void initLastStudyCourseware() {
        //课程已经购买或者不是促销课程
        if (course.isBought() || !course.isPromo()) {
            long cwId = CourseHelper.getlastStudyPosition(courseId);
            for (Chapter chapter : course.getChapters()) {
                for (Section section : chapter.getSections()) {
                    for (Courseware cw : section.getCoursewares()) {
                        if (cw.getId() == cwId) {
                            lastCourseware = cw;
                            updateStudyButtonText(lastCourseware);
                            return;
                        }
                    }
                }
            }
        }
    }


    /**
     * Used for download states; passing false while downloading blocks repeated taps.
     */
    private void updateStudyButtonText(String text, boolean enable) {
        vu.setStudyButtonText(text, R.drawable.select_drawable_blue_darkerblue);
        vu.setStudyButtonTextEnable(enable);
    }


    /**
     * 更新继续学习按钮文字
     * @param cw 上次学习的课件
     */
    private void updateStudyButtonText(Courseware cw) {

        String continueText = getString(R.string.continue_study);
        String divider = getString(R.string.button_text_divider);
        String title = cw.getTitle();

        // The label is the continue text, the divider string and the courseware title joined with
        // nothing else between them.
        vu.setStudyButtonText(continueText + divider + title, R.drawable.select_drawable_blue_darkerblue);
    }

    private void showProgress(String message) {
        // Created once and reused on later calls.
        if (progressDialog == null) {
            progressDialog = Util.showProgressDialog(this);
        }
        progressDialog.setMessage(message);
        progressDialog.show();
    }

    private void hideProgress() {
        // The offline path never creates the dialog, so this may have nothing to dismiss.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    public void renderViews() {
        if (course == null) {
            SMLogger.e(TAG, "报告老大，这里有个错误，相当严重。 位置在CourseDetailsActivity.java renderViews里.");
            return;
        }
        vu.render(course);
        // Built only on the first render; later calls reuse it with the course it was given then.
        if (adapter == null) {
            adapter = new CourseDetailAdapter(getSupportFragmentManager());
            adapter.setCourse(course);
        }
        vu.setAdapter(adapter);
        initLastStudyCourseware();
        hideProgress();
        // Index 1 exists only for non-game courses, since the adapter has one page for games.
        if (showCourseDic && !course.isGame()) {
            vu.setCurrentTabIndex(1);
        }
    }

    /**
     * 从网络获取课程信息
     */
    private void loadHttpData() {
        // Without an id no request is made, so the course stays null.
        if (courseId == 0) {
            SMLogger.e(TAG, "course id is 0, please check course id params.");
        } else {
            //获取指定课程信息课程ID
            NeolionServiceSupport.getInstance().getCourseAction().getCourseById(String.valueOf(courseId), new WrapperCallback<Course>() {
                @Override
                public void onSuccess(Course c, Response response) {
                    course = c;
                    renderViews();
                }

                @Override
                public void onFailed(RetrofitError error, String message) {
                    // On failure the course stays null, so study-button taps are ignored.
                    hideProgress();
                    Util.startToast(message);
                    SMLogger.e(TAG, "error", error);
                }
            });
        }
    }

    /**
     * Renders only the header from the local DAO; load errors are logged and skipped. The study
     * button is hidden until loadDownloadData finds a downloaded course.
     */
    private void showCacheData() {
        Course c = null;
        try {
            CourseDao dao = new CourseDao();
            c = dao.loadCourse(courseId);
        } catch (Exception e) {
            SMLogger.e(TAG, "load course cache error.", e);
        }
        if (c != null) {
            vu.renderHeader(c);
        }
        vu.setStudyButtonVisible(false);
    }

    private void loadDownloadData() {
        // A downloaded copy renders fully, shows the study button and opens the directory page;
        // without one the user is told the network is needed.
        course = CourseDownloadManager.getInstance().getDownloadedCourse(courseId);
        if (course != null) {
            renderViews();
            vu.setStudyButtonVisible(true);
            vu.setCurrentTabIndex(1);
            vu.updateTitle(1);
        } else {
            Util.startToast(R.string.network_required);
        }
    }

    /**
     * Reacts only to events for this course's game courseware. greenrobot onEvent methods run on
     * the posting thread, so the button update is moved to the UI thread.
     */
    public void onEvent(final CourseDownloadManager.CoursewaeDownloadEvent event) {
        SMLogger.v("CoursewaeDownloadEvent  activity", " id " + event.getCoursewareId() + " progresss " + event.getProgress());
        if (course != null && course.isGame() && course.gameCourseware() != null && event.getCoursewareId() == course.gameCourseware().getId()) {
            final int status = event.getProgress();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    switch (status) {
                        case CourseDownloadManager.STATUS_PAUSE:
                        case CourseDownloadManager.STATUS_CAN_LOAD:
                            updateStudyButtonText(getResources().getString(R.string.course_detail_game_download_hint), true);
                            break;
                        case CourseDownloadManager.STATUS_DOWNLOADED:
                            updateStudyButtonText(getResources().getString(R.string.study_now), true);
                            break;
                        // Any status other than paused, can-load or downloaded is treated as in
                        // progress and disables the button.
                        default:
                            updateStudyButtonText(getString(R.string.downloading), false);
                            break;
                    }
                }
            });
        }
    }

    public void onEvent(PurchaseCourseDialog.PurchaseCourseCallback purchaseCourseCallback) {
        // Applies only when the callback names this course and reports success; the course is
        // marked bought and re-rendered on the UI thread.
        if (null != course && course.getCourseId() == purchaseCourseCallback.getCourseId()) {
            if (purchaseCourseCallback.onSuccess()) {
                Util.startToast(R.string.purchase_course_success);
                course.setBought(true);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        vu.render(course);
                    }
                });
            }
        }
    }

    /**
     * Any Boolean posted on the bus sets whether the top panel can be dragged.
     */
    public void onEvent(Boolean b) {
        vu.setTopDragable(b);
    }

    /**
     * Page 0 is the summary and every other position the directory; games get one page, others
     * two.
     */
    private static class CourseDetailAdapter extends FragmentStatePagerAdapter {
        private Course course;
        private boolean isGame;

        public CourseDetailAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment;
            switch (position) {
                case 0:
                    fragment = CourseSummaryFragment.newInstance(course);
                    break;
                default:
                    fragment = CourseDicFragment.newInstance(course);
                    break;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return isGame ? 1 : 2;
        }

        /**
         * Must be called before the pager asks for items; isGame is fixed from the course at this
         * call.
         */
        public void setCourse(Course course) {
            this.course = course;
            isGame = course.isGame();
        }
    }
}
