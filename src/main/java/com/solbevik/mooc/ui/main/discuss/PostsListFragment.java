/*
 * Shows a paged list of discussion posts for one board, whose id comes from the fragment
 * arguments. Both onStart and a swipe refresh call pager.start(), and scrolling to the end calls
 * pager.next(). The pager reports pages back through its observer, where onReload and onLoadNext
 * both end in loadData, with reload true only for onReload. Each loadData call fetches one page
 * from the discuss service, and onSuccess clears the view on a reload before appending the page.
 * The write_post menu item opens the post editor through ActivityBridge.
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

public class PostsListFragment extends BasePresenterFragment<ListDiscussView> {
    private static final String TAG = "PostsListFragment";
    /**
     * Bundle key for the board id; newInstance writes it and onBindVu reads it back.
     */
    private static final String CATEGORY_ID = "category_id";

    private int categoryId;
    /**
     * Set to null in onDestroyVu, and loadData's success callback tests for that null to ignore
     * responses that arrive after teardown.
     */
    private Pager pager = new Pager();
    /**
     * Kept from onAttach for the options menu and for starting the editor; cleared in onDestroyVu.
     */
    private AppCompatActivity activity;

    /**
     * The id travels in the arguments Bundle, which the framework restores when it re-creates the
     * fragment.
     */
    public static PostsListFragment newInstance(int categoryId) {
        PostsListFragment fragment = new PostsListFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(CATEGORY_ID, categoryId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Any other host type fails here, because ActivityBridge.start and vu.setActivity in
        // onCreateOptionsMenu use this cast reference.
        if (!(activity instanceof AppCompatActivity)) {
            throw new ClassCastException("It should be AppCompatActivity.");
        }
        this.activity = (AppCompatActivity) activity;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.write_post) {
            ActivityBridge.start(activity, "EditPostFragment");
        }
        // The return value comes from super for every item, write_post included.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.discuss, menu);
        vu.setActivity(activity);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    protected void onBindVu() {
        vu.setActivity(getActivity());
        Bundle bundle = getArguments();

        // Defaults to 0 when the argument is missing, and loadData treats that as no board and
        // sends no request.
        categoryId = bundle.getInt(CATEGORY_ID, 0);

        // A swipe goes through the pager, the same entry point onStart uses, rather than calling
        // loadData directly.
        vu.setOnRefresh(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                pager.start();
            }
        });

        pager.setObserver(new Pager.PagerObserver() {
            @Override
            public void onReload(int page, int pageSize) {
                // Only a reload clears the rows already shown before the fetched page is added.
                loadData(page, pageSize, true);
            }

            @Override
            public void onLoadNext(int page, int pageSize) {
                loadData(page, pageSize, false);
            }
        });

        vu.setLoadNextPageEvent(new LoadNextPageEvent() {
            @Override
            public void loadNextPage() {
                pager.next();
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call the fragment's onCreateOptionsMenu, and so the write_post item, is
        // never invoked.
        setHasOptionsMenu(true);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs each time the fragment becomes visible, so returning to the screen requests the
        // list again.
        pager.start();
    }

    @Override
    protected void onDestroyVu() {
        pager = null;
        activity = null;
    }

    @Override
    protected Class<ListDiscussView> getVuClass() {
        return ListDiscussView.class;
    }

    @Override
    public String getPageName() {
        return TAG;
    }

    private void loadData(final int page, final int pageSize, final boolean reload) {
        vu.setRefreshing(true);
        // Ids below 1, including the default 0 for a missing argument, send no request.
        if (categoryId < 1) return;
        NeolionServiceSupport.getInstance().getDiscussAction().getPostsByBoardsId(
                categoryId, page, pageSize, new WrapperCallback<List<Post>>() {
                    @Override
                    public void onSuccess(List<Post> posts, Response response) {
                        if (null == pager) {
                            return;
                        }
                        // The pager is handed every page, null included, before the view changes.
                        pager.checkData(posts);
                        // For example, a swipe refresh loads with reload true, so the old rows are
                        // dropped and replaced by the fresh page, while onLoadNext keeps them and
                        // appends.
                        if (reload) vu.clear();
                        // A null body on a reload still clears the list and stops the spinner,
                        // which leaves the list empty.
                        if (null != posts) vu.append(posts);
                        vu.notifyDataSetChange();
                        vu.setRefreshing(false);
                    }

                    @Override
                    public void onFailed(RetrofitError error, String errorString) {
                        // On failure the rows already shown stay as they were; the spinner stops,
                        // and the error text is toasted and logged.
                        vu.setRefreshing(false);
                        Util.startToast(errorString);
                        SMLogger.e("Error", "error", error);
                    }

                }
        );
    }
}
