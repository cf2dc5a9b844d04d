/*
 * Stand-in for Google Sign-In (com.google.android.gms.auth.api.signin), a sign-in service that is
 * not rebuilt here. The sign-in intent opens GoogleSignInPickerActivity, where the user types the
 * e-mail of the account; the account's ID token is "google:" and that e-mail, which the Firebase
 * Auth stand-in accepts.
 */
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class GoogleSignIn {
    /** The status a sign-in that ended without an account reports. */
    private static final int SIGN_IN_CANCELLED = 12501;

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(activity, options);
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        String email = data == null ? null : data.getStringExtra(GoogleSignInPickerActivity.EXTRA_EMAIL);
        if (email == null || email.isEmpty()) {
            return Tasks.forException(new ApiException(new Status(SIGN_IN_CANCELLED)));
        }
        boolean idTokenRequested = data.getBooleanExtra(GoogleSignInPickerActivity.EXTRA_ID_TOKEN, false);
        return Tasks.forResult(new GoogleSignInAccount(idTokenRequested ? "google:" + email : null));
    }
}
