/*
 * Shows one post and its comments, loaded page by page. On first load the post is fetched, and
 * once it arrives page 1 of the comments. Scrolling to the last item fetches the next page.
 * Pull-to-refresh reloads the comments from page 1, or the post if none is held yet. okFlag lets
 * the spinner stop only once both kinds of request have completed. nowIndex drops page answers
 * that a refresh has made stale. Taps open AddCommentFragment, and a REFRESH result reloads.
 */
package com.solbevik.mooc.ui.main.discuss;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.solbevik.mooc.LayoutRecycleUtil;
import com.solbevik.mooc.R;
import com.solbevik.mooc.support.bean.discuss.Comment;
import com.solbevik.mooc.support.bean.discuss.Post;
import com.solbevik.mooc.support.network.service.NeolionServiceSupport;
import com.solbevik.mooc.support.network.service.WrapperCallback;
import com.solbevik.mooc.support.util.SMLogger;
import com.solbevik.mooc.support.util.Util;
import com.solbevik.mooc.ui.main.ActivityBridge;
import com.solbevik.mooc.ui.main.discuss.adapter.PostDetailAdapter;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class PostDetailFragment extends Fragment {

private static final String TAG = "PostDetailFragment";

    protected Post post ;

    public static final String POSTID = "POSTID";
    long postId;

    protected View wholeView;

    @InjectView(R.id.post_detail)
    protected RecyclerView mRecyclerView;

    @InjectView(R.id.swipe_refresh_layout)
    protected SwipeRefreshLayout mSwipeRefreshLayout;

    @InjectView(R.id.replay_v)
    protected View mReplayBtn;
    LinearLayoutManager mLayoutManager;

    PostDetailAdapter adapter;

    protected  List<Comment> commentList = new ArrayList<Comment>();

    /**
     * TAG is the destination key for ActivityBridge, and onCreate reads the id back from the
     * arguments under POSTID.
     */
    public static void startPostDetail(Context contex, long postId){
        Bundle data = new Bundle();
        data.putLong(POSTID, postId);
        ActivityBridge.start(contex, TAG, data);
    }

    public PostDetailFragment(){
    }

    /**
     * One listener serves the reply button and every comment row. A row carries its Comment as its
     * tag, and tapping the row replies to that comment.
     */
    protected View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.replay_v://回复
                    clickReplay();
                    break;

                case R.id.post_item_view://点击回复某人
                    if(v.getTag() !=null && v.getTag() instanceof Comment){
                        clickComment((Comment) v.getTag());
                    }
                    break;
            }
        }
    };

    public void clickComment(Comment comment) {
        AddCommentFragment.startAddComment(getActivity(),this,0,postId,comment);
    }

    public void clickReplay() {
        AddCommentFragment.startAddComment(getActivity(),this,0,postId,null);
    }

    protected SwipeRefreshLayout.OnRefreshListener onRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            callRefresh();
        }
    };

    /**
     * nowIndex is the next comment page to request, starting at 1. hasMore turns false after an
     * empty or null page, which stops scroll loading until a later page has comments.
     */
    int nowIndex = 1;
    boolean hasMore = true;
    protected RecyclerView.OnScrollListener onScrolled = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            int visibleItemCount = mLayoutManager.getChildCount();
            int totalItemCount = mLayoutManager.getItemCount();
            int pastVisiblesItems = mLayoutManager.findFirstVisibleItemPosition();
            if (hasMore && !mSwipeRefreshLayout.isRefreshing()) {
                // Fires when the last item is visible. For example, 5 visible items starting at
                // position 15 of 20 gives 20 >= 20. The isRefreshing check stops repeated scroll
                // events from starting a second load while one is running, since callComments
                // turns refreshing on.
                if(visibleItemCount + pastVisiblesItems >= totalItemCount) {
                    callNext();
                }
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needs arguments carrying POSTID; a missing key reads as 0.
        postId = getArguments().getLong(POSTID);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        wholeView = inflater.inflate(R.layout.fragment_post_detail,null);
        return wholeView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.inject(this,view);
        Util.setRefreshColorSchemeResources(mSwipeRefreshLayout);
        mLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setAdapter(adapter = new PostDetailAdapter(onClickListener));
        if(mReplayBtn != null){
            mReplayBtn.setOnClickListener(onClickListener);
        }
        mSwipeRefreshLayout.setOnRefreshListener(onRefreshListener);
        // The first load starts before the scroll listener is attached.
        callRefresh();
        mRecyclerView.setOnScrollListener(onScrolled);
    }

    @Override
    public void onResume() {
        super.onResume();
        // onPageStart here and onPageEnd in onPause keep the analytics page time paired.
        MobclickAgent.onPageStart(TAG);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG);
    }

    /**
     * Bit 2 marks the post request complete and bit 1 the comments request (or that a failed post
     * request starts none). The spinner stops only at 3, when both are set.
     */
    int okFlag = 0;

    private void closeLoading() {
        if(okFlag == 3) {
            mSwipeRefreshLayout.setRefreshing(false);
        }
    }


    public void callRefresh(){
        // With no post held yet, including after a failed post request, the post is fetched.
        // Otherwise the post is kept and the comments are reloaded from page 1, replacing the
        // list.
        if(post == null){
            callPost();
        }else{
            nowIndex = 1;
            callComments(true);
        }
    }

    public void callPost(){
        // Clears the post bit and keeps the comments bit, so 3 becomes 1. callComments then clears
        // bit 1, and the spinner stops only when both completions have set their bits, returning
        // okFlag to 3.
        okFlag = okFlag & 1;
        mSwipeRefreshLayout.setRefreshing(true);
        //1. get post
        NeolionServiceSupport.getInstance().getDiscussAction().getPostById(String.valueOf(postId), new WrapperCallback<Post>() {

            @Override
            public void onSuccess(Post post, Response response) {
                onReceive(post);
                nowIndex = 1;
                callComments(true);
            }

            @Override
            public void onFailed(RetrofitError error, String failedMessage) {
                // No comments request follows, so their bit is set here for the spinner to stop.
                okFlag = okFlag | 1;
                if (getActivity() != null)
                    Toast.makeText(getActivity(), "获取帖子详情失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onComplete() {
                super.onComplete();
                okFlag = okFlag | 2;
                closeLoading();
            }
        });
    }

    public void callNext(){
        //2. get comments
        callComments(false);
    }

    public void callComments(final boolean clean){
        mSwipeRefreshLayout.setRefreshing(true);
        // The page number is captured so the answer can be checked against nowIndex. If a refresh
        // resets nowIndex to 1 while page 3 is in flight, page 3's answer is ignored.
        final int pageNo = nowIndex;
        // Clears only the comments bit. For a scroll load the post bit is already set, so
        // completion takes 2 to 3 and stops the spinner.
        okFlag = okFlag & 2;
        //2. get comments
        NeolionServiceSupport.getInstance().getDiscussAction().getPostComments(String.valueOf(postId),String.valueOf(pageNo), new WrapperCallback<List<Comment>>() {
            @Override
            public void onSuccess(List<Comment> comments, Response response) {
                //2. set comment list
                if(pageNo == nowIndex) {
                    // A refresh replaces the list with a new one, and a next-page load appends to
                    // it.
                    if (clean) {
                        commentList = new ArrayList<Comment>();
                    }
                    if(comments == null || comments.size() == 0) {
                        hasMore = false;
                    }else{
                        hasMore = true;
                    }
                    if (comments != null) {
                        SMLogger.e("retrofit","onsuccess" + comments.size());
                        commentList.addAll(comments);
                    }
                    onReceive();
                    // nowIndex advances only on an accepted answer. After a failure, the next
                    // scroll asks for the same page again.
                    nowIndex ++;
                }
            }

            @Override
            public void onFailed(RetrofitError error, String failedMessage) {
                if (getActivity() != null)
                    Toast.makeText(getActivity(), "获取回帖列表失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onComplete() {
                super.onComplete();
                okFlag = okFlag | 1;
                closeLoading();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // REFRESH (100020) as a result code reloads. With a post already held, this means the
        // comments from page 1.
        if (resultCode == REFRESH) {
            /* need refresh*/
            callRefresh();
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Stores the post so later refreshes skip refetching it, and redraws the whole list.
     */
    public void onReceive(Post post){
        this.post = post;
        adapter.setPost(post);
        adapter.notifyDataSetChanged();
    }

    /**
     * The current list object is handed over, so after a refresh the adapter gets the new list.
     */
    public void onReceive(){
        adapter.setComments(commentList);
        adapter.notifyDataSetChanged();
    }

    public static final int REFRESH  = 100020;

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The inflated view tree is passed to LayoutRecycleUtil once the view is gone.
        LayoutRecycleUtil.recycle(wholeView);
    }
}
