/*
 * Takes one bus through its whole life. It registers a String handler on a recording executor and
 * an Integer handler on the constructor's executor, then checks four stages: an event published
 * before the flush waits, it is delivered at the flush, later events are delivered at once, and
 * nothing is delivered after the String handler unsubscribes.
 */
package com.google.firebase.components;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.firebase.events.Event;
import com.google.firebase.events.EventHandler;
import com.google.firebase.events.Publisher;
import com.google.firebase.events.Subscriber;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Executor;

import org.junit.Test;

public class EventBusTest {

    @Test
    public void eventsWaitForTheFlushThenReachTheirTypesHandlers() {
        List<String> handled = new ArrayList<>();
        List<Runnable> ranOnExecutor = new ArrayList<>();
        // The executor records each task and runs it inline, so delivery finishes before publish
        // returns and the count shows which executor was used.
        Executor executor = command -> {
            ranOnExecutor.add(command);
            command.run();
        };
        // Runnable::run as the default executor makes the Integer handler run inline as well.
        EventBus bus = new EventBus(Runnable::run);
        Subscriber subscriber = bus;
        Publisher publisher = bus;
        EventHandler<String> strings = event -> handled.add(event.getPayload());
        subscriber.subscribe(String.class, executor, strings);
        subscriber.subscribe(Integer.class, event -> handled.add("int " + event.getPayload()));

        publisher.publish(new Event<>(String.class, "queued"));
        assertTrue(handled.isEmpty());
        bus.enablePublishingAndFlushPending();
        assertEquals(Arrays.asList("queued"), handled);
        // Exactly one task went through the recording executor: the queued String event.
        assertEquals(1, ranOnExecutor.size());

        publisher.publish(new Event<>(Integer.class, 7));
        assertEquals(Arrays.asList("queued", "int 7"), handled);

        subscriber.unsubscribe(String.class, strings);
        publisher.publish(new Event<>(String.class, "dropped"));
        // Unsubscribing the only String handler drops that class's map, so the "dropped" event
        // finds an empty set.
        assertEquals(Arrays.asList("queued", "int 7"), handled);
    }
}
