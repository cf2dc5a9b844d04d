/*
 * Creates and signs in email-and-password accounts through Firebase Authentication for a fragment,
 * reporting progress and outcome through a callback interface. Each operation raises the loading
 * flag and starts the asynchronous Firebase task. On completion it reports the signed-in user, or
 * null with a toast on failure, and then lowers the loading flag.
 */
package com.dalnolor.library.singlesignon;

import android.app.Activity;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseAuthUserCollisionException;
import com.google.firebase.auth.FirebaseUser;

/**
 * Handle Email Authentication
 */

class EmailAuthHelper {
    private Fragment fragment;
    private FirebaseAuth firebaseAuth;
    private EmailAuthCallbacks callbacks;

    public EmailAuthHelper(Fragment fragment, EmailAuthCallbacks callbacks) {
        this.fragment = fragment;
        this.callbacks = callbacks;
        initFirebaseAuth();
    }

    private void setLoading(boolean loading) {
        callbacks.setLoading(loading);
    }


    private void initFirebaseAuth() {
        firebaseAuth = FirebaseAuth.getInstance();
    }


    /**
     * Forwards the user to the callbacks; a null user stands for a failed operation.
     */
    private void notifyUser(FirebaseUser userData) {
        if (userData != null) {
            callbacks.onUserChanged(userData);
        } else {
            callbacks.onUserChanged(null);
        }
    }

    public void createAccount(String email, String password) {
        setLoading(true);
        // The activity is read when the call starts. The completion listener is scoped to it, so
        // Firebase drops the listener when that activity stops.
        final Activity activity = fragment.getActivity();
        firebaseAuth.createUserWithEmailAndPassword(email, password)
                .addOnCompleteListener(activity, new OnCompleteListener() {
                    @Override
                    public void onComplete(Task task) {
                        if (task.isSuccessful()) {
                            // Sign in success, update UI with the signed-in user's information
                            FirebaseUser user = firebaseAuth.getCurrentUser();
                            notifyUser(user);
                        } else {
                            // If sign in fails, display a message to the user.
                            if (task.getException() instanceof FirebaseAuthUserCollisionException) {
                                Toast.makeText(activity,
                                        "Account exists, please login again.", Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(activity, "Account creation failed, pl. try again. " + task.getException(),
                                        Toast.LENGTH_SHORT).show();
                            }
                            // Both failure cases report a null user in addition to showing the
                            // toast.
                            notifyUser(null);
                        }

                        // Loading is cleared on success and failure alike, after the user has been
                        // reported.
                        setLoading(false);
                    }
                });
    }


    public void signIn(String email, String password) {
        setLoading(true);
        // As in createAccount, the listener is bound to the activity that is current at the time
        // of the call.
        final Activity activity = fragment.getActivity();
        firebaseAuth.signInWithEmailAndPassword(email, password)
                .addOnCompleteListener(activity, new OnCompleteListener() {
                    @Override
                    public void onComplete(Task task) {
                        if (task.isSuccessful()) {
                            // Sign in success, update UI with the signed-in user's information
                            FirebaseUser user = firebaseAuth.getCurrentUser();
                            notifyUser(user);
                        } else {
                            // If sign in fails, display a message to the user.
                            Toast.makeText(activity, "Authentication failed.",
                                    Toast.LENGTH_SHORT).show();
                            // Every sign-in failure gets the same toast, whatever the exception.
                            notifyUser(null);
                        }
                        setLoading(false);
                    }
                });
    }


    /**
     * Implemented by the hosting screen. setLoading brackets every operation with true and then
     * false, and onUserChanged receives the signed-in user or null.
     */
    interface EmailAuthCallbacks {
        void setLoading(boolean loading);
        void onUserChanged(FirebaseUser firebaseUser);
    }

}
