/*
 * Response holder with a status code, a message and a string payload.
 */
package com.qs.qserp.model;

public class WXTicket {
        public int status;
        public String msg;
        public String data;
    }
