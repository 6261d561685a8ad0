/*
 * Re-queues the current user's locally stored chat messages by status, so transfers that did not
 * finish are tried again. Messages with status 210 get download tasks. Status 100 text messages
 * (types 1 and 5) are resent directly, and every other status 100 message becomes an upload task.
 * Status 110 messages are resent only if they are of type 1 or 5. All queuing and sending is
 * handed to the AppService passed in, which also acts as the download and upload callback.
 */
package com.qs.qserp.service.process;

import com.qs.qserp.AppApplication;
import com.qs.qserp.AppService;
import com.qs.qserp.http.HttpDownloadInfo;
import com.qs.qserp.model.ChatMessageLocal;
import com.qs.qserp.model.UploadInfo;

import java.io.File;
import java.util.List;

/**
 * Keeps only the service; run calls getSmackClient() once per query, so a client with a username
 * must exist before run is called.
 */
public class ChatMessageProcessor implements Runnable {
    private AppService service;

    public ChatMessageProcessor(AppService service) {
        this.service = service;
    }

    @Override
    public void run() {
        //重新接收失败的内容
        List<?> list = ChatMessageLocal.fromLocalDBByStatus(service.getApplicationContext(), service.getSmackClient().getUsername(), 210);
        for (Object obj : list) {
            ChatMessageLocal localmsg = (ChatMessageLocal) obj;
            // The same relative path addresses the remote file and the local cache file. For
            // example, toUser "group_7" and file "a.jpg" give "group_7/a.jpg", which is appended
            // to both IMAGE_URL and chatCache.
            String loc = localmsg.getToUser() + File.separator + localmsg.getFileName();
            HttpDownloadInfo downinfo = new HttpDownloadInfo(AppApplication.IMAGE_URL + loc, AppApplication.chatCache + loc, service);
            // Attaching the message lets the download callback tell which message the finished
            // file belongs to.
            downinfo.setObj(localmsg);
            service.addDownloadTask(downinfo);
        }
        //重新发送失败的内容
        list = ChatMessageLocal.fromLocalDBByStatus(service.getApplicationContext(), service.getSmackClient().getUsername(), 100);
        for (Object obj : list) {
            ChatMessageLocal localmsg = (ChatMessageLocal) obj;
            // Types 1 and 5 need no file transfer, so continue skips building an upload task.
            if (localmsg.getType() == 1 || localmsg.getType() == 5) {
                //文本消息
                service.sendChatMessage(localmsg);
                continue;
            }
            UploadInfo uploadInfo = new UploadInfo();
            String localpath = AppApplication.chatCache + localmsg.getToUser() + File.separator + localmsg.getFileName();
            uploadInfo.setDestfilepath(localmsg.getToUser());
            uploadInfo.setDelete(false);
            // Type 2 uploads carry no message object; all other file types carry the message
            // through to the upload callback.
            if (localmsg.getType() != 2) {
                uploadInfo.setObj(localmsg);
            }
            uploadInfo.setSourcefilepath(localpath);
            uploadInfo.setHttpUploadCallback(service);
            service.addUploadTask(uploadInfo);
        }
        //没有发送成功的消息
        list = ChatMessageLocal.fromLocalDBByStatus(service.getApplicationContext(), service.getSmackClient().getUsername(), 110);
        for (Object obj : list) {
            ChatMessageLocal localmsg = (ChatMessageLocal) obj;
            // Status 110 messages of any other type are left as they are here.
            if (localmsg.getType() == 1 || localmsg.getType() == 5) {
                //文本消息
                service.sendChatMessage(localmsg);
            }
        }
    }
}
