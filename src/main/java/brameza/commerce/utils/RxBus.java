/*
 * Process-wide event bus: post sends any object to current subscribers, and toObservable filters
 * by class. A PublishSubject replays nothing to later subscribers, and toSerialized lets several
 * threads post.
 */
package brameza.commerce.utils;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

public final class RxBus {
    private static final Subject<Object> bus = PublishSubject.create().toSerialized();

    public static void post(Object event) {
        bus.onNext(event);
    }

    public static <T> Observable<T> toObservable(Class<T> type) {
        return bus.ofType(type);
    }
}
