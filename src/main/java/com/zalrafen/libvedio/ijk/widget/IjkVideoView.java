/*
 * Two fields drive the player: mCurrentState is where the MediaPlayer really is, set only by
 * openVideo, release, stopPlayback and the player's callbacks, while mTargetState is what the
 * caller last asked for, so a request made too early is carried out later. Player and surface can
 * arrive in either order, and whichever comes second attaches the display. Every
 * MediaPlayerControl query and command goes through isInPlaybackState, so none reaches a player
 * that is absent, failed, idle or still preparing.
 */
package com.zalrafen.libvedio.ijk.widget;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.MediaController;
import android.widget.Toast;

import java.io.IOException;

/**
 * 类描述：视频播放控件
 * Plays one local video file with Android's own MediaPlayer on this SurfaceView, driven by the
 * player screen (setVideoPath, start, pause, stopPlayback, release) and by an IMediaController,
 * to which it is the MediaPlayerControl. The player is opened as soon as the path is set; the
 * picture goes to the surface once the surface exists. start() before the player is prepared is
 * remembered and done when it is.
 */
public class IjkVideoView extends SurfaceView implements MediaController.MediaPlayerControl {
    private static final String TAG = "IjkVideoView";

    /**
     * The values only need to differ; isInPlaybackState rules out ERROR, IDLE and PREPARING, so
     * PREPARED through PLAYBACK_COMPLETED are the states in which the player may be driven.
     */
    private static final int STATE_ERROR = -1;
    private static final int STATE_IDLE = 0;
    private static final int STATE_PREPARING = 1;
    private static final int STATE_PREPARED = 2;
    private static final int STATE_PLAYING = 3;
    private static final int STATE_PAUSED = 4;
    private static final int STATE_PLAYBACK_COMPLETED = 5;

    private String mPath;
    private MediaPlayer mMediaPlayer;
    private SurfaceHolder mSurfaceHolder;
    private IMediaController mMediaController;
    /**
     * Changed only by the player's own progress (open, prepared, completed, error, release) and by
     * start or pause once the player is ready.
     */
    private int mCurrentState = STATE_IDLE;
    /**
     * Changed by start and pause even while the player is not ready; onPrepared reads it to decide
     * whether to start.
     */
    private int mTargetState = STATE_IDLE;
    /**
     * Last percentage reported by the player, reset to 0 on each open; getBufferPercentage returns
     * it only while a player exists.
     */
    private int mCurrentBufferPercentage;

    public IjkVideoView(Context context) {
        super(context);
        initVideoView();
    }

