package event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertThrows;

import com.google.android.datatransport.Priority;

import org.junit.Test;

public class EventTest {

  @Test
  public void eventsAreValuesAndRefuseNullPayloadOrPriority() {
    Event event = Event.of(7, "payload", Priority.HIGHEST);

    assertEquals(event, Event.of(7, "payload", Priority.HIGHEST));
    assertEquals(event.hashCode(), Event.of(7, "payload", Priority.HIGHEST).hashCode());
    assertEquals(Event.of(null, "payload", Priority.HIGHEST), Event.of(null, "payload", Priority.HIGHEST));
    assertNotEquals(event, Event.of(8, "payload", Priority.HIGHEST));
    assertNotEquals(Event.of(null, "payload", Priority.HIGHEST), event);
    assertNotEquals(event, Event.of(7, "other", Priority.HIGHEST));
    assertNotEquals(event, Event.of(7, "payload", Priority.DEFAULT));
    assertEquals("Event{code=7, payload=payload, priority=HIGHEST, productData=null, eventContext=null}",
        event.toString());
    assertEquals("Null payload",
        assertThrows(NullPointerException.class, () -> Event.of(7, null, Priority.HIGHEST)).getMessage());
    assertEquals("Null priority",
        assertThrows(NullPointerException.class, () -> Event.of(7, "payload", null)).getMessage());
  }
}
