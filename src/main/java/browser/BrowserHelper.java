package browser;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public class BrowserHelper {
    /** Opens the page in a browser the user picks under the given title. */
    public static void openUrl(Activity activity, String url, int titleRes) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // The chooser is shown every time, even when the user has set a default browser.
        activity.startActivity(Intent.createChooser(intent, activity.getString(titleRes)));
    }
}
