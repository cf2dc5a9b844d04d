/* Part of the Firebase Auth stand-in: see FirebaseAuth. The e-mail already has an account. */
package com.google.firebase.auth;

/**
 * Extends Exception here; the library's extends FirebaseAuthException.
 */
public class FirebaseAuthUserCollisionException extends Exception {
    FirebaseAuthUserCollisionException(String message) {
        super(message);
    }
}
