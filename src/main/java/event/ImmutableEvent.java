/*
 * Holds an event's code, payload, priority and optional product data as final fields that only the
 * constructor sets, and it rejects a null payload or priority. The context passed to the
 * constructor is never stored, so getEventContext and toString always report null for it. equals
 * and hashCode use only code, payload, priority and product data, and a null code or null product
 * data matches only null.
 */
package event;

import com.google.android.datatransport.Priority;

final class ImmutableEvent extends Event {
  private final Integer code;
  private final Object payload;
  private final Priority priority;
  private final ProductData productData;

  @Override
  public Integer getCode() {
    return this.code;
  }
  
  @Override
  public EventContext getEventContext() {
    // The constructor drops its context argument, so every instance returns null here.
    return null;
  }
  
  @Override
  public Object getPayload() {
    return this.payload;
  }
  
  @Override
  public Priority getPriority() {
    return this.priority;
  }
  
  @Override
  public ProductData getProductData() {
    return this.productData;
  }
  
  /**
   * Payload is checked before priority, so when both are null the exception names the payload;
   * code and product data may be null.
   */
  ImmutableEvent(Integer code, Object payload, Priority priority, ProductData productData, EventContext eventContext) {
    this.code = code;
    if (payload != null) {
      this.payload = payload;
      if (priority != null) {
        this.priority = priority;
        this.productData = productData;
        return;
      } 
      throw new NullPointerException("Null priority");
    } 
    throw new NullPointerException("Null payload");
  }
  
  @Override
  public boolean equals(Object other) {
    if (other == this)
      return true; 
    // Any Event implementation can compare equal, because the other side is read only through its
    // getters.
    if (other instanceof Event) {
      Event event = (Event) other;
      // Code is compared null-safely, while payload and priority are non-null by construction, so
      // equals is called on them directly.
      if (((this.code == null) ? event.getCode() == null : this.code.equals(event.getCode()))
          && this.payload.equals(event.getPayload()) && this.priority.equals(event.getPriority())) {
        if ((this.productData == null) ? event.getProductData() == null : this.productData.equals(event.getProductData())) {
          // the event context is not kept, so it takes no part in the comparison
          event.getEventContext();
          return true;
        }
      }
      return false;
    } 
    return false;
  }
  
  @Override
  public int hashCode() {
    int i;
    if (this.code == null) {
      i = 0;
    } else {
      i = this.code.hashCode();
    } 
    // Each field is folded in as (h ^ fieldHash) * 1000003 in wrapping int arithmetic, and a null
    // field hashes to 0; for example, a null code gives k = 1000003 * 1000003.
    int k = (i ^ 1000003) * 1000003;
    i = this.payload.hashCode();
    i = (i ^ k) * 1000003;
    k = this.priority.hashCode();
    k = (i ^ k) * 1000003;
    i = 0;
    if (this.productData != null)
      i = this.productData.hashCode(); 
    // The final XOR with 0 leaves the value unchanged, so the context adds nothing to the hash.
    return (k ^ i) * 1000003 ^ 0;
  }
  
  @Override
  public String toString() {
    return "Event{code=" + this.code + ", payload=" + this.payload + ", priority=" + this.priority + ", productData=" + this.productData + ", eventContext=" + 
      null + "}";
  }
}
