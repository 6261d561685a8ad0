/*
 * Checks that a video received in chat plays end to end. A second chat peer uploads a generated
 * mp4 and sends a message naming it, with a JPEG thumbnail. The test waits for the local database
 * row to reach status 220, opens the messages screen and taps the newest row. It then waits for
 * the player's video view to play and checks that back stops it.
 */
package com.qs.qserp.video;

import android.graphics.Bitmap;
import android.util.Base64;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.qs.qserp.R;
import com.qs.qserp.model.ChatMessageLocal;
import com.qs.qserp.testing.AppTest;
import com.qs.qserp.ui.ActivityChatRoom;
import com.qs.qserp.ui.ChatPeer;
import com.zalrafen.libvedio.ijk.widget.IjkVideoView;

import console.DeviceMedia;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** A video lisi sent to the company room, played from the chat. */
public class ActivityIjkVedioPlayerTest extends AppTest {
    private ChatPeer lisi;

    /**
     * Runs even when the test fails, closing the peer; the field is null if the test stopped
     * before creating it.
     */
    @After
    public void leave() {
        if (lisi != null) {
            lisi.close();
        }
    }

    @Test
    public void receivedVideo_tappedInChat_plays() throws Exception {
        s.loginAs("zhangsan");
        lisi = new ChatPeer(s);
        // Time-stamped, so uploads from separate runs get distinct names.
        String name = "video-" + System.currentTimeMillis() + ".mp4";
        ChatPeer.upload(name, DeviceMedia.mp4(5000));
        // A blank 320×240 frame compressed to JPEG at quality 80, sent Base64-encoded as the
        // message's file data.
        Bitmap frame = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        frame.compress(Bitmap.CompressFormat.JPEG, 80, jpeg);
        ChatMessageLocal m = lisi.message(4, "[视频]", name);
        m.setFileData(Base64.encodeToString(jpeg.toByteArray(), Base64.DEFAULT));
        lisi.send(m);
        s.waitUntil("downloaded", () -> {
            ChatMessageLocal row = ChatMessageLocal.fromLocalDB(RuntimeEnvironment.getApplication(), "zhangsan", ChatPeer.ROOM, m.getSerialid());
            return row != null && row.status == 220;
        });

        s.menu(R.id.action_message);
        RecyclerView rv = s.waitFor(ActivityChatRoom.class).findViewById(R.id.rv_messages);
        // Adapter position 0 is taken as the newest row, and the play icon marks it as the video.
        s.waitUntil("newest row is the video", () -> rv.findViewHolderForAdapterPosition(0) != null
                && rv.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_play) != null);
        View play = rv.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.view_msg);
        play.performClick();

        ActivityIjkVedioPlayer player = s.waitFor(ActivityIjkVedioPlayer.class);
        assertEquals(player.getString(R.string.app_name), player.getTitle().toString());
        IjkVideoView video = player.findViewById(R.id.vlc_vedioview);
        s.waitUntil("playing", video::isPlaying);
        s.back();
        // Leaving the player is expected to stop playback.
        assertFalse(video.isPlaying());
    }
}
