/*
 * Stand-in for Vitamio's MediaPlayer (io.vov.vitamio). Vitamio's own decoder is not part of this
 * build; this class plays through the platform android.media.MediaPlayer and keeps Vitamio's
 * shapes (long positions, buffer size, video quality) that SupportMediaPlayer calls or inherits.
 * LibsChecker answers false, so SupportMediaPlayer does not pick it at run time.
 */
package io.vov.vitamio;

import android.content.Context;
import android.view.SurfaceHolder;

import java.io.IOException;

public class MediaPlayer {

    private final android.media.MediaPlayer player = new android.media.MediaPlayer();
    private int bufferProgress;

    public interface OnCompletionListener {
        void onCompletion(MediaPlayer mp);
    }

    public interface OnPreparedListener {
        void onPrepared(MediaPlayer mp);
    }

    public interface OnInfoListener {
        boolean onInfo(MediaPlayer mp, int what, int extra);
    }

    public interface OnErrorListener {
        boolean onError(MediaPlayer mp, int what, int extra);
    }

    public MediaPlayer(Context ctx) {
        this(ctx, false);
    }

    /**
     * preferHWDecoder has no meaning for the platform player.
     */
    public MediaPlayer(Context ctx, boolean preferHWDecoder) {
        player.setOnBufferingUpdateListener(new android.media.MediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(android.media.MediaPlayer mp, int percent) {
                bufferProgress = percent;
            }
        });
    }

    public void setDataSource(String path) throws IOException, IllegalArgumentException, IllegalStateException {
        player.setDataSource(path);
    }

    public void prepare() throws IOException, IllegalStateException {
        player.prepare();
    }

    public void prepareAsync() throws IllegalStateException {
        player.prepareAsync();
    }

    public void start() throws IllegalStateException {
        player.start();
    }

    public void pause() throws IllegalStateException {
        player.pause();
    }

    public void stop() throws IllegalStateException {
        player.stop();
    }

    public void release() {
        player.release();
    }

    public boolean isPlaying() {
        return player.isPlaying();
    }

    public long getDuration() {
        return player.getDuration();
    }

    public long getCurrentPosition() {
        return player.getCurrentPosition();
    }

    public void seekTo(long msec) {
        player.seekTo((int) msec);
    }

    public int getVideoWidth() {
        return player.getVideoWidth();
    }

    public int getVideoHeight() {
        return player.getVideoHeight();
    }

    public void setDisplay(SurfaceHolder sh) {
        player.setDisplay(sh);
    }

    public void setScreenOnWhilePlaying(boolean screenOn) {
        player.setScreenOnWhilePlaying(screenOn);
    }

    /**
     * The platform player sizes its own buffer.
     */
    public void setBufferSize(long bufSize) {
    }

    /**
     * The platform player has no quality setting.
     */
    public void setVideoQuality(int quality) {
    }

    /**
     * Percent of the stream buffered, as last reported by the platform player.
     */
    public int getBufferProgress() {
        return bufferProgress;
    }

    public void setOnCompletionListener(final OnCompletionListener listener) {
        player.setOnCompletionListener(listener == null ? null : new android.media.MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(android.media.MediaPlayer mp) {
                listener.onCompletion(MediaPlayer.this);
            }
        });
    }

    public void setOnPreparedListener(final OnPreparedListener listener) {
        player.setOnPreparedListener(listener == null ? null : new android.media.MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(android.media.MediaPlayer mp) {
                listener.onPrepared(MediaPlayer.this);
            }
        });
    }

    public void setOnInfoListener(final OnInfoListener listener) {
        player.setOnInfoListener(listener == null ? null : new android.media.MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(android.media.MediaPlayer mp, int what, int extra) {
                // what and extra are the platform player's codes, so Vitamio-only ones such as its
                // download-rate report never arrive.
                return listener.onInfo(MediaPlayer.this, what, extra);
            }
        });
    }

    public void setOnErrorListener(final OnErrorListener listener) {
        player.setOnErrorListener(listener == null ? null : new android.media.MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(android.media.MediaPlayer mp, int what, int extra) {
                return listener.onError(MediaPlayer.this, what, extra);
            }
        });
    }
}
