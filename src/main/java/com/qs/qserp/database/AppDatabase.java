/*
 * Holds the names and URIs that the helper, provider and upgrade code share. Each nested table
 * interface groups a match code for the provider's UriMatcher, a BaseTable carrying the table name
 * and its content URI, and the table's column names. _ID comes from BaseColumns.
 */
package com.qs.qserp.database;

import android.net.Uri;
import android.provider.BaseColumns;

public interface AppDatabase extends BaseColumns {
    String SCHEME = "content";
    /**
     * The authority is the provider's fully qualified class name, so moving or renaming that class
     * changes every content URI.
     */
    String AUTHORITY = AppDBContentProvider.class.getName();
    Uri CONTENT_URI = Uri.parse(SCHEME + "://" + AppDatabase.AUTHORITY);
    /**
     * The value starts with a dot, giving that exact file name for the database.
     */
    String DB_NAME = ".app.db";
    /**
     * UpgradeHelper acts only on the 1 to 2 step, so raising this number needs a matching branch
     * there.
     */
    int DB_VERSION = 2;

    class BaseTable {
        public String TABLE_NAME = null;
        public Uri URI = null;

        public BaseTable(String TABLE_NAME) {
            this.TABLE_NAME = TABLE_NAME;
            this.URI = Uri.withAppendedPath(AppDatabase.CONTENT_URI, this.TABLE_NAME);
        }
    }

    interface TABLE_CHATROOM {
        /**
         * The four CODE values (200, 110, 100, 300) serve as case labels in the provider's switch,
         * so they must stay distinct.
         */
        int CODE = 200;
        BaseTable base = new BaseTable("chatroom");

        interface COLUMN {
            String roomid = "roomid";
            String roomname = "roomname";
            String fromuser = "fromuser";
            String isGroup = "isGroup";
        }
    }

    interface TABLE_ROOM_ROSTER {
        int CODE = 110;
        BaseTable base = new BaseTable("room_roster");

        interface COLUMN {
            String roomid = "roomid";
            String rosterid = "rosterid";
            String nickname = "nickname";
        }
    }

    interface TABLE_ROSTER {
        int CODE = 100;
        BaseTable base = new BaseTable("roster");

        interface COLUMN {
            String rosterid = "rosterid";
            String name = "name";

        }
    }

    interface TABLE_CHAT_MESSAGE {
        int CODE = 300;
        BaseTable base = new BaseTable("chatmessage");

        interface COLUMN {

            String content = "content";
            String createtime = "createtime";
            String fileData = "fileData";
            String fileName = "fileName";
            String fileSize = "fileSize";
            String fromUser = "fromUser";
            String isGroup = "isGroup";
            String latitude = "latitude";
            String longitude = "longitude";
            String serialid = "serialid";
            String status = "status";
            String timeLen = "timeLen";
            String timeReceive = "timeReceive";
            String timeSend = "timeSend";
            String toUser = "toUser";
            String type = "type";
            String chatroomid = "chatroomid";
            String sendername = "sendername";
            String error = "error";
            String retry_count = "retry_count";

        }


    }
}
