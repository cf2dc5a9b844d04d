/*
 * Stand-in for Firebase Auth (com.google.firebase.auth), a sign-in service that is not rebuilt
 * here. Accounts live in this process on the device: an e-mail account signs up once with its
 * password, and a Google account signs in with the ID token that the Google Sign-In stand-in
 * issues. Every call answers with a completed task of the real play-services-tasks.
 */
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;

public class FirebaseAuth {
    private static final FirebaseAuth INSTANCE = new FirebaseAuth();

    /** Each account's password; null for one made through Google. */
    private final Map<String, String> passwords = new HashMap<>();
    private FirebaseUser currentUser;

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    public synchronized Task<FirebaseUser> createUserWithEmailAndPassword(String email, String password) {
        if (passwords.containsKey(email)) {
            return Tasks.forException(new FirebaseAuthUserCollisionException("The email address is already in use."));
        }
        // Any password is taken; the library rejects one shorter than six characters.
        passwords.put(email, password);
        return signedIn(email);
    }

    public synchronized Task<FirebaseUser> signInWithEmailAndPassword(String email, String password) {
        if (!passwords.containsKey(email) || !password.equals(passwords.get(email))) {
            // Fails with IllegalArgumentException, not the library's FirebaseAuthException
            // subclasses.
            return Tasks.forException(new IllegalArgumentException("The e-mail or password is wrong."));
        }
        return signedIn(email);
    }

    public synchronized Task<FirebaseUser> signInWithCredential(AuthCredential credential) {
        String email = GoogleAuthProvider.emailOf(credential);
        if (email == null) {
            return Tasks.forException(new IllegalArgumentException("The credential holds no Google ID token."));
        }
        if (!passwords.containsKey(email)) {
            passwords.put(email, null);
        }
        return signedIn(email);
    }

    public synchronized FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public synchronized void signOut() {
        currentUser = null;
    }

    private Task<FirebaseUser> signedIn(String email) {
        currentUser = new FirebaseUser(email);
        return Tasks.forResult(currentUser);
    }
}
