/*
 * Gives callers one media player interface, backed either by the Vitamio library player or by the
 * Android platform player. getMediaPlayer picks the backend from the API level and a Vitamio
 * library check. Each backend subclasses its player and wraps every listener, so callbacks receive
 * the wrapper type rather than the backend's player class. registerInfoErrorListener and the
 * setOnInfoListener/setOnErrorListener methods install through the same super setters, so
 * whichever is called last decides the handler in effect. Position and duration are read through
 * the Proxy methods, which return long for both backends.
 */
package com.solbevik.mooc.ui.main.level.media;

import android.app.Activity;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.Build;
import android.view.SurfaceHolder;

import com.solbevik.mooc.R;

import io.vov.vitamio.LibsChecker;

import java.io.IOException;

public class SupportMediaPlayer {
    public static final String Origin = "SupportMediaPlayer.Origin";

    /**
     * On API level HONEYCOMB or lower, returns a Vitamio player only when checkVitamioLibs returns
     * true, and the platform player otherwise. On any newer level it always returns the platform
     * player. For example, API 10 with the libraries ready gives Vitamio, while API 14 gives the
     * platform player. The result is never null.
     */
    public static WrapperMediaPlayer getMediaPlayer(Activity context) {
        WrapperMediaPlayer mediaPlayer = null;
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.HONEYCOMB) {
            if (!LibsChecker.checkVitamioLibs(context)) {
                mediaPlayer = getOriginMediaPlayer();
            } else {
                mediaPlayer = new VitamioMediaPlayer(context);
            }
        } else {
            mediaPlayer = getOriginMediaPlayer();
        }
        return mediaPlayer;
    }

    /**
     * Creates a new platform-backed player on each call; the caller owns it and must release it.
     */
    public static WrapperMediaPlayer getOriginMediaPlayer() {
        return new OriginMediaPlayer();
    }


    /**
     * Completion callback that receives the wrapper rather than a backend player.
     */
    public static interface WrapperOnCompletionListener {
        void onCompletion(WrapperMediaPlayer mediaPlayer);
    }

    /**
     * The boolean result is handed back to the backend player as its handled flag.
     */
    public static interface WrapperOnInfoListener {
        boolean onInfo(WrapperMediaPlayer mediaPlayer, int what, int extra);
    }

    /**
     * The boolean result is handed back to the backend player as its handled flag.
     */
    public static interface WrapperOnErrorListener {
        boolean onError(WrapperMediaPlayer mediaPlayer, int what, int extra);
    }

    public static interface WrapperOnPreparedListener {
        void onPrepared(WrapperMediaPlayer mediaPlayer);
    }

    /**
     * Receives user-facing messages. In the shown code, only the Vitamio onInfo calls it, and
     * always with string resource ids.
     */
    public static interface WrapperToastListener{
        void tost(int resId);
        void tost(String msg);
    }

    /**
     * The common surface of both backends; callers should use only these methods so either backend
     * can be swapped in.
     */
    public static interface WrapperMediaPlayer {
        boolean isPlaying();

        void setOnCompletionListener(WrapperOnCompletionListener listener);

        /**
         * The platform backend ignores this call.
         */
        void setBufferSize(long bufSize);

        void prepareAsync();

        void start() throws IllegalStateException;

        /**
         * The platform backend ignores this call.
         */
        void setVideoQuality(int quality);

        void pause() throws IllegalStateException;

        long getCurrentPositionProxy();

        void setDisplay(SurfaceHolder surfaceHolder);

        void setOnPreparedListener(WrapperOnPreparedListener listener);

        /**
         * The platform backend always reports 100.
         */
        int getBufferProgress();

        int getVideoHeight();

        int getVideoWidth();

        /**
         * Takes long milliseconds; the platform backend narrows the value to int.
         */
        void seekTo(long milliseconds);

        long getDurationProxy();

        void setOnInfoListener(WrapperOnInfoListener listener);

        void prepare() throws IOException, IllegalStateException;

        void setDataSource(String path)
                throws IOException, IllegalArgumentException, IllegalStateException;

        void setScreenOnWhilePlaying(boolean screenOn);

        void stop() throws IllegalStateException;

        void release();

        /**
         * Replaces any listener set through setOnInfoListener or setOnErrorListener, and those
         * setters in turn replace this one.
         */
        void registerInfoErrorListener(WrapperToastListener listener);

        void setOnErrorListener(WrapperOnErrorListener listener);
    }

    /**
     * Vitamio-backed implementation. Interface methods not overridden here are inherited directly
     * from the library player, whose signatures already match. Only the listener adapters, the
     * Proxy getters and the info/error handling are added.
     */
    private static class VitamioMediaPlayer extends io.vov.vitamio.MediaPlayer implements WrapperMediaPlayer, io.vov.vitamio.MediaPlayer.OnErrorListener, io.vov.vitamio.MediaPlayer.OnInfoListener {
        /**
         * Set by registerInfoErrorListener; while it is null, onInfo shows nothing.
         */
        WrapperToastListener wrapperToastListener;

        public VitamioMediaPlayer(Context ctx) {
            super(ctx);
        }

        public VitamioMediaPlayer(Context ctx, boolean preferHWDecoder) {
            super(ctx, preferHWDecoder);
        }

        @Override
        public long getDurationProxy() {
            return super.getDuration();
        }

        @Override
        public long getCurrentPositionProxy() {
            return super.getCurrentPosition();
        }

        @Override
        public void setOnCompletionListener(final WrapperOnCompletionListener listener) {
            // The callback is forwarded only when the reporting player is a wrapper, which holds
            // for this class's own events; any other player is dropped silently.
            super.setOnCompletionListener(new OnCompletionListener() {
                @Override
                public void onCompletion(io.vov.vitamio.MediaPlayer mp) {
                    if (mp instanceof WrapperMediaPlayer) {
                        listener.onCompletion((WrapperMediaPlayer) mp);
                    }
                }
            });
        }

        @Override
        public void prepare() throws IOException, IllegalStateException {
            super.prepare();
        }

        @Override
        public void prepareAsync() throws IllegalStateException {
            super.prepareAsync();
        }

        @Override
        public void setOnPreparedListener(final WrapperOnPreparedListener listener) {
            super.setOnPreparedListener(new io.vov.vitamio.MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(io.vov.vitamio.MediaPlayer mp) {
                    if (mp instanceof WrapperMediaPlayer) {
                        listener.onPrepared((WrapperMediaPlayer) mp);
                    }

                }
            });
        }

        /**
         * Installs this object itself as both info and error handler, so later events come to
         * onInfo and onError below instead of to any wrapper listener.
         */
        @Override
        public void registerInfoErrorListener(WrapperToastListener listener) {
            this.wrapperToastListener=listener;
            super.setOnInfoListener(this);
            super.setOnErrorListener(this);

        }

        @Override
        public void setOnInfoListener(final WrapperOnInfoListener listener) {
            super.setOnInfoListener(new OnInfoListener() {

                @Override
                public boolean onInfo(io.vov.vitamio.MediaPlayer mp, int what, int extra) {
                    // A player that is not a wrapper yields false, meaning not handled.
                    return mp instanceof WrapperMediaPlayer ?
                            listener.onInfo((WrapperMediaPlayer) mp, what, extra) : false;
                }
            });
        }

        /**
         * Toasts only when a toast listener is registered, and always returns false so the event
         * is reported as not handled.
         */
        @Override
        public boolean onInfo(io.vov.vitamio.MediaPlayer mediaPlayer, int errorCode, int extra){
            if(wrapperToastListener!=null)
            {
                // Code 1 toasts mediaunknow and then, by falling through, mediaSeekUnsupport too,
                // so it shows two messages. Code 801 shows only mediaSeekUnsupport, code 200 shows
                // mediaplayerror, and any other code shows nothing.
                switch(errorCode)
                {
                    case 1:
                        wrapperToastListener.tost(R.string.mediaunknow);
                        // falls through
                    case 801:
                        wrapperToastListener.tost(R.string.mediaSeekUnsupport);
                        break;
                    case 200:
                        wrapperToastListener.tost(R.string.mediaplayerror);
                        break;
                    default:

                }
            }

            return false;
        }

        @Override
        public void setOnErrorListener(final WrapperOnErrorListener listener) {
            super.setOnErrorListener(new OnErrorListener() {
                @Override
                public boolean onError(io.vov.vitamio.MediaPlayer mp, int what, int extra) {
                    return mp instanceof WrapperMediaPlayer ?
                            listener.onError((WrapperMediaPlayer) mp, what, extra) : false;
                }
            });
        }

        /**
         * Reports every error as not handled and shows no toast.
         */
        @Override
        public boolean onError(io.vov.vitamio.MediaPlayer mp, int what, int extra) {
            return false;
        }
    }

    /**
     * Platform-backed implementation. It returns fixed results for the buffer-size,
     * buffer-progress and quality calls, narrows seek positions to int, and adapts listeners to
     * the wrapper type.
     */
    private static class OriginMediaPlayer extends MediaPlayer implements WrapperMediaPlayer, MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener {
        WrapperToastListener wrapperToastListener;

        @Override
        public void prepareAsync() throws IllegalStateException {
            super.prepareAsync();
        }

        /**
         * Installs this object as both info and error handler, replacing any wrapper listeners set
         * earlier.
         */
        @Override
        public void registerInfoErrorListener(WrapperToastListener listener) {
            this.wrapperToastListener=listener;
            super.setOnInfoListener(this);
            super.setOnErrorListener(this);

        }

        /**
         * Returning false leaves the error unhandled, so the platform player goes on to call its
         * completion listener.
         */
        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            return false;
        }

        /**
         * Ignores every info event and shows no toast on this backend.
         */
        @Override
        public boolean onInfo(MediaPlayer mp, int what, int extra) {
            return false;
        }

        @Override
        public int getBufferProgress() {
            // Always 100, whatever the actual buffering state.
            return 100;
        }

        @Override
        public long getDurationProxy() {
            return super.getDuration();
        }

        @Override
        public long getCurrentPositionProxy() {
            return super.getCurrentPosition();
        }

        @Override
        public void seekTo(long milliseconds) {
            // The platform seekTo takes int. Values above Integer.MAX_VALUE (2147483647 ms, about
            // 24.8 days) do not survive the cast.
            super.seekTo((int) milliseconds);
        }

        /**
         * Ignores the requested size.
         */
        @Override
        public void setBufferSize(long bufSize) {

        }

        @Override
        public void setOnInfoListener(final WrapperOnInfoListener listener) {
            super.setOnInfoListener(new MediaPlayer.OnInfoListener() {

                @Override
                public boolean onInfo(MediaPlayer mp, int what, int extra) {
                    return mp instanceof WrapperMediaPlayer ?
                            listener.onInfo((WrapperMediaPlayer) mp, what, extra) : false;
                }
            });
        }


        @Override
        public void setOnErrorListener(final WrapperOnErrorListener listener) {
            super.setOnErrorListener(new MediaPlayer.OnErrorListener() {

                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    return mp instanceof WrapperMediaPlayer ?
                            listener.onError((WrapperMediaPlayer) mp, what, extra) : false;
                }
            });
        }

        @Override
        public void setOnCompletionListener(final WrapperOnCompletionListener listener) {
            super.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    if (mp instanceof WrapperMediaPlayer) {
                        listener.onCompletion((WrapperMediaPlayer) mp);
                    }
                }
            });
        }

        /**
         * Ignores the requested quality.
         */
        @Override
        public void setVideoQuality(int quality) {

        }

        @Override
        public void setOnPreparedListener(final WrapperOnPreparedListener listener) {
            // Forwards only when the prepared player is a wrapper, which is always this object
            // here.
            super.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    if (mp instanceof WrapperMediaPlayer) {
                        listener.onPrepared((WrapperMediaPlayer) mp);
                    }
                }
            });
        }
    }

}
