package com.qs.qserp.ui;

import com.qiniu.android.common.AutoZone;
import com.qs.qserp.AppService;
import com.qs.qserp.Utils.Utils;
import com.qs.qserp.model.ChatMessageLocal;
import com.qs.qserp.model.ChatRoom;
import com.qs.qserp.testing.Session;
import com.qs.qserp.testing.XmppDevice;

import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.muc.MultiUserChatManager;
import org.jxmpp.jid.impl.JidCreate;
import org.jxmpp.jid.parts.Resourcepart;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import static org.junit.Assert.assertEquals;

/**
 * Another member of the company room: lisi's phone (plain Smack) in group_1, sending as the app sends
 * (a ChatMessageLocal as JSON, files uploaded first) and keeping what zhangsan's app sends to the room.
 */
public class ChatPeer {
    public static final String ROOM = "group_1";
    public final BlockingQueue<ChatMessageLocal> heard = new LinkedBlockingQueue<>();
    private final XmppDevice device;
    private final MultiUserChat muc;

    /** lisi joins the room once zhangsan's app (the session logged in) is in it. */
    public ChatPeer(Session s) throws Exception {
        device = new XmppDevice("lisi", Session.password("lisi"), "chat-peer");
        muc = MultiUserChatManager.getInstanceFor(device.connection)
                .getMultiUserChat(JidCreate.entityBareFrom(ROOM + "@conference.im1.service.example"));
        muc.addMessageListener(m -> {
            ChatMessageLocal c = Utils.jsonToObj(m.getBody(), ChatMessageLocal.class);
            if (c != null && "zhangsan".equals(c.getFromUser())) {
                heard.add(c);
            }
        });
        // The app keeps the room it joined (the room must exist before lisi comes in, or lisi would make it).
        s.waitUntil("zhangsan's app in the room",
                () -> ChatRoom.fromLocalDB(RuntimeEnvironment.getApplication(), "zhangsan", ROOM) != null);
        muc.join(muc.getEnterConfigurationBuilder(Resourcepart.from("李四")).withPassword("join1").requestNoHistory().build());
        s.waitUntil("张三 in the room", () -> muc.getOccupants().stream().anyMatch(j -> "张三".equals(j.getResourceOrEmpty().toString())));
    }

    /** A message of lisi's app to the room, carrying lisi's own row id 1. */
    public ChatMessageLocal message(int type, String content, String fileName) {
        ChatMessageLocal m = new ChatMessageLocal();
        m.id = 1;
        m.status = 110;
        m.setType(type);
        m.setIsGroup(1);
        m.setFromUser("lisi");
        m.setToUser(ROOM);
        m.setContent(content);
        m.setFileName(fileName);
        m.setSerialid(UUID.randomUUID().toString());
        m.setTimeSend(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        return m;
    }

    /** Sends it to the room as the app does (the message as JSON). */
    public ChatMessageLocal send(ChatMessageLocal m) throws Exception {
        muc.sendMessage(Utils.objToJson(m));
        return m;
    }

    /** Uploads a file of lisi's to the room's folder on the file server, as the app's upload does. */
    public static void upload(String name, byte[] bytes) throws Exception {
        OkHttpClient http = new OkHttpClient();
        String token = http.newCall(new Request.Builder().url(AppService.qiniuUploadTokenURL).build()).execute().body().string();
        RequestBody form = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("key", ROOM + "/" + name)
                .addFormDataPart("token", token)
                .addFormDataPart("file", name, RequestBody.create(MediaType.parse("application/octet-stream"), bytes))
                .build();
        try (Response r = http.newCall(new Request.Builder().url(new AutoZone().upHost()).post(form).build()).execute()) {
            assertEquals(200, r.code());
        }
    }

    /** lisi's phone goes offline. */
    public void close() {
        device.close();
    }

    /** GET of a URL: status and body. */
    public static Response get(String url) throws Exception {
        return new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute();
    }
}
