/*
 * Runs Google sign-in for a fragment and turns the resulting Google account into a Firebase
 * Authentication session. startSignIn launches the Google sign-in screen from the fragment, and
 * the fragment must pass its activity result to handleActivityResult. That method reads the
 * account and exchanges its ID token for a Firebase credential. Progress, the resulting user or
 * null, and errors go to callbacks held only weakly, so every notification is skipped once the
 * callback object has been collected.
 */
package com.dalnolor.library.singlesignon;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GoogleAuthProvider;

import java.lang.ref.WeakReference;

/**
 * Handles Google sign-in and the matching Firebase authentication.
 */

class GoogleAuthHelper {
    /**
     * Held weakly so the helper does not keep its callback object alive; each notify method checks
     * for a cleared reference.
     */
    private WeakReference<GoogleAuthCallbacks> callbacks;

    private GoogleSignInClient googleSignInClient;
    private FirebaseAuth firebaseAuth;
    private Fragment fragment;


    private void firebaseAuthWithGoogle(GoogleSignInAccount acct) {
        setLoading(true);

        // The ID token is present only because the sign-in options request it; no access token is
        // passed.
        AuthCredential credential = GoogleAuthProvider.getCredential(acct.getIdToken(), null);


        firebaseAuth.signInWithCredential(credential)
                .addOnCompleteListener(fragment.getActivity(), new OnCompleteListener() {
                    @Override
                    public void onComplete(Task task) {
                        if (task.isSuccessful()) {
                            // Sign in success, update UI with the signed-in user's information
                            FirebaseUser user = firebaseAuth.getCurrentUser();
                            notifyUser(user);
                        } else {
                            // If sign in fails, display a message to the user.
                            notifyError(task.getException());
                            notifyUser(null);
                        }

                        setLoading(false);
                    }
                });
    }



    private void setLoading(boolean loading) {
        GoogleAuthCallbacks ref = callbacks.get();
        if(ref!=null) {
            ref.setLoading(loading);
        }
    }



    interface GoogleAuthCallbacks{
        void setLoading(boolean loading);
        void  onUserChanged(FirebaseUser userData);
        void onError(Exception data);
    }


    GoogleAuthHelper(Fragment fragment, GoogleAuthCallbacks callbacks) {
        this.fragment = fragment;
        this.callbacks = new WeakReference<>(callbacks);
        initGoogleSignIn();
    }


    private void initGoogleSignIn() {

        // requestIdToken with the configured client ID is what makes getIdToken return a token for
        // the Firebase exchange; requestEmail adds the email address to the account.
        GoogleSignInOptions gso = new GoogleSignInOptions
                .Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(SignInConfig.googleClientId)
                .requestEmail()
                .build();

        // The fragment must already be attached to an activity when the helper is constructed.
        googleSignInClient = GoogleSignIn.getClient(fragment.getActivity(), gso);

        // Init Firebase
        firebaseAuth = FirebaseAuth.getInstance();

    }

    private void notifyError(Exception e) {
        GoogleAuthCallbacks ref = callbacks.get();
        if(ref!=null) {
            ref.onError(e);
        }
    }

    private void notifyUser(FirebaseUser userData) {
        GoogleAuthCallbacks ref = callbacks.get();
        if(ref!=null) {
            if (userData != null) {
                ref.onUserChanged(userData);
            } else {
                ref.onUserChanged(null);
            }
        }

    }

    public FirebaseUser getCurrentUser() {
        return firebaseAuth.getCurrentUser();
    }


    boolean handleActivityResult(int requestCode, int resultCode,Intent data) {
        // Result returned from launching the sign-in intent of the Google sign-in client
        if (requestCode == 9987) {
            // A cancelled or failed sign-in screen returns false without notifying the callbacks.
            if (resultCode == Activity.RESULT_OK) {
                // The Task returned from this call is always completed, no need to attach
                // a listener.
                Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
                try {
                    // Google Sign In was successful, authenticate with Firebase
                    GoogleSignInAccount account = task.getResult(ApiException.class);
                    firebaseAuthWithGoogle(account);
                    // True tells the fragment the result was consumed; the Firebase step continues
                    // asynchronously.
                    return true;
                } catch (ApiException e) {
                    // Google Sign In failed, update UI appropriately
                    notifyError(e);
                    // Because this returns false after an error, the fragment also passes the
                    // result to its superclass, even though onError has already been called.
                    return false;
                }
            }
        }
        return false;
    }

    public void startSignIn() {
        Intent signInIntent = googleSignInClient.getSignInIntent();
        fragment.startActivityForResult(signInIntent,9987);
    }

    public void  signOut() {
        // Firebase sign-out is immediate. The Google client sign-out is asynchronous, and the null
        // user is reported when it completes, whether or not it succeeded.
        firebaseAuth.signOut();
        googleSignInClient.signOut()
                .addOnCompleteListener(fragment.getActivity(), new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task task) {
                        notifyUser(null);
                    }
                });
    }


}
