package com.qs.qserp.Utils;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

/**
 * App-wide event bus: post hands an event to every current subscriber of its type; there is no
 * replay for later subscribers.
 */
public class RxBus {
    private static volatile RxBus sInstance;
    private final Subject<Object> mBus = PublishSubject.create().toSerialized();

    private RxBus() {
    }

    public static RxBus getInstance() {
        if (sInstance == null) {
            synchronized (RxBus.class) {
                if (sInstance == null) {
                    sInstance = new RxBus();
                }
            }
        }
        return sInstance;
    }

    public void post(Object event) {
        mBus.onNext(event);
    }

    /**
     * Events of the given type, from now on.
     */
    public <T> Observable<T> register(Class<T> eventType) {
        return mBus.ofType(eventType);
    }
}
