/*
 * Shows the user's orders page by page in a BillView, with pull-to-refresh and loading of further
 * pages. A Pager tracks paging, and its observer sends reloads and next-page requests to loadData
 * with a flag telling whether the list should be replaced or extended. Server results are passed
 * to the pager through checkData and then shown in the view. Both pull-to-refresh and the first
 * load go through pager.start, and scrolling to the end goes through pager.next.
 */
package com.solbevik.mooc.ui.main.user;

import android.app.Activity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;

import com.solbevik.mooc.support.bean.Order;
import com.solbevik.mooc.support.network.service.NeolionServiceSupport;
import com.solbevik.mooc.support.network.service.WrapperCallback;
import com.solbevik.mooc.support.util.SMLogger;
import com.solbevik.mooc.ui.basic.BasePresenterFragment;
import com.solbevik.mooc.ui.event.LoadNextPageEvent;
import com.solbevik.mooc.ui.event.Pager;
import com.solbevik.mooc.ui.main.user.holder.BillView;

import java.util.List;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class BillFragment extends BasePresenterFragment<BillView> implements SwipeRefreshLayout.OnRefreshListener {

    private static final String TAG = "BillFragment";
    private AppCompatActivity activity;
    private Pager pager = new Pager();

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (!(activity instanceof AppCompatActivity)) {
            throw new ClassCastException("there should be an AppCompatActivity instance.");
        }
        this.activity = (AppCompatActivity) activity;
    }

    /**
     * The observer is installed before pager.start, so the first load reaches loadData.
     * setRefreshing(true) shows the spinner for that load.
     */
    @Override
    protected void onBindVu() {
        vu.setActivity(activity);
        pager.setObserver(new Pager.PagerObserver() {
            @Override
            public void onReload(int page, int pageSize) {
                loadData(page, pageSize, true);
            }

            @Override
            public void onLoadNext(int page, int pageSize) {
                loadData(page, pageSize, false);
            }
        });
        vu.setOnRefreshListener(this);
        pager.start();
        vu.setRefreshing(true);

        vu.setLoadNextPageEvent(new LoadNextPageEvent() {
            @Override
            public void loadNextPage() {
                pager.next();
            }
        });
    }

    @Override
    public String getPageName() {
        return TAG;
    }

    @Override
    protected Class<BillView> getVuClass() {
        return BillView.class;
    }

    /**
     * A reload clears the list before appending, so the new first page replaces old rows, while a
     * next-page load only appends. An empty or null result leaves the current rows untouched. The
     * spinner is stopped on both success and failure.
     */
    private void loadData(int page, int pageSize, final boolean isRefresh) {
        NeolionServiceSupport.getInstance().getOrderAction().orders(page, pageSize, new WrapperCallback<List<Order>>() {
            @Override
            public void onSuccess(List<Order> orders, Response response) {
                pager.checkData(orders);
                if (orders != null && orders.size() > 0) {
                    if (isRefresh) {
                        vu.clear();
                    }
                    vu.append(orders);
                }
                vu.setRefreshing(false);
            }

            @Override
            public void onFailed(RetrofitError error, String message) {
                vu.setRefreshing(false);
                SMLogger.e(TAG, "error", error);
            }
        });
    }

    @Override
    public void onRefresh() {
        pager.start();
    }
}
