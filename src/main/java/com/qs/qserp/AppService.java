/*
 * Runs the app's background chat service. It holds an XMPP connection through SmackClient, stores
 * chat messages, rooms and room members through the content resolver, and moves attachments
 * through an upload queue and a download queue. Outgoing messages enter sendChatMessage, which
 * stamps and stores them: text goes out at once, while file messages are uploaded on the cache
 * pool and sent from onHttpUploadResult when the upload ends. Incoming messages enter
 * receiveChatMessage, which stores them through updateLocalChatMessage, queues attachment
 * downloads that onHttpDownloadResult settles, and posts notifications. The status field ties
 * these paths together: 100 waits for an upload, 110 and 120 mark sent messages, 210 and 220
 * received ones, and -100 and -200 failures.
 */
package com.qs.qserp;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.lorlalin.domain.ERPInititems;
import com.orhanobut.logger.Logger;
import com.qs.qserp.Utils.ImageThumbnail;
import com.qs.qserp.Utils.UploadTask;
import com.qs.qserp.Utils.Utils;
import com.qs.qserp.database.AppDatabase;
import com.qs.qserp.http.DownloadTask;
import com.qs.qserp.http.HttpDownloadInfo;
import com.qs.qserp.model.ChatMessage;
import com.qs.qserp.model.ChatMessageLocal;
import com.qs.qserp.model.ChatRoom;
import com.qs.qserp.model.ChatRoomRoster;
import com.qs.qserp.model.ChatRoster;
import com.qs.qserp.model.UploadInfo;
import com.qs.qserp.service.AppServiceMessenger;
import com.qs.qserp.service.ThreadWorker;
import com.qs.qserp.service.process.ChatMessageProcessor;
import com.qs.qserp.ui.InitActivity;

import im.xmpp.smack.SmackClient;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Acts as the listener for the chat client, the downloads and the uploads, so each result from
 * those components comes back into the methods below.
 */
public class AppService extends Service implements SmackClient.SmackClientListener, HttpDownloadInfo.HttpDownloadCallback, UploadInfo.HttpUploadCallback {
    /**
     * Unbounded pool shared by all instances; it runs short jobs such as upload preparation,
     * leftover-upload recovery and ChatMessageProcessor.
     */
    private static final ExecutorService serviceCacheTask;
    /**
     * Holds ten threads at most; onStartCommand hands it mDownloadTask.
     */
    private static final ExecutorService serviceTask;
    public final static String xmppResourceExh = "CPad";
    public final static String xmppResource = BuildConfig.xmppResource;
    public final static String xmppServer = BuildConfig.xmppServer;
    /**
     * Explicit intent for starting or binding this service; the Java package name is used as the
     * application package, which works because both are com.qs.qserp.
     */
    public static final Intent SERVICE_INTENT;
    public static final int MAX_TIMEOUT_NOTIFICATION_SHOWTIME = 60000;

    static {
        SERVICE_INTENT = new Intent();
        SERVICE_INTENT.setComponent(new ComponentName(AppService.class.getPackage().getName(), AppService.class.getName()));
        SERVICE_INTENT.setAction(AppService.class.getName());
    }

    public static String qiniuUploadTokenURL = "http://service.example:6688/index/qn_token?scope=qserp";
    /**
     * Robot JIDs keyed by profile; only the part before "@" is compared when deciding whether an
     * incoming message came from a robot.
     */
    public static final HashMap<String, String> xmppRobots =
            new HashMap<String, String>() {{
                put("default", "erp-robot@im1.service.example/" + xmppResource);
                put("exh", "p-robot@im1.service.example/" + xmppResourceExh);
            }};
    /**
     * Static login data, null until set from outside; onStartCommand skips the group join and
     * upload recovery while it is null, and sending a message or failing an upload dereferences
     * it.
     */
    public static ERPInititems sInititem = null;

    static {
        serviceCacheTask = Executors.newCachedThreadPool();
        serviceTask = Executors.newFixedThreadPool(10);
    }

    private NotificationManager mNotificationManager;
    private BaiduLocationListenner mBaiduLocationListener;
    private LocationClient mBaiduLocationClient;
    /**
     * Last fix delivered by the listener; null until the first callback after
     * startBaiduLocationService.
     */
    private BDLocation mBDLocation = null;

