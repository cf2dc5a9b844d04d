/*
 * Reads an address and a password and starts sign-in or account creation through EmailAuthHelper,
 * which reports progress back through setLoading. Both buttons run the same check first, and on
 * failure the errors are shown on the fields and no request is made. The views are looked up once
 * in onCreateView, and the helper and the click handlers use them after that.
 */
package com.dalnolor.library.singlesignon;

import android.os.Bundle;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.annotation.Nullable;

import res.IdRes;
import res.LayoutRes;
import app.res.StringRes;

/**
 * Sign-in and sign-up with an e-mail address and password. The fields are checked here, so the
 * service is called only with a well-formed address and a password.
 */
public class ManualSignInFragment extends BaseSingleSignOnFragment
        implements EmailAuthHelper.EmailAuthCallbacks {
    private EmailAuthHelper emailAuthHelper;
    private EditText emailView;
    private EditText passwordView;
    private View contentView;
    private View progressView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(LayoutRes.sso_manual_sign_in, container, false);
        emailView = root.findViewById(IdRes.sso_email);
        passwordView = root.findViewById(IdRes.sso_password);
        contentView = root.findViewById(IdRes.sso_content);
        progressView = root.findViewById(IdRes.sso_progress);
        // The fragment is passed both as the host and as the callbacks, so the helper's loading
        // state comes back to setLoading here.
        emailAuthHelper = new EmailAuthHelper(this, this);

        // Only the address is trimmed; the password is sent exactly as typed, spaces included.
        root.findViewById(IdRes.sso_sign_in).setOnClickListener(view -> {
            if (validFields()) {
                emailAuthHelper.signIn(emailView.getText().toString().trim(), passwordView.getText().toString());
            }
        });
        root.findViewById(IdRes.sso_sign_up).setOnClickListener(view -> {
            if (validFields()) {
                emailAuthHelper.createAccount(emailView.getText().toString().trim(), passwordView.getText().toString());
            }
        });
        return root;
    }

    /**
     * Marks each empty field as required and a malformed address as invalid.
     */
    private boolean validFields() {
        // Every field is checked even after a failure, so all errors appear at once instead of one
        // per tap.
        boolean valid = true;
        // Trimming lets an address with spaces typed around it pass the pattern.
        String email = emailView.getText().toString().trim();
        if (email.isEmpty()) {
            emailView.setError(getString(StringRes.required));
            valid = false;
        } else if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            emailView.setError(getString(StringRes.invalid));
            valid = false;
        }
        // The password is checked only for being empty, so a single space counts as given.
        if (passwordView.getText().toString().isEmpty()) {
            passwordView.setError(getString(StringRes.required));
            valid = false;
        }
        return valid;
    }

    @Override
    public void setLoading(boolean loading) {
        // While loading, the progress view shows and the form is drawn at half opacity; both go
        // back when loading ends.
        progressView.setVisibility(loading ? View.VISIBLE : View.GONE);
        contentView.setAlpha(loading ? 0.5f : 1f);
    }
}
