/*
 * Plays one video whose path and optional title arrive as Intent extras, showing it in an
 * IjkVideoView driven by an IjkMediaController that is bound to the toolbar's action bar. onCreate
 * loads the native player libraries, wires the controller and sets the path, but nothing there
 * calls start, so playback begins from the delayed post in onResume. onPause records in autoPaused
 * whether the video was playing, and onResume restarts it one second later only when that flag is
 * set. onStop stops playback, and onDestroy releases the player and ends the native profiling
 * begun in onCreate.
 */
package com.qs.qserp.video;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.qs.qserp.R;
import com.qs.qserp.ui.BaseToolbarActivity;
import com.zalrafen.libvedio.ijk.widget.IjkVideoView;

import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * ClassName:ActivityIjkVedioPlayer
 */
public class ActivityIjkVedioPlayer extends BaseToolbarActivity {

    /**
     * 视频文件地址
     */
    public static final String PARAM_PATH = "PARAM_PATH";
    /**
     * 视频标题
     */
    public static final String PARAM_TITLE = "PARAM_TITLE";

    /**
     * TAG
     */
    private final String tag = getClass().getSimpleName();

    /**
     * Vedio控件
     */
    private IjkVideoView mVideoView;

    /**
     * 视频文件地址
     */
    private String vedioPath;

    /**
     * 自动停止播放标记
     */
    private boolean autoPaused = true;
    /**
     * Created in onCreate with the support action bar handed to it, then attached to the video
     * view through setMediaController.
     */
    private IjkMediaController mMediaController;

    /**
     * newIntent
     *
     * @param context   上下文句柄
     * @param vedioPath 文件地址
     * @param vedioName 文件名称
     * @return Intent 意图
     */
    public static Intent newIntent(Context context, String vedioPath, String vedioName) {
        // Both extras are put even when null; onCreate then falls back to the app name for a
        // missing title.
        Intent intent = new Intent(context, ActivityIjkVedioPlayer.class);
        intent.putExtra(ActivityIjkVedioPlayer.PARAM_PATH, vedioPath);
        intent.putExtra(ActivityIjkVedioPlayer.PARAM_TITLE, vedioName);
        return intent;
    }

    /**
     * 跳转到ActivityIjkVedioPlayer
     *
     * @param context context context
     * @param vedioPath 视频文件地址
     */
    public static void intentTo(Context context, String vedioPath) {
        // A null title makes the player show the app name as its title.
        intentTo(context, vedioPath, null);
    }

    /**
     * 跳转到ActivityIjkVedioPlayer
     *
     * @param context context context
     * @param vedioPath 视频文件地址
     * @param vedioName 视频标题
     */
    public static void intentTo(Context context, String vedioPath, String vedioName) {
        Intent intent = newIntent(context, vedioPath, vedioName);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_player);

        // 初始化具体参数
        vedioPath = getIntent().getStringExtra(ActivityIjkVedioPlayer.PARAM_PATH);
        String videoTitle = getIntent().getStringExtra(ActivityIjkVedioPlayer.PARAM_TITLE);

        //初始化toolbar
        initToolbar();
        // Null and empty titles both count as empty here, so intentTo(context, path) ends up
        // titled with R.string.app_name.
        setTitle(TextUtils.isEmpty(videoTitle) ? getString(R.string.app_name) : videoTitle);

        // 初始化控件
        mVideoView = (IjkVideoView) findViewById(R.id.vlc_vedioview);

        // LOAD LIB
        IjkMediaPlayer.loadLibrariesOnce(null);
        // Profiling started here is closed by native_profileEnd in onDestroy, so the two calls
        // stay paired over the activity's life.
        IjkMediaPlayer.native_profileBegin("libijkplayer.so");

        // 设置媒体控制器
        mMediaController = new IjkMediaController(this, false);
        mMediaController.setSupportActionBar(getSupportActionBar());
        mVideoView.setMediaController(mMediaController);

        // 播放视频
        mVideoView.setVideoPath(vedioPath);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 延时取消暂停
        if (autoPaused) {
            // autoPaused starts true, so the first resume after onCreate also goes through this
            // one-second delayed start; the Handler takes the looper of the calling thread, the UI
            // thread here.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    mVideoView.start();
                }
            }, 1000);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // 如果正在播放 执行暂停操作
        if (mVideoView.isPlaying()) {
            mVideoView.pause();
            // Only a pause done here marks the video to be restarted on the next onResume.
            autoPaused = true;
        }else {
            // A video that was already paused, or not yet playing, stays paused when the activity
            // comes back.
            autoPaused  = false;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Runs after onPause, so playback is stopped, not only paused, whenever the activity
        // leaves the screen.
        mVideoView.stopPlayback();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The player is released before native profiling ends below.
        mVideoView.release(true);
        mVideoView.stopBackgroundPlay();

        IjkMediaPlayer.native_profileEnd();
    }
}
