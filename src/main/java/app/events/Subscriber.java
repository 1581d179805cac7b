package app.events;

/**
 * Receives the events of the type it is subscribed to on an {@link EventBus}.
 *
 * @param <T> The event type.
 */
public interface Subscriber<T> {
}
