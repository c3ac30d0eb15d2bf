/*
 * Plays a video on a SurfaceView through a wrapped media player and reports the end of playback to
 * native code. playVideo asks the app activity to start playback. setVideo prepares the player,
 * and surfaceCreated scales the surface, attaches the display, seeks to the saved position and
 * starts playback. surfaceDestroyed saves the position and pauses, so a later surfaceCreated
 * resumes there. Completion, a failure during surface setup, or a touch while canFinish is set all
 * lead to onVideoFinish. It releases the player, asks the activity to hide the video and passes
 * the stored callback id to native code.
 */
package org.cocos2dx.javascript;

import android.app.Activity;
import android.content.res.AssetFileDescriptor;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.solbevik.mooc.NeolionApplication;
import com.solbevik.mooc.R;
import com.solbevik.mooc.support.AppActivity;
import com.solbevik.mooc.support.util.SMLogger;
import com.solbevik.mooc.ui.main.level.media.SupportMediaPlayer;

import java.io.IOException;

public class VideoView extends SurfaceView implements SurfaceHolder.Callback ,View.OnTouchListener, SupportMediaPlayer.WrapperOnCompletionListener, SupportMediaPlayer.WrapperOnErrorListener, SupportMediaPlayer.WrapperOnInfoListener{
	private static final String TAG ="VideoView";
	private static long videoStartTime = 0;
	private AssetFileDescriptor fd;
	/**
	 * Read by onVideoFinish and passed to videoFinishCallback.
	 */
	public String callback;

	private SupportMediaPlayer.WrapperMediaPlayer mPlayer;
	/**
	 * Position in milliseconds where surfaceCreated resumes; setVideo resets it to 0, while
	 * surfaceDestroyed and seekTo update it.
	 */
	int posttion;
	
	
	public VideoView(Activity context) {
		super(context);
		SMLogger.i(TAG,"new VideoView");
		SurfaceHolder holder = getHolder();
		holder.addCallback(this);
		// onTouch ends the video while setFinishLimitState(true) allows it
		setOnTouchListener(this);
	}
	
	
	public void setVideo(String path){
		SMLogger.e("omg", "set video:"+path);
		try {
			
			// The player is created once and reused across setVideo calls until closeViedeo sets
			// it back to null.
			if (mPlayer == null) {
                mPlayer = SupportMediaPlayer.getMediaPlayer((Activity) AppActivity.getContext());
			}
			
			mPlayer.setScreenOnWhilePlaying(true);
			mPlayer.setOnCompletionListener(this);
			mPlayer.setOnErrorListener(this);
			mPlayer.setOnInfoListener(this);
			
			mPlayer.setDataSource(path);
			mPlayer.prepare();
			
			posttion = 0;
			
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	
	public void pause(){
		if(mPlayer != null){
			mPlayer.pause();
		}
	}
	
	public void continuePlay(){
		if(mPlayer != null){
			mPlayer.start();
		}
	}
	
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}
 
	private boolean surfaceCreated=false;
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		SMLogger.i(TAG,"surfaceCreated");
		try {
			int wWidth = getWidth();
			int wHeight = getHeight();
            int vWidth = mPlayer.getVideoWidth();
            int vHeight = mPlayer.getVideoHeight();
			// 按比例缩放视频以适应视图大小
			float wRatio = 1.f*vWidth/wWidth;
			float hRatio = 1.f*vHeight/wHeight;
			float ratio = Math.max(wRatio, hRatio);
			vWidth = (int) Math.ceil(vWidth/ratio);
			vHeight = (int) Math.ceil(vHeight/ratio);
			holder.setFixedSize(vWidth, vHeight);
			mPlayer.setDisplay(holder);
			mPlayer.seekTo(posttion);
			mPlayer.start();
		} catch (Exception e) {
			// Any failure here, including a player that is still null, ends the video.
			e.printStackTrace();
			onVideoFinish();
		}
	}
	public void clear(){
		
	}
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		try{
			SMLogger.i(TAG,"surfaceDestroyed");
			if (mPlayer != null) {
				// The position is saved before pausing so the next surfaceCreated seeks back to
				// it.
				posttion = (int) mPlayer.getCurrentPositionProxy();
				mPlayer.pause();
			}
		}catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onCompletion(SupportMediaPlayer.WrapperMediaPlayer mp) {
		SMLogger.i(TAG,"onCompletion");
		onVideoFinish();
	}


	@Override
	public boolean onInfo(SupportMediaPlayer.WrapperMediaPlayer mp, int what, int extra) {

		return true;
	}

