/*
 * Exposes the Crashlytics settings both directly and through a Task.
 */
package settings;

import com.google.android.gms.tasks.Task;
import com.google.firebase.crashlytics.internal.settings.Settings;

public interface SettingsProvider {
  Task getTask();
  
  Settings getSettings();
}
