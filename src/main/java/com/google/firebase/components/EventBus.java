/*
 * Routes events to handlers by the exact class each event reports, using a two-level map from
 * class to a ConcurrentHashMap of handler to executor. Subscribe and unsubscribe change the outer
 * map only while holding the instance lock. Publish holds that lock just long enough to check the
 * pending queue, then reads a live inner-map view and iterates it without the lock. Until the
 * flush call, publish only appends to a FIFO queue; the flush takes the queue away once and
 * replays it through publish, which then delivers. Superclasses and interfaces of the reported
 * class are never matched.
 */
package com.google.firebase.components;

import com.google.android.gms.common.internal.Preconditions;
import com.google.firebase.events.Event;
import com.google.firebase.events.EventHandler;
import com.google.firebase.events.Publisher;
import com.google.firebase.events.Subscriber;

import java.util.ArrayDeque;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;

/**
 * Buffers published events until enablePublishingAndFlushPending() is called, then hands each event
 * to every handler registered for the class the event's getType() returns, on that handler's
 * executor.
 */
class EventBus implements Subscriber, Publisher {

    private final Executor defaultExecutor;
    /**
     * The outer map is a plain HashMap, so it is read and written only inside synchronized code.
     * Each inner map is concurrent because publish iterates it after releasing the lock, while
     * subscribe and unsubscribe may change it at the same time.
     */
    private final Map<Class<?>, ConcurrentHashMap<EventHandler<Object>, Executor>> handlerMap = new HashMap();

    /**
     * Non-null until enablePublishingAndFlushPending() first runs. While non-null, published events
     * are queued here instead of delivered; that call sets it to null for good.
     */
    private Queue<Event<?>> pendingEvents = new ArrayDeque<>();

    EventBus(Executor executor) {
        this.defaultExecutor = executor;
    }

    /**
     * Returns the concurrent map's live entry view, so callers can iterate outside the lock while
     * handlers are added or removed.
     */
    private synchronized Set<Map.Entry<EventHandler<Object>, Executor>> getHandlers(Event<?> event) {
        // The lookup uses the exact class from getType(): a handler subscribed to Object.class
        // receives only events whose getType() is Object.class, not String events.
        Map<EventHandler<Object>, Executor> map = this.handlerMap.get(event.getType());
        return map == null ? Collections.emptySet() : map.entrySet();
    }

    /**
     * Swaps the queue out under the lock and replays it outside, so handlers never run while this
     * lock is held. Later calls find null and do nothing.
     */
    void enablePublishingAndFlushPending() {
        Queue<Event<?>> localEvents;
        synchronized (this) {
            if (pendingEvents != null) {
                localEvents = pendingEvents;
                pendingEvents = null;
            } else {
                localEvents = null;
            }
        }

        // Queued events go out in the order they were published. Once the field is null, a publish
        // from another thread delivers at once and can reach handlers before this replay finishes.
        if (localEvents != null) {
            for (Event<?> event : localEvents) {
                publish(event);
            }
        }
    }

    /**
     * 发布事件
     */
    public void publish(Event<?> event) {
        // A null event is rejected before it can be queued, so the replay loop never meets null.
        Preconditions.checkNotNull(event);
        synchronized (this) {
            if (pendingEvents != null) {
                pendingEvents.add(event);
                return;
            }
        }
        // Delivery runs outside the lock, and each handler is invoked through the executor it was
        // registered with.
        for (Map.Entry<EventHandler<Object>, Executor> entry : getHandlers(event)) {
            // Iterating the live view is weakly consistent, so a concurrent subscribe or
            // unsubscribe never makes this loop throw. The raw cast lets the handler take any
            // payload, which matches the unchecked cast in subscribe. Each handler runs whenever
            // and wherever its own executor runs the task, not necessarily before publish returns.
            entry.getValue().execute(() -> ((EventHandler) entry.getKey()).handle(event));
        }
    }

    @Override
    public <T> void subscribe(Class<T> typeClass, EventHandler<? super T> subscriber) {
        // Uses the executor given to the constructor.
        subscribe(typeClass, defaultExecutor, subscriber);
    }

    @Override
    public synchronized <T> void subscribe(Class<T> typeClass, Executor executor, EventHandler<? super T> subscriber) {
        Preconditions.checkNotNull(typeClass);
        Preconditions.checkNotNull(subscriber);
        Preconditions.checkNotNull(executor);

        // The first subscriber for a class creates its map. Registering the same subscriber again
        // replaces its executor.
        if (!handlerMap.containsKey(typeClass)) {
            handlerMap.put(typeClass, new ConcurrentHashMap<>());
        }

        // The cast drops the ? super T bound so that handlers of every payload type can share one
        // map per class; publish casts back when it calls them.
        handlerMap.get(typeClass).put((EventHandler<Object>) subscriber, executor);
    }

    @Override
    public synchronized <T> void unsubscribe(Class<T> typeClass, EventHandler<? super T> subscriber) {
        Preconditions.checkNotNull(typeClass);
        Preconditions.checkNotNull(subscriber);

        // An unknown class, or a handler that was never added for it, leaves the map unchanged.
        if (!handlerMap.containsKey(typeClass)) {
            return;
        }

        ConcurrentHashMap<EventHandler<Object>, Executor> handlers = handlerMap.get(typeClass);
        handlers.remove(subscriber);

        // Empty maps are dropped so that lookups for the class fall back to the empty set.
        if (handlers.isEmpty()) {
            handlerMap.remove(typeClass);
        }
    }
}
