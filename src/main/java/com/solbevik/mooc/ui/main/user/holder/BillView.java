/*
 * Builds the bill screen: a swipe-to-refresh list of orders backed by BillAdapter, with this
 * object acting as the list's scroll listener so it can ask for the next page. init must run first
 * to inflate the layout, then setActivity to set the title and wire the list and adapter. Every
 * other method uses fields those two calls set. The owner supplies the refresh and next-page
 * callbacks and pushes data through clear and append.
 */
package com.solbevik.mooc.ui.main.user.holder;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.solbevik.mooc.R;
import com.solbevik.mooc.support.bean.Order;
import com.solbevik.mooc.support.util.Util;
import com.solbevik.mooc.support.widget.LineItemDecoration;
import com.solbevik.mooc.ui.basic.Vu;
import com.solbevik.mooc.ui.event.LoadNextPageEvent;
import com.solbevik.mooc.ui.main.user.adapter.BillAdapter;

import java.util.List;

public class BillView extends RecyclerView.OnScrollListener implements Vu {
    private View view;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private LinearLayoutManager layoutManager;
    private BillAdapter adapter;
    private LoadNextPageEvent loadNextPageEvent;

    @Override
    public void init(LayoutInflater inflater, ViewGroup container) {
        view = inflater.inflate(R.layout.fragment_bill, null);
    }

    public void setActivity(AppCompatActivity activity) {
        activity.getSupportActionBar().setTitle(R.string.bill);
        recyclerView = (RecyclerView) view.findViewById(R.id.list_view);
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
        Util.setRefreshColorSchemeResources(swipeRefreshLayout);

        layoutManager = new LinearLayoutManager(activity); //创建线性布局
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new LineItemDecoration());
        recyclerView.setOnScrollListener(this);

        adapter = new BillAdapter(activity);
        recyclerView.setAdapter(adapter);
    }

    public void setRefreshing(boolean refreshing) {
        swipeRefreshLayout.setRefreshing(refreshing);
    }

    public void setOnRefreshListener(SwipeRefreshLayout.OnRefreshListener refreshListener) {
        swipeRefreshLayout.setOnRefreshListener(refreshListener);
    }

    @Override
    public View getView() {
        return view;
    }

    /**
     * The adapter is not notified here, so the emptied list is seen only after the next append or
     * another notify.
     */
    public void clear() {
        adapter.clear();
    }

    public void append(List<Order> orders) {
        adapter.insert(orders);
        // The whole-set notify redraws every row, not only the rows just added.
        adapter.notifyDataSetChanged();
    }

    public void setLoadNextPageEvent(LoadNextPageEvent loadNextPageEvent) {
        this.loadNextPageEvent = loadNextPageEvent;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        int visibleItemCount = layoutManager.getChildCount();
        int totalItemCount = layoutManager.getItemCount();
        int pastVisibleItems = layoutManager.findFirstVisibleItemPosition();

        // Fires when the last item is in view and no refresh is running. Example: with 10 items,
        // first visible position 3 and 7 attached rows, 3 + 7 >= 10 holds and a page is requested.
        // An empty list gives -1 + 0 >= 0, which is false. The check repeats on every scroll event
        // while the bottom stays in view, so the listener can be called several times before new
        // items arrive or refreshing starts.
        if (!swipeRefreshLayout.isRefreshing()
                && (visibleItemCount + pastVisibleItems) >= totalItemCount && loadNextPageEvent != null) {
            loadNextPageEvent.loadNextPage();
        }
    }

}
