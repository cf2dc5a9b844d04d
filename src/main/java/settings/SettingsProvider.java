package settings;

import com.google.android.gms.tasks.Task;
import com.google.firebase.crashlytics.internal.settings.c_2;

/**
 * Supplies both a settings task and the settings value.
 */
public interface SettingsProvider {
  Task getTask();
  
  c_2 getSettings();
}
