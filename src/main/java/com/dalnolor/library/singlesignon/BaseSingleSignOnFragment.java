package com.dalnolor.library.singlesignon;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProviders;

import com.google.firebase.auth.FirebaseUser;

/**
 * A sign-in screen; it shares the session of the activity that hosts it.
 */
public class BaseSingleSignOnFragment extends Fragment {

    /**
     * The hosting activity's session, or null when this fragment is not attached.
     */
    protected SessionState getSessionState() {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return null;
        }
        // The view model is keyed to the activity, so every fragment the activity hosts gets the
        // same view model and session.
        return ViewModelProviders.of(activity, new SingleSignOnViewModel.Factory(activity.getApplication()))
                .get(SingleSignOnViewModel.class)
                .getSessionState();
    }

    /**
     * The user an auth helper reports becomes the session's user.
     */
    public void onUserChanged(FirebaseUser user) {
        // When the fragment is detached, the user is dropped rather than the call failing.
        if (getSessionState() != null) {
            getSessionState().setUser(user);
        }
    }
}
