package com.qs.qserp.model;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;

/**
 * A chat message as it travels in the XMPP message body (JSON) and as the columns of the
 * chatmessage table. type: 1 text, 2 picture, 3 voice, 4 video, 5 not supported; fileName names
 * the attachment, fileData holds a video's first frame as Base64 and timeLen a voice length in
 * seconds. isGroup is 1 for a group message, whose toUser is the room. Times are
 * "yyyy-MM-dd HH:mm:ss" text.
 */
public class ChatMessage implements Serializable, MultiItemEntity {
    private String serialid;
    private int type;
    private int isGroup;
    private String fromUser;
    private String toUser;
    private String content;
    private String fileName;
    private String fileData;
    private long fileSize;
    private int timeLen;
    private double latitude;
    private double longitude;
    private String createtime;
    private String timeSend;
    private String timeReceive;

    /**
     * The chat list picks the row layout by the message type. Not a JSON property or a column.
     */
    @JsonIgnore
    @Override
    public int getItemType() {
        return type;
    }

    public String getSerialid() {
        return serialid;
    }

    public void setSerialid(String serialid) {
        this.serialid = serialid;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getIsGroup() {
        return isGroup;
    }

    public void setIsGroup(int isGroup) {
        this.isGroup = isGroup;
    }

    public String getFromUser() {
        return fromUser;
    }

    public void setFromUser(String fromUser) {
        this.fromUser = fromUser;
    }

    public String getToUser() {
        return toUser;
    }

    public void setToUser(String toUser) {
        this.toUser = toUser;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFileData() {
        return fileData;
    }

    public void setFileData(String fileData) {
        this.fileData = fileData;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public int getTimeLen() {
        return timeLen;
    }

    public void setTimeLen(int timeLen) {
        this.timeLen = timeLen;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public String getCreatetime() {
        return createtime;
    }

    public void setCreatetime(String createtime) {
        this.createtime = createtime;
    }

    public String getTimeSend() {
        return timeSend;
    }

    public void setTimeSend(String timeSend) {
        this.timeSend = timeSend;
    }

    public String getTimeReceive() {
        return timeReceive;
    }

    public void setTimeReceive(String timeReceive) {
        this.timeReceive = timeReceive;
    }
}
