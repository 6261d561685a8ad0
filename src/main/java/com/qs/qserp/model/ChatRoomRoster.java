/*
 * Links a roster entry to a chat room and loads these links from the room-roster table. roomid and
 * rosterid hold the _id values of the room row and the roster row. The list lookup also attaches
 * each member's ChatRoster, and equals compares links first by row id, then by room and roster.
 */
package com.qs.qserp.model;

import android.content.Context;
import android.database.Cursor;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.qs.qserp.database.AppDatabase;

import java.util.ArrayList;

public class ChatRoomRoster {
    @JsonProperty("_id")
    public int id;
    public int roomid, rosterid;
    public String nickname;
    @JsonIgnore
    public ChatRoster roster;

    public static ArrayList<ChatRoomRoster> fromLocalDB(Context context, int roomid){
        ArrayList<ChatRoomRoster> retval = new ArrayList<>(5);
        Cursor cursor = context.getContentResolver().query(
                AppDatabase.TABLE_ROOM_ROSTER.base.URI,
                null,
                String.format("%s=?","roomid"),
                new String[]{roomid+""},
                null
        );
        while(cursor.moveToNext()) {
            ChatRoomRoster crr = fromCursor(context,cursor);
            // One extra query per member attaches its ChatRoster; the single-link lookups below
            // leave roster null.
            crr.roster = ChatRoster.fromLocalDB(context, crr.rosterid);
            retval.add(crr);
        }
        if (cursor!=null)
            cursor.close();
        return retval;
    }

    public static ChatRoomRoster fromLocalDB(Context context, int roomid, int rosterid){
        ChatRoomRoster retval = null;
        Cursor cursor = context.getContentResolver().query(
                AppDatabase.TABLE_ROOM_ROSTER.base.URI,
                null,
                String.format("%s=? and %s=?",
                        "roomid",
                        "rosterid"),
                new String[]{roomid+"",rosterid+""},
                null
        );
        if(cursor.moveToNext())
            retval = fromCursor(context,cursor);
        if (cursor!=null)
            cursor.close();
        return retval;
    }

    /**
     * Turns the roster's string id into its row _id first; an unknown roster gives null.
     */
    public static ChatRoomRoster fromLocalDB(Context context, int roomid, String rosterid){
        ChatRoster roster = ChatRoster.fromLocalDB(context,rosterid);
        if(roster == null) return null;
        return fromLocalDB(context,roomid,roster.id);
    }

    public static ChatRoomRoster fromCursor(Context context, Cursor cursor) {
        ChatRoomRoster retval = new ChatRoomRoster();
        retval.id = cursor.getInt(cursor.getColumnIndex("_id"));
        retval.roomid = cursor.getInt(cursor.getColumnIndex("roomid"));
        retval.rosterid = cursor.getInt(cursor.getColumnIndex("rosterid"));
        retval.nickname = cursor.getString(cursor.getColumnIndex("nickname"));
        return retval;
    }

    @Override
    public boolean equals(Object obj) {
        if(obj == null)
            return false;
        if(this == obj)
            return true;
        if(!(obj instanceof ChatRoomRoster))
            return false;
        ChatRoomRoster target = (ChatRoomRoster)obj;
        // Two saved rows (positive id) with the same id are equal whatever their other fields
        // hold.
        if(id == target.id && id > 0)
            return true;
        boolean result = roomid == target.roomid;
        // With the same room but a different rosterid, two links count as equal only if both have
        // a loaded roster and those rosters are equal, for example an unsaved copy whose roster
        // has the same string rosterid. Links in different rooms are equal only when the ids
        // matched above.
        if(result && !(rosterid == target.rosterid)) {
            if (roster == null)
                return false;
            return roster != null && target.roster != null && roster.equals(target.roster);
        }
        return result;
    }
}
