/*
 * Loads the user's destination choices from the server and lets the user pick one. onCreate builds
 * the list, reads whether leaving is allowed, and starts a load. Each result is converted with
 * revert and handed to DestAdapter. A row's button tap arrives as a DestActiveEvent, which is
 * received only while the activity is resumed. The event opens a confirm dialog, then a setDest
 * request, and on success acitiveDest marks the row active, saves the choice, posts
 * DestJobSelectEvent and closes. When the activity is started with CAN_CLOSE false, back and up
 * are refused with a toast.
 */
package com.solbevik.mooc.ui.main.dest;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.solbevik.mooc.Config;
import com.solbevik.mooc.R;
import com.solbevik.mooc.support.network.service.NeolionServiceSupport;
import com.solbevik.mooc.support.network.service.WrapperCallback;
import com.solbevik.mooc.support.util.Util;
import com.solbevik.mooc.ui.main.dest.data.DestData;
import com.solbevik.mooc.ui.main.dest.data.DestJobData;
import com.solbevik.mooc.ui.main.dest.event.DestActiveEvent;
import com.solbevik.mooc.ui.main.dest.event.DestJobSelectEvent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class DestsActivity extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Intent extra read in initView. If it is absent, closing is allowed, so only
     * startNoCloseUtilSelect blocks back and up.
     */
    public static final String CAN_CLOSE = "DestsActivity.CAN_CLOSE";

    @InjectView(R.id.swipe_refresh_layout)
    SwipeRefreshLayout swipeRefreshLayout;

    private LinearLayoutManager mLayoutManager;

    @InjectView(R.id.recycle_view)
    RecyclerView recyclerView;

    private DestAdapter destAdapter;

    /**
     * Blocks back and up while false; the flag is set from the extra and turned back on by
     * acitiveDest.
     */
    private boolean canClose = true;

    public static void start(Activity activity) {
        Intent intent = new Intent(activity, DestsActivity.class);
        activity.startActivity(intent);
    }

    public static void startNoCloseUtilSelect(Activity activity){
        Intent intent = new Intent(activity, DestsActivity.class);
        intent.putExtra(CAN_CLOSE, false);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // buildView must run before callData, because callData uses swipeRefreshLayout, which is
        // bound here.
        buildView();
        initView();
        callData();
    }

    public void buildView() {
        setContentView(R.layout.dest_list);
        ButterKnife.inject(this);
        Util.setRefreshColorSchemeResources(swipeRefreshLayout);
        mLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        swipeRefreshLayout
                .setOnRefreshListener(this);
        recyclerView.setLayoutManager(mLayoutManager);
    }

    public void initView() {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.dest);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        canClose = getIntent().getBooleanExtra(CAN_CLOSE, true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Up closes the screen only when closing is allowed; otherwise a toast asks the
                // user to pick a destination. The super call below runs in both cases.
                if (canClose) {
                    finish();
                }else{
                    Util.startToast(getString(R.string.please_select_one_dest));
                }
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed(){
        // The same rule as the up button applies to back.
        if (canClose){
            super.onBackPressed();
        }else{
            Util.startToast(getString(R.string.please_select_one_dest));
        }
    }

    public void callData() {
        // The spinner started here is stopped in onComplete; it is also what a pull-to-refresh
        // shows.
        swipeRefreshLayout.setRefreshing(true);
        NeolionServiceSupport.getInstance().getCourseAction().getDests(new WrapperCallback<List<DestJobData>>() {
            @Override
            public void onSuccess(List<DestJobData> destJobDatas, Response response) {
                renderView(formatData(destJobDatas));
            }

            @Override
            public void onFailed(RetrofitError error, String message) {
                // On failure only a toast is shown, and the rows already on screen stay as they
                // were.
                Util.startToast(R.string.data_error_msg);
            }

            @Override
            public void onComplete() {
                super.onComplete();
                swipeRefreshLayout.setRefreshing(false);
            }
        });
    }

    /**
     * Produces one DestData per server entry, in the same order; an empty input gives an empty
     * list.
     */
    public List<DestData> formatData(List<DestJobData> destJobDatas) {
        List<DestData> datas = new ArrayList<>();
        for (DestJobData data : destJobDatas) {
            datas.add(data.revert());
        }
        return datas;
    }

    public void renderView(List<DestData> datas) {
        // The first result creates and attaches the adapter. Later refreshes reuse it, replace its
        // list and redraw every row.
        if (destAdapter == null) {
            destAdapter = new DestAdapter();
            destAdapter.setDatas(datas);
            recyclerView.setAdapter(destAdapter);
        } else {
            destAdapter.setDatas(datas);
            destAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Runs only after the server accepted the choice. If the id is not in the current list, the
     * adapter returns null: nothing is saved, but a DestJobSelectEvent carrying null is still
     * posted before the screen closes.
     */
    public void acitiveDest(long id) {
        canClose = true;
        DestJobData settedDestJob = destAdapter.acitivite(id);
        if (settedDestJob != null){
            Config.getInstance().setDestJob(settedDestJob);
        }
        EventBus.getDefault().post(new DestJobSelectEvent(settedDestJob));
        finish();
    }

    public void tryAcitiveDest(final DestJobData data) {
        // The message and confirm label depend on isAdded: set wording for a destination already
        // added, add wording otherwise. Only the confirm choice has a listener here.
        Util.dialogBuilder(this, getString(R.string.dest_confirm_title), data.isAdded() ? getString(R.string.set_dest_confirm_msg,data.getName()) : getString(R.string.add_dest_confirm_msg,data.getName()) , getString(R.string.cancel), data.isAdded() ? getString(R.string.set_dest_sure) : getString(R.string.add_dest_sure), null, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The server call happens only after confirmation. Local state changes only on
                // success, so a failed request leaves the list and the saved destination
                // unchanged.
                NeolionServiceSupport.getInstance().getCourseAction().setDest(data.getId(), new WrapperCallback<String>() {
                    @Override
                    public void onSuccess(String s, Response response) {
                        acitiveDest(data.getId());
                    }

                    @Override
                    public void onFailed(RetrofitError error, String message) {
                        Util.startToast(R.string.data_error_msg);
                    }
                });
            }
        });
    }

    @Override
    public void onRefresh() {
        callData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with unregister in onPause, so row taps reach onEvent only while this screen is
        // in the foreground.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
    }

    /**
     * EventBus delivers each posted DestActiveEvent here through this method's onEvent name.
     */
    public void onEvent(DestActiveEvent event) {
        tryAcitiveDest(event.getData());
    }
}
