/* Part of the Google Sign-In stand-in: see GoogleSignIn. */
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GoogleSignInClient {
    private final Activity activity;
    private final GoogleSignInOptions options;

    GoogleSignInClient(Activity activity, GoogleSignInOptions options) {
        this.activity = activity;
        this.options = options;
    }

    public Intent getSignInIntent() {
        return new Intent(activity, GoogleSignInPickerActivity.class)
                .putExtra(GoogleSignInPickerActivity.EXTRA_ID_TOKEN, options.serverClientId != null);
    }

    /**
     * Gives a completed task and clears nothing, unlike the library's sign-out.
     */
    public Task<Void> signOut() {
        return Tasks.forResult(null);
    }
}
