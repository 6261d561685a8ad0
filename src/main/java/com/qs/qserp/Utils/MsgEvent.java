package com.qs.qserp.Utils;

/**
 * An event posted on the RxBus: a request code, a code and the data. Events built from the data
 * alone carry request 0.
 */
public class MsgEvent<T> {
    private int request;
    private int code;
    private T data;

    public MsgEvent(T data) {
        this.data = data;
    }

    public MsgEvent(int request, int code, T data) {
        this.request = request;
        this.code = code;
        this.data = data;
    }

    public int getRequest() {
        return request;
    }

    public T getData() {
        return data;
    }
}
