/*
 * Action strings whose values equal their constant names, so senders and receivers must use the
 * same constant.
 */
package com.qs.qserp.entity;

public interface ServiceNotifyAction {
    String ACTION_SEND_BROADCAST = "ACTION_SEND_BROADCAST";
    String ACTION_SMACK_STATE = "ACTION_SMACK_STATE";
    String ACTION_RECEIVED_CHAT_MESSAGE = "ACTION_RECEIVED_CHAT_MESSAGE";
}
