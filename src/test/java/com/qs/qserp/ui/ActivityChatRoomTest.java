/*
 * Robolectric tests drive the company group chat in zhangsan's app while a second login as lisi,
 * held in a ChatPeer, sends into the room and collects what the room delivers. A test logs the app
 * in, creates the peer and then opens the room from the main menu; the @After method closes the
 * peer. Helpers find rows by their text, read zhangsan's local message store, poll the peer's
 * queue while pumping the app, and press the record button with touch events. The tests expect
 * status 220 for received messages, 120 for sent ones the room echoed, and -200 for a failed
 * download.
 */
package com.qs.qserp.ui;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.qs.qserp.AppApplication;
import com.qs.qserp.R;
import com.qs.qserp.audio.AudioRecorder;
import com.qs.qserp.model.ChatMessageLocal;
import com.qs.qserp.testing.AppTest;
import com.qs.qserp.testing.Session;

import console.DeviceMedia;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The company group chat (zhangsan's app) with lisi's phone in the room. */
public class ActivityChatRoomTest extends AppTest {

    /** Tells this run's messages from those an earlier run left in the room's store. */
    static final long RUN = System.currentTimeMillis() % 100000;
    /**
     * Stays null until a test creates the peer, which is why leave() checks it.
     */
    private ChatPeer lisi;

    /**
     * Tests that must have lisi send before the room opens do these three steps themselves and
     * open the room later.
     */
    private ActivityChatRoom login() throws Exception {
        s.loginAs("zhangsan");
        lisi = new ChatPeer(s);
        return open();
    }

    /**
     * Runs after every test, including one that failed before any peer existed.
     */
    @After
    public void leave() {
        if (lisi != null) {
            lisi.close();
        }
    }

    /**
     * Opens the room through the main menu's message action and returns the activity once
     * s.waitFor sees it.
     */
    private ActivityChatRoom open() {
        s.menu(R.id.action_message);
        return s.waitFor(ActivityChatRoom.class);
    }

    /** The shown row whose text (message or voice length) is the text, or null. */
    static View row(Activity a, String text) {
        // Only rows the RecyclerView has laid out are searched, so a message not yet bound or
        // scrolled away gives null; callers therefore poll with waitUntil.
        RecyclerView rv = a.findViewById(R.id.rv_messages);
        for (int i = 0; i < rv.getChildCount(); i++) {
            View r = rv.getChildAt(i);
            TextView t = r.findViewById(R.id.tv_msg);
            // isShown skips hidden text views, so a voice row matches on its shown length text,
            // such as "7''".
            if (t != null && t.isShown() && text.equals(t.getText().toString())) {
                return r;
            }
        }
        return null;
    }

    /**
     * A row counts as sent once its loading spinner is gone; a null row gives false, so a
     * waitUntil keeps polling.
     */
    private static boolean sent(View row) {
        return row != null && row.findViewById(R.id.loading_progress).getVisibility() != View.VISIBLE;
    }

    private ChatMessageLocal stored(String serialid) {
        return ChatMessageLocal.fromLocalDB(RuntimeEnvironment.getApplication(), "zhangsan", ChatPeer.ROOM, serialid);
    }

    /**
     * Polls the peer's queue in 50 ms steps for up to 20 s and pumps the app between polls so its
     * sending can proceed. Messages of other types are taken off the queue and dropped, and null
     * comes back on timeout.
     */
    private ChatMessageLocal heard(int type) throws InterruptedException {
        long end = System.currentTimeMillis() + 20_000;
        while (System.currentTimeMillis() < end) {
            s.pump();
            ChatMessageLocal m = lisi.heard.poll(50, TimeUnit.MILLISECONDS);
            if (m != null && m.getType() == type) {
                return m;
            }
        }
        return null;
    }

    /**
     * Only IllegalStateException becomes false, so a step the recorder refuses can be retried
     * inside waitUntil; any other exception still propagates.
     */
    private static boolean tried(Runnable step) {
        try {
            step.run();
            return true;
        } catch (IllegalStateException e) {
            return false;
        }
    }

    /**
     * One event at the view's centre, with equal down and event times, followed by a pump so the
     * app handles it.
     */
    private void touch(View v, int action) {
        v.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action,
                v.getWidth() / 2f, v.getHeight() / 2f, 0));
        s.pump();
    }

    /** Holds the record button for ms (the user allows the microphone the first time). */
    private void hold(long ms) {
        View rec = s.view(R.id.iv_audio_record);
        s.view(R.id.iv_mic).requestFocus();
        s.pump();
        // The first press only triggers the microphone permission request, which the next line
        // asserts; the second press, made after the permission is granted, starts recording.
        touch(rec, MotionEvent.ACTION_DOWN);
        assertTrue(s.asked.contains(Manifest.permission.RECORD_AUDIO));
        touch(rec, MotionEvent.ACTION_DOWN);
        // The hold time is counted from when the recorder reports STATUS_START, so hold(0)
        // releases right after recording has begun.
        s.waitUntil("recording", () -> AudioRecorder.instance().getStatus() == AudioRecorder.Status.STATUS_START);
        long end = System.currentTimeMillis() + ms;
        s.waitUntil("held", () -> System.currentTimeMillis() >= end);
        touch(rec, MotionEvent.ACTION_UP);
    }

    @Test
    public void openRoom_showsStoredMessagesOfTheRoom() throws Exception {
        s.loginAs("zhangsan");
        lisi = new ChatPeer(s);
        // Both carry lisi's row id 1: each is stored under a row id of this device.
        String first = "车间下午停电 #" + RUN, second = "明早八点盘点 #" + RUN;
        ChatMessageLocal a = lisi.send(lisi.message(1, first, null));
        ChatMessageLocal b = lisi.send(lisi.message(1, second, null));
        s.waitUntil("both stored", () -> stored(a.getSerialid()) != null && stored(b.getSerialid()) != null);
        // 220 is the status a message received from the room is stored with.
        assertEquals(220, stored(b.getSerialid()).status);

        ActivityChatRoom room = open();
        assertEquals("成都顺达汽车维修有限公司", room.getTitle().toString());
        s.waitUntil("rows shown", () -> row(room, first) != null && row(room, second) != null);
        // The sender's row shows lisi's display name.
        assertEquals("李四", ((TextView) row(room, second).findViewById(R.id.tv_name)).getText().toString());
    }

    @Test
    public void sendText_showsSentWhenTheRoomEchoesIt() throws Exception {
        ActivityChatRoom room = login();
        String text = "保养套餐到货了 #" + RUN;
        s.type(R.id.et_msg, text);
        s.click(R.id.btn_send);
        // The input box is cleared as soon as the message is sent.
        assertEquals("", s.text(R.id.et_msg));

        ChatMessageLocal m = heard(1);
        assertEquals(text, m.getContent());
        s.waitUntil("shown as sent", () -> sent(row(room, text)));
        // After the room echoes the message back, it is stored with status 120.
        assertEquals(120, stored(m.getSerialid()).status);
    }

    /** After 退出登录 and a new 登录 in the same running app the room works again, both ways. */
    @Test
    public void sendText_afterLogoutAndLoginAgain_reachesTheRoom() throws Exception {
        // Logs out through the drawer and logs in again in the same app process; only then is the
        // peer created and the room opened.
        s.loginAs("zhangsan");
        s.drawer(R.id.nav_logout);
        s.login("zhangsan", Session.password("zhangsan"));
        s.waitFor(MainActivity.class);
        lisi = new ChatPeer(s);
        ActivityChatRoom room = open();
        String text = "再次登录后 #" + RUN;
        s.type(R.id.et_msg, text);
        s.click(R.id.btn_send);
        assertEquals(text, heard(1).getContent());
        ChatMessageLocal back = lisi.send(lisi.message(1, "收到 #" + RUN, null));
        s.waitUntil("lisi's reply shown", () -> row(room, back.getContent()) != null);
    }

    @Test
    public void sendEmptyText_refused() throws Exception {
        login();
        s.click(R.id.btn_send);
        assertTrue(s.toasted("请输入消息内容"));
        assertNull(lisi.heard.poll(1, TimeUnit.SECONDS));
    }

    @Test
    public void sendPictureFromCamera_uploadedThenSent() throws Exception {
        Activity room = login();
        s.click(R.id.iv_camera);
        // The camera request is the last intent the app sent outside itself.
        Intent camera = s.external().get(s.external().size() - 1);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The camera app writes its photo where the app asked, and reports OK.
        Bitmap photo = Bitmap.createBitmap(1600, 1200, Bitmap.Config.ARGB_8888);
        photo.eraseColor(0xFF3366CC);
        try (OutputStream out = room.getContentResolver().openOutputStream((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The result carries no data, because the photo already sits at the EXTRA_OUTPUT uri the
        // app provided.
        shadowOf(room).receiveResult(camera, Activity.RESULT_OK, null);
        s.pump();

        ChatMessageLocal m = heard(2);
        assertNotNull("no picture message", m);
        assertTrue(m.getFileName().endsWith(".jpg"));
        byte[] served = ChatPeer.get(AppApplication.IMAGE_URL + ChatPeer.ROOM + "/" + m.getFileName()).body().bytes();
        // 0xFF 0xD8 is the JPEG start-of-image marker, so the file server holds the JPEG that was
        // uploaded.
        assertEquals((byte) 0xFF, served[0]);
        assertEquals((byte) 0xD8, served[1]);
        s.waitUntil("stored as sent", () -> stored(m.getSerialid()).status == 120);
    }

    @Test
    public void sendVoice_holdToRecord_uploadedThenSent() throws Exception {
        login();
        hold(1500);
        ChatMessageLocal m = heard(3);
        assertNotNull("no voice message", m);
        byte[] wav = ChatPeer.get(AppApplication.IMAGE_URL + ChatPeer.ROOM + "/" + m.getFileName()).body().bytes();
        assertEquals("RIFF", new String(wav, 0, 4, "US-ASCII"));
        // The header tells what was recorded: 1 channel at 16000 Hz.
        assertEquals(1, wav[22]);
        assertEquals(16000, (wav[24] & 0xFF) | (wav[25] & 0xFF) << 8);
        // The bounds count 32000 bytes as one second after the 44-byte header, so about 48000
        // bytes of data for 1.5 s lies between one and three such seconds.
        assertTrue("about 1.5 s of sound: " + wav.length, wav.length > 44 + 32000 && wav.length < 44 + 32000 * 3);
    }

    @Test
    public void sendVoice_tooShort_refused() throws Exception {
        login();
        // Releasing right after the recording starts must be refused with the "too short" toast
        // and nothing sent.
        hold(0);
        s.waitUntil("refused", () -> s.toasted("录音时间太短"));
        assertNull(lisi.heard.poll(1, TimeUnit.SECONDS));
    }

    /**
     * A pause ends no recording: the next start resumes it, and a stop in the last pause or during a short last
     * piece merges all pieces into the wav.
     */
    @Test
    public void recorder_pausedThenResumed_stopMergesThePieces() throws Exception {
        List<Exception> ends = new ArrayList<>();
        File wav = recordInPieces(ends, true, 800, 800);
        // Each end callback adds its exception, so "[null]" means exactly one end with no error.
        assertEquals("[null]", ends.toString());
        assertTrue("both pieces: " + wav.length(), wav.length() > 44 + 32000 * 1.5);
        ends.clear();
        // The second run stops during a 300 ms last piece instead of during a pause; 1200 ms plus
        // part of 300 ms should still exceed 1.4 s of data.
        wav = recordInPieces(ends, false, 1200, 300);
        assertEquals("a short last piece keeps the recording", "[null]", ends.toString());
        assertTrue("both pieces: " + wav.length(), wav.length() > 44 + 32000 * 1.4);
    }

    /** Records pieces ms long with a pause after each; the stop comes in the last pause, or else during the last piece. */
    private File recordInPieces(List<Exception> ends, boolean stopPaused, long... ms) throws Exception {
        // The nanoTime suffix gives each run its own file in the chat cache.
        File wav = new File(AppApplication.chatCache, "pieces-" + System.nanoTime() + ".wav");
        // The listener records only end events; the other callbacks are ignored.
        AudioRecorder recorder = AudioRecorder.instance().setRecorderListener(new AudioRecorder.AudioRecorderListener() {
            public void onAudioRecordStatusChanged(int oldStatus, int status) {
            }

            public void onAudioRecordEnd(String audioFile, Exception e) {
                ends.add(e);
            }

            public void onAudioRecordUpdated(byte[] byteBuffer, int offset, int length) {
            }
        }).createAudio(wav.getPath());
        recorder.startRecord();
        for (int piece = 0; piece < ms.length; piece++) {
            // Each piece is timed from when the recorder reports STATUS_START, not from when start
            // was called.
            s.waitUntil("recording", () -> recorder.getStatus() == AudioRecorder.Status.STATUS_START);
            Thread.sleep(ms[piece]);
            boolean last = piece == ms.length - 1;
            if (last && !stopPaused) {
                recorder.stopRecord();
                break;
            }
            recorder.pauseRecord();
            // The next step is taken once the paused piece's task is done.
            Runnable next = last ? recorder::stopRecord : recorder::startRecord;
            // The resume or stop is retried until the recorder accepts it without
            // IllegalStateException, or until an end has already been reported.
            s.waitUntil("next step taken", () -> !ends.isEmpty() || tried(next));
            // Only the last pause may end the recording; an end after an earlier pause means a
            // pause finished the recording.
            assertTrue("ended at a pause: " + ends, last || ends.isEmpty());
        }
        // The end callback can arrive after stopRecord returns, so the wav is returned only once
        // it has fired.
        s.waitUntil("ended", () -> !ends.isEmpty());
        return wav;
    }

    @Test
    public void receiveVoice_storedNotifiedDownloaded_thenPlayed() throws Exception {
        s.loginAs("zhangsan");
        lisi = new ChatPeer(s);
        byte[] wav = DeviceMedia.wav(2000);
        String name = "voice-" + RUN + ".wav";
        // The file is on the server before lisi's message names it, so the app's download can find
        // it.
        ChatPeer.upload(name, wav);
        ChatMessageLocal m = lisi.message(3, "[音频]", name);
        // A time length of 7 is shown in the voice row as "7''", which the row lookup below
        // searches for.
        m.setTimeLen(7);
        lisi.send(m);

        // A stored status of 220 is taken to mean the download has finished, after which the
        // cached file is compared byte for byte.
        s.waitUntil("downloaded", () -> stored(m.getSerialid()) != null && stored(m.getSerialid()).status == 220);
        File file = new File(AppApplication.chatCache + ChatPeer.ROOM + "/" + name);
        assertArrayEquals(wav, Files.readAllBytes(file.toPath()));
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification shows the message content as its title and the sender's user name as
        // its text.
        assertTrue(shadowOf(nm).getAllNotifications().stream().anyMatch(n ->
                "[音频]".equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)))
                        && "lisi".equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)))));

        // Tapping the voice bubble plays the file.
        ActivityChatRoom room = open();
        s.waitUntil("voice row", () -> row(room, "7''") != null);
        row(room, "7''").findViewById(R.id.view_msg).performClick();
        s.pump();
        // The player is a private field of the activity, so reflection is used to check that it is
        // playing.
        Field f = ActivityChatRoom.class.getDeclaredField("mediaPlayer");
        f.setAccessible(true);
        assertTrue(((MediaPlayer) f.get(room)).isPlaying());
    }

    @Test
    public void receiveVoice_missingOnFileServer_markedFailed() throws Exception {
        // No file is uploaded under this name, so the download fails and the stored message gets
        // status -200.
        s.loginAs("zhangsan");
        lisi = new ChatPeer(s);
        ChatMessageLocal m = lisi.send(lisi.message(3, "[音频]", "never-uploaded.wav"));
        s.waitUntil("download failed", () -> stored(m.getSerialid()) != null && stored(m.getSerialid()).status == -200);
    }
}