	@Override
	public boolean onError(SupportMediaPlayer.WrapperMediaPlayer mp, int what, int extra) {
		System.out.println("play error:"+what+","+extra);
		// Returns false, reporting the error as not handled.
		return false;
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		int ac = event.getAction();
		// A touch ends the video only while canFinish is set, and the event is never consumed.
		if (ac == MotionEvent.ACTION_DOWN) {
			if(canFinish){
				onVideoFinish();
			}
		}
		return false;
	}
	
	//关闭VideoView
	public void closeViedeo(){
		SMLogger.i(TAG,"onVideoFinish");
		try{
			// The player is stopped, released and nulled so a later setVideo builds a new one. Any
			// exception is logged and the remaining steps are skipped.
			if(mPlayer != null){
				mPlayer.stop();
				mPlayer.release();
				mPlayer = null;
			}
			if(fd != null){
				fd.close();
				fd = null;
			}
		}catch(Exception e){
			SMLogger.e(TAG,"onVideoFinish error");
			e.printStackTrace();
		}
	}
	
	//释放VideoView
	public void releaseVideoView(){
		SMLogger.i(TAG,"onVideoFinish");
		// The player is closed before the activity hides the video. A failure to reach the
		// activity is only logged.
		closeViedeo();
		try{
			AppActivity activity = ((AppActivity)AppActivity.getContext());
			activity.asyncInvisiableVideo();
		}catch(Exception e){
			SMLogger.i(TAG,"asyncInvisiableVideo error");
			e.printStackTrace();
		}
	}
	
	//结束Video播放
	public void onVideoFinish(){
		releaseVideoView();
		
		try{
			AppActivity activity = ((AppActivity)AppActivity.getContext());
			// The native callback runs even if hiding failed, because releaseVideoView catches its
			// own errors.
			videoFinishCallback(callback);
		}catch(Exception e){
			SMLogger.i(TAG,"asyncInvisiableVideo error");
			e.printStackTrace();
		}
	}
	public native void videoFinishCallback(String callbackId);
	
	
	//播放视频
	public static void playVideo(String videoPath, String callbackid){	
		android.util.Log.e(TAG, "playVideo "+videoPath);
		AppActivity activity = ((AppActivity)AppActivity.getContext());
		videoStartTime = System.currentTimeMillis();
		// With no activity nothing is played and no playback is requested.
		if(activity != null){
			activity.asyncPlayVideo(videoPath, callbackid);
		}
	}
	/**
	 * 是否可以点击屏幕结束视频播放
	 */
	private static boolean canFinish=false;
	
	public static void setFinishLimitState(boolean isEnable){
		// canFinish is static, so the setting applies to every VideoView.
		canFinish = isEnable;
	}
	
	/**
	 * 返回当前播放进度 （%50）
	 */
	public int getCurrentProgress(){
		// Gives position over duration as an integer percent, e.g. 45000 of 90000 gives 50. It
		// needs a non-null player and a nonzero duration.
		return (int) ((mPlayer.getCurrentPositionProxy() * 100) / mPlayer.getDurationProxy());
	}
	
	/**
	 * 返回时间
	 */
	public String getTime(){
		String c="";
		try {
			// On any failure, such as a null player, an empty string is returned.
			c = NeolionApplication.getAppContext().getResources().getString(R.string.mediaTimeWithTimeAround, longToTime(mPlayer.getCurrentPositionProxy()),longToTime(mPlayer.getDurationProxy()));
		} catch (Exception e) {}
		return c;
	}
	/**
	 * 从当前点播放（%）
	 */
	public void seekTo(int currentProgress){
		try {
			if(mPlayer != null){
				// The percent is turned into a position, e.g. 25 with a duration of 200000 gives
				// 50000. Playback then starts from there.
				posttion= (int) ((currentProgress/100.0) * mPlayer.getDurationProxy());
				mPlayer.seekTo(posttion);
				mPlayer.start();
				SMLogger.e("seek", "seek to  "+posttion+"  /"+mPlayer.getDurationProxy());
			}
		} catch (Exception e) { }
	}
	
	public String longToTime(long time){
		StringBuilder sb = new StringBuilder();
		// Hours appear only when nonzero. For example, 3725000 ms gives t=3725 and "1:02:05",
		// while 65000 gives "01:05".
		long t = time/1000;
		if(t/3600 != 0){
			sb.append(t/3600);
			sb.append(":");
		}
		sb.append(fillToTwo(((t/60)%60)));
		sb.append(":");
		sb.append(fillToTwo((t%60)));
		return sb.toString();
	}
	
	public String fillToTwo(long time){
		return fillToTwo(String.valueOf(time));
	}
	
	
	public String fillToTwo(String time){
		// null becomes "00" and a single character gets a leading zero; longer strings are
		// returned unchanged.
		if(time == null){
			time = "00";
		}else{
			if(time.length()<2){
				time = "0"+time;
			}
		}
		return time;
	}
}
