/*
 * Wraps a runnable so that the thread running it first resets its own priority to the default,
 * then runs it.
 */
package threading;

import android.os.Process;

final class BackgroundPriorityRunnable implements Runnable {
  private final Runnable runnable;
  
  public BackgroundPriorityRunnable(Runnable runnable, int mode) {
    this.runnable = runnable;
  }
  
  @Override
  public final void run() {
    // 0 is Android's default thread priority, and the call applies to whichever thread runs this.
    Process.setThreadPriority(0);
    this.runnable.run();
  }
}