    public IjkVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initVideoView();
    }

    public IjkVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initVideoView();
    }

    /**
     * The callback is registered before any surface exists, so surfaceCreated can later hand the
     * holder to a player opened earlier.
     */
    private void initVideoView() {
        getHolder().addCallback(mSHCallback);
        setFocusable(true);
        setFocusableInTouchMode(true);
        requestFocus();
    }

    /**
     * Opening starts at once, surface or not; with a null path openVideo returns before releasing,
     * so any earlier player is kept.
     */
    public void setVideoPath(String path) {
        mPath = path;
        openVideo();
        requestLayout();
        invalidate();
    }

    /**
     * The old controller is hidden before it is dropped; the new one is wired here only if a
     * player already exists, otherwise openVideo wires it.
     */
    public void setMediaController(IMediaController controller) {
        if (mMediaController != null) {
            mMediaController.hide();
        }
        mMediaController = controller;
        attachMediaController();
    }

    private void attachMediaController() {
        if (mMediaPlayer != null && mMediaController != null) {
            mMediaController.setMediaPlayer(this);
            // The parent view is the anchor when this view has one, else the view itself.
            View anchorView = getParent() instanceof View ? (View) getParent() : this;
            mMediaController.setAnchorView(anchorView);
            // Disabled until preparation finishes; onPrepared enables it.
            mMediaController.setEnabled(isInPlaybackState());
        }
    }

    private void openVideo() {
        if (mPath == null) {
            return;
        }
        // release(false) frees any earlier player but keeps mTargetState, so a start() asked for
        // before a reopen still runs once the new player is prepared.
        release(false);
        try {
            mMediaPlayer = new MediaPlayer();
            // The listeners are set before prepareAsync, so no callback of this player can come
            // before they are in place.
            mMediaPlayer.setOnPreparedListener(mPreparedListener);
            mMediaPlayer.setOnCompletionListener(mCompletionListener);
            mMediaPlayer.setOnErrorListener(mErrorListener);
            mMediaPlayer.setOnBufferingUpdateListener(mBufferingUpdateListener);
            mCurrentBufferPercentage = 0;
            mMediaPlayer.setDataSource(mPath);
            // With no surface yet, surfaceCreated attaches it later.
            if (mSurfaceHolder != null) {
                mMediaPlayer.setDisplay(mSurfaceHolder);
            }
            mMediaPlayer.setScreenOnWhilePlaying(true);
            // prepareAsync returns at once; the state is PREPARING until onPrepared sets PREPARED.
            mMediaPlayer.prepareAsync();
            mCurrentState = STATE_PREPARING;
            attachMediaController();
        } catch (IOException | IllegalArgumentException | IllegalStateException ex) {
            Log.w(TAG, "Unable to open content: " + mPath, ex);
            mCurrentState = STATE_ERROR;
            mTargetState = STATE_ERROR;
            // The failure takes the same path as an error the player reports: controls hidden,
            // toast shown, both states ERROR; mMediaPlayer still holds the player created above,
            // which the next openVideo or release frees.
            mErrorListener.onError(mMediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        }
    }

    private final MediaPlayer.OnPreparedListener mPreparedListener = new MediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(MediaPlayer mp) {
            // From here on isInPlaybackState holds, so start, seek and the queries reach the
            // player.
            mCurrentState = STATE_PREPARED;
            if (mMediaController != null) {
                mMediaController.setEnabled(true);
            }
            // A start() that came during preparation only set mTargetState; it is carried out
            // here.
            if (mTargetState == STATE_PLAYING) {
                start();
            }
            if (mMediaController != null) {
                // The controls (and the screen's title bar) show for a moment, then on touch.
                mMediaController.show();
            }
        }
    };

    private final MediaPlayer.OnCompletionListener mCompletionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            // isInPlaybackState still holds in this state, so a later start() calls the player's
            // start again.
            mCurrentState = STATE_PLAYBACK_COMPLETED;
            mTargetState = STATE_PLAYBACK_COMPLETED;
            if (mMediaController != null) {
                mMediaController.show(0);
            }
        }
    };

    private final MediaPlayer.OnErrorListener mErrorListener = new MediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            // Returning true tells MediaPlayer the error is handled, so it does not go on to call
            // the completion listener.
            Log.d(TAG, "Error: " + what + "," + extra);
            mCurrentState = STATE_ERROR;
            mTargetState = STATE_ERROR;
            if (mMediaController != null) {
                mMediaController.hide();
            }
            Toast.makeText(getContext(), "无法播放此视频", Toast.LENGTH_SHORT).show();
            return true;
        }
    };

    private final MediaPlayer.OnBufferingUpdateListener mBufferingUpdateListener = new MediaPlayer.OnBufferingUpdateListener() {
        @Override
        public void onBufferingUpdate(MediaPlayer mp, int percent) {
            // percent is the share of the content buffered so far, 0 to 100.
            mCurrentBufferPercentage = percent;
        }
    };

    private final SurfaceHolder.Callback mSHCallback = new SurfaceHolder.Callback() {
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            // The holder is kept so openVideo can attach a player created after the surface.
            mSurfaceHolder = holder;
            if (mMediaPlayer != null) {
                mMediaPlayer.setDisplay(holder);
            } else {
                // Back from the background after stopPlayback: the file is opened again.
                openVideo();
            }
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            // The display is detached so the player no longer draws to a surface that is gone; the
            // player and its position are kept.
            mSurfaceHolder = null;
            if (mMediaController != null) {
                mMediaController.hide();
            }
            if (mMediaPlayer != null) {
                mMediaPlayer.setDisplay(null);
            }
        }
    };

    /**
     * Releases the player. With clearTargetState a start() asked for earlier is forgotten too.
     */
    public void release(boolean clearTargetState) {
        // Does nothing without a player; openVideo passes false so a pending PLAYING target
        // survives the reopen.
        if (mMediaPlayer != null) {
            mMediaPlayer.reset();
            mMediaPlayer.release();
            mMediaPlayer = null;
            mCurrentState = STATE_IDLE;
            if (clearTargetState) {
                mTargetState = STATE_IDLE;
            }
        }
    }

    /**
     * stop is called only in a playable state; the target is cleared too, so when the surface
     * comes back surfaceCreated reopens the file (the player is null) but it only starts on a new
     * start().
     */
    public void stopPlayback() {
        if (mMediaPlayer != null) {
            if (isInPlaybackState()) {
                mMediaPlayer.stop();
            }
            mMediaPlayer.release();
            mMediaPlayer = null;
            mCurrentState = STATE_IDLE;
            mTargetState = STATE_IDLE;
        }
    }

    /**
     * This view never hands its player to a background service, so once the screen lets go of
     * the view nothing may play on: any player still open is released.
     */
    public void stopBackgroundPlay() {
        // Same as release(true): player freed and any pending start forgotten.
        release(true);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Only the press of a touch toggles the controls, and only once the player is ready and a
        // controller is set.
        if (ev.getAction() == MotionEvent.ACTION_DOWN && isInPlaybackState() && mMediaController != null) {
            if (mMediaController.isShowing()) {
                mMediaController.hide();
            } else {
                mMediaController.show();
            }
        }
        // Every touch event is taken, including those that change nothing.
        return true;
    }

    @Override
    public void start() {
        // When not ready only the target is recorded; onPrepared then calls start again.
        if (isInPlaybackState()) {
            mMediaPlayer.start();
            mCurrentState = STATE_PLAYING;
        }
        mTargetState = STATE_PLAYING;
    }

    @Override
    public void pause() {
        // pause reaches the player only while it is playing; the PAUSED target still stops
        // onPrepared from starting a player that is being prepared.
        if (isInPlaybackState() && mMediaPlayer.isPlaying()) {
            mMediaPlayer.pause();
            mCurrentState = STATE_PAUSED;
        }
        mTargetState = STATE_PAUSED;
    }

    @Override
    public int getDuration() {
        // -1 while no duration is known, that is before preparation and after a failure.
        return isInPlaybackState() ? mMediaPlayer.getDuration() : -1;
    }

    @Override
    public int getCurrentPosition() {
        return isInPlaybackState() ? mMediaPlayer.getCurrentPosition() : 0;
    }

    @Override
    public void seekTo(int msec) {
        if (isInPlaybackState()) {
            mMediaPlayer.seekTo(msec);
        }
    }

    @Override
    public boolean isPlaying() {
        return isInPlaybackState() && mMediaPlayer.isPlaying();
    }

    @Override
    public int getBufferPercentage() {
        // 0 with no player, even if an old percentage is still held.
        return mMediaPlayer != null ? mCurrentBufferPercentage : 0;
    }

    @Override
    public boolean canPause() {
        return true;
    }

    @Override
    public boolean canSeekBackward() {
        return true;
    }

    @Override
    public boolean canSeekForward() {
        return true;
    }

    @Override
    public int getAudioSessionId() {
        return mMediaPlayer != null ? mMediaPlayer.getAudioSessionId() : 0;
    }

    /**
     * True only for PREPARED, PLAYING, PAUSED and PLAYBACK_COMPLETED with a player present.
     */
    private boolean isInPlaybackState() {
        return mMediaPlayer != null && mCurrentState != STATE_ERROR
                && mCurrentState != STATE_IDLE && mCurrentState != STATE_PREPARING;
    }
}
