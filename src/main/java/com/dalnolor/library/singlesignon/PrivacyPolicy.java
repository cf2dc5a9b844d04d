package com.dalnolor.library.singlesignon;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

class PrivacyPolicy {
    /** Opens the privacy policy page in the browser. */
    static void showPrivacyPolicy(Activity activity, String url) {
        // There is no chooser here, so the system picks the handler for the page.
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }
}
