package com.google.firebase.components;

import java.util.ArrayDeque;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;

/**
 * Buffers published events until a() is called, then hands each event to every handler registered
 * for the class the event's getType() returns, on that handler's executor.
 */
class q implements com.google.firebase.events.Subscriber, com.google.firebase.events.Publisher {

    private final Executor c;
    private final Map<Class<?>, ConcurrentHashMap<com.google.firebase.events.EventHandler<Object>, Executor>> a = new HashMap();

    /**
     * Non-null until a() first runs. While non-null, published events are queued here instead of
     * delivered; a() sets it to null for good.
     */
    private Queue<com.google.firebase.events.Event<?>> b = new ArrayDeque<>();

    q(Executor executor) {
        this.c = executor;
    }

    /**
     * Returns the concurrent map's live entry view, so callers can iterate outside the lock while
     * handlers are added or removed.
     */
    private synchronized Set<Map.Entry<com.google.firebase.events.EventHandler<Object>, Executor>> b(com.google.firebase.events.Event<?> event) {
        Map<com.google.firebase.events.EventHandler<Object>, Executor> map = this.a.get(event.getType());
        return map == null ? Collections.emptySet() : map.entrySet();
    }

    /**
     * Swaps the queue out under the lock and replays it outside, so handlers never run while this
     * lock is held. Later calls find null and do nothing.
     */
    void a() {
        Queue<com.google.firebase.events.Event<?>> localEvents;
        synchronized (this) {
            if (b != null) {
                localEvents = b;
                b = null;
            } else {
                localEvents = null;
            }
        }

        if (localEvents != null) {
            for (com.google.firebase.events.Event<?> event : localEvents) {
                publish(event);
            }
        }
    }

    /**
     * 发布事件
     */
    public void publish(com.google.firebase.events.Event<?> event) {
        com.google.android.gms.common.internal.Preconditions.checkNotNull(event);
        synchronized (this) {
            if (b != null) {
                b.add(event);
                return;
            }
        }
        // Delivery runs outside the lock, and each handler is invoked through the executor it was
        // registered with.
        for (Map.Entry<com.google.firebase.events.EventHandler<Object>, Executor> entry : b(event)) {
            entry.getValue().execute(() -> ((com.google.firebase.events.EventHandler) entry.getKey()).handle(event));
        }
    }

    @Override
    public <T> void subscribe(Class<T> typeClass, com.google.firebase.events.EventHandler<? super T> subscriber) {
        // Uses the executor given to the constructor.
        subscribe(typeClass, c, subscriber);
    }

    @Override
    public synchronized <T> void subscribe(Class<T> typeClass, Executor executor, com.google.firebase.events.EventHandler<? super T> subscriber) {
        com.google.android.gms.common.internal.Preconditions.checkNotNull(typeClass);
        com.google.android.gms.common.internal.Preconditions.checkNotNull(subscriber);
        com.google.android.gms.common.internal.Preconditions.checkNotNull(executor);

        // The first subscriber for a class creates its map. Registering the same subscriber again
        // replaces its executor.
        if (!a.containsKey(typeClass)) {
            a.put(typeClass, new ConcurrentHashMap<>());
        }

        a.get(typeClass).put((com.google.firebase.events.EventHandler<Object>) subscriber, executor);
    }

    @Override
    public synchronized <T> void unsubscribe(Class<T> typeClass, com.google.firebase.events.EventHandler<? super T> subscriber) {
        com.google.android.gms.common.internal.Preconditions.checkNotNull(typeClass);
        com.google.android.gms.common.internal.Preconditions.checkNotNull(subscriber);

        if (!a.containsKey(typeClass)) {
            return;
        }

        ConcurrentHashMap<com.google.firebase.events.EventHandler<Object>, Executor> handlers = a.get(typeClass);
        handlers.remove(subscriber);

        // Empty maps are dropped so that lookups for the class fall back to the empty set.
        if (handlers.isEmpty()) {
            a.remove(typeClass);
        }
    }
}
