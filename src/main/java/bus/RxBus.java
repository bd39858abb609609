/*
 * One eagerly created instance wraps a serialized PublishSubject. send and post push an event into
 * it, and toObservable hands out that same subject for subscribing. Observers receive every event
 * as a plain Object and must pick out the types they want. The three observer checks all report
 * whether the subject has subscribers at that moment.
 */
package bus;

import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

/**
 * The reader's one event bus: the bridge and the players post events on it, the reader fragments
 * observe it. An event reaches only the observers subscribed when it is sent; nothing is replayed.
 */
public final class RxBus {

    private static final RxBus INSTANCE = new RxBus();

    // Serialized, since players post from their own threads.
    private final Subject<Object> bus = PublishSubject.<Object>create().toSerialized();

    private RxBus() {
    }

    public static RxBus getInstance() {
        return INSTANCE;
    }

    public void send(Object event) {
        // With no observer subscribed, the event is simply dropped.
        bus.onNext(event);
    }

    /**
     * Same as {@link #send(Object)}.
     */
    public void post(Object event) {
        send(event);
    }

    public Observable<Object> toObservable() {
        // The subject itself is returned, typed as Observable, so callers subscribe to the live
        // stream.
        return bus;
    }

    public boolean hasObservers() {
        return bus.hasObservers();
    }

    /**
     * Same as {@link #hasObservers()}.
     */
    public boolean hasSubscribers() {
        return hasObservers();
    }

    /**
     * Whether anything observes the bus now; same as {@link #hasObservers()}.
     */
    public boolean hasSubscription() {
        return hasObservers();
    }

    /**
     * Ends the subscriptions held in disposables. The container is cleared, not disposed, so the
     * caller can add a new subscription to it afterwards.
     */
    public void dispose(CompositeDisposable disposables) {
        // This affects only the caller's container; the bus keeps running for other observers.
        disposables.clear();
    }
}
