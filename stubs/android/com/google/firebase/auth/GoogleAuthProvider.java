/*
 * Part of the Firebase Auth stand-in: see FirebaseAuth. The Google Sign-In stand-in's ID token is
 * "google:" and the account's e-mail.
 */
package com.google.firebase.auth;

public class GoogleAuthProvider {
    static final String TOKEN_PREFIX = "google:";

    /**
     * Unlike the library, ignores the access token.
     */
    public static AuthCredential getCredential(String idToken, String accessToken) {
        return new AuthCredential(idToken);
    }

    static String emailOf(AuthCredential credential) {
        String token = credential.idToken;
        return token != null && token.startsWith(TOKEN_PREFIX) ? token.substring(TOKEN_PREFIX.length()) : null;
    }
}
