package battery;

import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import androidx.fragment.app.Fragment;

public class BatteryOptimizationHelper {
    /** Asks the system to stop optimising the app's battery use; the answer comes as request 1115. */
    public static void requestDisableBatteryOptimization(Fragment fragment) {
        // The package URI names this app, so the system dialog asks about this app alone.
        Intent intent = new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS,
                Uri.parse("package:" + fragment.requireContext().getPackageName()));
        fragment.startActivityForResult(intent, 1115);
    }
}