    private final SmackClient mSmackClient = new SmackClient(this, xmppServer, xmppResource);
    /**
     * Binder handed out by onBind, and the channel through which RPC messages and broadcasts reach
     * the app.
     */
    private final AppServiceMessenger mServiceConnection = new AppServiceMessenger(this);
    private final UploadTask mUploadTask = new UploadTask(this);
    private final DownloadTask mDownloadTask = new DownloadTask();
    private Notification serviceNotify;
    private PendingIntent serviceNotifyIntent;

    /**
     * The listener exists from construction so the same instance can be registered in
     * startBaiduLocationService and unregistered in onDestroy.
     */
    public AppService() {
        mBaiduLocationListener = new BaiduLocationListenner();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Routes connection, RPC, push and chat callbacks from the client into this service.
        mSmackClient.setSmackClientListener(this);
        Log.d(getClass().getName(), "started");
    }

    /**
     * Runs on the unbounded pool, so a job here never waits behind the long-running ones.
     */
    public void runOnCacheThread(Runnable runnable) {
        serviceCacheTask.execute(runnable);
    }

    /**
     * Runs on the ten-thread pool; an eleventh concurrent job queues until a thread frees up.
     */
    public void runOnLiveThread(Runnable runnable) {
        serviceTask.execute(runnable);
    }

    public void sendNotification(int notificationId, Notification notification) {
        mNotificationManager.notify(notificationId, notification);
    }

    public void deleteNotification(int notificationId) {
        mNotificationManager.cancel(notificationId);
    }

    public SmackClient getSmackClient() {
        return mSmackClient;
    }

