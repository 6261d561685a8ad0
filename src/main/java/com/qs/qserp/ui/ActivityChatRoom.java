/*
 * Shows the company group chat room and sends text, image, audio and video messages through the
 * bound service. onCreate finds or inserts the room row, starts a cursor loader for the newest 500
 * messages, and wires up the input controls. The camera, the album picker and press-to-record
 * audio each leave a file in mFilePath. onServiceConnected then chooses the message type from the
 * file extension, sends the message and clears the path; it runs on bind, after an activity result
 * and after a recording ends. Audio plays through one reused MediaPlayer, and video opens a
 * separate player activity.
 */
package com.qs.qserp.ui;

import android.Manifest;
import android.app.Activity;
import android.app.LoaderManager;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.OperationCanceledException;
import android.os.RemoteException;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.orhanobut.logger.Logger;
import com.qs.qserp.AppApplication;
import com.qs.qserp.AppService;
import com.qs.qserp.R;
import com.qs.qserp.Utils.Misc;
import com.qs.qserp.Utils.Utils;
import com.qs.qserp.adapter.AdapterChatMessage;
import com.qs.qserp.audio.AudioRecorder;
import com.qs.qserp.database.AppDatabase;
import com.qs.qserp.model.ChatMessageLocal;
import com.qs.qserp.model.ChatRoom;
import com.qs.qserp.video.ActivityIjkVedioPlayer;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.crypto.ShortBufferException;

