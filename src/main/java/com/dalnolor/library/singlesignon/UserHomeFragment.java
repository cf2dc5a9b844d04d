/*
 * Shows the signed-in user's welcome and the caller's home text, both read from the shared session
 * once, when the view is made. Continue closes the hosting activity, and sign-out goes through
 * GoogleAuthHelper, whose errors show as a toast.
 */
package com.dalnolor.library.singlesignon;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.google.firebase.auth.FirebaseUser;

import res.IdRes;
import res.LayoutRes;
import app.res.StringRes;

/**
 * Shown to a signed-in user when the caller gave home data: the welcome, that text, continue and
 * sign out.
 */
public class UserHomeFragment extends BaseSingleSignOnFragment
        implements GoogleAuthHelper.GoogleAuthCallbacks {
    private GoogleAuthHelper googleAuthHelper;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(LayoutRes.sso_user_home, container, false);
        // The fragment is both the host and the callbacks, so the helper's errors come back to
        // onError here.
        googleAuthHelper = new GoogleAuthHelper(this, this);

        // The session is read once, so a change of user after the view is made does not update the
        // welcome; with no user the address is empty.
        FirebaseUser user = getSessionState().getUserData().getValue();
        TextView welcomeView = root.findViewById(IdRes.sso_welcome);
        welcomeView.setText(getString(StringRes.home_welcome, user == null ? "" : user.getEmail()));
        Params params = getSessionState().getParamsData().getValue();
        TextView homeDataView = root.findViewById(IdRes.sso_user_home_data);
        // With no params the home text is empty.
        homeDataView.setText(params == null ? null : params.userHomeData);

        // Finishing the activity returns to its caller.
        root.findViewById(IdRes.sso_continue).setOnClickListener(view -> requireActivity().finish());
        root.findViewById(IdRes.sso_sign_out).setOnClickListener(view -> googleAuthHelper.signOut());
        return root;
    }

    /**
     * Nothing is shown while sign-out runs.
     */
    @Override
    public void setLoading(boolean loading) {
    }

    @Override
    public void onError(Exception data) {
        // The exception's message goes in a short toast.
        Toast.makeText(getContext(), data.getMessage(), Toast.LENGTH_SHORT).show();
    }
}
