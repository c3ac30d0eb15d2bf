/*
 * Shows the course details screen: it inflates its layout, binds the views, fills the header from
 * a Course, and drives a study button whose text, background and enabled state depend on that
 * course. init must run before anything else, because every other method reads the views bound
 * there. render fills the header and then chooses the button state, keeping the course in a field.
 * onEvent later reads that field when a download event arrives for the game courseware, and
 * re-runs the button logic through a posted Runnable. The pager gets its pages from setAdapter,
 * updateTitle recolors the tabs in titleBar, and the one listener given to setOnClickListener
 * serves the back, share, study and topBack views.
 */
package com.solbevik.mooc.ui.main.course.viewholder;

import android.content.res.Resources;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.solbevik.mooc.NeolionApplication;
import com.solbevik.mooc.R;
import com.solbevik.mooc.support.bean.Course;
import com.solbevik.mooc.support.bean.Courseware;
import com.solbevik.mooc.support.util.SMLogger;
import com.solbevik.mooc.support.util.Util;
import com.solbevik.mooc.ui.basic.Vu;
import com.solbevik.mooc.ui.main.course.course.CourseDownloadManager;
import com.solbevik.mooc.ui.main.course.view.CourseCover;
import com.solbevik.mooc.ui.main.course.view.DragTopLayout;
import com.viewpagerindicator.UnderlinePageIndicator;

public class CourseDetailsView implements Vu {

    @InjectView(R.id.view_pager)
    protected ViewPager viewPager;

    @InjectView(R.id.view_pager_indicator)
    protected UnderlinePageIndicator pageIndicator;

    @InjectView(R.id.cover)
    protected CourseCover cover;

    @InjectView(R.id.rating_bar)
    protected RatingBar ratingBar;

    @InjectView(R.id.title)
    protected TextView title;

    @InjectView(R.id.rating_text)
    protected TextView ratingText;

    @InjectView(R.id.header)
    protected LinearLayout header;

    @InjectView(R.id.title_bar)
    protected LinearLayout titleBar;

    @InjectView(R.id.back)
    protected ImageButton back;

    @InjectView(R.id.share)
    protected ImageButton share;

    /**
     * Bound to the bottom_layout container, which acts as the clickable study button. Its enabled
     * flag is cleared only for the downloading state.
     */
    @InjectView(R.id.bottom_layout)
    protected View study;

    @InjectView(R.id.inner_btn_left_v)
    protected View studyleft;

    @InjectView(R.id.old_price_tv)
    protected TextView oldPriceTv;

    @InjectView(R.id.now_price_tv)
    protected TextView nowPriceTv;

    @InjectView(R.id.inner_btn)
    protected TextView studyTv;

    /**
     * Hidden for game courses and shown for all others, each time initButton runs.
     */
    @InjectView(R.id.mulu_tv)
    protected View mMuluV;

    @InjectView(R.id.ic_back)
    protected ImageButton topBack;

    @InjectView(R.id.bottom_bar)
    protected LinearLayout bottomBar;

    @InjectView(R.id.drag_top_layout)
    protected DragTopLayout dragTopLayout;

    /**
     * Root of the inflated layout that getView returns; it is null until init runs.
     */
    private View contentView;
    /**
     * The tab in titleBar that currently has the c1 highlight color, so updateTitle can set it
     * back to c3 before highlighting the next tab.
     */
    private TextView lastSelectedTitle;
    /**
     * Null until setOnClickListener is called, so an earlier setEventsListener call only clears
     * the click listeners.
     */
    private View.OnClickListener onClickListener;

    @Override
    public void init(LayoutInflater inflater, ViewGroup container) {
        // attachToRoot is false, so the caller must add getView() to a parent itself.
        contentView = inflater.inflate(R.layout.activity_course_details_view,
                container, false);

        ButterKnife.inject(this, contentView);

        // Expects titleBar to have at least one child. The first tab becomes the current
        // selection, but its color is not changed here.
        this.lastSelectedTitle = (TextView) titleBar.getChildAt(0);
        // The back button stays hidden until setIconToolVisible(true) is called.
        back.setVisibility(View.GONE);
    }

    @Override
    public View getView() {
        return contentView;
    }

    public LinearLayout getTitleBar() {
        return this.titleBar;
    }

    /**
     * The indicator is bound after the adapter is set, so it reads the pager with its pages
     * already in place.
     */
    public void setAdapter(PagerAdapter adapter) {
        viewPager.setAdapter(adapter);
        pageIndicator.setViewPager(viewPager);
    }

    /**
     * The header goes first. initButton then stores the course that the button helpers and onEvent
     * read.
     */
    public void render(Course course) {
        renderHeader(course);
        initButton(course);
    }

    /**
     * Calling this before setOnClickListener attaches null. Because all four views share one
     * listener, that listener has to tell the clicks apart by the view it receives.
     */
    public void setEventsListener() {
        back.setOnClickListener(onClickListener);
        share.setOnClickListener(onClickListener);
        study.setOnClickListener(onClickListener);
        topBack.setOnClickListener(onClickListener);
    }

