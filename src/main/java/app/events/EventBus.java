package app.events;

/**
 * A subscriber may accept any supertype of the event type it registers for.
 */
public interface EventBus {
    /**
     * Subscribe to events of a given type.
     *
     * @param eventType The type of event to subscribe to.
     * @param subscriber The subscriber to receive events.
     * @param <T> The event type.
     */
    <T> void subscribe(Class<T> eventType, Subscriber<? super T> subscriber);
}
