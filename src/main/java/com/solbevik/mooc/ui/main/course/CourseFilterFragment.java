/*
 * Shows a pull-to-refresh, endlessly scrolling list of courses filtered by one tag, with a pinned
 * filter bar that overlays the list. onViewCreated binds the views, installs the adapter and
 * requests page 1 and the tag list. Scrolling to the end calls callNext, while pull-to-refresh or
 * choosing a different tag calls callRefresh to restart at page 1. Both paths run searchCourses,
 * which shares currentPage, currentSearchTag, loading, hasMore and courseList with the scroll
 * listener and drops any response whose tag or page no longer matches. Tapping the pinned bar
 * moves the adapter header's part into the overlay, and scrolling or picking a tag hands it back.
 */
package com.solbevik.mooc.ui.main.course;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.solbevik.mooc.LayoutRecycleUtil;
import com.solbevik.mooc.R;
import com.solbevik.mooc.support.bean.Course;
import com.solbevik.mooc.support.bean.CourseFilter;
import com.solbevik.mooc.support.bean.Tag;
import com.solbevik.mooc.support.network.service.NeolionServiceSupport;
import com.solbevik.mooc.support.network.service.WrapperCallback;
import com.solbevik.mooc.support.util.SMLogger;
import com.solbevik.mooc.support.util.Util;
import com.solbevik.mooc.ui.main.course.adapter.CourseFilterdAdapter;
import com.solbevik.mooc.ui.main.course.viewholder.CourseFilterdItemViewHolder;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class CourseFilterFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    public static final String TAG = "CourseFilterFragment";
    /**
     * Set when a search is sent and cleared only in its onComplete; the scroll listener sends no
     * further page while it is set, so scrolling does not stack page requests.
     */
    boolean loading = false;
    public CourseFilterdItemViewHolder headerer;
    LinearLayoutManager mLayoutManager;

    /**
     * Part borrowed from the adapter's header while it is shown over the list; null once the part
     * is back with the header.
     */
    ViewGroup sectionMore;
    /**
     * Pinned filter bar inflated in onCreateView, added to wholeView in onViewCreated and visible
     * only while the list is scrolled past its first row.
     */
    View  sectionSmallV;

    @InjectView(R.id.swipe_refresh_layout)
    protected SwipeRefreshLayout swipeRefreshLayout;
    @InjectView(R.id.course_filter_lv)
    protected RecyclerView coursesLv;

    @InjectView(R.id.whole_layout)
    ViewGroup wholeView;

    private AppCompatActivity activity;

    // tags, in order to show what tags
    public List<Tag> tags;

    // current Tag
    public Tag currentSearchTag=null; // tag now

    public static Fragment newInstance() {
        return new CourseFilterFragment();
    }

    /**
     * One listener serves the filter tags, the course rows and the pinned bar; each view carries
     * its Tag or Course as its view tag, which is how a click finds its data.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.course_filter_type: {
                    if (v.getTag() != null && v.getTag() instanceof Tag) {
                        final Tag tmp = (Tag) v.getTag();
                        // Choosing the tag already active sends no request; only a change resets
                        // to page 1 and reloads. Either way the overlay is closed below.
                        if (!tmp.equals(currentSearchTag)) {
                            currentSearchTag = tmp;
                            callRefresh();
                        }
                    }
                    hideMore();
                }
                break;
                case R.id.course_whole_v:
                    if (v.getTag() != null && v.getTag() instanceof Course) {
                        jumpCourseActivity((Course) v.getTag());
                    }
                    break;
                case R.id.pinned_section_v:
                    // when you press, we show it
                    shoreMore();
                    break;
            }
        }
    };

    /**
     * Maps the three states of the price filter to labels: null means no filter, and true and
     * false get the two other labels. stringToFree is its inverse.
     */
    public String freeToString(Boolean free)
    {
        if (free==null)
            return "全部";
        else if (free)
            return "免费";
        else
            return "收费";
    }
    // when string, we get Boolean
    public Boolean stringToFree(String tmpWords)
    {
        Boolean tmp;
        // A string that matches no label is treated like the no-filter label and yields null.
        if ("全部".equals(tmpWords))
            tmp= null;
        else if ("免费".equals(tmpWords))
            tmp= true;
        else if ("收费".equals(tmpWords))
            tmp= false;
        else
            tmp = null;
        return tmp;
    }


    /**
     * Holds every page loaded so far for the current tag; a cleaned search replaces it with a new
     * list, and receiveData hands that list to the adapter.
     */
    protected List<Course> courseList = new ArrayList<Course>();
    protected CourseFilterdAdapter adapter = null;

    public void jumpCourseActivity(Course course) {
        CourseDetailsActivity.start(course.getCourseId(),this.getActivity());
    }

    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException if the host activity is not an AppCompatActivity.
        this.activity = (AppCompatActivity) activity;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Inflated without a parent so that onViewCreated can add it to wholeView later.
        sectionSmallV = inflater.inflate(R.layout.course_filter_section,null);
        return inflater.inflate(R.layout.course_filter_v, null);
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Both view trees go to LayoutRecycleUtil and are dropped, so the fragment keeps no views
        // past the end of its view's life.
        LayoutRecycleUtil.recycle(sectionSmallV);
        LayoutRecycleUtil.recycle(wholeView);
        wholeView = null;
        sectionSmallV=null;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // Fills swipeRefreshLayout, coursesLv and wholeView, so it must run before any of them is
        // used below.
        ButterKnife.inject(this, view);
        mLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        coursesLv.setLayoutManager(mLayoutManager);
        // tags may still be null on first creation; searchTags passes the list to the adapter once
        // it arrives.
        adapter = new CourseFilterdAdapter(this, onClickListener,null,tags);
        coursesLv.setAdapter(adapter);
        // Requests the first page and the tag list together; the scroll and refresh listeners are
        // set only after this call.
        callData();

        coursesLv.setOnScrollListener(onScrolled);
        swipeRefreshLayout.setOnRefreshListener(this);
        Util.setRefreshColorSchemeResources(swipeRefreshLayout);

        sectionSmallV.findViewById(R.id.pinned_section_v).setOnClickListener(onClickListener);
        // pinned section overlays the list, hidden until the list is scrolled
        wholeView.addView(sectionSmallV);
        // Stays hidden until showSection finds the first visible position past 0.
        sectionSmallV.setVisibility(View.GONE);

    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Page start and end are reported to analytics as the fragment becomes visible or hidden
        // to the user.
        if (isVisibleToUser) {
            SMLogger.e(TAG, "CourseFilterFragment on start");
            MobclickAgent.onPageStart(TAG);
        } else {
            SMLogger.e(TAG, "CourseFilterFragment on end.");
            MobclickAgent.onPageEnd(TAG);
        }
    }


    /**
     * One-based number of the last requested page; callNext raises it before the request and
     * onFailed steps it back.
     */
    protected int currentPage = 1;

    /**
     * cleaned true replaces courseList with the result, and false appends it. The tag and page are
     * captured at call time so the callback can tell whether a newer request has since changed
     * them.
     */
    private void searchCourses(final boolean cleaned) {
        swipeRefreshLayout.setRefreshing(true);
        loading = true;
        // A null tag or id -1 means all courses and is sent as a null tag; otherwise the id is
        // sent as text, so id 7 becomes "7".
        final String tag = (currentSearchTag == null || currentSearchTag.getId() == -1) ? null : String.valueOf(currentSearchTag.getId());
        final int page = currentPage;
        NeolionServiceSupport.getInstance().getCourseAction().searchCourse(tag, String.valueOf(page), new WrapperCallback<List<Course>>() {
            @Override
            public void onSuccess(List<Course> courses, Response response) {
                SMLogger.e("search ", "onsuccess");
                // Recomputed from the current state the same way as at request time; a reply for
                // tag "3" that arrives after the user picked tag 5 sees "5" here and is dropped.
                final String tmpTag = (currentSearchTag == null || currentSearchTag.getId() == -1) ? null : String.valueOf(currentSearchTag.getId());
                // results of an outdated request are dropped
                if (!TextUtils.equals(tmpTag, tag)) {
                    onSearchDirected(" tag now" + tmpTag + " but " + tag);
                    return;
                } else if (page!=currentPage)
                {
                    onSearchDirected(" page now" + currentPage + " but " + page);
                    return;
                } else {
                    SMLogger.e("search", "getSIze: " + (courses == null ? 0 : courses.size()));
                    // The list is replaced only after these checks pass, so a stale refresh never
                    // clears newer data.
                    if (cleaned) {
                        courseList = new ArrayList<Course>();
                    }

                    // A null or empty page ends paging: with hasMore false the scroll listener
                    // stops calling callNext until a later search returns courses.
                    if (courses==null || courses.size()==0)
                    {
                        hasMore = false;
                    }
                    else
                    {
                        hasMore = true;
                    }
                    if (courses != null) {
                        courseList.addAll(courses);
                    }
                    receiveData();
                }
            }

            public void onSearchDirected(String message) {
                SMLogger.e(TAG, " search courses Directed" + message);
            }

            @Override
            public void onFailed(RetrofitError error, String message) {
                SMLogger.e("search ", "onFailed");
                // A failed next page is asked for again on the next scroll, not skipped.
                if (!cleaned && page == currentPage) {
                    // Only a failed append at the still-current page is undone: if page 3 fails,
                    // currentPage returns to 2 and the next scroll asks for 3 again.
                    currentPage--;
                }
            }

            @Override
            public void onComplete() {
                super.onComplete();
                SMLogger.e("search", "onComplete: ");
                // loading and the spinner are reset only here, not in onSuccess or onFailed.
                loading = false;
                swipeRefreshLayout.setRefreshing(false);
            }
        });
    }

    private void callData() {
        searchCourses(true);
        searchTags();
    }

    private void searchTags() {
        NeolionServiceSupport.getInstance().getCourseAction().getCourseFilter(new WrapperCallback<CourseFilter>() {
            @Override
            public void onSuccess(CourseFilter courseFilter, Response response) {
                // tags takes the filter's own list, which is then changed in place.
                tags = courseFilter.getTags();
                Tag wholeTag = new Tag();
                wholeTag.setId(-1L);
                wholeTag.setName("全部");
                // An added tag with id -1 is put first; searchCourses and buildFilterUIString
                // treat id -1 as no tag filter.
                tags.add(0, wholeTag);
                // The adapter is created in onViewCreated; when present it receives the list
                // including the added first tag.
                if (adapter!=null)
                {
                    adapter.setTags(tags);
                }
            }

            @Override
            public void onFailed(RetrofitError error, String message) {
            }
        });
    }

    private void callRefresh() {
        // Resetting the page before the search makes the request ask for page 1, so a next-page
        // reply still in flight is dropped as stale.
        currentPage = 1;
        searchCourses(true);
        // Tags are requested again only if no tag list has arrived yet, for example after a failed
        // first request.
        if (tags == null) {
            searchTags();
        }
    }


    /**
     * The page is advanced before the request, and the result is appended. For example, after page
     * 1 the next call asks for page 2. A failed request steps the page back.
     */
    private void callNext() {
        currentPage++;
        searchCourses(false); // not cleaned
    }

    private void receiveData() {
        // The list is set again before notifying because a cleaned search creates a new courseList
        // object.
        adapter.setCourseList(courseList);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onRefresh() {
        callRefresh();
    }

    /**
     * Cleared when a page returns no courses; only a later search that returns courses sets it
     * back.
     */
    boolean hasMore = true;
    protected RecyclerView.OnScrollListener onScrolled = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(final RecyclerView recyclerView, final int dx, final int dy) {
            super.onScrolled(recyclerView, dx, dy);

            int visibleItemCount = mLayoutManager.getChildCount();
            int totalItemCount = mLayoutManager.getItemCount();
            // With 5 rows visible starting at position 15 of 20 items, 5 + 15 >= 20, so the next
            // page is requested.
            int pastVisiblesItems = mLayoutManager.findFirstVisibleItemPosition();

            if (hasMore && !loading) {
                // if we did not scroll down but still go to last, we also call next, as hasmore
                if ((visibleItemCount + pastVisiblesItems >= totalItemCount)) {
                    // Reached only when hasMore is set and no search is in flight.
                    callNext();
                }
            }
            // The pinned bar appears once position 0 is no longer the first visible row, and it
            // hides when position 0 is first again.
            if (pastVisiblesItems > 0) {
                // show the header
                showSection();
            } else {
                hideSection();
            }
            // if we scroll, we ded recover the Tag fragments.
            hideMore();
        }
    };

    /**
     * Label for the pinned bar: a loading string until tags arrive, then the first tag's name when
     * no tag or the id -1 tag is active, otherwise the active tag's name.
     */
    public String buildFilterUIString()
    {
        String result="";
        if (tags == null) {
            result = this.getString(R.string.loading);
        } else {
            result+=((currentSearchTag == null || currentSearchTag.getId() == -1)? tags.get(0).getName() :  currentSearchTag.getName() );
        }

        return result;
    }



    private void showSection() {
        // Text is set only when the bar goes from hidden to visible, so repeated scroll events do
        // not rewrite it while it is shown.
        if (sectionSmallV.getVisibility() == View.GONE) {
            TextView tagView = (TextView) sectionSmallV.findViewById(R.id.pinned_section_v);
            tagView.setText(buildFilterUIString());
            sectionSmallV.setVisibility(View.VISIBLE);
            sectionSmallV.bringToFront();
        }
    }

    private void hideSection() {
        sectionSmallV.setVisibility(View.GONE);
    }

    /**
     * Both branches run the same steps apart from their log text, so either one moves the header's
     * part into the overlay.
     */
    private void shoreMore() {
        // if not created yet
        if (headerer == null) {
            createSectionMore();
        } else {
            refreshSectionMore();
        }
    }


    /**
     * Returns the borrowed part to the adapter header and clears sectionMore; once sectionMore is
     * null, the calls made on every scroll event do nothing.
     */
    public void hideMore() {
         if (sectionMore != null) {
            wholeView.removeView(sectionMore);
            adapter.headerer.addPart(sectionMore);
            sectionMore = null;
        }
    }

    public void refreshSectionMore() {
        // dont forget to hide section
        hideSection();
        SMLogger.e(TAG, "refreshSectionMore");
        // getPart yields the header's part, which is attached to wholeView and raised above the
        // list until hideMore gives it back.
        sectionMore = adapter.headerer.getPart();
        wholeView.addView(sectionMore);
        sectionMore.bringToFront();
    }


    /**
     * Hides the pinned bar first, so the bar and the overlay are never shown together.
     */
    public void createSectionMore() {
        // dont forget to hide section
        hideSection();
        SMLogger.e(TAG, "createSectionMore");
        SMLogger.e("pinned", " headder " + adapter.headerer);
        sectionMore = adapter.headerer.getPart();
        wholeView.addView(sectionMore);
        sectionMore.bringToFront();
    }

}
