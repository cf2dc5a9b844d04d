/*
 * Creates threads from the default factory, gives each one the same fixed name and wraps its task
 * so the priority resets when it starts. The name is checked for null when the factory is built.
 */
package threading;

import com.google.android.gms.common.internal.Preconditions;

import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class NamedThreadFactory implements ThreadFactory {
  private final ThreadFactory defaultFactory = Executors.defaultThreadFactory();
  
  private final String name;
  
  public NamedThreadFactory(String name) {
    this.name = Preconditions.checkNotNull(name, "Name must not be null");
  }
  
  @Override
  public final Thread newThread(Runnable runnable) {
    // The priority change happens inside the new thread once it starts running, not here.
    Runnable wrapped = new BackgroundPriorityRunnable(runnable, 0);
    Thread thread = this.defaultFactory.newThread(wrapped);
    // There is no counter, so every thread from one factory carries the identical name.
    thread.setName(this.name);
    return thread;
  }
}
