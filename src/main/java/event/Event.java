/*
 * Each event exposes a code, payload, priority, product data and context through abstract getters;
 * the static of factory hands all five to ImmutableEvent in the same order.
 */
package event;

import com.google.android.datatransport.Priority;

/**
 * An event to be sent, made through {@link #of}.
 */
public abstract class Event {
  public abstract Integer getCode();

  public abstract EventContext getEventContext();

  public abstract Object getPayload();

  public abstract Priority getPriority();

  public abstract ProductData getProductData();

  public static Event of(Integer code, Object payload, Priority priority, ProductData productData,
      EventContext eventContext) {
    return new ImmutableEvent(code, payload, priority, productData, eventContext);
  }
}