    public void renderHeader(Course course) {
        Util.setImageWithoutAnimation(cover.getContext(), cover, course.getCoverUrl(), Util.getDefaultImage());
        title.setText(course.getCourseName());
        ratingBar.setRating(course.getRating());
        String endString = ratingText.getResources().getString(R.string.learned);
        // The count comes before the resource text. A learning count of 120 shows as "120"
        // followed by the text of the learned string.
        ratingText.setText(course.getLearningPeopleSize() + endString);
    }

    public void setStudyButtonVisible(boolean isVisible) {
        this.study.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener onPageChangeListener) {
        pageIndicator.setOnPageChangeListener(onPageChangeListener);
    }

    /**
     * The index must be within titleBar's child count, because the view returned by getChildAt is
     * recolored without a null check.
     */
    public void updateTitle(int index) {
        if (lastSelectedTitle != null) {
            lastSelectedTitle.setTextColor(NeolionApplication.getAppContext().getResources().getColor(R.color.c3));
        }

        lastSelectedTitle = (TextView) titleBar.getChildAt(index);
        lastSelectedTitle.setTextColor(NeolionApplication.getAppContext().getResources().getColor(R.color.c1));
    }

    /**
     * Nothing happens until an adapter is set. An index equal to or above the page count is only
     * logged, and the current page stays as it is.
     */
    public void setCurrentTabIndex(int index) {
        if (viewPager.getAdapter() != null) {
            if (index >= viewPager.getAdapter().getCount()) {
                SMLogger.e("Error", "this index is out of view pager child count.");
            } else {
                viewPager.setCurrentItem(index);
            }
        }
    }

    /**
     * Copy of course.isGame(), set in initButton. It is false before render, so onEvent ignores
     * events before course has been set.
     */
    boolean isGame = false;

    /**
     * Reacts only when the event's courseware id matches the id of the course's game courseware.
     * Posting through mMuluV runs initButton from that view's message queue, and the null check
     * skips events that arrive after reset.
     */
    public void onEvent(CourseDownloadManager.CoursewaeDownloadEvent event) {
        if (isGame && course.gameCourseware() != null && event.getCoursewareId() == course.gameCourseware()
                .getId()) {
            if (mMuluV != null) {
                mMuluV.post(new Runnable() {
                    @Override
                    public void run() {
                        initButton(course);
                    }
                });
            }
        }
    }

    /**
     * Returns true only when it has set the button itself, which happens for a game course whose
     * courseware is not downloaded yet. It returns false for non-game courses, for downloaded
     * courseware and for STATUS_DOWNLOADED, so initButton goes on to the next helper.
     */
    private boolean btnShowDownloadStatus() {
        final int resBackColor = R.drawable.select_drawable_blue_darkerblue;
        Resources mRs = study.getResources();
        boolean isGame = course.isGame();
        Courseware courseware = course.gameCourseware();
        if (isGame) {
            if (!CourseDownloadManager.getInstance().isCoursewareDonwloaded(courseware)) {
                int status = CourseDownloadManager.getInstance().loadProgress(courseware.getId());
                // STATUS_PAUSE and STATUS_CAN_LOAD show the download prompt with the button
                // enabled. STATUS_DOWNLOADED defers to the later states. Any other status shows the
                // downloading text with the button disabled.
                switch (status) {
                    case CourseDownloadManager.STATUS_PAUSE:
                        setStudyButtonText(mRs.getString(R.string.course_detail_game_download_hint), resBackColor);
                        setStudyButtonTextEnable(true);
                        return true;
                    case CourseDownloadManager.STATUS_CAN_LOAD:
                        setStudyButtonText(mRs.getString(R.string.course_detail_game_download_hint), resBackColor);
                        setStudyButtonTextEnable(true);
                        return true;
                    case CourseDownloadManager.STATUS_DOWNLOADED:
                        return false;
                    default:
                        setStudyButtonText(mRs.getString(R.string.downloading), resBackColor);
                        setStudyButtonTextEnable(false);
                        return true;
                }

            }
        }
        return false;
    }

    /**
     * A bought course shows the study_now text in the single-text layout and returns true. Any
     * other course leaves the button as it is and returns false.
     */
    private boolean btnShowBroughted() {
        final int resBackColor = R.drawable.select_drawable_blue_darkerblue;
        StringBuffer studyTextBuffer = new StringBuffer();
        Resources mRs = study.getResources();
        boolean ret = false;
        if (course.isBought()) {
            studyTextBuffer.append(mRs.getString(R.string.study_now));
            setStudyButtonText(studyTextBuffer.toString(), resBackColor);
            ret = true;
        }
        return ret;
    }

