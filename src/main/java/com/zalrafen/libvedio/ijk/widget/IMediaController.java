/*
 * Declares what a playback controller must offer: showing and hiding, an optional timeout,
 * anchoring to a view, enabling, and binding a MediaPlayerControl.
 */
package com.zalrafen.libvedio.ijk.widget;

import android.view.View;
import android.widget.MediaController;

/**
 * 类描述：播放控制器的公共接口
 */
public interface IMediaController {

    void hide();

    boolean isShowing();

    void setAnchorView(View view);

    void setEnabled(boolean enabled);

    void setMediaPlayer(MediaController.MediaPlayerControl player);

    void show();

    void show(int timeout);

    void showOnce(View view);

}
