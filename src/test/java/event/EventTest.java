/*
 * Checks that Event.of builds a value object. Equals and hashCode cover the code, which may be
 * null, the payload, the priority and the product data, and toString lists all five fields. An
 * event context passed in is not kept, and a null payload or priority throws NullPointerException
 * with a fixed message.
 */
package event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import com.google.android.datatransport.Priority;

import org.junit.Test;

public class EventTest {

  @Test
  public void eventsAreValuesWithProductDataAndRefuseNullPayloadOrPriority() {
    Event event = Event.of(7, "payload", Priority.HIGHEST, null, null);

    assertEquals(event, Event.of(7, "payload", Priority.HIGHEST, null, null));
    assertEquals(event.hashCode(), Event.of(7, "payload", Priority.HIGHEST, null, null).hashCode());
    assertEquals(Event.of(null, "payload", Priority.HIGHEST, null, null), Event.of(null, "payload", Priority.HIGHEST, null, null));
    assertNotEquals(event, Event.of(8, "payload", Priority.HIGHEST, null, null));
    // A null code must compare unequal to 7 from either side, so equals has to handle a null code
    // on either object.
    assertNotEquals(Event.of(null, "payload", Priority.HIGHEST, null, null), event);
    assertNotEquals(event, Event.of(7, "other", Priority.HIGHEST, null, null));
    assertNotEquals(event, Event.of(7, "payload", Priority.DEFAULT, null, null));
    assertEquals("Event{code=7, payload=payload, priority=HIGHEST, productData=null, eventContext=null}",
        event.toString());
    assertEquals("Null payload",
        assertThrows(NullPointerException.class, () -> Event.of(7, null, Priority.HIGHEST, null, null)).getMessage());
    assertEquals("Null priority",
        assertThrows(NullPointerException.class, () -> Event.of(7, "payload", null, null, null)).getMessage());

    // The fixed toString makes productData=product appear in the expected string at the end.
    ProductData product = new ProductData() {
      @Override
      public String toString() {
        return "product";
      }
    };
    // An anonymous EventContext is passed, yet the asserts below expect an event equal to one
    // built with null and a getEventContext of null.
    event = Event.of(7, "payload", Priority.HIGHEST, product, new EventContext() {});

    assertEquals(event, Event.of(7, "payload", Priority.HIGHEST, product, null));
    assertEquals(event.hashCode(), Event.of(7, "payload", Priority.HIGHEST, product, null).hashCode());
    // An anonymous ProductData without its own equals compares by identity, so a second instance
    // makes the events differ.
    assertNotEquals(event, Event.of(7, "payload", Priority.HIGHEST, new ProductData() {}, null));
    assertNotEquals(event, Event.of(7, "payload", Priority.HIGHEST, null, null));
    assertNull(event.getEventContext());
    assertEquals("Event{code=7, payload=payload, priority=HIGHEST, productData=product, eventContext=null}",
        event.toString());
  }
}
