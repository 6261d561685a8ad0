/*
 * Adds local database fields to a chat message and loads these messages from the chat-message
 * table through the content resolver. Lookups by room and serial id return the earliest row by
 * timeSend, and the status lookup goes through every room of a user. fromCursor maps the columns
 * of one row by name onto the inherited setters and the local fields.
 */
package com.qs.qserp.model;

import android.content.Context;
import android.database.Cursor;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.qs.qserp.database.AppDatabase;

import java.util.ArrayList;

public class ChatMessageLocal extends ChatMessage {
    @JsonProperty("_id")
    public int id;
    /**
     * status takes its values from Status; chatroomid holds the _id of a ChatRoom row, the same
     * value as ChatRoom.id.
     */
    public int status,chatroomid,retry_count;
    public String sendername,error;

    /**
     * 消息状态
     */
    public interface Status{
        /**
         * Send states are 0, 100, 110 and 120, with failure at -100; receive states are 200, 210
         * and 220, with failure at -200, and these negative values mark failure.
         */
        int STATUS_NONE = 0;                    //未发送
        int STATUS_SEND_PRE = STATUS_NONE+100;   //发送前准备中
        int STATUS_SENDING = STATUS_SEND_PRE+10; //发送中
        int STATUS_SENDED = STATUS_SENDING+10;   //发送完成
        int STATUS_SEND_FAIL = -STATUS_SEND_PRE;  //发送失败
        int RECEIVE_PRE = 200;                  //接收前准备中
        int RECEIVING = RECEIVE_PRE + 10;       //接收中
        int RECEIVED = RECEIVING + 10;          //接收完成
        int RECEIVE_FAIL = -RECEIVE_PRE;  //接收失败
    }

    public static ChatMessageLocal fromLocalDB(Context context, int chatroomid, String serialid){
        ChatMessageLocal retval = null;
        // Rows are sorted by timeSend, so the first row taken is the earliest-sent match.
        Cursor cursor = context.getContentResolver().query(
                AppDatabase.TABLE_CHAT_MESSAGE.base.URI,
                null,
                String.format("%s=? and %s=?",
                        "chatroomid",
                        "serialid"),
                new String[]{chatroomid+"",serialid},
                "timeSend"
        );
        // Only the first row is read, and null is returned when nothing matches.
        if(cursor.moveToNext())
            retval = fromCursor(cursor);
        if (cursor!=null)
            cursor.close();
        return retval;
    }

    public static ChatMessageLocal fromLocalDB(Context context, String fromuser, String roomname, String serialid){
        // roomname is matched against the chat room's roomid column; an unknown room gives null
        // without any query on messages.
        ChatRoom chatRoom = ChatRoom.fromLocalDB(context,fromuser,roomname);
        if(chatRoom == null) return null;
        return fromLocalDB(context, chatRoom.id,serialid);
    }

    public static ArrayList<ChatMessageLocal> fromLocalDBByStatus(Context context, String fromuser, int status){
        ArrayList<ChatMessageLocal> retval = new ArrayList<>();
        ArrayList<ChatRoom> chatRooms = ChatRoom.fromLocalDB(context,fromuser);
        // Each room of the user is queried separately, and an empty room list gives an empty
        // result.
        for(ChatRoom room : chatRooms){
            Cursor cursor = context.getContentResolver().query(
                    AppDatabase.TABLE_CHAT_MESSAGE.base.URI,
                    null,
                    String.format("%s=? and %s=?",
                            "chatroomid",
                            "status"),
                    new String[]{room.id+"",status+""},
                    "timeSend"
            );
            // Only the first row of each room is taken, so the list holds at most one message per
            // room, the earliest by timeSend.
            if(cursor.moveToNext())
                retval.add(fromCursor(cursor));
            if (cursor!=null)
                cursor.close();
        }
        return retval;
    }

    /**
     * Builds a message from the cursor's current row; the caller positions the cursor and closes
     * it.
     */
    public static ChatMessageLocal fromCursor(Cursor cursor){
        ChatMessageLocal retval = new ChatMessageLocal();
        retval.id = cursor.getInt(cursor.getColumnIndex("_id"));
        retval.setContent(cursor.getString(cursor.getColumnIndex("content")));
        retval.setCreatetime(cursor.getString(cursor.getColumnIndex("createtime")));
        retval.setFileData(cursor.getString(cursor.getColumnIndex("fileData")));
        retval.setFileName(cursor.getString(cursor.getColumnIndex("fileName")));
        retval.setFileSize(cursor.getLong(cursor.getColumnIndex("fileSize")));
        retval.setFromUser(cursor.getString(cursor.getColumnIndex("fromUser")));
        retval.setIsGroup(cursor.getInt(cursor.getColumnIndex("isGroup")));
        retval.setLatitude(cursor.getDouble(cursor.getColumnIndex("latitude")));
        retval.setLongitude(cursor.getDouble(cursor.getColumnIndex("longitude")));
        retval.setSerialid(cursor.getString(cursor.getColumnIndex("serialid")));
        retval.setTimeLen(cursor.getInt(cursor.getColumnIndex("timeLen")));
        retval.setTimeReceive(cursor.getString(cursor.getColumnIndex("timeReceive")));
        retval.setTimeSend(cursor.getString(cursor.getColumnIndex("timeSend")));
        retval.setToUser(cursor.getString(cursor.getColumnIndex("toUser")));
        retval.setType(cursor.getInt(cursor.getColumnIndex("type")));
        retval.status = cursor.getInt(cursor.getColumnIndex("status"));
        retval.chatroomid = cursor.getInt(cursor.getColumnIndex("chatroomid"));
        retval.sendername = cursor.getString(cursor.getColumnIndex("sendername"));
        retval.error = cursor.getString(cursor.getColumnIndex("error"));
        retval.retry_count = cursor.getInt(cursor.getColumnIndex("retry_count"));
        return retval;
    }
}
