/*
 * Plays one video full screen on a SurfaceView and lets the user pause, seek and switch between a
 * fitted and a stretched picture, then saves learning progress when playback ends. onCreate reads
 * the intent extras, sets the layout, binds the views and wires the listeners. Creation of the
 * surface triggers playVideo, which obtains a player and prepares it asynchronously; onPrepared
 * then starts playback and a 300 ms timer. Each timer tick posts to a main-looper Handler that
 * refreshes the time label and seek bar and shows or hides the controls based on lastWakeUptime.
 * Back press and onStop release the player, after which the timer task cancels itself.
 */
package com.solbevik.mooc.ui.main.level.media;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.nineoldandroids.view.ViewHelper;
import com.solbevik.mooc.R;
import com.solbevik.mooc.support.bean.Course;
import com.solbevik.mooc.support.bean.Courseware;
import com.solbevik.mooc.support.network.service.WrapperCallback;
import com.solbevik.mooc.support.util.SMLogger;
import com.solbevik.mooc.ui.main.level.LearningBaseActivity;
import com.umeng.analytics.MobclickAgent;

import io.vov.vitamio.LibsChecker;

import java.util.Timer;
import java.util.TimerTask;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class MediaPlayerActivity extends LearningBaseActivity implements SurfaceHolder.Callback, SupportMediaPlayer.WrapperOnCompletionListener, SupportMediaPlayer.WrapperOnPreparedListener, SupportMediaPlayer.WrapperToastListener {
    public static final String SRC_TYPE = "srctype";
    public static final String SRC_ID = "srcid";
    public static final long AUTO_SCREEN_DURATION = 10000;
    //播放界面部分
    public static final int MEDIA_CLOSE_AT_FINISH = 1;
    /**
     * Evaluates to 16 (1 shifted left four bits). Only MEDIA_CLOSE_AT_FINISH is passed to
     * setResult in this class.
     */
    public static final int MEDIA_CLOSE_RESULT = MEDIA_CLOSE_AT_FINISH << 4;
    private static final String TAG = "MediaPlayerActivity";
    public static final String PATH = "path";
    public static final String TITLE = "title";
    /**
     * Read in prepareParam with a default of false, which overrides the field's initial value of
     * true when the extra is absent.
     */
    public static final String IS_PUBLIC = "ispublic";

    /**
     * Puts only PATH and TITLE itself and leaves the course, section and courseware to bindArgs.
     * Without the other extras, prepareParam falls back to false, null and -1.
     */
    public static void startMediaPlayer(Context context, Course course, long sectionId, Courseware videoSrc, String mediaPlayUrl, String title) {
        Intent i = new Intent(context, MediaPlayerActivity.class);
        i.putExtra(PATH, mediaPlayUrl);
        i.putExtra(TITLE, title);
        //绑定参数
        bindArgs(i, course, sectionId, videoSrc, null);
        context.startActivity(i);
    }

    /**
     * Covers the playing area; its touch listener toggles the controls.
     */
    @InjectView(R.id.centerLayoutMedia)
    protected View backView = null;

    @InjectView(R.id.surface)
    protected SurfaceView mPreview = null;//用于显示播放界面的view

    @InjectView(R.id.relativeLayoutDown)
    protected RelativeLayout mRelativeLayoutDown = null;

    @InjectView(R.id.LayoutUp)
    protected RelativeLayout mRelativeLayoutUp = null;

    @InjectView(R.id.seekBarPlaying)
    protected SeekBar mCacheBar = null;

    @InjectView(R.id.textViewTime)
    protected TextView mTextViewTime = null;

    @InjectView(R.id.textViewTitle)
    protected TextView mTextViewTitle = null;

    @InjectView(R.id.imageViewPlay)
    protected ImageView mImageViewPlay = null;

    @InjectView(R.id.imageViewPlay_wrap)
    protected View mImageViewPlayWrapper = null;

    @InjectView(R.id.imageViewPlaySmall)
    protected ImageView mImageViewPlaySmall = null;

    @InjectView(R.id.imageViewSize)
    protected ImageView mImageViewSize = null;

    @InjectView(R.id.radioGroupSize)
    protected RadioGroup mRadioGroupSize = null;

    @InjectView(R.id.radioButtonFit)
    protected RadioButton mRadioButtonSizeFit = null;

    @InjectView(R.id.radioButtonFull)
    protected RadioButton mRadioButtonSizeFull = null;

    /**
     * Passed to setDataSource in playVideo. It is null if the PATH extra was missing, because
     * getStringExtra returns null in that case.
     */
    private String path = "";

    private String title = "";

    private SurfaceHolder holder = null;

    private boolean isPublic = true;

    private String srcType;

    private Integer srcId;

    /**
     * Placeholder shown until onPrepared formats the real duration into it.
     */
    private String wholeMediaTime = "??:??";

    /**
     * False until onPrepared runs. It keeps the loading spin going and blocks resizing on
     * configuration changes before video dimensions are known.
     */
    private boolean prepared = false;

    /**
     * Time of the last user interaction. Ticks hide the controls once 4 s have passed since then;
     * null freezes the current visibility.
     */
    private Long lastWakeUptime;

    /**
     * Together with savingLearned, this field makes saveCoursewareProgress send at most one
     * request at a time and skip sending once a save has completed.
     */
    private boolean savedLearned = false;

    protected boolean savingLearned = false;

    /**
     * While true, timer ticks leave the primary progress alone so the thumb does not jump away
     * from the user's finger.
     */
    private boolean isDraging = false;

    private boolean finishAtSuc = false;

    private MediaQuality mMediaQuality = MediaQuality.MediaQualityLow;

    private MediaSize mMediaSize = MediaSize.MediaSizeFit;

    private static final long HIDECOMPMENTSTIME = 4 * 1000;

    private long mStartWatchTime;

    /**
     * Bound to the main looper so the view updates run on the UI thread even though the Timer
     * thread sends the messages. Exceptions are swallowed, so a tick that arrives after release,
     * when mMediaPlayer is null, does nothing instead of crashing.
     */
    private Handler mHander = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            try {
                freshMediaPlayingTime();
                autoShowCompemnts();
            } catch (Exception e) {
            }
        }
    };

    /**
     * Example: if the last wake-up was at 10000 ms, a tick at 13700 keeps the controls shown and a
     * tick at 14000 hides them. When lastWakeUptime is null, nothing changes.
     */
    private void autoShowCompemnts() {
        long now = System.currentTimeMillis();
        if (this.lastWakeUptime != null) {
            if (now >= this.lastWakeUptime + HIDECOMPMENTSTIME) {
                hideCompments();
            } else {
                showCompments();
            }
        }
    }

    private void delayHide() {
        this.lastWakeUptime = System.currentTimeMillis();
    }

    /**
     * Used while the seek bar is being dragged; delayHide in onStopTrackingTouch turns auto
     * show/hide back on.
     */
    private void forbiddenAutoShowHide() {
        this.lastWakeUptime = null;
    }

    /**
     * Progress is a percentage of the duration. Example: a position of 30000 ms in a 120000 ms
     * video gives 25. The secondary (buffered) bar is the current progress plus the player's
     * buffer progress.
     */
    private void freshMediaPlayingTime() {
        long readingLong = getCurrentRightTime();

        mTextViewTime.setText(getResources().getString(R.string.mediaTimeWithTimeAround, longToTime(readingLong), wholeMediaTime));

        if (!isDraging) {
            mCacheBar.setProgress((int) (readingLong * 100.0 / mMediaPlayer.getDurationProxy()));
        }

        mCacheBar.setSecondaryProgress(mCacheBar.getProgress() + mMediaPlayer.getBufferProgress());
    }

    /**
     * Replaced by a fresh Timer when the task finds no player, because a cancelled java.util.Timer
     * cannot schedule again.
     */
    private Timer mTimer = new Timer();

    private void configWindow() {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * Must run before initCompments, which shows the title, and before the surface callback,
     * because playVideo reads path.
     */
    private void prepareParam() {
        path = getIntent().getStringExtra(PATH);
        title = getIntent().getStringExtra(TITLE);
        // 读入参数
        readArgs();
        // 是否公开数据
        isPublic = getIntent().getBooleanExtra(IS_PUBLIC, false);
        srcType = getIntent().getStringExtra(MediaPlayerActivity.SRC_TYPE);
        srcId = getIntent().getIntExtra(MediaPlayerActivity.SRC_ID, -1);
    }

    /**
     * supportRequestWindowFeature has to come before setContentView, because window features
     * cannot be requested once content is added. ButterKnife.inject needs the inflated layout, and
     * initCompments needs the injected views.
     */
    @Override
    public void onCreate(Bundle icicle) {
        LibsChecker.checkVitamioLibs(this);

        //保持屏幕不灭
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        //无标题
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);

        super.onCreate(icicle);

        prepareParam();

        configWindow();

        //设置内容视图
        setContentView(R.layout.mediaplayer);

        ButterKnife.inject(this);

        // 初始化各个部件的数据
        initCompments();
    }


    /**
     * Null until playVideo succeeds and again after releaseMediaPlayer, which is why several
     * methods check it first.
     */
    private SupportMediaPlayer.WrapperMediaPlayer mMediaPlayer;

    private void showLoading() {
        mImageViewPlay.setImageResource(R.drawable.suspended_big_dengdai);
        mImageViewPlaySmall.setImageResource(R.drawable.suspended_big_dengdai);
        continueLoading();
    }

    // 未准备好时让播放按钮旋转，表示正在加载
    private void continueLoading() {
        if (!prepared) {
            try {
                // Spins the big play icon around its own centre, one full turn every 2 s, with no
                // end. Failures are ignored because the animation is only decorative.
                RotateAnimation animation = new RotateAnimation(0.0f, 360.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                animation.setDuration(2000);
                animation.setRepeatCount(Animation.INFINITE);
                mImageViewPlay.setAnimation(animation);
                animation.start();
            } catch (Exception e) {
            }
        }
    }

    private void stopLoading() {
        if (mImageViewPlay != null) {
            mImageViewPlay.setImageResource(R.drawable.suspended_big_open);
            mImageViewPlaySmall.setImageResource(R.drawable.suspended_big_open);
            if (mImageViewPlay.getAnimation() != null) {
                mImageViewPlay.getAnimation().cancel();
            }
            // Resets the rotation so the icon is not left tilted at whatever angle the cancelled
            // animation reached.
            ViewHelper.setRotation(mImageViewPlay, 0);
        }
    }

    public void initCompments() {
        // 显示等待
        prepared = false;

        showLoading();

        //设置viewholder
        holder = mPreview.getHolder();
        mPreview.getHolder().setFormat(PixelFormat.RGBA_8888);
        // Playback starts only through this callback: surfaceCreated calls playVideo, so the
        // player gets a surface that already exists.
        holder.addCallback(this);

        //播放进度拖动
        mCacheBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                forbiddenAutoShowHide();
                isDraging = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                isDraging = false;
                try {
                    //无论start，还是stop都可以进行seekTo来改变现在播放位置
                    mMediaPlayer.seekTo((long) (mCacheBar.getProgress() * mMediaPlayer.getDurationProxy() / 100.0));
                } catch (Exception e) {
                    SMLogger.e(TAG, e.getMessage(), e);
                }
                delayHide();
            }
        });

        //设置一下主视图的监听器
        View.OnTouchListener onTouchListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Only ACTION_DOWN toggles the controls. Returning true consumes the whole gesture
                // so later events of the same touch stay with this view.
                if (motionEvent != null && motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    delayHide();
                    showOrHideCompments();
                }
                return true;
            }
        };

        backView.setOnTouchListener(onTouchListener);

        //设置切换播放界面大小的监听器
        View.OnClickListener sizeClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                delayHide();
                switch (view.getId()) {
                    case R.id.radioButtonFull:
                        setMediaSize(MediaSize.MediaSizeFull);
                        break;
                    case R.id.radioButtonFit:
                        setMediaSize(MediaSize.MediaSizeFit);
                        break;
                }
            }
        };
        mRadioButtonSizeFit.setOnClickListener(sizeClickListener);
        mRadioButtonSizeFull.setOnClickListener(sizeClickListener);
        //点击切换播放大小按钮时需要考虑是否要不显示
        mImageViewSize.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                delayHide();
                if (mRadioGroupSize.isShown()) {
                    mRadioGroupSize.setVisibility(View.GONE);
                } else {
                    mRadioGroupSize.setVisibility(View.VISIBLE);
                    showCompments();
                }
            }

            private void showCompments() {
                mImageViewPlay.setVisibility(View.VISIBLE);
                mRelativeLayoutUp.setVisibility(View.VISIBLE);
                mCacheBar.setVisibility(View.VISIBLE);
                mRelativeLayoutDown.setVisibility(View.VISIBLE);
                mImageViewSize.setVisibility(View.VISIBLE);
            }

            private void hideCompments() {
                if (lastWakeUptime != null) {
                    lastWakeUptime = System.currentTimeMillis() - HIDECOMPMENTSTIME;
                }
                mImageViewPlay.setVisibility(View.GONE);
                mRelativeLayoutUp.setVisibility(View.GONE);
                mCacheBar.setVisibility(View.GONE);
                mRelativeLayoutDown.setVisibility(View.GONE);
                mImageViewSize.setVisibility(View.GONE);
                mRadioGroupSize.setVisibility(View.GONE);
            }

            public void onCompletion(SupportMediaPlayer.WrapperMediaPlayer mp) {
                setResult(MEDIA_CLOSE_AT_FINISH);
                mImageViewPlay.setImageResource(R.drawable.suspended_big_open);
                mImageViewPlaySmall.setImageResource(R.drawable.suspended_big_open);
                mCacheBar.setProgress(mCacheBar.getMax());
                saveCoursewareProgress(true);
            }

            public void surfaceChanged(SurfaceHolder surfaceholder, int format, int width, int height) {
            }

            public void surfaceDestroyed(SurfaceHolder surfaceholder) {
            }
        });
        mTextViewTitle.setMovementMethod(new ScrollingMovementMethod());//标题的字太多，滚动显示
        // An empty or null title falls back to a fixed string resource.
        if (TextUtils.isEmpty(title)) {
            mTextViewTitle.setText(R.string.mediaNoTitle);
        } else {
            mTextViewTitle.setText(title);
        }
    }

    /**
     * Back-dates the wake-up time so that the next ticks, which compare against 4 s, keep the
     * controls hidden instead of showing them again. A null time is left null.
     */
    private void hideCompments() {
        if (this.lastWakeUptime != null) {
            this.lastWakeUptime = System.currentTimeMillis() - HIDECOMPMENTSTIME;
        }
        mImageViewPlay.setVisibility(View.GONE);
        mRelativeLayoutUp.setVisibility(View.GONE);
        mCacheBar.setVisibility(View.GONE);
        mRelativeLayoutDown.setVisibility(View.GONE);
        mImageViewSize.setVisibility(View.GONE);
        mRadioGroupSize.setVisibility(View.GONE);
    }

    /**
     * mRadioGroupSize is not made visible here; it only appears through the size button.
     */
    private void showCompments() {
        mImageViewPlay.setVisibility(View.VISIBLE);
        mRelativeLayoutUp.setVisibility(View.VISIBLE);
        mCacheBar.setVisibility(View.VISIBLE);
        mRelativeLayoutDown.setVisibility(View.VISIBLE);
        mImageViewSize.setVisibility(View.VISIBLE);
    }

    //-----------------------SurfaceHolder.Callback start-------------------
    @Override
    public void surfaceChanged(SurfaceHolder surfaceholder, int format, int width, int height) {
    }

    /**
     * Runs each time the surface is created and builds and prepares a new player every time.
     */
    @Override
    public void surfaceCreated(SurfaceHolder surfaceholder) {
        playVideo();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceholder) {
    }
    //-----------------------SurfaceHolder.Callback end-------------------

    private void playVideo() {
        Exception exception = null;

        try {
            mMediaPlayer = SupportMediaPlayer.getMediaPlayer(this);
        } catch (Exception e) {
            try {
                mMediaPlayer = SupportMediaPlayer.getOriginMediaPlayer();
            } catch (Exception e2) {
                SMLogger.e(TAG, "error: " + e2.getMessage(), e2);
                return;
            }
        }

        try {
            // A null player means neither source supports playback; the dialog's button closes the
            // activity.
            if (mMediaPlayer == null) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(R.string.media_support_error);
                builder.setTitle(R.string.alert);
                builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        MediaPlayerActivity.this.finish();
                    }
                });

                builder.create().show();
                return;
            }

            mMediaPlayer.setDataSource(path);
            mMediaPlayer.setBufferSize(1024 * 1024 * 1024);
            mMediaPlayer.setDisplay(holder);
            setMediaQualityImieditly(mMediaQuality);
            mMediaPlayer.setOnPreparedListener(MediaPlayerActivity.this);
            mMediaPlayer.registerInfoErrorListener(MediaPlayerActivity.this);
            // Returns at once; the result arrives in onPrepared, which starts playback.
            mMediaPlayer.prepareAsync();
            // Makes the hardware volume keys adjust media volume while this activity is in front.
            setVolumeControlStream(AudioManager.STREAM_MUSIC);
            return;
        } catch (Exception e) {
            exception = e;
        }
        // Reached only when configuring the player threw; the success path returns above.
        SMLogger.e(TAG, "error: " + exception.getMessage(), exception);
    }

    /**
     * Runs once preparation finishes. The play button listeners are attached only now, so taps
     * before this do nothing.
     */
    @Override
    public void onPrepared(SupportMediaPlayer.WrapperMediaPlayer mp) {
        // 开始播放预备
        prepared = true;

        wholeMediaTime = longToTime(mMediaPlayer.getDurationProxy());
        mTextViewTime.setText(getResources().getString(R.string.mediaTimeWithTimeAround, longToTime(0), wholeMediaTime));

        View.OnClickListener playOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                delayHide();
                if (mMediaPlayer.isPlaying()) {
                    stop();
                } else {
                    start();
                }
            }
        };

        mImageViewPlay.setOnClickListener(playOnClickListener);
        mImageViewPlaySmall.setOnClickListener(playOnClickListener);
        // Resizing needs the video's width and height, which the player knows only after
        // preparation.
        setMediaSize(mMediaSize);
        stopLoading();
        startVideoPlayback();
        // The completion listener is registered after start has been called.
        mMediaPlayer.setOnCompletionListener(MediaPlayerActivity.this);
    }

    @Override
    public void onBackPressed() {
        // Releasing first makes mMediaPlayer null, so the timer task stops itself at its next
        // tick.
        releaseMediaPlayer();

        finish();
    }

    private void startVideoPlayback() {
        if (mImageViewPlay != null) {
            mTextViewTitle.setSelected(true);
            startTimer();//开启时间取动
            start();
            delayHide();
        }
    }

    /**
     * First tick runs immediately, then every 300 ms. Each tick either posts an update or, once
     * the player is gone, shuts the timer down.
     */
    private void startTimer() {
        mTimer.schedule(new TimerTask() {
            public void run() {
                if (mMediaPlayer != null) {
                    mHander.sendEmptyMessage(1);
                } else {
                    mTimer.cancel();
                    mTimer.purge();
                    mTimer = new Timer();
                }
            }
        }, 0, 300);
    }

    public long getCurrentRightTime() {
        return mMediaPlayer.getCurrentPositionProxy();
    }

    /**
     * Hours appear only when non-zero and are not padded. Example: 3725000 ms gives 3725 s, so
     * "1:02:05"; 65000 ms gives "01:05".
     */
    public String longToTime(long millis) {
        StringBuilder builder = new StringBuilder();

        long allSec = millis / 1000;
        if (allSec / 3600 != 0) {
            builder.append(allSec / 3600);
            builder.append(":");
        }
        builder.append(fillToTwo((allSec / 60) % 60));
        builder.append(":");
        builder.append(fillToTwo(allSec % 60));

        return builder.toString();
    }

    public String fillToTwo(long time) {
        return fillToTwo(String.valueOf(time));
    }

    /**
     * Null becomes "00" and a single character gets one leading zero. Longer strings are returned
     * unchanged.
     */
    public String fillToTwo(String time) {
        if (time == null) {
            time = "00";
        } else if (time.length() < 2) {
            time = "0" + time;
        }
        return time;
    }

    private void setMediaQualityImieditly(MediaQuality quality) {
        switch (quality) {
            case MediaQualityLow:
                break;

            default:
                break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Reapplies the stored size against the new display metrics, for example after rotation,
        // but only once the player is prepared.
        if (mMediaPlayer != null && prepared) {
            setMediaSize(mMediaSize);
        }
    }

    private void showOrHideCompments() {
        // The bottom layout's visibility stands in for all the controls, since they are shown and
        // hidden together.
        if (mRelativeLayoutDown.isShown()) {
            hideCompments();
        } else {
            showCompments();
        }
    }

    @Override
    public void onCompletion(SupportMediaPlayer.WrapperMediaPlayer mp) {
        //播放结束后
        setResult(MEDIA_CLOSE_AT_FINISH);
        mImageViewPlay.setImageResource(R.drawable.suspended_big_open);
        mImageViewPlaySmall.setImageResource(R.drawable.suspended_big_open);
        // Fills the bar and saves with finish true, so the player is released once a save has
        // completed.
        mCacheBar.setProgress(mCacheBar.getMax());

        //记录进度到服务器
        saveCoursewareProgress(true);
    }

    //--------------------------------------MediaPlayer------------------------------------------
    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        MobclickAgent.onPageEnd(TAG);
        if (mMediaPlayer != null) {
            try {
                // Only pauses; the player is released later in onStop.
                mMediaPlayer.pause();
            } catch (Exception e) {
                SMLogger.e(TAG, "mMediaPlayer stop error", e);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        MobclickAgent.onPageStart(TAG);
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (mMediaPlayer != null) {
            try {
                // releaseMediaPlayer stops again only if the player still reports that it is
                // playing, then releases it and clears the field.
                mMediaPlayer.stop();
                releaseMediaPlayer();
            } catch (Exception e) {
                SMLogger.e(TAG, "mMediaPlayer stop error", e);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void stopMediaPlayer() {
        if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
            try {
                mMediaPlayer.stop();
            } catch (Exception e) {
                SMLogger.e(TAG, "mMediaPlayer stop error", e);
            }
        }
    }

    private void releaseMediaPlayer() {
        if (mMediaPlayer != null) {
            try {
                stopMediaPlayer();
                mMediaPlayer.release();
                // Clearing the field is what the timer task checks to cancel itself.
                mMediaPlayer = null;
            } catch (Exception e) {
                SMLogger.e(TAG, "mMediaPlayer stop error", e);
            }
        }
    }

    /**
     * Failures, including a missing player, are swallowed. The pause icon is set only if start
     * returned normally.
     */
    public void start() {
        try {
            mMediaPlayer.start();
            mImageViewPlay.setImageResource(R.drawable.suspended_big);
            mImageViewPlaySmall.setImageResource(R.drawable.suspended_big);
        } catch (Exception e) {
        }
    }

    /**
     * Pauses rather than stops, so start can resume from the same position. The play icon is set
     * even if pause threw.
     */
    public void stop() {
        try {
            mMediaPlayer.pause();
        } catch (Exception e) {
            SMLogger.e(TAG, "mMediaPlayer stop error", e);
        }
        mImageViewPlay.setImageResource(R.drawable.suspended_big_open);
        mImageViewPlaySmall.setImageResource(R.drawable.suspended_big_open);
    }

    public void setMediaSize(MediaSize size) {
        // Ignored without a player or with a null size. The stored size is what onPrepared and
        // onConfigurationChanged reapply.
        if (mMediaPlayer != null && size != null) {
            mMediaSize = size;
            setMediaSizeImieditly(size);
            resetSize(size);
        }
    }

    //按所选模式立即设置Preview的大小
    private void setMediaSizeImieditly(MediaSize size) {
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        ViewGroup.LayoutParams params = mPreview.getLayoutParams();
        int layoutWidth = displaymetrics.widthPixels;
        int layoutHeight = displaymetrics.heightPixels;
        int mVideoHeight = mMediaPlayer.getVideoHeight();
        int mVideoWidth = mMediaPlayer.getVideoWidth();
        // Fit example: a 1920x1080 screen and 640x480 video give mh 2.25 and mw 3.0, so ratio 2.25
        // and a 1440x1080 view. Full stretches the view to the whole screen whatever the aspect
        // ratio. In both cases the surface buffer stays at the video's own size and the view
        // scales it.
        switch (size) {
            case MediaSizeFit:
                //按视频宽高比缩放，直到达到屏幕的边界
                double mh = 1.0 * layoutHeight / mVideoHeight;
                double mw = 1.0 * layoutWidth / mVideoWidth;
                double ratio = mh < mw ? mh : mw;
                params.height = (int) (mVideoHeight * ratio);
                params.width = (int) (mVideoWidth * ratio);
                mPreview.setLayoutParams(params);
                holder.setFixedSize(mVideoWidth, mVideoHeight);
                break;
            case MediaSizeFull:
                params.height = layoutHeight;
                params.width = layoutWidth;
                mPreview.setLayoutParams(params);
                holder.setFixedSize(mVideoWidth, mVideoHeight);
                break;
        }
    }

    private void resetSize(MediaSize size) {
        // Keeps the radio buttons in step when the size is set from code rather than by a click.
        switch (size) {
            case MediaSizeFit:
                mRadioButtonSizeFit.setChecked(true);
                break;

            case MediaSizeFull:
                mRadioButtonSizeFull.setChecked(true);
                break;
        }
    }

    /**
     * Called through the player wrapper's toast listener so it can show messages in this activity.
     */
    @Override
    public void tost(int resId) {
        Toast.makeText(MediaPlayerActivity.this, resId, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void tost(String msg) {
        Toast.makeText(MediaPlayerActivity.this, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * 保存学习记录
     */
    public void saveCoursewareProgress(boolean finish) {
        if (this.savingLearned) {//正在保存中时，不需要继续保存了
            return;
        }

        if (savedLearned) {//如果已经被保存过，判断是否要退出
            if (finish) {//需要退出
                releaseMediaPlayer();
            }
        } else {//如果尚未保存
            if (finish) {//如果需要退出
                finishAtSuc = finish;//等待被退出
            }

            this.savingLearned = true;
            super.saveCoursewareProgress(new WrapperCallback<String>() {
                @Override
                public void onComplete() {
                    super.onComplete();
                    MediaPlayerActivity.this.savedLearned = true;
                    MediaPlayerActivity.this.savingLearned = false;
                }

                @Override
                public void onSuccess(String s, Response response) {

                }

                @Override
                public void onFailed(RetrofitError error, String errMsg) {

                }
            });
        }
    }
}
