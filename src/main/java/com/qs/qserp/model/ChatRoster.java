/*
 * Holds a roster entry and loads it from the roster table, either by its row _id or by its string
 * rosterid column. Both lookups take the first match and return null when there is none. Two
 * entries are equal when they share a positive row id or the same string rosterid.
 */
package com.qs.qserp.model;

import android.content.Context;
import android.database.Cursor;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.qs.qserp.database.AppDatabase;

import java.io.Serializable;

public class ChatRoster implements Serializable{
    @JsonProperty("_id")
    public int id;
    public String rosterid, name;

    /**
     * Looks up by the row _id, the value that ChatRoomRoster.rosterid stores.
     */
    public static ChatRoster fromLocalDB(Context context, int rosterid){
        ChatRoster retval = null;
        Cursor cursor = context.getContentResolver().query(
                AppDatabase.TABLE_ROSTER.base.URI,
                null,
                String.format("%s=?", "_id"),
                new String[]{rosterid+""},
                null
        );
        if(cursor.moveToNext())
            retval = fromCursor(cursor);
        if(cursor!=null)
            cursor.close();
        return retval;
    }

    public static ChatRoster fromLocalDB(Context context, String rosterid){
        ChatRoster retval = null;
        Cursor cursor = context.getContentResolver().query(
                AppDatabase.TABLE_ROSTER.base.URI,
                null,
                String.format("%s=?", "rosterid"),
                new String[]{rosterid},
                null
        );
        if(cursor.moveToNext())
            retval = fromCursor(cursor);
        if(cursor!=null)
            cursor.close();
        return retval;
    }

    public static ChatRoster fromCursor(Cursor cursor){
        ChatRoster retval = new ChatRoster();
        retval.id = cursor.getInt(cursor.getColumnIndex("_id"));
        retval.rosterid = cursor.getString(cursor.getColumnIndex("rosterid"));
        retval.name = cursor.getString(cursor.getColumnIndex("name"));
        return retval;
    }

    @Override
    public boolean equals(Object obj) {
        if(obj == null)
            return false;
        if(this == obj)
            return true;
        if(!(obj instanceof ChatRoster))
            return false;
        ChatRoster target = (ChatRoster)obj;
        // A shared positive id settles equality at once; two unsaved entries with id 0 and
        // rosterid "a" are instead judged by the string id.
        if(id == target.id && id > 0)
            return true;
        // Entries with different positive ids still count as equal when their rosterid strings
        // match.
        return rosterid.equals((target.rosterid));
    }
}
