/*
 * Runs a Cocos2d-x courseware scene and lays a video overlay with a pause menu, seek bar and time
 * label on top of it. onSetPath reads the launch arguments, resolves the first courseware URL and
 * the saved progress for the section, and hands both to CocosAndroidHelper before the engine
 * starts. onCreate keeps the lock screen off and adds the overlay. asyncPlayVideo builds the video
 * view and starts a one-second timer whose messages refresh the seek bar and time label through
 * the handler; asyncInvisiableVideo removes both again. endApp, refreshMenu and saveProgress fetch
 * the running activity through getContext() and post work to the UI thread via the async methods.
 */
package com.solbevik.mooc.support;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.solbevik.mooc.R;
import com.solbevik.mooc.support.bean.Course;
import com.solbevik.mooc.support.bean.Courseware;
import com.solbevik.mooc.support.userabove.UserAboveDataManager;
import com.solbevik.mooc.support.userabove.table.GameProgress;
import com.solbevik.mooc.support.util.SMLogger;
import com.solbevik.mooc.ui.main.course.course.CourseDownloadManager;
import com.umeng.analytics.MobclickAgent;

import java.util.Timer;
import java.util.TimerTask;

import org.cocos2dx.javascript.CocosAndroidHelper;
import org.cocos2dx.javascript.VideoView;
import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

public class AppActivity extends Cocos2dxActivity implements View.OnClickListener {
    public static final String TAG = "AppActivity";
    @InjectView(R.id.skip_btn)
    protected View mSkipBtn = null;
    @InjectView(R.id.play_btn)
    protected View mPlayBtn = null;
    @InjectView(R.id.pause_btn)
    protected View mPauseBtn = null;
    @InjectView(R.id.return_btn)
    protected View mReturnBtn = null;
    @InjectView(R.id.items_v)
    protected View mItemsView = null;
    @InjectView(R.id.video_progress)
    protected View mProgressView = null;
    @InjectView(R.id.seek_v)
    protected SeekBar mSkv = null;
    @InjectView(R.id.time_tv)
    protected TextView mTimeTv = null;
    protected VideoView mVideoView = null;
    protected RelativeLayout mVideoAllV = null;
    /**
     * True while the user drags the seek bar, so the timer updates do not move the bar under the
     * finger.
     */
    public boolean stopSet = false;
    /**
     * mTimer and mTimerTask are created together in tryTime and cancelled and nulled together in
     * asyncInvisiableVideo.
     */
    private Timer mTimer;
    private TimerTask mTimerTask;
    private PowerManager.WakeLock mWakeLock;
    private KeyguardManager.KeyguardLock mKeyguardLock;
    /**
     * Saved progress record for the section: loaded in onSetPath with "none" as the second
     * argument, and written by saveProgress.
     */
    GameProgress gameProgress;

    public static void start(Activity context, Course course,
                             long sectionId, Courseware courseware) {

        Intent intent = new Intent(context, AppActivity.class);

        bindArgs(intent, course, sectionId, courseware, null);
        context.startActivity(intent);

    }

    /**
     * readArgs must run first because it fills sectionId and courseware. The URL and saved
     * progress go to CocosAndroidHelper before super.onSetPath. If the first courseware URL cannot
     * be resolved, the error is logged, the screen ends and super is not called.
     */
    @Override
    public void onSetPath() {
        readArgs();
        gameProgress = UserAboveDataManager.getInstance().getGameProgressRecord(sectionId,"none");
        String url;
        try {
            // An empty URL list or a failed lookup throws here and ends in the catch block.
            final String path = courseware.getUrls().get(0);
            url = CourseDownloadManager.getInstance().getUrlPath(path);

        } catch (Exception e) {
            SMLogger.e(TAG, e.getMessage());
            // super.finish is needed, because this class overrides finish to do nothing.
            super.finish();
            return;
        }
        SMLogger.e(TAG, "set path :" + url);
        SMLogger.e(TAG, "set progress :" + gameProgress.getProgress());
        CocosAndroidHelper helper = new CocosAndroidHelper();
        helper.setPath(url, gameProgress.getProgress());
        super.onSetPath();
    }