public class ActivityChatRoom extends BaseServiceActivity implements LoaderManager.LoaderCallbacks<Cursor>
        , AudioRecorder.AudioRecorderListener {

    private final int REQUEST_CAMERA = 100;
    private final int REQUEST_ALBUM = 120;
    private EditText etMsg;
    /**
     * Replaced in onCreate by the stored room or a newly inserted one; an id below 1 means no
     * usable row exists.
     */
    private ChatRoom mRoom = new ChatRoom();
    private RecyclerView mRecyclerView;
    private TextView ivAudioRecord;
    AdapterChatMessage adapterChatMessage;
    private CursorLoader cursorLoader;//异步加载器
    /**
     * One id is shared by initLoader, onCreateLoader, onLoadFinished and destroyLoader, so all
     * four must keep matching.
     */
    private final int loaderid = 1;
    /**
     * The same player serves every audio clip; playAudio resets it before each use, onPause resets
     * it and onDestroy releases it.
     */
    private final MediaPlayer mediaPlayer = new MediaPlayer();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_room);
        initToolbar();
        setTitle(AppService.sInititem.getCompanyname());
        // The room id is built from the company id, so company 12 gives "group_12". The same
        // string names the cache subfolder for camera and audio files.
        final String roomid = "group_" + AppService.sInititem.getCompanyid();
        mRoom = ChatRoom.fromLocalDB(this, AppService.sInititem.getUsername(), roomid);
        if (mRoom == null) {
            mRoom = new ChatRoom();
            mRoom.roomid = roomid;
            mRoom.fromuser = AppService.sInititem.getUsername();
            mRoom.isGroup = 1;
            // insert returns a content URI whose last path segment is the new row id; parseInt
            // turns it into mRoom.id.
            Uri uri = getContentResolver().insert(AppDatabase.TABLE_CHATROOM.base.URI, Utils.objToContentValues(mRoom));
            mRoom.id = Utils.parseInt(uri.getLastPathSegment());
        }
        // This check also catches a stored room whose id is below 1. finish() only schedules
        // closing, so the setup below still runs.
        if (mRoom.id < 1) {
            Misc.toast("创建聊天室失败");
            finish();
        }
        getLoaderManager().initLoader(loaderid, null, this);
        mRecyclerView = (RecyclerView) findViewById(R.id.rv_messages);
        etMsg = (EditText) findViewById(R.id.et_msg);
        ivAudioRecord = (TextView) findViewById(R.id.iv_audio_record);
        //适配器，在此处初始化，Cursor在加载结束后再行赋值
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, true);
        mRecyclerView.setLayoutManager(layoutManager);
        // The adapter starts with no data; onLoadFinished fills it each time the cursor loads.
        adapterChatMessage = new AdapterChatMessage(this, null);
        mRecyclerView.setAdapter(adapterChatMessage);
        adapterChatMessage.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                ChatMessageLocal item = (ChatMessageLocal) adapterChatMessage.getItem(position);
                Logger.d("onItemChildClick:" + item.getContent());
                // Taps on messages with status 210 or -200 are ignored; 210 is also the status
                // that ChatMessageProcessor re-downloads.
                if (item.status == 210 || item.status == -200)
                    return;
                // Only types 4 (video) and 3 (audio) react to taps. They open the file at
                // chatCache/toUser/fileName.
                switch (item.getType()) {
                    case 4:
                        playVideo(AppApplication.chatCache + item.getToUser() + File.separator + item.getFileName());
                        break;
                    case 3:
                        playAudio(AppApplication.chatCache + item.getToUser() + File.separator + item.getFileName());
                        break;
                }
            }
        });
        findViewById(R.id.btn_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (TextUtils.isEmpty(etMsg.getText())) {
                    Misc.toast("请输入消息内容");
                    return;
                }
                // The input is cleared only when sendMessage reports success, meaning the remote
                // call did not throw.
                if (!sendTextMessage(etMsg.getText().toString())) {
                    Misc.toast("消息发送失败");
                } else {
                    etMsg.setText("");
                }
            }
        });
        //隐藏键盘
        etMsg.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (!b) {
                    hideKeyboard(view);
                }
            }
        });
        findViewById(R.id.iv_photo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Taking focus here fires the focus listeners below, so the keyboard is hidden or
                // the record bar is dropped if etMsg or iv_mic held focus.
                view.requestFocusFromTouch();
                Utils.openSystemAlbum(ActivityChatRoom.this, REQUEST_ALBUM);
            }
        });
        findViewById(R.id.iv_camera).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view.requestFocusFromTouch();
                // The camera writes to a new UUID-named .jpg. The path is kept so onActivityResult
                // can delete it on cancel, or onServiceConnected can send it.
                mFilePath = AppApplication.chatCache + roomid + File.separator + UUID.randomUUID().toString() + ".jpg";
                Utils.openPhotoCamera(ActivityChatRoom.this, mFilePath, REQUEST_CAMERA);
            }
        });
        // The record bar is shown while the mic icon has focus and hidden as soon as focus moves
        // elsewhere.
        findViewById(R.id.iv_mic).setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (!b) {
                    ivAudioRecord.setVisibility(View.GONE);
                } else {
                    ivAudioRecord.setVisibility(View.VISIBLE);
                }
            }
        });
        ivAudioRecord.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        view.setPressed(true);
                        // If the permission is not yet granted, returning false leaves the rest of
                        // the gesture unconsumed, so no recording starts.
                        if (!AppApplication.requestPermission(ActivityChatRoom.this, Manifest.permission.RECORD_AUDIO, "应用需要录音权限，以录制音频", 110))
                            return false;
                        // The .wav extension is what later makes onServiceConnected send this file
                        // as an audio message.
                        mFilePath = AppApplication.chatCache + roomid + File.separator + UUID.randomUUID().toString() + ".wav";
                        try {
                            // Recording stops on its own after 30000 ms; any failure to start
                            // clears the path so nothing is sent.
                            AudioRecorder.instance().setRecorderListener(ActivityChatRoom.this).createAudio(mFilePath).setMaxTime(30000).startRecord();
                        } catch (Exception e) {
                            mFilePath = null;
                            Misc.toast("开始录音失败");
                        }
                        break;
                    case MotionEvent.ACTION_MOVE: {
                        if (AudioRecorder.instance().getStatus() == 4)
                            break;
                        // getX and getY are relative to the view, so the bounds rectangle starts
                        // at 0,0. A finger dragged outside it switches the hint to the cancel
                        // text.
                        Rect rect = new Rect(0, 0, view.getWidth(), view.getHeight());
                        if (!rect.contains((int) motionEvent.getX(), (int) motionEvent.getY()))
                            ivAudioRecord.setText("松开 结束\n松开手指，取消发送");
                        else
                            ivAudioRecord.setText("松开 结束\n手指上滑，取消发送");
                    }
                    break;
                    case MotionEvent.ACTION_UP: {
                        view.setPressed(false);
                        if (AudioRecorder.instance().getStatus() == 4)
                            break;
                        Rect rect = new Rect(0, 0, view.getWidth(), view.getHeight());
                        // Releasing outside the view cancels and drops the file. Releasing inside
                        // stops the recorder, and the file then arrives through onAudioRecordEnd.
                        if (!rect.contains((int) motionEvent.getX(), (int) motionEvent.getY())) {
                            AudioRecorder.instance().cancleRecord();
                            mFilePath = null;
                        } else {
                            try {
                                AudioRecorder.instance().stopRecord();
                            } catch (Exception e) {
                                mFilePath = null;
                            }
                        }
                    }
                    break;
                }
                // Returning true keeps the MOVE and UP events coming to this listener after DOWN.
                return true;
            }
        });
    }

    private boolean checkStorage() {
        if (!AppApplication.requestPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE, "应用需要存储权限，以存取聊天中的文件", 100))
            return false;
        return true;
    }

    private void playAudio(String absolutePath) {
        if (!checkStorage())
            return;
        // Reset comes first so a clip already playing stops and a new data source can be set.
        // prepare() is synchronous, so start follows right after it.
        mediaPlayer.reset();
        File file = new File(absolutePath);
        if (!file.exists()) {
            Misc.toast("音频文件不存在");
            return;
        }
        try {
            mediaPlayer.setDataSource(file.getPath());
            mediaPlayer.prepare();
            mediaPlayer.start();
        } catch (IOException e) {
            Misc.toast("音频文件播放失败");
        }
    }

    private void playVideo(String absolutePath) {
        if (!checkStorage())
            return;
        File file = new File(absolutePath);
        if (!file.exists()) {
            Misc.toast("视频文件不存在");
            return;
        }
        // Existence is checked here so the player activity is opened only for a file that is
        // actually present locally.
        ActivityIjkVedioPlayer.intentTo(this, absolutePath);
    }

    @Override
    public void onAudioRecordUpdated(byte[] data, int offset, int count) {

    }

    @Override
    public void onAudioRecordStatusChanged(int preStatus, int curStatus) {
        // Status 0 after status 0 or 1 still shows the preparing text; reaching 0 from any other
        // status restores the idle prompt.
        switch (curStatus) {
            case 0:
                if (preStatus == 1 || preStatus == 0)
                    ivAudioRecord.setText("正在准备...");
                else
                    ivAudioRecord.setText("按住 说话");
                break;
            case 1:
                ivAudioRecord.setText("正在准备...");
                break;
            case 2:
                ivAudioRecord.setText("松开 结束\n手指上滑，取消发送");
                break;
        }
    }

    @Override
    public void onAudioRecordEnd(String filepath, Exception e) {
        ivAudioRecord.setText("按住 说话");
        // Each exception type gets its own toast: ShortBufferException for a recording that is too
        // short, OperationCanceledException for a cancelled one, and anything else for a failure.
        if (e != null) {
            if (e instanceof ShortBufferException)
                Misc.toast("录音时间太短");
            else if (e instanceof OperationCanceledException)
                Misc.toast("录音已取消");
            else
                Misc.toast("录音失败");
            return;
        }
        // On success the file is sent at once if bound; otherwise it waits in mFilePath until the
        // next onServiceConnected.
        mFilePath = filepath;
        if (mService != null)
            onServiceConnected();
    }

    /**
     * The message travels to the service serialized in a Bundle under "BUNDLE_MESSAGE". The method
     * returns false only when the remote call throws RemoteException.
     */
    private boolean sendMessage(ChatMessageLocal message) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("BUNDLE_MESSAGE", message);
        try {
            mService.sendMessage(bundle);
        } catch (RemoteException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * The senders differ only in type (text 1, image 2, video 4, audio 3) and content placeholder.
     * The file senders store the full local path as fileName.
     */
    private boolean sendTextMessage(String text) {
        if (TextUtils.isEmpty(text)) {
            Misc.toast("请输入消息内容");
            return false;
        }
        ChatMessageLocal message = new ChatMessageLocal();
        message.setIsGroup(mRoom.isGroup);
        message.setType(1);
        message.setContent(text);
        message.setToUser(mRoom.roomid);
        return sendMessage(message);
    }

    private boolean sendImageMessage(String path) {
        if (TextUtils.isEmpty(path))
            return false;
        ChatMessageLocal message = new ChatMessageLocal();
        message.setIsGroup(mRoom.isGroup);
        message.setType(2);
        message.setContent("[图片]");
        message.setToUser(mRoom.roomid);
        message.setFileName(path);
        return sendMessage(message);
    }

    private boolean sendVideoMessage(String path) {
        if (TextUtils.isEmpty(path))
            return false;
        ChatMessageLocal message = new ChatMessageLocal();
        message.setIsGroup(mRoom.isGroup);
        message.setType(4);
        message.setContent("[视频]");
        message.setToUser(mRoom.roomid);
        message.setFileName(path);
        return sendMessage(message);
    }

    private boolean sendAudioMessage(String path) {
        if (TextUtils.isEmpty(path))
            return false;
        ChatMessageLocal message = new ChatMessageLocal();
        message.setIsGroup(mRoom.isGroup);
        message.setType(3);
        message.setContent("[音频]");
        message.setToUser(mRoom.roomid);
        message.setFileName(path);
        return sendMessage(message);
    }

    @Override
    protected void onServiceConnected() {
        super.onServiceConnected();
        // The extension decides the message type: ".jpg" sends an image, ".wav" sends audio, and
        // anything else is sent as video. The path is cleared even after a failed send, so the
        // same file is never sent twice.
        if (mFilePath != null && new File(mFilePath).exists()) {
            boolean sent;
            if (mFilePath.endsWith(".jpg"))
                sent = sendImageMessage(mFilePath);
            else if (mFilePath.endsWith(".wav"))
                sent = sendAudioMessage(mFilePath);
            else
                sent = sendVideoMessage(mFilePath);
            if (!sent)
                Misc.toast("消息发送失败");
            mFilePath = null;
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        if (id == loaderid) {
            // Rows must belong to this room's database id and have the room id as either toUser or
            // fromUser. The limit is appended to the sort clause, which caps the result at the 500
            // newest rows.
            cursorLoader = new CursorLoader(this, //输出调用者的上下文
                    AppDatabase.TABLE_CHAT_MESSAGE.base.URI, //需要访问内容提供器的哪个URI？
                    null, //返回哪些列数据？
                    String.format("%s=? and (%s=? or %s=?)", "chatroomid", "toUser", "fromUser"),  //参数化的SQL查询的选择子句
                    new String[]{mRoom.id + "", mRoom.roomid, mRoom.roomid},  //选择子句的参数值，
                    "timeSend desc limit 500"); // 返回的数据如何排序？
            return cursorLoader;
        }
        return null;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // An empty or null cursor leaves whatever the adapter showed before.
        if (loader.getId() == loaderid && cursor != null && cursor.moveToFirst()) {
            // Every row is converted up front, so the adapter holds plain objects rather than the
            // cursor.
            List<ChatMessageLocal> list = new ArrayList<>(cursor.getCount());
            do {
                ChatMessageLocal chatMessage = ChatMessageLocal.fromCursor(cursor);
                list.add(chatMessage);
            } while (cursor.moveToNext());
            adapterChatMessage.setNewData(list);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops any clip still playing when the screen leaves the foreground.
        mediaPlayer.reset();
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Destroying the loader stops further loads into an activity that is being torn down.
        getLoaderManager().destroyLoader(loaderid);
        mediaPlayer.release();
    }

    /**
     * Holds the pending file to send; it is written by the camera, album and recorder paths and
     * cleared after sending or on failure.
     */
    private String mFilePath = null;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_ALBUM: {
                if (data == null || data.getData() == null) {
                    return;
                }
                Logger.d(data);
                // Resolves the picked URI to a file path through the DATA column. The file is then
                // copied under a new UUID name into the room's cache folder, so it is sent from
                // there like camera shots.
                Cursor cursor = getContentResolver().query(data.getData(), new String[]{MediaStore.Images.Media.DATA},
                        null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    String srcfile = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                    mFilePath = AppApplication.chatCache + mRoom.roomid + File.separator + UUID.randomUUID().toString() + ".jpg";
                    boolean r = Misc.copyFile(srcfile, mFilePath);
                    if (!r) {
                        mFilePath = null;
                    }
                }
                if (cursor != null)
                    cursor.close();
            }
            break;
            case REQUEST_CAMERA:
                // When the camera is cancelled, the file it may have created is deleted and the
                // pending path is dropped, so nothing is sent.
                if (resultCode == Activity.RESULT_OK) {
                    Logger.d("onActivityResult");
                } else {
                    if (mFilePath != null) {
                        File file = new File(mFilePath);
                        if (file.exists())
                            file.delete();
                        mFilePath = null;
                    }
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
        // After any result, a bound activity tries at once to send whatever file is pending.
        if (mService != null)
            onServiceConnected();
    }
}