    /**
     * Builds the location client once and reuses it; each call starts it again. With a 5000 ms
     * scan span it reports a fix about every five seconds into mBDLocation until onDestroy stops
     * it.
     */
    public void startBaiduLocationService() {
        if (mBaiduLocationClient == null) {
            LocationClientOption option = new LocationClientOption();
            option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);//可选，默认高精度，设置定位模式，高精度，低功耗，设备
            option.setOpenGps(true);                  //打开gps
            option.setCoorType("bd09ll");                     //可选，默认gcj02，设置返回的定位结果坐标系，
            option.setScanSpan(5000);                       //可选，默认0，即仅定位一次，设置发起定位请求的间隔需要大于等于1000ms才是有效的
            option.disableCache(true);                    //可选，默认false,禁止启用缓存定位
            option.setAddrType("all");
            mBaiduLocationClient = new LocationClient(this);    //声明LocationClient类
            mBaiduLocationClient.setLocOption(option);
            mBaiduLocationClient.registerLocationListener(mBaiduLocationListener);    //注册监听函数
        }
        mBaiduLocationClient.start();
    }

    /**
     * A null task is refused with false; otherwise the queue's own answer is returned.
     */
    public boolean addUploadTask(UploadInfo taskInfo) {
        if (taskInfo == null) return false;
        return mUploadTask.addUploadTask(taskInfo);
    }

    public void addDownloadTask(HttpDownloadInfo downloadInfo) {
        mDownloadTask.addDownloadTask(downloadInfo);
    }

    /**
     * Turns a stored message whose fileName still holds a full path into an upload job addressed
     * to the receiver, and leaves the message with only the bare file name, so the JSON sent later
     * carries no local path.
     */
    private UploadInfo getChatFileUpload(ChatMessage chatMessage) {
        UploadInfo uploadInfo = new UploadInfo();
        String filePath = chatMessage.getFileName();
        File file = new File(filePath);
        chatMessage.setFileName(file.getName());
        uploadInfo.setDestfilepath(chatMessage.getToUser());
        uploadInfo.setDelete(false);
        uploadInfo.setObj(chatMessage);
        // Images are uploaded from a scaled copy and the message object is detached, so
        // onHttpUploadResult must find the message again from the copy's name. Example: from "a",
        // to "b", serial "s1" and file "/x/p.jpg" give uploadPath + "a+b+s1=p.jpg".
        if (chatMessage.getType() == 2) {
            // the scaled copy's name encodes sender, receiver and serial id so a pending upload can be matched later
            String newPath = AppApplication.uploadPath + chatMessage.getFromUser() + "+" + chatMessage.getToUser()
                    + "+" + chatMessage.getSerialid() + "=" + file.getName();
            ImageThumbnail.scaleTo(filePath, newPath, 800, 800);
            uploadInfo.setObj(null);
            filePath = newPath;
        }
        uploadInfo.setSourcefilepath(filePath);
        uploadInfo.setHttpUploadCallback(this);
        return uploadInfo;
    }

    /**
     * Sends or resends one message and returns whether it was handed off. Status 0 is a new
     * message; status 100 is a file message whose upload has finished and that comes back from
     * onHttpUploadResult. Each call counts one attempt: from a retry_count of 0, the fourth call
     * raises it to 4 and marks the message -100.
     */
    public boolean sendChatMessage(ChatMessageLocal chatMessageLocal) {
        String sendfilepath = null;
        if (chatMessageLocal.status == 0) {
            chatMessageLocal.setFromUser(getSmackClient().getUsername());
            // Uses the device's default zone and locale, in the same format as the receive stamp.
            chatMessageLocal.setTimeSend(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
            // A caller-provided serial id is kept, since rows are matched on it. Only an empty one
            // gets a random UUID, whose hex digits and hyphens never clash with the "+" and "="
            // used in upload file names.
            if (TextUtils.isEmpty(chatMessageLocal.getSerialid())) {
                chatMessageLocal.setSerialid(UUID.randomUUID().toString());
            }
            // types 2, 3 and 4 carry a file that is uploaded before the message is sent
            switch (chatMessageLocal.getType()) {
                case 1:
                    // Text needs no upload: group text is stored as 110 and direct text as 120.
                    chatMessageLocal.status = chatMessageLocal.getIsGroup() == 1 ? 110 : 120;
                    break;
                case 3: {
                    chatMessageLocal.status = 100;
                    MediaMetadataRetriever mme = new MediaMetadataRetriever();
                    mme.setDataSource(chatMessageLocal.getFileName());
                    // Duration metadata is in milliseconds and integer division truncates, so
                    // 65400 ms is stored as 65 seconds.
                    chatMessageLocal.setTimeLen(Utils.parseInt(mme.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)) / 1000);
                    try {
                        mme.release();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    // The full path is kept aside for the upload while the message itself carries
                    // only the file name.
                    sendfilepath = chatMessageLocal.getFileName();
                    chatMessageLocal.setFileName(new File(sendfilepath).getName());
                    break;
                }
                case 2:
                    chatMessageLocal.status = 100;
                    sendfilepath = chatMessageLocal.getFileName();
                    chatMessageLocal.setFileName(new File(sendfilepath).getName());
                    break;
                case 4: {
                    chatMessageLocal.status = 100;
                    MediaMetadataRetriever mme = new MediaMetadataRetriever();
                    mme.setDataSource(chatMessageLocal.getFileName());

                    // A frame of the video is scaled and embedded as base64 in fileData, so it
                    // travels inside the message JSON while the video itself goes through the
                    // upload.
                    Bitmap bitmap = mme.getFrameAtTime();
                    try {
                        mme.release();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    Bitmap fileData = ImageThumbnail.scaleTo(bitmap, 800, 600);
                    String bs64msg = Utils.bitmapToBase64(fileData);
                    chatMessageLocal.setFileData(bs64msg);
                    sendfilepath = chatMessageLocal.getFileName();
                    chatMessageLocal.setFileName(new File(sendfilepath).getName());
                    break;
                }
            }
        } else if (chatMessageLocal.status == 100) {
            chatMessageLocal.status = 110;
        }
        // Counted on every call, including the first, and copied onto an existing row by
        // updateLocalChatMessage so the count carries over between attempts.
        chatMessageLocal.retry_count++;
        if (chatMessageLocal.retry_count > 3) {
            chatMessageLocal.status = -100;
        }
        // The stored row is returned. For a new message it is the argument itself; for a known
        // serial id it is the database row, now at 120 or -100.
        ChatMessageLocal local = updateLocalChatMessage(chatMessageLocal, sInititem.getSurname());
        if (null == local) {
            return false;
        }
        // The message was given up on above; the row keeps -100 and nothing is sent.
        if (local.status == -100) {
            return false;
        }
        if (sendfilepath != null) {
            // The path stripped at the start is put back for getChatFileUpload, which reads the
            // full path and strips it again.
            local.setFileName(sendfilepath);
            // Upload preparation, including image scaling, runs off the calling thread.
            runOnCacheThread(new ThreadWorker<ChatMessageLocal>(local) {
                @Override
                public void work(ChatMessageLocal msg) {
                    addUploadTask(getChatFileUpload(msg));
                }
            });
            // True means the upload was queued, not that the message was delivered; delivery
            // happens in the second pass.
            return true;
        } else {
            // Group messages go out with the status set above, which is 110 for group text and for
            // the second pass.
            if (chatMessageLocal.getIsGroup() == 1)
                return getSmackClient().sendGroupMessage(Utils.objToJson(chatMessageLocal), chatMessageLocal.getToUser());
            // Receivers ignore copies already at 120, so direct messages go out as 110.
            chatMessageLocal.status = 110;
            return getSmackClient().sendMessage(Utils.objToJson(chatMessageLocal), chatMessageLocal.getToUser());
        }
    }

    @Override
    public void onReceiveRPCMessage(String requestid, String params) {
        mServiceConnection.receiveRPCMessage(requestid, params);
    }

    @Override
    public void onConnectionStateChanged(int smackConnectionId) {
        Intent pushIntent = new Intent();
        pushIntent.setAction("ACTION_SMACK_STATE");
        pushIntent.putExtra("BUNDLE_CONNECTION_STATE", smackConnectionId);
        mServiceConnection.notifyApp("ACTION_SEND_BROADCAST", pushIntent);
    }

    @Override
    public void onPushMessageToClient(String broadcastAction, String broadcastContext) {
        Intent pushIntent = new Intent();
        pushIntent.setAction(broadcastAction);
        pushIntent.putExtra("BUNDLE_BROADCAST_DATA", broadcastContext);
        mServiceConnection.notifyApp("ACTION_SEND_BROADCAST", pushIntent);
    }

    @Override
    public boolean receiveChatMessage(final String froutser, String content, String senderNick) {
        Notification.Builder notification = new Notification.Builder(this);
        notification.setSmallIcon(R.mipmap.ic_launcher);
        notification.setTicker(getText(R.string.app_name));
        notification.setWhen(System.currentTimeMillis());
        notification.setDefaults(Notification.DEFAULT_ALL);
        notification.setAutoCancel(true);
        Intent notifyIntent = new Intent();
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notifyIntent, 0);
        notification.setContentIntent(pendingIntent);
        // These setters arrived in API 21, so older devices build the notification without them.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            notification.setVisibility(Notification.VISIBILITY_PRIVATE);
            notification.setCategory(Notification.CATEGORY_MESSAGE);
        }
        boolean needNotification = false;
        // froutser is the sender's local part (e.g. "erp-robot"), matched against the robot JIDs'
        // local parts. Robot text is shown as a notification and never stored.
        boolean fromRobot = false;
        // Any robot match counts; the "@" keeps a sender "erp" from matching "erp-robot@...".
        for (String robot : xmppRobots.values())
            fromRobot |= robot.startsWith(froutser + "@");
        if (fromRobot) {
            notification.setContentTitle(content);
            needNotification = true;
        } else {
            // Anything not from a robot must be a ChatMessageLocal in JSON.
            final ChatMessageLocal chatMessage = Utils.jsonToObj(content, ChatMessageLocal.class);
            if (chatMessage == null) {
                Logger.e("receiveChatMessage  Errored:" + content);
                return false;
            }
            // Copies already at 120 or 220 are acknowledged with true but neither stored nor
            // notified.
            if (chatMessage.status == 120)
                return true;
            if (chatMessage.status == 220)
                return true;
            chatMessage.setTimeReceive(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
            // Our own group messages arriving here are stored as sent (120) rather than as
            // received.
            if (chatMessage.getIsGroup() == 1 && chatMessage.getFromUser().equals(getSmackClient().getUsername())) {
                chatMessage.status = 120;
            } else {
                switch (chatMessage.getType()) {
                    case 1:
                    case 2:
                    case 5:
                        chatMessage.status = 220;
                        break;
                    default:
                        // the attachment still has to be fetched over HTTP
                        chatMessage.status = 210;
                        break;
                }
            }
            // Stored before any download is queued, so the download can carry the stored row and
            // update it later.
            ChatMessageLocal local = updateLocalChatMessage(chatMessage, senderNick);
            // Only types 3 and 4 fetch an attachment; any other type marked 210 is stored and left
            // at 210.
            if (chatMessage.status == 210) {
                switch (chatMessage.getType()) {
                    case 3:
                    case 4:
                        // Example: toUser "b" and file "v.mp4" give "b/v.mp4", fetched from
                        // IMAGE_URL + "b/v.mp4" into chatCache + "b/v.mp4".
                        String filePath = chatMessage.getToUser() + File.separator + chatMessage.getFileName();
                        // The file name comes from the sender, so a name such as "../../x" that
                        // resolves outside chatCache is refused; the message stays stored at 210
                        // with no download.
                        if (!isInsideFolder(AppApplication.chatCache, AppApplication.chatCache + filePath)) {
                            Logger.e("receiveChatMessage  invalid file path:" + filePath);
                            break;
                        }
                        HttpDownloadInfo task = new HttpDownloadInfo(AppApplication.IMAGE_URL + filePath, AppApplication.chatCache + filePath, AppService.this);
                        // The stored row rides on the task so onHttpDownloadResult can set its
                        // final status.
                        task.setObj(local);
                        addDownloadTask(task);
                        break;
                }
            }
            // Only messages from other users raise a notification, titled with the content and
            // naming the sender.
            if (!chatMessage.getFromUser().equals(getSmackClient().getUsername())) {
                notification.setContentTitle(chatMessage.getContent());
                notification.setContentText(chatMessage.getFromUser());
                needNotification = true;
            }
        }
        if (needNotification) {
            // A random id below 5000 keeps most notifications from replacing one another; two
            // equal draws still replace.
            sendNotification(new Random().nextInt(5000), notification.build());
        }
        return true;
    }

    /**
     * Resolves both paths canonically, which removes "." and ".." and follows links, then requires
     * the base plus a separator as prefix. So base "/cache" accepts "/cache/b/v.mp4" but not
     * "/cache2/v.mp4" or "/cache" itself. Any IOException counts as outside.
     */
    private static boolean isInsideFolder(String baseDir, String path) {
        try {
            String base = new File(baseDir).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return target.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

    @Override
    public void didJoinChatRoom(String roomId, String fromuser, String title) {
        updateChatRoom(roomId, fromuser, title);
    }

    /**
     * Re-queues every file left in uploadPath. For "a+b+s1=p.jpg" the part before "=" is "a+b+s1",
     * and the destination becomes "a/b/s1" with the platform separator. Each file has its own try,
     * so one failure does not stop the rest.
     */
    private void addExpectionTask() {
        File[] files = Utils.listFiles(AppApplication.uploadPath);
        // A null or empty listing means there is nothing to recover.
        if (files == null|| files.length<1) {
            return;
        }
        for (int i = 0; i < files.length; i++) {
            try {
                String destfilepath = files[i].getName().split("=")[0].replace("+", File.separator);
                addUploadTask(new UploadInfo(files[i].getAbsolutePath(), destfilepath));
            } catch (Exception e) {
                Log.e("addExpectionTask:", e.toString());
            }
        }
    }

    /**
     * Finds the roster row for a user or inserts one; a new row's id is read from the last segment
     * of the insert URI.
     */
    private ChatRoster updateChatRoster(String fromuser) {
        ChatRoster chatRoster = ChatRoster.fromLocalDB(getApplicationContext(), fromuser);
        if (chatRoster == null) {
            chatRoster = new ChatRoster();
            chatRoster.rosterid = fromuser;
            Uri saveURI = getContentResolver().insert(AppDatabase.TABLE_ROSTER.base.URI, Utils.objToContentValues(chatRoster));
            chatRoster.id = Utils.parseInt(saveURI.getLastPathSegment());
        }
        return chatRoster;
    }

    /**
     * Keeps one member row per room id and roster id. An existing row has its nickname overwritten
     * with senderNick and is updated by _id.
     */
    private ChatRoomRoster updateChatRoomRoster(ChatRoom chatRoom, String fromuser, String senderNick) {
        ChatRoster chatRoster = updateChatRoster(fromuser);
        ChatRoomRoster roomRoster = ChatRoomRoster.fromLocalDB(getApplicationContext(), chatRoom.id, chatRoster.id);
        if (roomRoster == null) {
            roomRoster = new ChatRoomRoster();
            roomRoster.roomid = chatRoom.id;
            roomRoster.rosterid = chatRoster.id;
            roomRoster.nickname = senderNick;
            Uri saveROOM = getContentResolver().insert(AppDatabase.TABLE_ROOM_ROSTER.base.URI, Utils.objToContentValues(roomRoster));
            roomRoster.id = Utils.parseInt(saveROOM.getLastPathSegment());
        } else {
            roomRoster.nickname = senderNick;
            String where = String.format("%s=?", "_id");
            getContentResolver().update(AppDatabase.TABLE_ROOM_ROSTER.base.URI,
                    Utils.objToContentValues(roomRoster), where, new String[]{"" + roomRoster.id});
        }
        return roomRoster;
    }

    /**
     * Finds the room with this id owned by the signed-in user, or inserts one; new rows get that
     * user as owner and isGroup 1.
     */
    private ChatRoom updateChatRoom(String fromuser) {
        ChatRoom chatRoom = ChatRoom.fromLocalDB(getApplicationContext(), getSmackClient().getUsername(), fromuser);
        if (chatRoom == null) {
            chatRoom = new ChatRoom();
            chatRoom.roomid = fromuser;
            chatRoom.fromuser = getSmackClient().getUsername();
            chatRoom.isGroup = 1;
            Uri uri = getContentResolver().insert(AppDatabase.TABLE_CHATROOM.base.URI, Utils.objToContentValues(chatRoom));
            chatRoom.id = Utils.parseInt(uri.getLastPathSegment());
        }
        return chatRoom;
    }

    /**
     * Every call also refreshes the member row for fromuser, so each stored message updates the
     * sender's nickname in the room.
     */
    private ChatRoom updateChatRoom(String room, String fromuser, String senderNick) {
        ChatRoom chatRoom = updateChatRoom(room);
        updateChatRoomRoster(chatRoom, fromuser, senderNick);
        return chatRoom;
    }

    /**
     * Stores one message in its room and returns the stored version. The room id is the receiver
     * for group messages and for our own messages, and the sender otherwise. A direct message from
     * "b" and one we send to "b" both land in room "b", while a group message to "group_7" lands
     * in "group_7".
     */
    private ChatMessageLocal updateLocalChatMessage(ChatMessageLocal chatMessage, String senderNick) {
        // True when the message is our own.
        boolean status = chatMessage.getFromUser().equals(getSmackClient().getUsername());
        String roomjid = chatMessage.getIsGroup() == 1 || status ? chatMessage.getToUser() : chatMessage.getFromUser();
        ChatRoom chatRoom = updateChatRoom(roomjid, chatMessage.getFromUser(), senderNick);
        ChatRoomRoster roomRoster = ChatRoomRoster.fromLocalDB(this, chatRoom.id, chatMessage.getFromUser());
        ChatMessageLocal chatMessageNew = ChatMessageLocal.fromLocalDB(this, chatRoom.id, chatMessage.getSerialid());
        // Rows are matched by chatroomid plus serialid. An existing row is set to 120 (or kept at
        // -100), takes the caller's retry_count and replaces the argument as the return value.
        if (chatMessageNew == null) {
            // A received message carries the sender's own row id: the insert takes a new one.
            chatMessage.id = 0;
            chatMessage.chatroomid = chatRoom.id;
            // Own messages get an empty sender name; others take the nickname from the room's
            // member row.
            chatMessage.sendername = status ? "" : roomRoster.nickname;
            Uri saveURI = getContentResolver().insert(AppDatabase.TABLE_CHAT_MESSAGE.base.URI, Utils.objToContentValues(chatMessage));
            chatMessage.id = Utils.parseInt(saveURI.getLastPathSegment());
        } else {
            chatMessageNew.status = chatMessage.status == -100 ? -100 : 120;
            chatMessageNew.sendername = status ? "" : roomRoster.nickname;
            chatMessageNew.retry_count = chatMessage.retry_count;
            String _WHERE = String.format("%s=? and %s=?", "chatroomid", "serialid");
            getContentResolver().update(AppDatabase.TABLE_CHAT_MESSAGE.base.URI, Utils.objToContentValues(chatMessageNew),
                    _WHERE, new String[]{"" + chatMessageNew.chatroomid, chatMessageNew.getSerialid()});
            chatMessage = chatMessageNew;
        }
        return chatMessage;
    }

    @Override
    public void onHttpDownloadResult(HttpDownloadInfo info, File file, Exception e) {
        if (e != null) {
            // The error is logged here and still applied below as -200.
            Logger.e("onHttpDownloadResult: has error\n" + Utils.getExceptionInfo(e));
        }
        if (info.getObj() == null) {
            Logger.d("onHttpDownloadResult:" + info.getUrl() + "   -->" + info.getPath());
            return;
        }
        if (info.getObj() instanceof ChatMessageLocal) {
            ChatMessageLocal chatMessageLocal = (ChatMessageLocal) info.getObj();
            chatMessageLocal.status = e == null ? 220 : -200;
            getContentResolver().update(AppDatabase.TABLE_CHAT_MESSAGE.base.URI, Utils.objToContentValues(chatMessageLocal),
                    String.format("%s=? and %s=?", "chatroomid", "serialid"),
                    new String[]{"" + chatMessageLocal.chatroomid, chatMessageLocal.getSerialid()});
        }
    }

    @Override
    public void onHttpUploadResult(UploadInfo info, Exception e) {
        ChatMessageLocal chatMessage = null;
        if (info.getObj() != null && info.getObj() instanceof ChatMessageLocal) {
            chatMessage = (ChatMessageLocal) info.getObj();
        } else {
            // the file name has the form "fromuser+touser+serialid=name"
            String[] params = new File(info.getSourcefilepath()).getName().split("=");
            // A name without "=", or with fewer than three parts before it, matches no message and
            // is ignored.
            if (params.length < 2) {
                return;
            }
            String[] contacts = params[0].split("\\+");
            if (contacts.length < 3) {
                return;
            }
            chatMessage = ChatMessageLocal.fromLocalDB(getApplicationContext(), contacts[0], contacts[1], contacts[2]);
            // Only a row still waiting at 100 continues, so a row already sent or failed is not
            // sent again.
            if (chatMessage == null || chatMessage.status != 100) return;
        }
        if (e == null) {
            // sendChatMessage turns status 100 into 110 and the message goes out.
            sendChatMessage(chatMessage);
        } else {
            // A failed upload marks the message -100 at once; nothing here queues a retry.
            chatMessage.status = -100;
            updateLocalChatMessage(chatMessage, sInititem.getSurname());
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Clients that bind to the service talk to it through the messenger's binder.
        return mServiceConnection.asBinder();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Notification.Builder notification = new Notification.Builder(this);
        notification.setSmallIcon(R.mipmap.ic_launcher);
        notification.setContentTitle(getText(R.string.app_name));
        notification.setContentText("持续为您服务");
        notification.setWhen(System.currentTimeMillis());
        notification.setDefaults(Notification.DEFAULT_ALL);
        Intent notificationIntent = new Intent(this, InitActivity.class);
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        serviceNotifyIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        notification.setContentIntent(serviceNotifyIntent);
        serviceNotify = notification.build();
        startForeground(100, serviceNotify);
        runOnLiveThread(mDownloadTask);
        if (sInititem != null) {
            getSmackClient().createOrJoinGroupChatRoom(
                    "group_" + sInititem.getCompanyid(),
                    sInititem.getCompanyname(),
                    "join" + sInititem.getCompanyid(), sInititem.getSurname());
            runOnCacheThread(new Runnable() {
                @Override
                public void run() {
                    addExpectionTask();
                }
            });
        }
        runOnCacheThread(new ChatMessageProcessor(AppService.this));
        return super.onStartCommand(intent, START_NOT_STICKY, startId);
    }

    @Override
    public void onDestroy() {
        getSmackClient().stopSmackServer();
        if (mBaiduLocationClient != null) {
            mBaiduLocationClient.unRegisterLocationListener(mBaiduLocationListener);
            mBaiduLocationClient.stop();
        }
        stopForeground(true);
        super.onDestroy();
        Log.d(getClass().getName(), "stoped");
    }

    /**
     * Stores each location fix in mBDLocation; hotspot messages are only logged.
     */
    public class BaiduLocationListenner implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation bdLocation) {
            mBDLocation = bdLocation;
        }

        public void onConnectHotSpotMessage(String s, int i) {
            Log.d(getClass().getName(), "onConnectHotSpotMessage---->" + s + "  " + i);
        }
    }
}
