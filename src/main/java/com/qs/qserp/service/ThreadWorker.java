/*
 * Runnable that stores one argument when it is built and passes it to work when run; run is final,
 * so subclasses supply only work.
 */
package com.qs.qserp.service;

public abstract class ThreadWorker<T> implements Runnable {

    private T t;

    public ThreadWorker(T t)
    {
        this.t = t;
    }

    @Override
    public final void run() {
        work(t);
    }

    public abstract void work(T t);
}