    SeekBar.OnSeekBarChangeListener onSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {

        // Last reported position, kept so that the seek happens where the drag ended.
        int progress;

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress,
                                      boolean fromUser) {
            this.progress = progress;
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            SMLogger.e("seek", "onStartTrackingTouch:");
            stopSet = true;
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            stopSet = false;
            SMLogger.e("seek", "onStopTrackingTouch:" + progress);

            if (mVideoView != null) {
                // Integer math scales the bar to 0..100: with a max of 200 and progress 50, seekTo
                // gets 50 * 100 / 200 = 25.
                mVideoView.seekTo(progress * 100 / mSkv.getMax());

                hidenItems();
            }

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        SMLogger.e("omg", "onCreate");
        super.onCreate(savedInstanceState);
        forbiddenScrennlock();
        createView();
    }

    public void forbiddenScrennlock() {
        KeyguardManager km = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
        // The lock screen stays disabled until onDestroy re-enables it through this same lock.
        mKeyguardLock = km.newKeyguardLock("");
        mKeyguardLock.disableKeyguard();
    }

    public void createView() {
        mVideoAllV = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.cocos_view_frame, null);
        // Injection must come before the listener calls, or the fields are still null.
        ButterKnife.inject(this, mVideoAllV);
        mPlayBtn.setOnClickListener(this);
        mSkipBtn.setOnClickListener(this);
        mPauseBtn.setOnClickListener(this);
        mReturnBtn.setOnClickListener(this);
        mSkv.setOnSeekBarChangeListener(onSeekBarChangeListener);
        wholeFrame.addView(mVideoAllV);
        // The menu stays hidden until showPause opens it.
        mItemsView.setVisibility(View.GONE);
        mVideoAllV.bringToFront();
    }

    /**
     * The handler is created on the thread that builds the activity, so timer ticks from the Timer
     * thread update the views on that thread.
     */
    protected Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (!stopSet && mSkv != null && mTimeTv != null
                    & mVideoView != null) {
                mSkv.setProgress(mVideoView.getCurrentProgress());
                mTimeTv.setText(mVideoView.getTime());
            }
        }
    };

    /**
     * Repeated calls create at most one timer and one task, and a task is scheduled only when it
     * is new, so the ticks never stack. Ticks start at once and repeat every 1000 ms.
     */
    public void tryTime() {
        if (null == mTimer)
            mTimer = new Timer();
        if (null == mTimerTask) {
            mTimerTask = new TimerTask() {

                @Override
                public void run() {
                    handler.sendEmptyMessage(1);
                }
            };
            mTimer.schedule(mTimerTask, 0, 1000);
        }
    }

    public void continuePlay() {
        SMLogger.e("omg", "click pause");
        if (mVideoView != null) {
            mVideoView.continuePlay();
        }
        hidenItems();
    }

    public void showPause() {
        // An invisible pause button means the menu is already open or was hidden by
        // hidenItems("0"), so nothing happens.
        if (mPauseBtn == null || mPauseBtn.getVisibility() == View.INVISIBLE) {
            return;
        }
        // With a video, it pauses and offers progress, skip and return; without one, only return
        // is shown.
        if (mVideoView != null) {

            mVideoView.pause();
            mProgressView.setVisibility(View.VISIBLE);
            mSkipBtn.setVisibility(View.VISIBLE);
            mReturnBtn.setVisibility(View.VISIBLE);
            mProgressView.bringToFront();
        } else {
            mProgressView.setVisibility(View.INVISIBLE);
            mSkipBtn.setVisibility(View.GONE);
            mReturnBtn.setVisibility(View.VISIBLE);
        }

        mPauseBtn.setVisibility(View.INVISIBLE);
        mItemsView.setVisibility(View.VISIBLE);
        mItemsView.bringToFront();
    }

    /**
     * "0" hides the pause button, and any other value, null included, shows it.
     */
    public void refreshMenu(String returnVal) {
        hidenItems(returnVal);
    }

    public void returnBtnClick() {
        CocosAndroidHelper helper = new CocosAndroidHelper();
        // The scene is stopped first, then the video is released.
        helper.callStop();
        if (mVideoView != null) {
            mVideoView.releaseVideoView();
        }
    }

    @Override
    public void onClick(View view) {
        SMLogger.e("omg", "click ");
        switch (view.getId()) {
            // The video view gets this id in asyncPlayVideo, so a tap on the video opens the menu
            // like the pause button does.
            case R.id.video_view_id:
                SMLogger.e("omg", "click video_view_id");
                showPause();
                break;
            case R.id.pause_btn:
                SMLogger.e("omg", "click pause btn");
                showPause();
                break;
            case R.id.play_btn:
                continuePlay();
                break;
            case R.id.skip_btn:
                SMLogger.e("omg", "click skip");
                if (mVideoView != null) {
                    mVideoView.onVideoFinish();
                }
                break;
            case R.id.return_btn:
                returnBtnClick();
                break;

        }
    }


    public void hidenItems(String returnVal) {


        mProgressView.setVisibility(View.INVISIBLE);
        mItemsView.setVisibility(View.INVISIBLE);
        if ("0".equals(returnVal)) {
            mPauseBtn.setVisibility(View.INVISIBLE);
        } else {
            mPauseBtn.setVisibility(View.VISIBLE);
            mPauseBtn.bringToFront();
        }
    }

    public void hidenItems() {
        SMLogger.e("omg", "hidenItems ");
        mProgressView.setVisibility(View.INVISIBLE);
        mItemsView.setVisibility(View.INVISIBLE);
        mPauseBtn.setVisibility(View.VISIBLE);
        mPauseBtn.bringToFront();
    }

    public void asyncInvisiableVideo() {
        SMLogger.e("omg", "click asyncInvisiableVideo");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // Must only run after asyncPlayVideo has created the video, because mVideoView,
                // mTimerTask and mTimer are used without checks.
                mVideoView.clear();
                mVideoView.setVisibility(View.GONE);
                mProgressView.setVisibility(View.INVISIBLE);

                mVideoView.setOnClickListener(null);
                mVideoAllV.removeView(mVideoView);
                // Cleared so that the next asyncPlayVideo builds a new view.
                mVideoView = null;

                mTimerTask.cancel();
                mTimer.cancel();
                // A cancelled java.util.Timer cannot schedule again, so both are nulled and
                // tryTime makes fresh ones.
                mTimerTask = null;
                mTimer = null;
                AppActivity.this.hidenItems();

            }
        });
    }

    public void asyncPlayVideo(final String videoPath, final String callback) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A call made while a video exists is ignored.
                if (mVideoView == null) {
                    mVideoView = new VideoView(AppActivity.this);
                    try {
                        mVideoView.setId(R.id.video_view_id);
                        mTimeTv.setText("");
                        mVideoView.setVideo(videoPath);
                        mVideoView.setVisibility(View.VISIBLE);
                        ViewGroup.LayoutParams layoutParam = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
                        mVideoAllV.addView(mVideoView, layoutParam);
                        mVideoView.setZOrderMediaOverlay(true);
                        mVideoView.setOnClickListener(AppActivity.this);
                        mVideoView.callback = callback;
                        // Raised after the video is added, so the buttons stay above it and can be
                        // clicked.
                        mPauseBtn.bringToFront();
                        mItemsView.bringToFront();
                        tryTime();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        // Any setup failure runs the video's finish handling at once.
                        mVideoView.onVideoFinish();
                    }
                }
            }
        });

    }

    @Override
    public Cocos2dxGLSurfaceView onCreateView() {
        Cocos2dxGLSurfaceView glSurfaceView = new Cocos2dxGLSurfaceView(this);
        // request an 8-bit stencil buffer
        glSurfaceView.setEGLConfigChooser(5, 6, 5, 0, 16, 8);
        return glSurfaceView;
    }


    /**
     * Empty on purpose in effect: every finish() call on this activity does nothing; onSetPath
     * ends the screen through super.finish(). The scene ends through finishCocos() in setScore.
     */
    @Override
    public void finish() {
    }

    /**
     * The score is only logged; finishCocos is what ends the scene.
     */
    public void setScore(String val) {
        SMLogger.e("Retrofit", " score:" + val);
        CocosAndroidHelper helper = new CocosAndroidHelper();
        helper.finishCocos();

    }

    /**
     * Back never leaves the screen. It opens the pause menu, and does nothing while the menu is
     * already open.
     */
    public void onBackPressed() {
        SMLogger.e("omg", "activity onBackPressed ");
        showPause();
    }

    @Override
    protected void onResume() {

        // The wake lock is created once and is not reference counted, so the release in onPause
        // undoes any number of acquires. It keeps the screen on, dimmed, while the screen is in
        // front.
        if (mWakeLock == null) {
            PowerManager pm = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
            mWakeLock = pm.newWakeLock(
                    PowerManager.SCREEN_DIM_WAKE_LOCK
                            | PowerManager.ON_AFTER_RELEASE, "AppActivity");
            mWakeLock.setReferenceCounted(false);
        }

        mWakeLock.acquire();

        super.onResume();
        MobclickAgent.onResume(this);
        MobclickAgent.onPageStart(TAG);
    }


    @Override
    protected void onPause() {
        if (mWakeLock != null) {
            mWakeLock.release();
        }
        super.onPause();
        MobclickAgent.onPause(this);
        MobclickAgent.onPageEnd(TAG);

        // Playback is paused whenever the screen loses focus.
        if (mVideoView != null) {
            mVideoView.pause();
        }


    }


    /**
     * The lock screen disabled in onCreate is given back when the screen goes.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mKeyguardLock.reenableKeyguard();
    }

    public void close() {

    }

    /**
     * Only logs; nothing is closed.
     */
    public static void closeApp(String returnVal, String packID) {
        SMLogger.e("Retrofit", "call closeapp");

    }
    public static void endApp(String returnVal,String packID){
        // getContext is cast to this class. Only endApp checks the result for null before use.
        AppActivity instance = (AppActivity) getContext();
        SMLogger.e("Retrofit", " instance == null ?"+(instance==null));
        if(instance!=null){
            instance.asyncSetScore(returnVal);
        }
    }

    /**
     * View changes must run on the UI thread, so the work is posted through asyncRefreshMenu.
     */
    public static void refreshMenu(String returnVal, String packID) {
        SMLogger.e("Retrofit", "call refreshMenu");
        ((AppActivity) getContext()).asyncRefreshMenu(returnVal);
    }

    public void asyncRefreshMenu(final String returnVal) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                refreshMenu(returnVal);
            }
        });
    }

    public void asyncSaveProgress(final String returnVal) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                saveProgress(returnVal);
            }
        });
    }

    public void asyncSetScore(final String returnVal) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setScore(returnVal);
            }
        });
    }

    public void saveProgress(final String returnVal) {
        // If no record is loaded yet, one is fetched with returnVal as its second argument; it is
        // then set to returnVal and stored.
        if(gameProgress==null)
            gameProgress = UserAboveDataManager.getInstance().getGameProgressRecord(sectionId,returnVal);
        gameProgress.setProgress(returnVal);
        UserAboveDataManager.getInstance().updateGameProgress(gameProgress);
        SMLogger.e("Retrofit", "save :" + returnVal);
    }

    public static void saveProgress(String returnVal, String packID) {
        SMLogger.e("Retrofit", "call saveProgress");
        ((AppActivity) getContext()).asyncSaveProgress(returnVal);
    }
}
