package com.qs.qserp.video;

import android.content.Context;
import android.view.View;
import android.widget.MediaController;

import androidx.appcompat.app.ActionBar;

import com.zalrafen.libvedio.ijk.widget.IMediaController;

import java.util.ArrayList;

/**
 * ClassName:IjkMediaController
 * The player screen's controls (play/pause, seek bar, times) over the IjkVideoView. The screen's
 * action bar (title and back arrow) shows and hides together with them; views given to showOnce
 * are shown with them until the next hide.
 */
public class IjkMediaController extends MediaController implements IMediaController {

    private ActionBar mActionBar;
    private final ArrayList<View> mShowOnceArray = new ArrayList<>();

    /**
     * @param useFastForward 是否显示快进快退按钮
     */
    public IjkMediaController(Context context, boolean useFastForward) {
        super(context, useFastForward);
    }

    public void setSupportActionBar(ActionBar actionBar) {
        mActionBar = actionBar;
        if (mActionBar == null) {
            return;
        }
        if (isShowing()) {
            mActionBar.show();
        } else {
            mActionBar.hide();
        }
    }

    @Override
    public void show(int timeout) {
        super.show(timeout);
        if (mActionBar != null) {
            mActionBar.show();
        }
    }

    @Override
    public void hide() {
        super.hide();
        if (mActionBar != null) {
            mActionBar.hide();
        }
        for (View view : mShowOnceArray) {
            view.setVisibility(View.GONE);
        }
        mShowOnceArray.clear();
    }

    @Override
    public void showOnce(View view) {
        mShowOnceArray.add(view);
        view.setVisibility(View.VISIBLE);
        show();
    }
}
