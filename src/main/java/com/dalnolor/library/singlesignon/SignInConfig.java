package com.dalnolor.library.singlesignon;

/**
 * Settings of the host app for sign-in.
 */
public class SignInConfig {
    /** The OAuth client id that Google sign-in asks an ID token for; the host sets it. */
    public static String googleClientId;
}
