/*
 * Screen for writing a comment on a post, optionally as a reply to another comment, with attached
 * images. startAddComment packs the post id and the reply target into the arguments, and onCreate
 * reads them back. Each uploaded image goes into maps through onImageUpLoaded, and buildImages
 * redraws the thumbnail row from that map. Submitting sends the trimmed text, the reply comment id
 * and the uploaded urls. On success it sets a result and finishes the activity.
 */
package com.solbevik.mooc.ui.main.discuss;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.solbevik.mooc.NeolionApplication;
import com.solbevik.mooc.R;
import com.solbevik.mooc.support.bean.discuss.Comment;
import com.solbevik.mooc.support.network.service.NeolionServiceSupport;
import com.solbevik.mooc.support.network.service.WrapperCallback;
import com.solbevik.mooc.support.util.Util;
import com.solbevik.mooc.ui.custom.UpLoadFragment;
import com.solbevik.mooc.ui.main.ActivityBridge;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class AddCommentFragment extends UpLoadFragment {
	public static final String REPLY_COMMENT = "REPLY_COMMENT";
	public static final String POSTID = "POSTID";
	private static final String TAG = "AddCommentFragment";

	/**
	 * REPLY_COMMENT is stored only when replyAt is non-null, so a top-level comment reads back a
	 * null reply target in onCreate.
	 */
	public static void startAddComment(Context ctx, Fragment fragment, int requestCode, long postId, Comment replyAt){
		Bundle args = new Bundle();
		args.putLong(POSTID, postId);
		if(replyAt != null) {
			args.putSerializable(REPLY_COMMENT, replyAt);
		}
		ActivityBridge.fragmentStart(ctx, fragment, requestCode, TAG, args);
	}

	@InjectView(R.id.whole)
	View mWholeV;
	@InjectView(R.id.replay_at_tv)
	TextView mReplayToTv;
	@InjectView(R.id.comment_et)
	EditText mCommentContentEt;
	@InjectView(R.id.upload_vg)
	LinearLayout mHoriSv;
	@InjectView(R.id.show_photo)
	ImageView mShowPopImg;

	protected Comment replayAt = null; //回复谁的
	protected long postId; //哪个帖子
	/**
	 * Keys are local file paths and values are server urls. Thumbnails are rendered from the keys,
	 * and the values are what gets submitted.
	 */
	protected HashMap<String,String> maps = new HashMap<String, String>();
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		postId = getArguments().getLong(POSTID);
		replayAt = (Comment)getArguments().getSerializable(REPLY_COMMENT);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		return inflater.inflate(R.layout.add_comment_v, null);
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		ButterKnife.inject(this, view);
		// Sets the @nickname text only when the reply target has an author with a non-empty
		// nickname; the visibility chosen here is overridden right after.
		if(replayAt != null
				&& replayAt.getAuthor() != null
				&& !TextUtils.isEmpty(replayAt.getAuthor().nickname)) {
			mReplayToTv.setVisibility(View.VISIBLE);
			mReplayToTv.setText("@" + replayAt.getAuthor().nickname);
		} else {
			mReplayToTv.setVisibility(View.GONE);
		}
		mReplayToTv.setVisibility(View.GONE);//回复对象始终不显示
		buildImages();
		// Registering the photo button for a context menu lets the click listener open that menu
		// through showContextMenu.
		registerForContextMenu(mShowPopImg);
		mShowPopImg.setOnClickListener(onClickListener);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.add_comment, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:{
				getActivity().finish();
				break;
			}
			case R.id.submit_btn: {
				trySubmitComment();
				break;
			}
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(TAG);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TAG);
	}

	/**
	 * The text is trimmed, so whitespace-only input counts as empty and shows a toast without
	 * sending anything. commentid stays null for a top-level comment and holds the reply target's
	 * id otherwise.
	 */
	protected void trySubmitComment(){
		String content = mCommentContentEt.getText().toString().trim();
		if(TextUtils.isEmpty(content)){
			Toast.makeText(getActivity(),"请输入内容",Toast.LENGTH_LONG).show();
		}else {
			String commentid = null;
			if (null!=replayAt){
				commentid = String.valueOf(replayAt.getId());
			}
			NeolionServiceSupport.getInstance().getDiscussAction().addComment(
					String.valueOf(postId),
					content,
					commentid,null,maps.values(),
					new WrapperCallback<String>() {
						@Override
						public void onSuccess(String s, Response response) {
							// The callback can arrive after the fragment has left its activity;
							// the null check avoids calling setResult or finish on a missing
							// activity.
							if(getActivity() != null) {
								// This result code tells the caller that a comment was posted.
								getActivity().setResult(PostDetailFragment.REFRESH);
								getActivity().finish();
							}
						}

						@Override
						public void onFailed(RetrofitError error, String message) {
							if(getActivity() != null) {
								Toast.makeText(getActivity(), "提交回复失败", Toast.LENGTH_LONG).show();
							}
						}
					});

		}
	}

	/**
	 * One listener serves two kinds of view. The show_photo button opens its context menu. A
	 * show_pic thumbnail, whose id renderView sets, opens a preview popup. Clicking inside that
	 * popup removes the tag's key from maps and rebuilds the row.
	 */
	protected View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()){
				case R.id.show_photo :{
					v.showContextMenu();
					break;
				}
				case R.id.show_pic :{
					if(v.getTag() != null && v.getTag() instanceof String) {
						final String url = (String) v.getTag();
                        Util.showImagePop(getActivity(), mWholeV, url, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                maps.remove(url);
                                buildImages();
                            }
                        });
					}
					break;
				}
			}
		}
	};
	@Override
	public void onImageUpLoaded(String localPath, String nowUrl) {
		// Keying by local path means a second upload of the same file replaces its url instead of
		// adding a duplicate thumbnail.
		maps.put(localPath,nowUrl);
		buildImages();
	}

	/**
	 * Collects the current children, clears the row, then adds one view per map key, reusing old
	 * ImageViews by position. For example, with 2 old children and 3 keys, the first two are
	 * reused and a third is built. With 3 children and 1 key, two are dropped. HashMap order is
	 * not fixed, so a reused view may show a different image after a rebuild.
	 */
	public void buildImages(){
		ArrayList<ImageView> views = new ArrayList<>();
		for (int i = 0; i < mHoriSv.getChildCount(); i++) {
			View view = mHoriSv.getChildAt(i);
			views.add((ImageView) view);
		}
		mHoriSv.removeAllViews();
		int i = 0;
		for (String key : maps.keySet()) {
            ImageView view;
			if(i < views.size()) {
                view = views.get(i);
			} else {
                view = null;
			}
            mHoriSv.addView(renderView(view, key));
            i++;
		}
	}

    public ImageView renderView(ImageView view, String url) { //有已有的view就复用
        if(view != null) {
            Util.setImageWithoutAnimation(getActivity(), view, url, R.drawable.picture);
        } else {
            view = buildImageView();
            Util.setImageWithoutAnimation(getActivity(), view, url, R.drawable.picture);
        }
        // The show_pic id is what routes clicks on this view to the thumbnail branch of the shared
        // listener.
        view.setId(R.id.show_pic);
        view.setOnClickListener(onClickListener);
        return view;
    }

	public ImageView buildImageView() {
		ImageView imageView = new ImageView(getActivity());
		// The 63 by 49 dp thumbnail size is converted to pixels for the layout params.
		int width = NeolionApplication.getAppContext().dp2pixel(63);
		int height = NeolionApplication.getAppContext().dp2pixel(49);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
		imageView.setLayoutParams(params);
		return imageView;
	}
}
