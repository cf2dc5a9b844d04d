/*
 * Stand-in for Crashlytics' settings type (com.google.firebase.crashlytics), which no registry
 * here serves: the type alone, as settings/SettingsProvider names it.
 */
package com.google.firebase.crashlytics.internal.settings;

public class Settings {
}
