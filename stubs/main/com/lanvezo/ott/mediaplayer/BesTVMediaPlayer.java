// Stand-in for the player library's media player (outside code, not part of this project). It hands
// the playback to android.media.MediaPlayer and reports to its listener as status events (see
// IBesTVMPEventListener.BesTVMediaPlayerEvent). While playing it sends the progress on a 400 ms tick
// and posts a frame to the Surface it was given, standing in for the decoder's output.
package com.lanvezo.ott.mediaplayer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Surface;

import java.io.IOException;
import java.util.Map;

public class BesTVMediaPlayer {
    private static final String TAG = "BesTVMediaPlayer";
    private static final int TICK_MS = 400;

    private final Context mContext;
    private final IBesTVMPEventListener mListener;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private MediaPlayer mPlayer;
    private Surface mSurface;
    private boolean mPrepared, mPlayWhenPrepared, mLooping, mReleased;
    private int mBookMark, mProxyType;

    private final Runnable mTick = new Runnable() {
        @Override
        public void run() {
            status(3, mPlayer.getDuration(), mPlayer.getCurrentPosition(), 0, 0);
            if (mSurface != null) {
                Canvas canvas = mSurface.lockCanvas(null);
                canvas.drawColor(Color.BLACK);
                mSurface.unlockCanvasAndPost(canvas);
            }
            mHandler.postDelayed(this, TICK_MS);
        }
    };

    public BesTVMediaPlayer(Context context, IBesTVMPEventListener listener) {
        mContext = context;
        mListener = listener;
    }

    public void setProxyType(int proxyType) {
        mProxyType = proxyType;
    }

    /** Opens the URL with the given request headers; throws when the player refuses it. */
    public void setPlayUrl(String url, Map<String, String> headers, boolean isLive) throws IOException {
        if (mReleased) throw new IllegalStateException("released");
        close();
        Log.i(TAG, "setPlayUrl " + url + " live=" + isLive + " proxy=" + mProxyType + " headers=" + headers);
        MediaPlayer player = new MediaPlayer();
        player.setDataSource(mContext, Uri.parse(url), headers);
        player.setLooping(mLooping);
        player.setOnPreparedListener(mp -> {
            mPrepared = true;
            status(10, mp.getVideoWidth(), mp.getVideoHeight(), 0, 0);
            if (mPlayWhenPrepared) play();
        });
        player.setOnInfoListener((mp, what, extra) -> {
            if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) status(2, 0, 0, 0, 0);
            return false;
        });
        player.setOnBufferingUpdateListener((mp, percent) -> status(11, percent, 0, 0, 0));
        player.setOnCompletionListener(mp -> {
            mHandler.removeCallbacks(mTick);
            status(6, 0, 0, 0, 0);
        });
        player.setOnErrorListener((mp, what, extra) -> {
            mHandler.removeCallbacks(mTick);
            status(9, 0, what, what, extra);
            return true;
        });
        mPlayer = player;
        if (mSurface != null) player.setSurface(mSurface);
        player.prepareAsync();
    }

    public void setSurface(Surface surface) {
        mSurface = surface;
        if (mPlayer != null) mPlayer.setSurface(surface);
    }

    /** The position, in ms, that the next play() starts from. */
    public void setBookMark(int ms) {
        mBookMark = ms;
    }

    public void play() {
        if (mPlayer == null) return;
        if (!mPrepared) {
            mPlayWhenPrepared = true;
            return;
        }
        mPlayWhenPrepared = false;
        if (mBookMark > 0) mPlayer.seekTo(mBookMark);
        unpause();
    }

    public void pause() {
        if (mPlayer == null || !mPrepared) return;
        mPlayer.pause();
        mHandler.removeCallbacks(mTick);
        status(4, 0, 0, 0, 0);
    }

    public void unpause() {
        if (mPlayer == null || !mPrepared) return;
        mPlayer.start();
        mHandler.removeCallbacks(mTick);
        mHandler.post(mTick);
    }

    public void setSeekMSTimeEx(int ms) {
        if (mPlayer != null) mPlayer.seekTo(ms);
    }

    public void setLooping(boolean looping) {
        mLooping = looping;
        if (mPlayer != null) mPlayer.setLooping(looping);
    }

    public void setVolumeMP(float left, float right) {
        if (mPlayer != null) mPlayer.setVolume(left, right);
    }

    /** Stops what is open and tells the listener; the media stays open, prepared again for play(). */
    public void stop() {
        if (mReleased) throw new IllegalStateException("released");
        if (mPlayer == null) return;
        mHandler.removeCallbacks(mTick);
        mPlayWhenPrepared = false;
        if (mPrepared) {
            mPlayer.stop();
            mPrepared = false;
            mPlayer.prepareAsync();
        }
        status(5, 0, 0, 0, 0);
    }

    /** Closes the open media; the object takes a new URL afterwards. */
    public void close() {
        if (mPlayer == null) return;
        mHandler.removeCallbacks(mTick);
        mPlayer.release();
        mPlayer = null;
        mPrepared = mPlayWhenPrepared = false;
        status(0, 0, 0, 0, 0);
    }

    /** Closes the media and lets go of the surface; afterwards stop() and setPlayUrl() throw. */
    public void release() {
        close();
        mSurface = null;
        mReleased = true;
    }

    private void status(int status, int param4, int param5, int param6, int param7) {
        mListener.onBesTVMediaPlayerEvent(new IBesTVMPEventListener.BesTVMediaPlayerEvent(6, status, param4, param5, param6, param7));
    }
}
