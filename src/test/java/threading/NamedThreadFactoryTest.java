/*
 * Checks that NamedThreadFactory gives its thread the name passed in, that a submitted task runs
 * on that thread, and that a null name throws NullPointerException with a fixed message.
 */
package threading;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NamedThreadFactoryTest {

  @Test
  public void threadsCarryTheNameAndRunTheirTaskButANullNameFails() throws Exception {
    ExecutorService executor = Executors.newSingleThreadExecutor(new NamedThreadFactory("uploader"));
    try {
      assertEquals("uploader", executor.submit(() -> Thread.currentThread().getName()).get());
    } finally {
      // Shutting down in finally stops the worker thread even when the assertion fails.
      executor.shutdown();
    }
    assertEquals("Name must not be null",
        assertThrows(NullPointerException.class, () -> new NamedThreadFactory(null)).getMessage());
  }
}
