/*
 * Lists the posts of one course page by page, with pull-to-refresh and a menu action to write a
 * new post. onBindVu wires the view's refresh and load-next events to a Pager, and the Pager's
 * observer calls loadData with an index and a count. A reload clears the list before appending,
 * while loading the next page only appends. onResume calls pager.start, and the course id comes
 * from the "id" argument.
 */
package com.solbevik.mooc.ui.main.discuss;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.solbevik.mooc.R;
import com.solbevik.mooc.support.bean.discuss.Post;
import com.solbevik.mooc.support.network.service.NeolionServiceSupport;
import com.solbevik.mooc.support.network.service.WrapperCallback;
import com.solbevik.mooc.support.util.SMLogger;
import com.solbevik.mooc.support.util.Util;
import com.solbevik.mooc.ui.basic.BasePresenterFragment;
import com.solbevik.mooc.ui.event.LoadNextPageEvent;
import com.solbevik.mooc.ui.event.Pager;
import com.solbevik.mooc.ui.main.ActivityBridge;
import com.solbevik.mooc.ui.main.discuss.holder.ListDiscussView;

import java.util.List;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class DiscussFragment extends BasePresenterFragment<ListDiscussView> {
    private static final String TAG = "DiscussFragment";
    private long courseId;
    private AppCompatActivity activity;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Failing in onAttach catches an unsuitable host early, since the menu code calls
        // getSupportActionBar on the stored activity.
        if(!(activity instanceof AppCompatActivity)) {
            throw new ClassCastException("It should be AppCompatActivity.");
        }
        this.activity = (AppCompatActivity)activity;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The title argument is optional; without it the action bar title is left as it is.
        if(getArguments().containsKey("title")) {
            activity.getSupportActionBar().setTitle(getArguments().getString("title"));
        }
        inflater.inflate(R.menu.discuss, menu);
        vu.setActivity(activity);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == R.id.write_post) {
            Bundle bundle = new Bundle();
            bundle.putLong("courseId", courseId);
            // The course id is handed on under the key "courseId" to the EditPostFragment screen,
            // which is started by its name.
            ActivityBridge.start(activity, "EditPostFragment", bundle);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onBindVu() {
        // With no "id" argument, courseId defaults to 0 and requests are made for course 0.
        this.courseId = getArguments().getLong("id", 0);
        // Rows may be created before the menu, so the adapter gets the activity here too.
        vu.setActivity(getActivity());
        vu.setOnRefresh(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                pager.start();
            }
        });
        pager.setObserver(new Pager.PagerObserver() {
            @Override
            public void onReload(int index, int count) {
                loadData(index, count, true);
            }

            @Override
            public void onLoadNext(int index, int count) {
                loadData(index, count, false);
            }
        });
        vu.setLoadNextPageEvent(new LoadNextPageEvent() {
            @Override
            public void loadNextPage() {
                pager.next();
            }
        });
    }

    /**
     * The pager exists from construction, so onBindVu can attach its observer before onResume
     * calls start.
     */
    private Pager pager = new Pager();

    public DiscussFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    protected Class<ListDiscussView> getVuClass() {
        return ListDiscussView.class;
    }

    @Override
    public void onResume() {
        super.onResume();
        pager.start();
    }

    @Override
    public String getPageName() {
        return TAG;
    }

    /**
     * The reload flag separates the Pager's onReload from onLoadNext, so the same request code
     * serves both. The refresh indicator is turned on before the request and turned off in both
     * the success and the failure path.
     */
    private void loadData(int index, int count, final boolean reload) {
        vu.setRefreshing(true);
        NeolionServiceSupport.getInstance().getDiscussAction().getPostByCourseId(courseId, index, count, new WrapperCallback<List<Post>>() {
            @Override
            public void onSuccess(List<Post> posts, Response response) {
                // checkData gets the raw result, so it also sees a null list.
                pager.checkData(posts);
                // The list is cleared only after a successful response, so a failed reload keeps
                // the old posts on screen.
                if(reload) {
                    vu.clear();
                }
                // A null result skips the append, but the adapter is still notified and refreshing
                // still stops.
                if(posts != null) {
                    vu.append(posts);
                }
                vu.notifyDataSetChange();
                vu.setRefreshing(false);
            }

            @Override
            public void onFailed(RetrofitError error, String message) {
                vu.setRefreshing(false);
                Util.startToast(message);
                SMLogger.e("Error", "error", error);
            }
        });
    }
}
