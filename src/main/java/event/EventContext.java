package event;

/**
 * Context an event may carry.
 */
public interface EventContext {
}
