/*
 * Holds one chat room row and loads rooms from the chat-room table through the content resolver.
 * The lookup by user returns every room of that user without members. The lookup by user and room
 * id returns a single room with its member list filled from ChatRoomRoster.
 */
package com.qs.qserp.model;

import android.content.Context;
import android.database.Cursor;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.qs.qserp.database.AppDatabase;

import java.io.Serializable;
import java.util.ArrayList;

public class ChatRoom implements Serializable {
    @JsonProperty("_id")
    public int id;
    public String roomid,roomname,fromuser;
    public int isGroup;
    @JsonIgnore
    public ArrayList<ChatRoomRoster> roomRosters = new ArrayList<>(5);

    public static ArrayList<ChatRoom> fromLocalDB(Context context, String fromuser){
        ArrayList<ChatRoom> retval = new ArrayList<>();
        // A null user gives an empty list without a query.
        if(fromuser == null) return retval;
        Cursor cursor = context.getContentResolver().query(
                AppDatabase.TABLE_CHATROOM.base.URI,
                null,
                String.format("%s=?", "fromuser"),
                new String[]{fromuser},
                null
        );
        // Every matching row is read, and the returned rooms keep empty roomRosters.
        while (cursor.moveToNext()){
            retval.add(fromCursor(cursor));
        }
        if (cursor!=null)
            cursor.close();
        return retval;
    }

    public static ChatRoom fromLocalDB(Context context, String fromuser, String roomid){
        ChatRoom retval = null;
        Cursor cursor = context.getContentResolver().query(
                AppDatabase.TABLE_CHATROOM.base.URI,
                null,
                String.format("%s=? and %s=?",
                        "fromuser",
                        "roomid"),
                new String[]{fromuser,roomid},
                null
        );
        if(cursor.moveToNext()){
            retval = ChatRoom.fromCursor(cursor);
            // Members are loaded by the room's _id, which is the key the room-roster table uses.
            retval.roomRosters = ChatRoomRoster.fromLocalDB(context, retval.id);
        }
        if (cursor!=null)
            cursor.close();
        return retval;
    }

    /**
     * Maps only the current row and leaves the cursor where it is.
     */
    public static ChatRoom fromCursor(Cursor cursor){
        ChatRoom retval = new ChatRoom();
        retval.id = cursor.getInt(cursor.getColumnIndex("_id"));
        retval.roomid = cursor.getString(cursor.getColumnIndex("roomid"));
        retval.roomname = cursor.getString(cursor.getColumnIndex("roomname"));
        retval.fromuser = cursor.getString(cursor.getColumnIndex("fromuser"));
        retval.isGroup = cursor.getInt(cursor.getColumnIndex("isGroup"));
        return retval;
    }
}