    /**
     * For a promo course, builds two sized texts, the old price and the new price, and shows them
     * in the two-price layout with the orange background. Each span splits at length minus the
     * gold unit's length. For example, if the formatted price is "100" and the unit text is 2
     * characters, the first span covers 0 to 3 and the second covers 3 to 5.
     */
    private boolean btnShowPromo() {
        final int resBackColor = R.drawable.select_drawable_orange_drakoragne;
        StringBuffer studyTextBuffer = new StringBuffer();
        Resources mRs = study.getResources();
        boolean ret = false;
        if (course.isPromo()) {
            String gold = NeolionApplication.getAppContext().getResources().getString(R.string
                    .gold_coin);
            Spannable up = new SpannableString(Util.goldPriceFormat(course.getPrice()) + gold);
            up.setSpan(new AbsoluteSizeSpan(Util.dp2pixel(10)), 0, up.length() - gold.length(), Spanned
                    .SPAN_EXCLUSIVE_EXCLUSIVE);
            up.setSpan(new AbsoluteSizeSpan(Util.dp2pixel(8)), up.length() - gold.length(), up.length
                    (), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            Spannable down = null;
            // A promo price of zero shows the plain free text with no size spans.
            if (course.getPromoPrice() == 0) {
                down = new SpannableString(mRs.getString(R.string.free));
            } else {
                down = new SpannableString(Util.goldPriceFormat(course.getPromoPrice()) + gold);
                down.setSpan(new AbsoluteSizeSpan(Util.dp2pixel(15)), 0, down.length() - gold.length(), Spanned
                        .SPAN_EXCLUSIVE_EXCLUSIVE);
                down.setSpan(new AbsoluteSizeSpan(Util.dp2pixel(12)), down.length() - gold.length(), down
                        .length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            studyTextBuffer.append(mRs.getString(R.string.brought_and_study));
            setStudyButtonText(studyTextBuffer.toString(), up, down, resBackColor);
            ret = true;
        }
        return ret;
    }

    /**
     * Fallback used when no other helper returned true. A price of 0 builds the free text, the
     * divider and the join text. Any other price builds the formatted price, the gold unit, the
     * divider and the buy text, all in the single-text layout.
     */
    private void btnShowPrice() {
        final int resBackColor = R.drawable.select_drawable_blue_darkerblue;
        StringBuffer studyTextBuffer = new StringBuffer();
        Resources mRs = study.getResources();
        String dot = mRs.getString(R.string.button_text_divider);

        if (course.getPrice() == 0) {
            String free = mRs.getString(R.string.free);
            String join = mRs.getString(R.string.join_and_study);
            studyTextBuffer.append(free);
            studyTextBuffer.append(dot);
            studyTextBuffer.append(join);
        } else {
            String gold = mRs.getString(R.string.gold_coin);
            String buy = mRs.getString(R.string.buy_and_study);
            studyTextBuffer.append(Util.goldPriceFormat(course.getPrice()));
            studyTextBuffer.append(gold);
            studyTextBuffer.append(dot);
            studyTextBuffer.append(buy);
        }
        setStudyButtonText(studyTextBuffer.toString(), resBackColor);
    }

    /**
     * course is set first because the btnShow helpers and onEvent read the field. The helpers are
     * tried in the order download status, bought, promo. The first one that returns true wins, and
     * the price text is used only when none does. The button is enabled first, so only the
     * downloading state leaves it disabled.
     */
    private void initButton(Course course) {
        this.course = course;
        isGame = course.isGame();
        mMuluV.setVisibility(course.isGame() ? View.GONE : View.VISIBLE);
        setStudyButtonTextEnable(true);
        if (!btnShowDownloadStatus() && !btnShowBroughted() && !btnShowPromo()) {
            btnShowPrice();
        }
    }

    public void setStudyButtonTextEnable(boolean flag) {
        study.setEnabled(flag);
    }

    /**
     * The two-price layout: it makes studyleft visible with the old and new prices, and studyTv
     * carries the action text.
     */
    public void setStudyButtonText(String currentText, Spannable oldSpannable, Spannable newSpannable, int
            backgroundDrawableRes) {
        studyleft.setVisibility(View.VISIBLE);
        oldPriceTv.setText(oldSpannable);
        nowPriceTv.setText(newSpannable);
        studyTv.setText(currentText);
        study.setBackgroundResource(backgroundDrawableRes);
    }


    /**
     * The single-text layout hides studyleft, so only studyTv and the background change.
     */
    public void setStudyButtonText(String currentText, int backgroundDrawableRes) {
        studyleft.setVisibility(View.GONE);
        studyTv.setText(currentText);
        study.setBackgroundResource(backgroundDrawableRes);
    }

    /**
     * Null until render runs. The btnShow helpers read it without a null check.
     */
    private Course course;

    /**
     * Toggles only the back button. share and topBack keep their current visibility.
     */
    public void setIconToolVisible(boolean isVisible) {

        int visibility = isVisible ? View.VISIBLE : View.GONE;
        back.setVisibility(visibility);
    }

    public void setTopDragable(boolean isDrag) {
        dragTopLayout.setTouchMode(isDrag);
    }

    public DragTopLayout getDragTopLayout() {
        return dragTopLayout;
    }

    /**
     * Stores the listener and at once re-attaches it to all four views, so a later call replaces
     * the listener on every one of them.
     */
    public void setOnClickListener(View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
        setEventsListener();
    }
}
